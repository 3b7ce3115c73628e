// Stand-in for the game's net.minecraft.client.gui.screen.inventory.ContainerScreen (the real game is not served by any registry).
package net.minecraft.client.gui.screen.inventory;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public abstract class ContainerScreen<T extends Container> extends Screen {
    /** xSize, ySize */
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    /** container */
    protected final T field_147002_h;
    protected final PlayerInventory playerInventory;
    protected final ITextComponent playerInventoryTitle = new TranslationTextComponent("container.inventory");
    /** guiLeft, guiTop */
    protected int field_147003_i;
    protected int field_147009_r;
    /** Label places, relative to guiLeft/guiTop: titleX, titleY (q), playerInventoryTitleX, playerInventoryTitleY (s). */
    protected int titleX = 8;
    protected int field_238743_q_ = 6;
    protected int playerInventoryTitleX = 8;
    protected int field_238745_s_;

    public ContainerScreen(T container, PlayerInventory inventory, ITextComponent title) {
        super(title);
        this.field_147002_h = container;
        this.playerInventory = inventory;
        this.field_238745_s_ = this.field_147000_g - 94;
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        this.field_147003_i = (this.field_230708_k_ - this.field_146999_f) / 2;
        this.field_147009_r = (this.field_230709_l_ - this.field_147000_g) / 2;
    }

    /** render: background layer, widgets, then the labels relative to the panel */
    @Override
    public void func_230430_a_(MatrixStack ms, int mouseX, int mouseY, float partialTicks) {
        this.func_230450_a_(ms, partialTicks, mouseX, mouseY);
        super.func_230430_a_(ms, mouseX, mouseY, partialTicks);
        ms.func_227860_a_();
        ms.func_227861_a_(this.field_147003_i, this.field_147009_r, 0);
        this.func_230451_b_(ms, mouseX, mouseY);
        ms.func_227865_b_();
    }

    /** drawGuiContainerBackgroundLayer */
    protected abstract void func_230450_a_(MatrixStack ms, float partialTicks, int mouseX, int mouseY);

    /** drawGuiContainerForegroundLayer */
    protected void func_230451_b_(MatrixStack ms, int mouseX, int mouseY) {
        this.field_230712_o_.func_243248_b(ms, this.title, this.titleX, this.field_238743_q_, 0x404040);
        this.field_230712_o_.func_243248_b(ms, this.playerInventoryTitle, this.playerInventoryTitleX, this.field_238745_s_, 0x404040);
    }

    /** renderHoveredTooltip: the tooltip of the item in the slot under the mouse; these containers hold no slots */
    protected void func_230459_a_(MatrixStack ms, int mouseX, int mouseY) {
    }

    /** closeScreen: the player leaves the container */
    @Override
    public void func_231175_as__() {
        if (this.field_230706_i_.field_71439_g != null) {
            this.field_230706_i_.field_71439_g.func_71053_j();
        }
        super.func_231175_as__();
    }
}
