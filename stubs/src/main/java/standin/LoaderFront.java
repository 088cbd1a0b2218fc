// Stand-in host: what the launcher asks of a mod loader. NeoForgeFront implements it; a Forge front is standin.ForgeFront.
package standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface LoaderFront {
    // The mod id from the loader's mods.toml.
    String modId();

    // Reads the mods.toml, constructs the @Mod classes and posts the mod-bus registration events.
    void loadMods();

    // The server exists (levels loaded, no player yet): e.g. register commands.
    void serverStarting(MinecraftServer server);

    void playerLoggedIn(ServerPlayer player);

    void serverTickPre(MinecraftServer server);

    void serverTickPost(MinecraftServer server);

    // Posts a loader event on the mod bus / the game bus (hooks for the client host).
    void postModEvent(Object event);

    void postGameEvent(Object event);

    // The loader's @GameTestHolder annotation type.
    Class<? extends Annotation> gameTestHolder();

    // Constructs a mod's entry class with the arguments its loader hands in.
    static void construct(Constructor<?> constructor, Object[] arguments) {
        String name = constructor.getDeclaringClass().getName();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(arguments);
            System.out.println("[mod] constructed " + name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("constructing " + name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + name, e);
        }
    }
}
