/*
 * Defines the operator commands for the custom sound system and carries out each one, either by
 * sending packets to clients or by querying the server sound repository. The playback, stop, debug
 * and cache commands push packets outward and report back at once. Client diagnostics are a round
 * trip: a request id is stored with the issuing command source, sent to the target player, and
 * matched when that player's report arrives through handleClientDiagReport. A pending request ends
 * when it is answered or when clearPlayer drops the requests addressed to a departed player.
 */
package com.example.soundmod.command;

import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.SoundTransferManager;
import com.example.soundmod.net.packet.C2SClientDiagReportPacket;
import com.example.soundmod.net.packet.S2CClearCachePacket;
import com.example.soundmod.net.packet.S2CClientDiagRequestPacket;
import com.example.soundmod.net.packet.S2CDebugTogglePacket;
import com.example.soundmod.net.packet.S2CPlaySoundPacket;
import com.example.soundmod.net.packet.S2CSoundDebugLevelPacket;
import com.example.soundmod.net.packet.S2CStopSoundPacket;
import com.example.soundmod.sounddata.server.ServerSoundRepository;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.command.arguments.Vec3Argument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.network.PacketDistributor;

public final class ModCommands {
    // Pending client diagnostic requests, keyed by request id.
    private static final Map<String, DiagRequest> DIAG_REQUESTS = new ConcurrentHashMap<>();

    private ModCommands() {
    }

    /**
     * Every command is gated by a permission level 2 check on its source; sound ids are single
     * words, so they cannot contain spaces.
     */
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("playsoundcustom")
                .requires(src -> src.func_197034_c(2))
                .then(Commands.func_197056_a("sound", StringArgumentType.word())
                        .then(Commands.func_197056_a("pos", Vec3Argument.func_197301_a())
                                .executes(ctx -> playCustom(ctx, StringArgumentType.getString(ctx, "sound"), Vec3Argument.func_197300_a(ctx, "pos"))))));

        dispatcher.register(Commands.func_197057_a("stopsoundcustom")
                .requires(src -> src.func_197034_c(2))
                .executes(ModCommands::stopCustom));

        // sounddebug has three branches: on, off, and level. The parser limits the level integer
        // to 1 through 3, so setDebugLevel never sees any other value.
        dispatcher.register(Commands.func_197057_a("sounddebug")
                .requires(src -> src.func_197034_c(2))
                .then(Commands.func_197057_a("on").executes(ctx -> setDebug(ctx, true)))
                .then(Commands.func_197057_a("off").executes(ctx -> setDebug(ctx, false)))
                .then(Commands.func_197057_a("level")
                        .then(Commands.func_197056_a("level", IntegerArgumentType.integer(1, 3))
                                .executes(ctx -> setDebugLevel(ctx, IntegerArgumentType.getInteger(ctx, "level"))))));

        dispatcher.register(Commands.func_197057_a("soundreload")
                .requires(src -> src.func_197034_c(2))
                .executes(ModCommands::reload));

        // soundsync takes one player selector and one sound id, and only queues that single sound
        // for that player.
        dispatcher.register(Commands.func_197057_a("soundsync")
                .requires(src -> src.func_197034_c(2))
                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                        .then(Commands.func_197056_a("sound", StringArgumentType.word())
                                .executes(ctx -> syncSound(ctx, EntityArgument.func_197089_d(ctx, "player"), StringArgumentType.getString(ctx, "sound"))))));

        dispatcher.register(Commands.func_197057_a("soundcacheclear")
                .requires(src -> src.func_197034_c(2))
                .executes(ModCommands::clearCache));

        // sounddiag checks the server side only; sounddiagclient asks the target player's client
        // for its own view of the same sound.
        dispatcher.register(Commands.func_197057_a("sounddiag")
                .requires(src -> src.func_197034_c(2))
                .then(Commands.func_197056_a("sound", StringArgumentType.word())
                        .executes(ctx -> soundDiag(ctx, StringArgumentType.getString(ctx, "sound")))));

        dispatcher.register(Commands.func_197057_a("sounddiagclient")
                .requires(src -> src.func_197034_c(2))
                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                        .then(Commands.func_197056_a("sound", StringArgumentType.word())
                                .executes(ctx -> soundDiagClient(ctx, EntityArgument.func_197089_d(ctx, "player"), StringArgumentType.getString(ctx, "sound"))))));
    }

    /**
     * Fixed playback settings are used (radius 48, volume 1, pitch 1). The position is floored to
     * a block, so 10.7, 64.2, -3.5 becomes 10, 64, -4.
     */
    private static int playCustom(CommandContext<CommandSource> ctx, String sound, Vector3d pos) {
        SoundSettings settings = new SoundSettings();
        settings.soundId = sound;
        settings.radius = 48.0F;
        settings.volume = 1.0F;
        settings.pitch = 1.0F;
        BlockPos blockPos = new BlockPos(pos.field_72450_a, pos.field_72448_b, pos.field_72449_c);
        // Only players in the command source's world receive the packet.
        for (ServerPlayerEntity player : ctx.getSource().func_197023_e().func_217369_A()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CPlaySoundPacket("command_global", blockPos, settings));
        }
        ctx.getSource().func_197030_a(new StringTextComponent("Playing custom sound: " + sound), true);
        return 1;
    }

    private static int stopCustom(CommandContext<CommandSource> ctx) {
        for (ServerPlayerEntity player : ctx.getSource().func_197023_e().func_217369_A()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new S2CStopSoundPacket("command_global"));
        }
        ctx.getSource().func_197030_a(new StringTextComponent("Stopped custom command sound"), true);
        return 1;
    }

    private static int setDebug(CommandContext<CommandSource> ctx, boolean enabled) {
        SoundDebug.setEnabled(enabled);
        int levelCode = SoundDebug.getLevel().code();
        // The current level goes to all online players, not just the sender, whether debug was
        // turned on or off.
        for (ServerPlayerEntity online : ctx.getSource().func_197028_i().func_184103_al().func_181057_v()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> online), new S2CSoundDebugLevelPacket(levelCode));
        }
        ServerPlayerEntity maybePlayer = null;
        // A non-player source such as the console throws here; the exception is ignored, so the
        // toggle packet is simply not sent.
        try {
            maybePlayer = ctx.getSource().func_197035_h();
        } catch (Exception ignored) {
        }
        if (maybePlayer != null) {
            ServerPlayerEntity targetPlayer = maybePlayer;
            // Only the issuing player receives the toggle packet; other players get just the
            // level.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> targetPlayer), new S2CDebugTogglePacket(enabled));
        }
        ctx.getSource().func_197030_a(new StringTextComponent("sounddebug=" + enabled + " level=" + SoundDebug.getLevel().name()), false);
        return 1;
    }

    private static int setDebugLevel(CommandContext<CommandSource> ctx, int level) {
        SoundDebug.setLevelCode(level);
        for (ServerPlayerEntity online : ctx.getSource().func_197028_i().func_184103_al().func_181057_v()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> online), new S2CSoundDebugLevelPacket(level));
        }
        ctx.getSource().func_197030_a(new StringTextComponent("sounddebug level set to L" + level), false);
        return 1;
    }

    private static int reload(CommandContext<CommandSource> ctx) {
        // Reload runs first so that the manifest sent to clients reflects the freshly loaded
        // sounds.
        ServerSoundRepository.get().reload();
        ServerSoundRepository.get().sendManifestToAll();
        ctx.getSource().func_197030_a(new StringTextComponent("customsounds reloaded"), true);
        return 1;
    }

    private static int syncSound(CommandContext<CommandSource> ctx, ServerPlayerEntity player, String soundId) {
        // This only queues the transfer; the feedback is sent before any data reaches the player.
        SoundTransferManager.get().enqueueSingle(player, soundId);
        ctx.getSource().func_197030_a(new StringTextComponent("sync queued for " + player.func_195047_I_() + " sound=" + soundId), true);
        return 1;
    }

    private static int clearCache(CommandContext<CommandSource> ctx) {
        ServerPlayerEntity sender;
        try {
            // The clear request goes only to the sender, so a non-player source gets an error and
            // result 0.
            sender = ctx.getSource().func_197035_h();
        } catch (Exception e) {
            ctx.getSource().func_197021_a(new StringTextComponent("Run this command as a player."));
            return 0;
        }
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), new S2CClearCachePacket());
        ctx.getSource().func_197030_a(new StringTextComponent("client sound cache clear requested"), false);
        return 1;
    }

    private static int soundDiag(CommandContext<CommandSource> ctx, String soundId) {
        ServerSoundRepository repo = ServerSoundRepository.get();
        SoundManifestEntry entry = null;
        // This is a linear search; the first manifest entry with a matching id is used.
        for (SoundManifestEntry e : repo.getManifest()) {
            if (e.soundId.equals(soundId)) {
                entry = e;
                break;
            }
        }
        // Result 0 reports failure to the command system when the id is not in the manifest.
        if (entry == null) {
            ctx.getSource().func_197021_a(new StringTextComponent("sounddiag: not found in manifest: " + soundId));
            return 0;
        }
        Path resolved = repo.resolveSound(soundId);
        // exists is false when the id does not resolve or when the path is not a regular file,
        // such as a directory.
        boolean exists = resolved != null && Files.isRegularFile(resolved);
        ctx.getSource().func_197030_a(new StringTextComponent("sounddiag: id=" + soundId
                + " flags=" + entry.flags
                + " size=" + entry.size
                + " hash=" + entry.sha256
                + " exists=" + exists
                + " path=" + (resolved == null ? "<null>" : resolved.toString())), false);
        return 1;
    }

    private static int soundDiagClient(CommandContext<CommandSource> ctx, ServerPlayerEntity target, String soundId) {
        // A random UUID keys the request, so concurrent diagnostics stay apart, even for the same
        // player and sound.
        String requestId = UUID.randomUUID().toString();
        // The command source is kept so the later report can be printed to whoever asked.
        DIAG_REQUESTS.put(requestId, new DiagRequest(ctx.getSource(), target.func_110124_au(), soundId));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new S2CClientDiagRequestPacket(requestId, soundId));
        ctx.getSource().func_197030_a(new StringTextComponent("sounddiagclient requested: player=" + target.func_195047_I_() + " sound=" + soundId), false);
        return 1;
    }

    public static void handleClientDiagReport(ServerPlayerEntity sender, C2SClientDiagReportPacket msg) {
        // remove lets each request be answered only once. A repeated or unknown id is reported as
        // stale to the responding player, not to the requester.
        DiagRequest req = DIAG_REQUESTS.remove(msg.requestId);
        if (req == null) {
            sender.func_145747_a(new StringTextComponent("[sounddiagclient] stale response requestId=" + msg.requestId), sender.func_110124_au());
            return;
        }
        String text = "sounddiagclient: player=" + sender.func_195047_I_()
                + " sound=" + msg.soundId
                + " status=" + msg.status
                + " size=" + msg.size
                + " hash=" + msg.actualHash
                + " path=" + (msg.localPath.isEmpty() ? "<none>" : msg.localPath)
                + " note=" + msg.note;
        req.source.func_197030_a(new StringTextComponent(text), false);
    }

    /**
     * Drops the requests addressed to a player who has left, as that player can no longer answer.
     */
    public static void clearPlayer(UUID playerId) {
        // A reply that arrives after this point counts as stale, since its request is gone.
        DIAG_REQUESTS.values().removeIf(req -> req.playerId.equals(playerId));
    }

    /**
     * Pairs the command source that asked with the target player's UUID, which clearPlayer uses,
     * and the requested sound id.
     */
    private static class DiagRequest {
        final CommandSource source;
        final UUID playerId;
        final String soundId;

        DiagRequest(CommandSource source, UUID playerId, String soundId) {
            this.source = source;
            this.playerId = playerId;
            this.soundId = soundId;
        }
    }
}
