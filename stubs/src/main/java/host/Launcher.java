// Host glue of the stand-in host (not a game class): loads a mod from the classpath as NeoForge would, and starts a Game.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    /** Registries in the order their RegisterEvents fire: components and blocks before the items that use them. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRATION_ORDER = List.of(
            Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT, Registries.PARTICLE_TYPE, Registries.ATTRIBUTE,
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
            Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER, Registries.CREATIVE_MODE_TAB);

    /** What loading the mod left behind: it is loaded once per JVM, as its registries are static. */
    public record LoadedMod(String modId, ModContainer container, List<Object> entryPoints,
                            List<Path> roots, List<Class<?>> jeiPlugins,
                            Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens,
                            Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> renderers,
                            Map<ResourceLocation, LayeredDraw.Layer> guiLayers) {
    }

    private static LoadedMod loaded;

    public static void main(String[] args) {
        Game game = start();
        Report.print(game, System.out);
    }

    /** Loads the mod found on the classpath (once) and starts a new game world with its data. */
    public static Game start() {
        return new Game(load());
    }

    public static synchronized LoadedMod load() {
        if (loaded == null) {
            try {
                loaded = loadMod();
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Loading the mod failed", e);
            }
        }
        return loaded;
    }

    private static LoadedMod loadMod() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Path> roots = new ArrayList<>();
        String modId = null;
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            // Only class directories work: a mod inside a jar makes toPath throw, while NeoForge
            // loads mods from jars.
            Path toml = toPath(tomls.nextElement());
            roots.add(toml.getParent().getParent());
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
            // Only the first modId found is kept, and every root shares one container and one mod
            // bus, unlike NeoForge, which gives each mod its own.
            if (modId == null && matcher.find()) modId = matcher.group(1);
        }
        if (roots.isEmpty()) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");

        List<Class<?>> common = new ArrayList<>(), client = new ArrayList<>(), subscribers = new ArrayList<>(), jei = new ArrayList<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> cls = Class.forName(name, false, loader);
                    Mod mod = cls.getAnnotation(Mod.class);
                    // A @Mod whose dist is exactly CLIENT is a client entry point; any other,
                    // including one limited to the dedicated server, counts as common and is
                    // constructed, whereas NeoForge on a client skips server-only entry points.
                    if (mod != null) (List.of(mod.dist()).equals(List.of(Dist.CLIENT)) ? client : common).add(cls);
                    if (cls.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(cls);
                    if (cls.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) jei.add(cls);
                }
            }
        }

        // Vanilla content that the shipped data names, as the game's own data would provide it.
        VanillaData.register();

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        List<Object> entryPoints = new ArrayList<>();
        // The common entry point first, then the client one: the stand-in is a client with its integrated server.
        for (Class<?> cls : Stream.concat(common.stream(), client.stream()).toList()) {
            entryPoints.add(cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container));
        }
        for (ResourceKey<? extends Registry<?>> key : REGISTRATION_ORDER) {
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new RegisterPayloadHandlersEvent());

        RegisterMenuScreensEvent screens = modBus.post(new RegisterMenuScreensEvent());
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        ModelEvent.RegisterAdditional models = modBus.post(new ModelEvent.RegisterAdditional());
        models.models.forEach(Minecraft.getInstance().getModelManager()::register);
        RegisterGuiLayersEvent layers = modBus.post(new RegisterGuiLayersEvent());

        // The stand-in runs both sides, so client-only subscribers are registered too.
        subscribers.forEach(NeoForge.EVENT_BUS::register);
        // Only item tags are read from the data folders; block and other tags are not loaded here.
        loadItemTags(roots);
        return new LoadedMod(modId, container, entryPoints, roots, jei, screens.screens,
                renderers.blockEntityRenderers, layers.aboveAll);
    }

    private static Path toPath(URL url) {
        try {
            return Paths.get(url.toURI());
        } catch (Exception e) {
            throw new IllegalStateException("Mods are loaded from class directories only: " + url, e);
        }
    }

    /** data/<ns>/tags/item/<path>.json: a "values" list of item ids, bound to the tag <ns>:<path>. */
    private static void loadItemTags(List<Path> roots) throws IOException {
        for (Map.Entry<ResourceLocation, JsonElement> file : dataFiles(roots, "tags/item").entrySet()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement value : file.getValue().getAsJsonObject().getAsJsonArray("values")) {
                items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(value.getAsString())));
            }
            BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, file.getKey()), items);
        }
    }

    /** data/<ns>/recipe/<path>.json decoded through the serializer its "type" names; a recipe that fails is skipped. */
    static List<RecipeHolder<?>> loadRecipes(List<Path> roots) throws IOException {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : dataFiles(roots, "recipe").entrySet()) {
            String type = file.getValue().getAsJsonObject().get("type").getAsString();
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type));
            if (serializer == null) {
                System.err.println("Skipping recipe " + file.getKey() + ": unknown type " + type);
                continue;
            }
            serializer.codec().codec().parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(error -> System.err.println("Skipping recipe " + file.getKey() + ": " + error))
                    .ifPresent(recipe -> recipes.add(new RecipeHolder<Recipe<?>>(file.getKey(), recipe)));
        }
        return recipes;
    }

    private static Map<ResourceLocation, JsonElement> dataFiles(List<Path> roots, String folder) throws IOException {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path dir = namespace.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path file : walk.filter(f -> f.toString().endsWith(".json")).sorted(Comparator.naturalOrder()).toList()) {
                            String path = dir.relativize(file).toString().replaceAll("\\.json$", "");
                            try (Reader reader = Files.newBufferedReader(file)) {
                                files.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path),
                                        JsonParser.parseReader(reader));
                            }
                        }
                    }
                }
            }
        }
        return files;
    }
}
