// Stand-in for Forge's net.minecraftforge.fml.ModLoader (Forge is not served by any registry).
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/** Finds the mods (folders holding META-INF/mods.toml), constructs them and runs their loading phases. */
public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private ModLoader() {
    }

    public static void loadMods(File gameDir) {
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                Path root = Paths.get(tomls.nextElement().toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                        // Classes are picked by searching raw class bytes for the annotation
                        // descriptors, while Forge reads annotations from its mod file scan data.
                        boolean mod = bytes.contains(MOD);
                        if (mod || bytes.contains(SUBSCRIBER)) {
                            String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                            Class<?> cls = Class.forName(name.substring(0, name.length() - 6), false, loader);
                            if (cls.isAnnotationPresent(Mod.class)) {
                                mods.add(cls);
                            }
                            if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                                subscribers.add(cls);
                            }
                        }
                    }
                }
            }
            for (Class<?> cls : mods) {
                ModLoadingContext.get().activeModId = cls.getAnnotation(Mod.class).value();
                cls.getConstructor().newInstance();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // One bus is shared by every mod here, while in Forge each mod gets its own mod event bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> cls : subscribers) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (Arrays.asList(sub.value()).contains(DistExecutor.DIST)) {
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(cls);
            }
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            modBus.post(new RegistryEvent.Register<>(registry));
        }
        for (Map.Entry<String, ForgeConfigSpec> e : ModLoadingContext.get().configs.entrySet()) {
            Path file = gameDir.toPath().resolve("config").resolve(e.getKey());
            // A missing file is skipped and the spec keeps its defaults, while Forge writes a
            // default config file instead.
            if (Files.exists(file)) {
                try (FileConfig config = FileConfig.of(file, TomlFormat.instance())) {
                    config.load();
                    e.getValue().load(config);
                }
            }
        }
        // Only common and then client setup run, while Forge fires further phases, such as
        // construction and inter-mod messaging.
        for (ParallelDispatchEvent event : new ParallelDispatchEvent[] {new FMLCommonSetupEvent(), new FMLClientSetupEvent()}) {
            modBus.post(event);
            event.runEnqueuedWork();
        }
    }
}
