// Stand-in host: runs each @GameTest method of the loader's game test holder classes for a mod, each in its own quiet level.
package standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class GameTestRunner {
    private GameTestRunner() {
    }

    // holder: the loader's @GameTestHolder annotation type, whose value() is the mod id. Returns the number of failures.
    public static int run(MinecraftServer server, Class<? extends Annotation> holder, String modId) {
        int passed = 0;
        int failed = 0;
        for (Class<?> type : ClassScanner.findAnnotated(holder)) {
            if (!modId.equals(holderValue(type.getAnnotation(holder)))) {
                continue;
            }
            List<Method> tests = Arrays.stream(type.getDeclaredMethods())
                    .filter(method -> method.isAnnotationPresent(GameTest.class))
                    .sorted(Comparator.comparing(Method::getName))
                    .toList();
            for (Method test : tests) {
                String name = type.getSimpleName() + "." + test.getName();
                String failure = runOne(server, test);
                if (failure == null) {
                    passed++;
                    System.out.println("[test] PASS " + name);
                } else {
                    failed++;
                    System.out.println("[test] FAIL " + name + ": " + failure);
                }
            }
        }
        System.out.println("[test] " + (passed + failed) + " tests: " + passed + " passed, " + failed + " failed");
        return failed;
    }

    private static String runOne(MinecraftServer server, Method test) {
        if (!Modifier.isStatic(test.getModifiers())) {
            return "not a static method";
        }
        GameTestHelper helper = new GameTestHelper(new ServerLevel(server, Level.OVERWORLD, null, true));
        try {
            test.setAccessible(true);
            test.invoke(null, helper);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (!(cause instanceof GameTestAssertException)) {
                cause.printStackTrace(System.out);
            }
            return cause instanceof GameTestAssertException ? cause.getMessage() : cause.toString();
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
        return helper.hasSucceeded() ? null : "the test returned without succeeding";
    }

    private static String holderValue(Annotation annotation) {
        try {
            return String.valueOf(annotation.annotationType().getMethod("value").invoke(annotation));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("game test holder " + annotation + " has no value()", e);
        }
    }
}
