// Stand-in for Minecraft's Entity (intermediary class_1297): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_1297 {
    private final class_1299<?> type;
    private class_1937 level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private final Set<String> tags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean glowing;
    private boolean removed;
    protected final Map<class_1304, class_1799> standinEquipment = new EnumMap<>(class_1304.class);

    /** Ticks lived. */
    public int field_6012;

    public class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void standinSetUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 standinLevel() {
        return level;
    }

    public void standinSetLevel(class_1937 level) {
        this.level = level;
    }

    /** Adds a tag; false if it was already there (or 1024 tags are reached). */
    public boolean method_5780(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** Removes a tag; false if it was not there. */
    public boolean method_5738(String tag) {
        return tags.remove(tag);
    }

    public Set<String> standinTags() {
        return Collections.unmodifiableSet(tags);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /** Block position of the feet. */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** refreshDimensions(): the stand-in has a fixed box per entity, so there is nothing to recompute. */
    public void method_18382() {
    }

    /** Moves to a position with a rotation. */
    public void method_5808(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void standinSetPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float standinYRot() {
        return yRot;
    }

    public float standinXRot() {
        return xRot;
    }

    /** Squared distance to a point. */
    public double method_5649(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance to another entity. */
    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    /** The stand-in draws no name tags, so there is nothing to show. */
    public void method_5880(boolean visible) {
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean standinGlowing() {
        return glowing;
    }

    // Fire: nothing in the stand-in burns, so putting it out has nothing to change.
    public void method_5646() {
    }

    public void method_20803(int ticks) {
    }

    public void method_33572(boolean onFire) {
    }

    /** Custom name if set, else the type's name. */
    public class_2561 method_5477() {
        return customName != null ? customName : type.standinName();
    }

    /** Name on scoreboards and in commands: the UUID for entities that are not players. */
    public String method_5820() {
        return uuid.toString();
    }

    public boolean method_5805() {
        return !removed;
    }

    /** Removes the entity from its level. */
    public void method_31472() {
        removed = true;
    }

    public boolean standinIsRemoved() {
        return removed;
    }

    /** Puts an item into an equipment slot. */
    public void method_5673(class_1304 slot, class_1799 stack) {
        standinEquipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    public class_1799 standinGetItemBySlot(class_1304 slot) {
        return standinEquipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** Width and height of the box around the entity. */
    public float standinWidth() {
        return type.standinWidth();
    }

    public float standinHeight() {
        return type.standinHeight();
    }

    public class_238 standinBoundingBox() {
        double half = standinWidth() / 2.0D;
        return new class_238(x - half, y, z - half, x + half, y + standinHeight(), z + half);
    }

    /** One game tick; the level calls this for every entity it holds. */
    public void standinTick() {
        field_6012++;
    }

    @Override
    public String toString() {
        return type.standinId() + "[" + method_5477().getString() + ", " + uuid + " at "
                + String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z) + "]";
    }
}
