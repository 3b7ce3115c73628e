// Stand-in for Forge's net.minecraftforge.fml.network.NetworkHooks (Forge is not served by any registry).
package net.minecraftforge.fml.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScreenManager;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;

public class NetworkHooks {
    private static int nextWindowId;

    /** The server makes the container; the client makes its own from the extra data (pos) and opens the screen. */
    public static void openGui(ServerPlayerEntity player, INamedContainerProvider provider, BlockPos pos) {
        // Ids cycle 1 to 100 on one static counter, while Forge uses the player's own window
        // counter.
        int windowId = nextWindowId = nextWindowId % 100 + 1;
        Container container = provider.createMenu(windowId, player.inventory, player);
        // The container is never set as the player's open container, unlike in Forge.
        if (container == null || player != NetworkRegistry.connection) {
            return;
        }
        PacketBuffer extra = new PacketBuffer();
        extra.func_179255_a(pos);
        byte[] data = extra.toByteArray();
        ContainerType<?> type = container.func_216957_a();
        ITextComponent title = provider.func_145748_c_();
        NetworkRegistry.toClient(() -> {
            Minecraft mc = Minecraft.func_71410_x();
            Container clientContainer = type.create(windowId, mc.field_71439_g.inventory, new PacketBuffer(data));
            mc.func_147108_a(ScreenManager.create(type, clientContainer, mc.field_71439_g.inventory, title));
        });
    }
}
