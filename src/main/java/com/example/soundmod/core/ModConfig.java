/*
 * Declares the mod's ForgeConfigSpec and the value handles that other code reads settings through.
 * A static initializer builds the spec in five sections (transfer, cache, audio, repository,
 * logging). It gives each value a default and, for numbers, an allowed range. It finishes by
 * building SPEC, so every handle is assigned once the class is initialized.
 */
package com.example.soundmod.core;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Центральная конфигурация мода, используемая и сервером, и клиентом.
 */
public final class ModConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue MAX_SOUND_FILE_BYTES;
    public static final ForgeConfigSpec.IntValue CHUNK_BYTES;
    public static final ForgeConfigSpec.IntValue MAX_PARALLEL_TRANSFERS;
    public static final ForgeConfigSpec.IntValue CACHE_MAX_MB;
    public static final ForgeConfigSpec.IntValue TRANSFER_TIMEOUT_SECONDS;
    public static final ForgeConfigSpec.IntValue RETRY_LIMIT;
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_SOURCES;
    public static final ForgeConfigSpec.DoubleValue DUCKING_STRENGTH;
    public static final ForgeConfigSpec.IntValue AUTO_REINDEX_SECONDS;
    public static final ForgeConfigSpec.ConfigValue<String> LOG_PROFILE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("transfer");
        // The default is 64 * 1024 * 1024 = 67108864 bytes; at the default chunk size of 131072
        // bytes, a file of that size needs 512 chunks.
        MAX_SOUND_FILE_BYTES = builder.comment("Max sound file size in bytes").defineInRange("maxSoundFileBytes", 64 * 1024 * 1024, 1024, Integer.MAX_VALUE);
        CHUNK_BYTES = builder.comment("Network chunk size in bytes").defineInRange("chunkBytes", 128 * 1024, 4 * 1024, 512 * 1024);
        MAX_PARALLEL_TRANSFERS = builder.comment("Maximum parallel file transfers per player").defineInRange("maxParallelTransfers", 4, 1, 8);
        TRANSFER_TIMEOUT_SECONDS = builder.comment("File transfer timeout in seconds").defineInRange("transferTimeoutSeconds", 20, 5, 120);
        RETRY_LIMIT = builder.comment("Retry attempts for transfer failures").defineInRange("retryLimit", 3, 0, 10);
        // Each push must be matched by a pop; otherwise the keys that follow would be nested under
        // the previous section.
        builder.pop();

        builder.push("cache");
        CACHE_MAX_MB = builder.comment("Client cache upper bound in MB").defineInRange("maxCacheMb", 1024, 64, 4096);
        builder.pop();

        builder.push("audio");
        MAX_ACTIVE_SOURCES = builder.comment("Maximum simultaneously active custom sound sources on client")
                .defineInRange("maxActiveSources", 24, 4, 128);
        DUCKING_STRENGTH = builder.comment("How much low-priority sounds are attenuated when high-priority sounds play")
                .defineInRange("duckingStrength", 0.35, 0.0, 0.95);
        builder.pop();

        builder.push("repository");
        // The range starts at 0 so the setting can be switched off; 120 seconds is the largest
        // value the spec accepts.
        AUTO_REINDEX_SECONDS = builder.comment("Server polling interval for world/customsounds changes; 0 disables automatic reindex")
                .defineInRange("autoReindexSeconds", 5, 0, 120);
        builder.pop();

        builder.push("logging");
        // A free-form string with no range; SoundDebug trims it, compares it case-insensitively
        // and treats only "dev" as the dev profile.
        LOG_PROFILE = builder.comment("Logging profile: release or dev").define("profile", "release");
        builder.pop();

        SPEC = builder.build();
    }

    private ModConfig() {
    }
}
