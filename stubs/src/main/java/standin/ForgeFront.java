// Stand-in host: loads a mod the way Forge does (mods.toml mod id, @Mod classes) and posts Forge's events.
package standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.gametest.GameTestHolder;

public final class ForgeFront implements LoaderFront {
    private String modId;

    @Override
    public String modId() {
        return modId;
    }

    @Override
    public void loadMods() {
        modId = ModsToml.modId("META-INF/mods.toml");
        // This host runs a client with an integrated server.
        FMLEnvironment.dist = Dist.CLIENT;
        ModLoadingContext.get().setActiveModId(modId);
        List<Class<?>> entries = ClassScanner.findAnnotated(Mod.class).stream()
                .filter(type -> type.getAnnotation(Mod.class).value().equals(modId))
                .toList();
        if (entries.isEmpty()) {
            System.out.println("[mod] no @Mod(\"" + modId + "\") class found");
        }
        entries.forEach(ForgeFront::construct);
    }

    // Forge calls the entry's constructor with no arguments or with the FMLJavaModLoadingContext.
    private static void construct(Class<?> type) {
        Constructor<?> constructor = Arrays.stream(type.getDeclaredConstructors())
                .filter(candidate -> Arrays.stream(candidate.getParameterTypes()).allMatch(parameter -> parameter == FMLJavaModLoadingContext.class))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(type + " has no constructor Forge can call"));
        Object[] arguments = Arrays.stream(constructor.getParameterTypes()).map(parameter -> FMLJavaModLoadingContext.get()).toArray();
        LoaderFront.construct(constructor, arguments);
    }

    @Override
    public void serverStarting(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    @Override
    public void playerLoggedIn(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void serverTickPre(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
    }

    @Override
    public void serverTickPost(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    @Override
    public void postModEvent(Object event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
    }

    @Override
    public void postGameEvent(Object event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    @Override
    public Class<? extends Annotation> gameTestHolder() {
        return GameTestHolder.class;
    }
}
