// Stand-in for the Fabric loader's class loading: a child-first class loader for the game and the
// mods that passes each class through the Mixin transformer before defining it.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Knot extends ClassLoader {
    /** Loaded by the parent: the JDK, the libraries, the loader itself and its entrypoint types. */
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.", "org.sqlite.", "org.joml.",
        "org.lwjgl.opengl.", "org.lwjgl.system.", "net.fabricmc.loader.", "net.fabricmc.api.",
        "org.junit.", "org.opentest4j.", "org.apiguardian."};
    static IMixinTransformer transformer;

    static { registerAsParallelCapable(); }

    private Knot(ClassLoader parent) {
        super("knot", parent);
    }

    /** Applies the given mixin configs and returns the loader the game runs in. */
    public static ClassLoader start(List<String> mixinConfigs) throws Exception {
        Knot knot = new Knot(Knot.class.getClassLoader());
        KnotMixinService.loader = knot;
        MixinEnvironment.CompatibilityLevel.MAX_SUPPORTED = MixinEnvironment.CompatibilityLevel.JAVA_17;
        MixinBootstrap.init();
        for (String config : mixinConfigs) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = KnotMixinService.factory.createTransformer();
        return knot;
    }

    static boolean parentFirst(String name) {
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return true;
        return false;
    }

    static byte[] readBytes(ClassLoader from, String name) throws IOException {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = readBytes(getParent(), name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) return super.loadClass(name, resolve);
                // Only Mixin transforms the bytes here; the Fabric loader's Knot also applies
                // access wideners and strips members meant for the other side.
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
