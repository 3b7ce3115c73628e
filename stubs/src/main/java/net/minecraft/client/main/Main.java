// Stand-in for the game's net.minecraft.client.main.Main (the real game is not served by any registry): the console launcher.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

/** Starts the game, logs in the player "Dev", then carries out one typed line at a time between ticks. */
public final class Main {
    private static int mouseX;
    private static int mouseY;

    private Main() {
    }

    /**
     * Unlike the game's launcher, which accepts many options and then runs the windowed game loop
     * until the window closes, only --gameDir and --world are read here, as name-value pairs with
     * unknown names skipped, and the game then moves on only as typed console lines ask.
     */
    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        String gameDir = "run";
        String world = "world";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) {
                gameDir = args[i + 1];
            } else if (args[i].equals("--world")) {
                world = args[i + 1];
            }
        }
        start(new File(gameDir), world);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!execute(line)) {
                return;
            }
        }
        // End of input is handled as quit, so the game is shut down rather than left running once
        // the input runs out.
        execute("quit");
    }

    public static Minecraft start(File gameDir, String world) {
        Minecraft mc = new Minecraft(gameDir.getAbsoluteFile());
        mc.start(world);
        mc.join("Dev");
        System.out.println("Ready: world " + world + ", player Dev. Verbs: /cmd, console /cmd, place, use, sneakuse, power, tp, tick, relog, frame, click, scroll, type, key, clipboard, quit");
        return mc;
    }

    /** Carries out one console line; false after quit. */
    public static boolean execute(String line) {
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftServer server = mc.getIntegratedServer();
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "":
                    break;
                case "console":
                    server.getCommandManager().handleCommand(new CommandSource(server, server.getWorld(), null, 4), line.trim().substring(7).trim());
                    break;
                case "place": {
                    BlockPos pos = pos(a);
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("soundmod", "sound_player"));
                    BlockState state = block.func_176223_P();
                    server.getWorld().setBlockState(pos, state);
                    NetworkRegistry.toClient(() -> mc.copyBlock(pos, state));
                    System.out.println("placed soundmod:sound_player at " + pos.func_177958_n() + " " + pos.func_177956_o() + " " + pos.func_177952_p());
                    break;
                }
                case "use":
                case "sneakuse": {
                    BlockPos pos = pos(a);
                    ServerPlayerEntity player = mc.getServerPlayer();
                    BlockState state = server.getWorld().getBlockState(pos);
                    if (state == null) {
                        System.out.println("no block at " + line.substring(a[0].length()).trim());
                        break;
                    }
                    player.setSneaking(a[0].equals("sneakuse"));
                    Vector3d hit = new Vector3d(pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5);
                    state.func_177230_c().func_225533_a_(state, server.getWorld(), pos, player, Hand.MAIN_HAND, new BlockRayTraceResult(hit, pos, RayTraceResult.Type.BLOCK));
                    player.setSneaking(false);
                    break;
                }
                case "power":
                    server.getWorld().setPowered(pos(a), a[4].equals("on"));
                    break;
                case "tp":
                    mc.teleport(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    break;
                case "tick":
                    mc.runTicks(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                    break;
                case "relog":
                    mc.leave();
                    mc.join("Dev");
                    break;
                case "frame":
                    DrawLog.begin();
                    mc.renderFrame(mouseX, mouseY);
                    System.out.println("--- frame" + (mc.currentScreen == null ? "" : " (screen " + mc.currentScreen.getClass().getSimpleName() + ")"));
                    System.out.print(DrawLog.print());
                    System.out.println("--- end frame");
                    break;
                case "click":
                    mouseX = Integer.parseInt(a[1]);
                    mouseY = Integer.parseInt(a[2]);
                    screen(mc).func_231044_a_(mouseX, mouseY, 0);
                    break;
                case "scroll":
                    mouseX = Integer.parseInt(a[1]);
                    mouseY = Integer.parseInt(a[2]);
                    screen(mc).func_231043_a_(mouseX, mouseY, Double.parseDouble(a[3]));
                    break;
                case "type":
                    for (char c : line.trim().substring(4).trim().toCharArray()) {
                        screen(mc).func_231042_a_(c, 0);
                    }
                    break;
                case "key":
                    screen(mc).func_231046_a_(Integer.parseInt(a[1]), 0, a.length > 2 && a[2].equals("ctrl") ? 2 : 0);
                    break;
                case "clipboard":
                    if (a.length > 1) {
                        mc.field_195559_v.func_197960_a(line.trim().substring(9).trim());
                    } else {
                        System.out.println("[clipboard] " + mc.field_195559_v.func_197965_a());
                    }
                    break;
                case "quit":
                    mc.shutdown();
                    System.out.println("Stopped.");
                    return false;
                default:
                    if (a[0].startsWith("/")) {
                        server.getCommandManager().handleCommand(new CommandSource(server, server.getWorld(), mc.getServerPlayer(), 2), line.trim());
                    } else {
                        System.out.println("Unknown verb: " + a[0]);
                    }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println("Malformed line: " + line);
        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
        }
        return true;
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static Screen screen(Minecraft mc) {
        if (mc.currentScreen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return mc.currentScreen;
    }
}
