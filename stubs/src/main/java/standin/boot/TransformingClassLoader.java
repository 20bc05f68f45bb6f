// Stand-in for Fabric Loader's class loader (Knot): a plain host stand-in, not the real loader.
package standin.boot;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Child-first for every class found under the project's own class output (stand-ins, mod code,
 * the host driver) except {@code standin.boot}; parent-first for everything else (java, Mixin,
 * gson, slf4j, asm). {@code net.minecraft.*} and {@code com.melrodex.*} classes pass through
 * {@link IMixinTransformer#transformClassBytes} before they are defined.
 */
public final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final URL[] roots;
    private final String[] prefixes;
    private final Map<URL, ProtectionDomain> domains = new HashMap<>();
    private final Set<String> invalid = ConcurrentHashMap.newKeySet();
    private final InjectorAudit audit;

    public TransformingClassLoader(URL[] roots, ClassLoader parent, InjectorAudit audit) {
        super("standin", parent);
        this.roots = roots.clone();
        this.prefixes = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            String root = roots[i].toExternalForm();
            // A directory root holds file: URLs below it; a jar root holds jar:<root>!/ URLs.
            prefixes[i] = root.endsWith("/") ? root : "jar:" + root + "!/";
            domains.put(roots[i], new ProtectionDomain(new CodeSource(roots[i], (Certificate[]) null), null, this, null));
        }
        this.audit = audit;
    }

    URL[] roots() {
        return roots.clone();
    }

    /** True for the classes that Mixin may change: the game's and the mod's. */
    public static boolean isTransformed(String name) {
        return name.startsWith("net.minecraft.") || name.startsWith("com.melrodex.");
    }

    void registerInvalidClass(String name) {
        invalid.add(name.replace('/', '.'));
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name.replace('/', '.')) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL root = ownRoot(name);
                if (root != null) {
                    c = defineOwn(name, root);
                } else {
                    try {
                        c = getParent().loadClass(name);
                    } catch (ClassNotFoundException e) {
                        c = generate(name);
                        if (c == null) {
                            throw e;
                        }
                    }
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** The class output root that holds this class, or null when it is not one of the project's own. */
    private URL ownRoot(String name) {
        if (name.startsWith("java.") || name.startsWith("standin.boot.")) {
            return null;
        }
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        String form = url.toExternalForm();
        for (int i = 0; i < prefixes.length; i++) {
            if (form.startsWith(prefixes[i])) {
                return roots[i];
            }
        }
        return null;
    }

    private Class<?> defineOwn(String name, URL root) throws ClassNotFoundException {
        if (invalid.contains(name)) {
            throw new ClassNotFoundException(name + " (marked invalid by Mixin)");
        }
        byte[] original = readClassBytes(getParent(), name);
        if (original == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes = original;
        if (isTransformed(name)) {
            IMixinTransformer transformer = StandinMixinService.transformer();
            if (transformer != null) {
                bytes = transformer.transformClassBytes(name, name, original);
                audit.afterTransform(name, original, bytes);
            }
        }
        definePackageOf(name);
        return defineClass(name, bytes, 0, bytes.length, domains.get(root));
    }

    /** Classes that Mixin makes itself (synthetic argument holders and the like). */
    private Class<?> generate(String name) {
        IMixinTransformer transformer = StandinMixinService.transformer();
        if (transformer == null) {
            return null;
        }
        byte[] bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) {
            return null;
        }
        definePackageOf(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private void definePackageOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try {
                    definePackage(pkg, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException alreadyDefined) {
                    // Another thread defined it first.
                }
            }
        }
    }

    /** The class file of a binary class name as the given loader's class path holds it, or null. */
    static byte[] readClassBytes(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
