// Stand-in launcher's check of each mixin injector (a host-side report, not part of Mixin or Fabric).
package standin.boot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Reads every mixin of the configs with ASM and, after Mixin has transformed a target class, counts
 * the calls to each injector handler in the result. An injector whose target method the stand-in
 * holds but that injected nothing is a failure, even under require = 0, where Mixin stays silent.
 */
public final class InjectorAudit {
    /** One injector: the handler method and the annotation that places it. */
    record Injector(String kind, String handler, List<String> selectors, String require) {
    }

    /** One mixin class of one config. */
    record MixinClass(String config, String className, List<String> targets, List<Injector> injectors) {
    }

    private final PrintStream out;
    private final Map<String, List<MixinClass>> byTarget = new LinkedHashMap<>();
    private final List<String> failures = new ArrayList<>();
    private int applied;
    private int absent;

    InjectorAudit(PrintStream out) {
        this.out = out;
    }

    /** Reads a mixin config and its mixin classes; side lists follow Mixin's own rule for the given side. */
    void addConfig(String configName, String modId, boolean client, boolean server) throws IOException {
        ClassLoader cl = Main.class.getClassLoader();
        JsonObject json;
        try (InputStream in = cl.getResourceAsStream(configName)) {
            if (in == null) {
                throw new IOException("mixin config " + configName + " is not on the class path");
            }
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        String defaultRequire = "0";
        if (json.has("injectors") && json.getAsJsonObject("injectors").has("defaultRequire")) {
            defaultRequire = json.getAsJsonObject("injectors").get("defaultRequire").getAsString();
        }
        List<String> names = new ArrayList<>();
        names.addAll(list(json, "mixins"));
        if (client) {
            names.addAll(list(json, "client"));
        }
        if (server) {
            names.addAll(list(json, "server"));
        }
        out.println("[mixin] config " + configName + " (mod " + modId + ", package " + pkg + "): "
                + names.size() + " mixins " + names);
        for (String simple : names) {
            String className = pkg + "." + simple;
            byte[] bytes = TransformingClassLoader.readClassBytes(cl, className);
            if (bytes == null) {
                failures.add(configName + ": mixin class " + className + " is missing");
                out.println("[mixin]   FAILED  mixin class " + className + " is not on the class path");
                continue;
            }
            MixinClass mixin = readMixin(configName, className, bytes, defaultRequire);
            for (String target : mixin.targets()) {
                byTarget.computeIfAbsent(target, k -> new ArrayList<>()).add(mixin);
            }
        }
    }

    private static List<String> list(JsonObject json, String key) {
        List<String> result = new ArrayList<>();
        if (json.has(key)) {
            for (JsonElement e : json.getAsJsonArray(key)) {
                result.add(e.getAsString());
            }
        }
        return result;
    }

    private static MixinClass readMixin(String config, String className, byte[] bytes, String defaultRequire) {
        ClassNode node = new ClassNode();
        // SKIP_CODE keeps annotations and method signatures but drops instructions, which is all
        // that is needed to find the targets and the injector annotations.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        for (AnnotationNode a : annotations(node.visibleAnnotations, node.invisibleAnnotations)) {
            if ("Lorg/spongepowered/asm/mixin/Mixin;".equals(a.desc)) {
                Object value = value(a, "value");
                if (value instanceof List<?> types) {
                    for (Object t : types) {
                        targets.add(((Type) t).getClassName());
                    }
                }
                Object named = value(a, "targets");
                if (named instanceof List<?> strings) {
                    for (Object s : strings) {
                        targets.add(((String) s).replace('/', '.'));
                    }
                }
            }
        }
        List<Injector> injectors = new ArrayList<>();
        for (MethodNode m : node.methods) {
            for (AnnotationNode a : annotations(m.visibleAnnotations, m.invisibleAnnotations)) {
                Object method = value(a, "method");
                boolean injector = a.desc.contains("/injection/") || a.desc.contains("/injector/");
                if (injector && method instanceof List<?> selectors) {
                    List<String> sel = new ArrayList<>();
                    for (Object s : selectors) {
                        sel.add((String) s);
                    }
                    Object require = value(a, "require");
                    String kind = Type.getType(a.desc).getClassName();
                    kind = "@" + kind.substring(kind.lastIndexOf('.') + 1);
                    injectors.add(new Injector(kind, m.name, sel,
                            require != null ? require.toString() : defaultRequire + " (config default)"));
                }
            }
        }
        return new MixinClass(config, className, targets, injectors);
    }

    private static List<AnnotationNode> annotations(List<AnnotationNode> a, List<AnnotationNode> b) {
        List<AnnotationNode> all = new ArrayList<>();
        if (a != null) {
            all.addAll(a);
        }
        if (b != null) {
            all.addAll(b);
        }
        return all;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a.values == null) {
            return null;
        }
        // ASM keeps annotation values as one flat list of name, value, name, value, so names sit
        // at even indices. A class-typed array such as @Mixin's value comes back as a list of ASM
        // Type objects, hence the cast above.
        for (int i = 0; i + 1 < a.values.size(); i += 2) {
            if (key.equals(a.values.get(i))) {
                return a.values.get(i + 1);
            }
        }
        return null;
    }

    /** Every class that some mixin targets, sorted. */
    List<String> targets() {
        return new ArrayList<>(new TreeSet<>(byTarget.keySet()));
    }

    /** Called by the class loader after Mixin transformed a class: one line per mixin and injector. */
    synchronized void afterTransform(String name, byte[] before, byte[] after) {
        List<MixinClass> mixins = byTarget.get(name);
        if (mixins == null) {
            return;
        }
        ClassNode original = new ClassNode();
        new ClassReader(before).accept(original, ClassReader.SKIP_CODE);
        ClassNode transformed = new ClassNode();
        // The transformed class is read with its code (flags 0) because countCalls walks its
        // instructions. The untransformed class only needs its method list for holds.
        new ClassReader(after).accept(transformed, 0);
        for (MixinClass mixin : mixins) {
            out.println("[mixin] " + name + " <- " + mixin.className() + " (" + mixin.config() + ")");
            for (Injector injector : mixin.injectors()) {
                int count = countCalls(transformed, mixin.className(), injector.handler());
                boolean held = holds(original, injector.selectors());
                String what = injector.kind() + " " + injector.handler() + " -> " + injector.selectors()
                        + " (require = " + injector.require() + ")";
                if (count > 0) {
                    applied++;
                    out.println("[mixin]   applied " + what + ": " + count + " injection" + (count == 1 ? "" : "s"));
                } else if (!held) {
                    absent++;
                    out.println("[mixin]   no target " + what + ": the stand-in " + name
                            + " declares no such method, so the injector is skipped");
                } else {
                    failures.add(name + " <- " + mixin.className() + ": " + what);
                    out.println("[mixin]   FAILED  " + what + ": the stand-in " + name
                            + " holds the target method but nothing was injected");
                }
            }
        }
    }

    /** The class of a target is missing from the stand-in, or Mixin threw while transforming it. */
    synchronized void targetFailed(String name, String why, boolean missingClass) {
        if (!missingClass) {
            failures.add(name + ": " + why);
            out.println("[mixin] FAILED  " + name + ": " + why);
        }
        for (MixinClass mixin : byTarget.getOrDefault(name, List.of())) {
            out.println("[mixin] " + name + " <- " + mixin.className() + " (" + mixin.config() + ")");
            for (Injector injector : mixin.injectors()) {
                String what = injector.kind() + " " + injector.handler() + " -> " + injector.selectors();
                if (missingClass) {
                    absent++;
                    out.println("[mixin]   no target " + what + ": " + why);
                } else {
                    out.println("[mixin]   FAILED  " + what + ": the class was not transformed");
                }
            }
        }
    }

    /**
     * Calls to the handler anywhere in the transformed class. Mixin merges the handler under a new
     * name ending in "$" + its own name and marks it @MixinMerged(mixin = ...), which tells apart
     * two mixins whose handlers share a name.
     */
    private static int countCalls(ClassNode node, String mixinClass, String handler) {
        String suffix = "$" + handler;
        TreeSet<String> merged = new TreeSet<>();
        for (MethodNode m : node.methods) {
            if (m.name.equals(handler) || m.name.endsWith(suffix)) {
                for (AnnotationNode a : annotations(m.visibleAnnotations, m.invisibleAnnotations)) {
                    if ("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;".equals(a.desc)
                            && mixinClass.equals(value(a, "mixin"))) {
                        merged.add(m.name + m.desc);
                    }
                }
            }
        }
        int count = 0;
        for (MethodNode m : node.methods) {
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof MethodInsnNode call && call.owner.equals(node.name)
                        && merged.contains(call.name + call.desc)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** True if some selector names a method that the class itself declares (name, and descriptor if given). */
    static boolean holds(ClassNode node, List<String> selectors) {
        for (String selector : selectors) {
            String s = selector.trim();
            int paren = s.indexOf('(');
            int semi = s.indexOf(';');
            // A selector such as "Lpkg/Owner;tick()V" carries its owner before the name, and
            // cutting up to the first semicolon leaves "tick()V". The check that the semicolon
            // comes before any "(" keeps semicolons inside a descriptor, as in
            // "tick(Ljava/lang/String;)V", from being taken as the owner's end.
            if (s.startsWith("L") && semi > 0 && (paren < 0 || semi < paren)) {
                s = s.substring(semi + 1);
                paren = s.indexOf('(');
            }
            int colon = s.indexOf(':');
            String name;
            String desc = null;
            if (paren >= 0) {
                name = s.substring(0, paren);
                desc = s.substring(paren);
            } else if (colon >= 0) {
                name = s.substring(0, colon);
                desc = s.substring(colon + 1);
            } else {
                name = s;
            }
            // Trailing quantifiers such as "{2}", "*" or "+" are cut off, so "tick*" looks for
            // methods named tick. A bare "*" leaves an empty name, which matches any method the
            // class declares.
            name = name.replaceAll("(\\{[^}]*}|[*+])$", "");
            for (MethodNode m : node.methods) {
                if ((name.isEmpty() || m.name.equals(name)) && (desc == null || m.desc.equals(desc))) {
                    return true;
                }
            }
        }
        return false;
    }

    int applied() {
        return applied;
    }

    int absent() {
        return absent;
    }

    List<String> failures() {
        return failures;
    }
}
