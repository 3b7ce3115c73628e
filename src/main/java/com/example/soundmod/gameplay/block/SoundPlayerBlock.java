/*
 * Block that always carries a SoundPlayerTileEntity from ModTileEntities.SOUND_PLAYER_TILE and
 * hands player interaction and neighbor updates to it. On interaction, a branch runs only when
 * field_72995_K is false and the player is a ServerPlayerEntity. In that branch the player's
 * func_225608_bj_ flag chooses between playFromClick and opening the tile's GUI through
 * NetworkHooks. Neighbor notifications pass the func_175640_z reading for pos to
 * onRedstoneChanged.
 */
package com.example.soundmod.gameplay.block;

import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;
import com.example.soundmod.registry.ModTileEntities;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.fml.network.NetworkHooks;

public class SoundPlayerBlock extends Block {

    public SoundPlayerBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        // Returning true for every state makes Forge call createTileEntity, so the handlers below
        // can find a SoundPlayerTileEntity at pos.
        return true;
    }

    @Override
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return ModTileEntities.SOUND_PLAYER_TILE.get().func_200968_a();
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        TileEntity te = world.func_175625_s(pos);
        if (!world.field_72995_K && te instanceof SoundPlayerTileEntity && player instanceof ServerPlayerEntity) {
            SoundPlayerTileEntity soundTe = (SoundPlayerTileEntity) te;
            if (player.func_225608_bj_()) {
                soundTe.playFromClick((ServerPlayerEntity) player);
            } else {
                // Passing pos makes Forge send it as extra data for building the client-side
                // container.
                NetworkHooks.openGui((ServerPlayerEntity) player, soundTe, pos);
            }
        }
        // The result depends only on field_72995_K, not on whether the tile was found or acted on.
        return ActionResultType.func_233537_a_(world.field_72995_K);
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        TileEntity te = world.func_175625_s(pos);
        // This runs on every neighbor notification, so onRedstoneChanged can receive the same
        // reading several times in a row.
        if (te instanceof SoundPlayerTileEntity) {
            ((SoundPlayerTileEntity) te).onRedstoneChanged(world.func_175640_z(pos));
        }
    }
}
