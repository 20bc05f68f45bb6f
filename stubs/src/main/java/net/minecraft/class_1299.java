// Stand-in for Minecraft's EntityType (intermediary class_1299): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    /**
     * Every type registered through mob() creates a plain class_1308 with this one factory. In
     * Minecraft, each of these types instead creates its own entity subclass with its own
     * behaviour.
     */
    private static final BiFunction<class_1299<class_1308>, class_1937, class_1308> MOB = class_1308::new;

    static {
        // Monsters: id, max health, speed, attack damage, armor, width, height.
        mob("zombie", 20, 0.23, 3, 2, 0.6F, 1.95F);
        mob("husk", 20, 0.23, 3, 2, 0.6F, 1.95F);
        mob("drowned", 20, 0.23, 3, 2, 0.6F, 1.95F);
        mob("skeleton", 20, 0.25, 2, 0, 0.6F, 1.99F);
        mob("stray", 20, 0.25, 2, 0, 0.6F, 1.99F);
        mob("spider", 16, 0.3, 2, 0, 1.4F, 0.9F);
        mob("cave_spider", 12, 0.3, 2, 0, 0.7F, 0.5F);
        mob("creeper", 20, 0.25, 2, 0, 0.6F, 1.7F);
        mob("enderman", 40, 0.3, 7, 0, 0.6F, 2.9F);
        mob("pillager", 24, 0.35, 5, 0, 0.6F, 1.95F);
        mob("vindicator", 24, 0.35, 5, 0, 0.6F, 1.95F);
        mob("evoker", 24, 0.5, 2, 0, 0.6F, 1.95F);
        mob("ravager", 100, 0.3, 12, 0, 1.95F, 2.2F);
        mob("phantom", 20, 0.7, 2, 0, 0.9F, 0.5F).attributes.put(class_5134.field_23720, 0.6D);
        mob("silverfish", 8, 0.25, 1, 0, 0.4F, 0.3F);
        mob("wither_skeleton", 20, 0.25, 4, 0, 0.7F, 2.4F);
        mob("witch", 26, 0.25, 2, 0, 0.6F, 1.95F);
        register("tnt", new class_1299<class_1541>(class_1541::new, 0.98F, 0.98F));
        register("item", new class_1299<class_1542>(class_1542::new, 0.25F, 0.25F));
        class_1299<class_1297> player = new class_1299<>((type, level) -> null, 0.6F, 1.8F);
        player.attributes.put(class_5134.field_23716, 20.0D);
        player.attributes.put(class_5134.field_23719, 0.1D);
        player.attributes.put(class_5134.field_23721, 1.0D);
        player.attributes.put(class_5134.field_23724, 0.0D);
        register("player", player);
    }

    /** The player type (players are created by the host, not through create). */
    public static final class_1299<?> STANDIN_PLAYER = class_7923.field_41177.method_63535(class_2960.method_60655("minecraft", "player"));

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    private final float width;
    private final float height;
    private final Map<class_1320, Double> attributes = new LinkedHashMap<>();

    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static class_1299<class_1308> mob(String path, double health, double speed, double damage, double armor,
            float width, float height) {
        class_1299<class_1308> type = new class_1299<>(MOB, width, height);
        type.attributes.put(class_5134.field_23716, health);
        type.attributes.put(class_5134.field_23719, speed);
        type.attributes.put(class_5134.field_23721, damage);
        type.attributes.put(class_5134.field_23724, armor);
        type.attributes.put(class_5134.field_23717, 35.0D);
        type.attributes.put(class_5134.field_47760, 1.0D);
        return register(path, type);
    }

    private static <E extends class_1297> class_1299<E> register(String path, class_1299<E> type) {
        class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", path));
        class_2378.method_39197(class_7923.field_41177, key, type);
        return type;
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T method_5883(class_1937 level, class_3730 reason) {
        // This stub always calls the factory. Minecraft's create first returns null when the
        // type's feature flags are not enabled in the level.
        return factory.apply(this, level);
    }

    public class_2960 standinId() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? class_2960.method_60655("minecraft", "unknown") : id;
    }

    /** Default attribute values of entities of this type. */
    public Map<class_1320, Double> standinAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public float standinWidth() {
        return width;
    }

    public float standinHeight() {
        return height;
    }

    public class_2561 standinName() {
        class_2960 id = standinId();
        return class_2561.method_43471("entity." + id.method_12836() + "." + id.method_12832());
    }

    @Override
    public String toString() {
        return standinId().toString();
    }
}
