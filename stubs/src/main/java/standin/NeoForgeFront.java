// Stand-in host: loads a mod the way NeoForge does and posts NeoForge's events.
package standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class NeoForgeFront implements LoaderFront {
    // This host runs a client with an integrated server.
    private static final Dist DIST = Dist.CLIENT;

    private final IEventBus modBus = IEventBus.create();
    private String modId;

    @Override
    public String modId() {
        return modId;
    }

    @Override
    public void loadMods() {
        modId = ModsToml.modId("META-INF/neoforge.mods.toml");
        ModContainer container = new ModContainer(modId, modBus);
        // Common entry classes are constructed before client-only ones.
        List<Class<?>> entries = ClassScanner.findAnnotated(Mod.class).stream()
                .filter(type -> type.getAnnotation(Mod.class).value().equals(modId))
                .filter(type -> Arrays.asList(type.getAnnotation(Mod.class).dist()).contains(DIST))
                .sorted(Comparator.comparingInt(type -> type.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0))
                .toList();
        if (entries.isEmpty()) {
            System.out.println("[mod] no @Mod(\"" + modId + "\") class found");
        }
        for (Class<?> entry : entries) {
            construct(entry, container);
        }
        // This is the only mod-bus event posted at load. NeoForge also fires registry and setup
        // events such as FMLCommonSetupEvent.
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    // NeoForge passes any of IEventBus (the mod bus), ModContainer and Dist to the entry constructor.
    private void construct(Class<?> type, ModContainer container) {
        Constructor<?> constructor = Arrays.stream(type.getDeclaredConstructors())
                .filter(candidate -> Arrays.stream(candidate.getParameterTypes())
                        .allMatch(parameter -> parameter == IEventBus.class || parameter == ModContainer.class || parameter == Dist.class))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(type + " has no constructor NeoForge can call"));
        Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                .map(parameter -> parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : DIST)
                .toArray();
        LoaderFront.construct(constructor, arguments);
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    @Override
    public void playerLoggedIn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void serverTickPre(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
    }

    @Override
    public void serverTickPost(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void postModEvent(Object event) {
        modBus.post((Event) event);
    }

    @Override
    public void postGameEvent(Object event) {
        NeoForge.EVENT_BUS.post((Event) event);
    }

    @Override
    public Class<? extends Annotation> gameTestHolder() {
        return GameTestHolder.class;
    }
}
