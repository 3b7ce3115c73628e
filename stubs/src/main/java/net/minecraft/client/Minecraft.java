// Stand-in for the game's net.minecraft.client.Minecraft (the real game is not served by any registry).
package net.minecraft.client;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.UUID;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.block.BlockState;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderTypeBuffers;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.network.NetworkRegistry;

/** The client: its world, player and screen, the sound device, and the integrated server it plays on. */
public class Minecraft {
    private static final long TICK_MILLIS = 50L;
    private static Minecraft instance;

    /** gameDir */
    public final File field_71412_D;
    public ClientPlayerEntity field_71439_g;
    public ClientWorld field_71441_e;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameRenderer field_71460_t = new GameRenderer();
    public final KeyboardListener field_195559_v = new KeyboardListener();
    private final RenderTypeBuffers renderTypeBuffers = new RenderTypeBuffers();
    public Screen currentScreen;
    private MinecraftServer server;
    private ServerPlayerEntity serverPlayer;
    private long alDevice;
    private long alContext;

    public Minecraft(File gameDir) {
        this.field_71412_D = gameDir;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    /** getRenderTypeBuffers */
    public RenderTypeBuffers func_228019_au_() {
        return renderTypeBuffers;
    }

    public MinecraftServer getIntegratedServer() {
        return server;
    }

    public ServerPlayerEntity getServerPlayer() {
        return serverPlayer;
    }

    /** displayGuiScreen: null closes; the old screen gets onClose. */
    public void func_147108_a(Screen screen) {
        Screen old = currentScreen;
        currentScreen = screen;
        if (old != null) {
            old.func_231164_f_();
        }
        // Screens always get a fixed size of 640 by 360, and null just clears the screen. The game
        // uses the scaled window size and shows the main menu for null when no world is loaded.
        if (screen != null) {
            screen.func_231158_b_(this, 640, 360);
        }
    }

    /** Opens the default OpenAL device, loads the mods and starts the integrated server with that world. */
    public void start(String worldName) {
        alDevice = ALC10.alcOpenDevice((ByteBuffer) null);
        if (alDevice == 0L) {
            throw new IllegalStateException("No OpenAL device (set ALSOFT_DRIVERS=null on a machine without sound)");
        }
        ALCCapabilities caps = ALC.createCapabilities(alDevice);
        alContext = ALC10.alcCreateContext(alDevice, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(alContext);
        AL.createCapabilities(caps);
        ModLoader.loadMods(field_71412_D);
        server = new MinecraftServer(field_71412_D, worldName);
        server.start();
    }

    /** The player joins: the server logs it in, the client gets a world with copies of the server's blocks and tiles. */
    public void join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        field_71441_e = new ClientWorld();
        field_71441_e.setGameTime(server.getWorld().func_82737_E());
        field_71439_g = new ClientPlayerEntity(field_71441_e, uuid, name);
        field_71439_g.setPosition(0.5, 64, 0.5);
        for (Map.Entry<BlockPos, BlockState> e : server.getWorld().blocks().entrySet()) {
            copyBlock(e.getKey(), e.getValue());
        }
        serverPlayer = server.login(uuid, name, 0.5, 64, 0.5);
    }

    public void leave() {
        func_147108_a(null);
        server.logout(serverPlayer);
        serverPlayer = null;
        field_71439_g = null;
        field_71441_e = null;
    }

    /** The client's copy of a server block, its tile loaded from the server tile's update tag. */
    public void copyBlock(BlockPos pos, BlockState state) {
        TileEntity serverTile = server.getWorld().func_175625_s(pos);
        TileEntity te = field_71441_e.setBlockState(pos, state);
        if (te != null && serverTile != null) {
            te.func_230337_a_(state, serverTile.func_189517_E_());
        }
    }

    /** Moves the player on both sides. */
    public void teleport(double x, double y, double z) {
        field_71439_g.setPosition(x, y, z);
        serverPlayer.setPosition(x, y, z);
    }

    /** Runs n ticks of server and client, 20 a second. */
    public void runTicks(int n) {
        // Server and client ticks run back to back on the caller's thread, and each pair is padded
        // with sleep up to 50 ms. The game runs its integrated server on a thread of its own.
        for (int i = 0; i < n; i++) {
            long start = System.currentTimeMillis();
            server.tick();
            clientTick();
            long left = TICK_MILLIS - (System.currentTimeMillis() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void clientTick() {
        NetworkRegistry.drain(true);
        if (field_71441_e != null) {
            field_71441_e.setGameTime(server.getWorld().func_82737_E());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (currentScreen != null) {
            currentScreen.func_231023_e_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws one frame: the world overlay, the HUD text, then the open screen. */
    public void renderFrame(int mouseX, int mouseY) {
        // Only the world-last and overlay text events are posted before the screen is drawn.
        // Nothing else in the world or the HUD is drawn, and the partial tick is always 0.
        MatrixStack stack = new MatrixStack();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(stack, 0F));
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Text(stack));
        if (currentScreen != null) {
            currentScreen.func_230430_a_(stack, mouseX, mouseY, 0F);
        }
    }

    public void shutdown() {
        if (serverPlayer != null) {
            leave();
        }
        server.stop();
        ALC10.alcMakeContextCurrent(0L);
        ALC10.alcDestroyContext(alContext);
        ALC10.alcCloseDevice(alDevice);
    }
}
