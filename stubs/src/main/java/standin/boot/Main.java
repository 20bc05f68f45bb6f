// Stand-in launcher's entry point (the part Fabric Loader's launcher plays): a plain host stand-in, not the real loader.
package standin.boot;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Boots the stand-in host: reads fabric.mod.json, starts the real Mixin runtime with the mod's
 * configs, checks every injector, then runs {@code standin.host.Host.run(String[])} inside the
 * {@link TransformingClassLoader}.
 *
 * <p>System properties: {@code standin.classes} (extra class output roots, path-separated),
 * {@code standin.mixin.strict} (default true: stop at boot when an injector whose target the
 * stand-in holds injected nothing), {@code standin.host} (the host class to run).
 */
public final class Main {
    private static volatile TransformingClassLoader loader;
    private static List<ModMetadata> mods = List.of();

    private Main() {
    }

    /** The class loader that holds the stand-ins and the mod, or null before boot. */
    public static TransformingClassLoader loader() {
        return loader;
    }

    /** Every mod id that the loaded jars declare (id and "provides"), e.g. for assets/<id>/lang files. */
    public static List<String> modIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (ModMetadata mod : mods) {
            ids.addAll(mod.allIds());
        }
        return new ArrayList<>(ids);
    }

    /** Class names of one entrypoint key across all mods, in fabric.mod.json order. */
    public static List<String> entrypoints(String key) {
        List<String> classes = new ArrayList<>();
        for (ModMetadata mod : mods) {
            classes.addAll(mod.entrypoints(key));
        }
        return classes;
    }

    public static void main(String[] args) throws Throwable {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        ClassLoader app = Main.class.getClassLoader();
        mods = ModMetadata.readAll(app);
        if (mods.isEmpty()) {
            throw new IllegalStateException("no fabric.mod.json on the class path");
        }
        for (ModMetadata mod : mods) {
            System.out.println("[boot] mod " + mod + " ids " + mod.allIds() + " from " + mod.source());
        }
        InjectorAudit audit = new InjectorAudit(System.out);
        loader = new TransformingClassLoader(classRoots(), app, audit);
        startMixin(audit);
        checkInjectors(audit);

        Thread.currentThread().setContextClassLoader(loader);
        String hostName = System.getProperty("standin.host", "standin.host.Host");
        Method run = Class.forName(hostName, true, loader).getMethod("run", String[].class);
        try {
            run.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Main's own class output, each fabric.mod.json's root, and any in standin.classes. */
    private static URL[] classRoots() throws MalformedURLException {
        Set<URL> roots = new LinkedHashSet<>();
        roots.add(Main.class.getProtectionDomain().getCodeSource().getLocation());
        for (ModMetadata mod : mods) {
            String form = mod.source().toExternalForm();
            String root = form.substring(0, form.length() - "fabric.mod.json".length());
            if (root.startsWith("jar:") && root.endsWith("!/")) {
                root = root.substring(4, root.length() - 2);
            }
            roots.add(new URL(root));
        }
        String extra = System.getProperty("standin.classes");
        if (extra != null && !extra.isBlank()) {
            for (String part : extra.split(File.pathSeparator)) {
                roots.add(Path.of(part).toAbsolutePath().toUri().toURL());
            }
        }
        for (URL root : roots) {
            System.out.println("[boot] class root " + root);
        }
        return roots.toArray(new URL[0]);
    }

    /** The same steps as Fabric's launcher: init, add each config, decorate it, go to the DEFAULT phase. */
    private static void startMixin(InjectorAudit audit) throws Exception {
        MixinBootstrap.init();
        // One JVM hosts the dedicated server and the client, so the client lists apply as well: in
        // Mixin's terms the side is CLIENT ("mixins" lists apply on both sides).
        for (MixinEnvironment.Phase phase : List.of(MixinEnvironment.Phase.PREINIT,
                MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT)) {
            MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT);
        }
        Map<String, String> configMods = new LinkedHashMap<>();
        for (ModMetadata mod : mods) {
            for (ModMetadata.MixinConfigRef ref : mod.mixinConfigs()) {
                Mixins.addConfiguration(ref.config());
                configMods.put(ref.config(), mod.id());
                audit.addConfig(ref.config(), mod.id(), true, false);
            }
        }
        for (Config config : Mixins.getConfigs()) {
            String modId = configMods.get(config.getName());
            if (modId != null) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (StandinMixinService.transformer() == null) {
            throw new IllegalStateException("Mixin offered no transformer to the stand-in service");
        }
        System.out.println("[boot] Mixin " + MixinBootstrap.VERSION + " ready, phase "
                + MixinEnvironment.getCurrentEnvironment().getPhase() + ", side "
                + MixinEnvironment.getCurrentEnvironment().getSide());
    }

    /** Loads (without initialising) every mixin target now, so each injector is reported at boot. */
    private static void checkInjectors(InjectorAudit audit) {
        for (String target : audit.targets()) {
            if (TransformingClassLoader.readClassBytes(Main.class.getClassLoader(), target) == null) {
                audit.targetFailed(target, "the stand-in has no class " + target, true);
                continue;
            }
            try {
                Class.forName(target, false, loader);
            } catch (Throwable t) {
                StringBuilder why = new StringBuilder("Mixin could not transform it:");
                for (Throwable c = t; c != null; c = c.getCause()) {
                    why.append(' ').append(c);
                }
                audit.targetFailed(target, why.toString(), false);
            }
        }
        System.out.println("[mixin] injectors: " + audit.applied() + " applied, " + audit.absent()
                + " without a target in the stand-in (skipped), " + audit.failures().size() + " FAILED");
        if (!audit.failures().isEmpty()) {
            for (String failure : audit.failures()) {
                System.out.println("[mixin] FAILED " + failure);
            }
            if (!"false".equals(System.getProperty("standin.mixin.strict"))) {
                System.out.println("[boot] stopping: an injector failed on a target that the stand-in holds"
                        + " (-Dstandin.mixin.strict=false runs on anyway)");
                System.exit(3);
            }
        }
    }
}
