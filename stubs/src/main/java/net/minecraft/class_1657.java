// Stand-in for Minecraft's Player (intermediary class_1657): a plain host stand-in, not the real game.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private int experience;

    public class_1657(class_1937 level, String name, UUID uuid) {
        super(class_1299.STANDIN_PLAYER, level);
        this.name = name;
        standinSetUuid(uuid);
    }

    /** The player's profile: its UUID and name. */
    public GameProfile method_7334() {
        return new GameProfile(method_5667(), name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /** Adds a stack to the inventory; true if all of it fitted. */
    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    public void method_7255(int points) {
        experience += points;
    }

    /** Drops a stack at the player's feet as an item entity. */
    public class_1542 method_7328(class_1799 stack, boolean throwRandomly) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 entity = new class_1542(class_7923.field_41177.method_63535(class_2960.method_60655("minecraft", "item")), standinLevel());
        entity.standinSetPos(method_23317(), method_23318() + 1.3D, method_23321());
        standinLevel().method_8649(entity);
        System.out.println("[world] " + name + " dropped " + stack);
        return entity;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5810 ? inventory.method_5438(40) : inventory.standinSelectedStack();
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.standinSetItem(inventory.standinSelected(), stack);
            case field_6171 -> inventory.standinSetItem(40, stack);
            case field_6166 -> inventory.standinSetItem(36, stack);
            case field_6172 -> inventory.standinSetItem(37, stack);
            case field_6174 -> inventory.standinSetItem(38, stack);
            case field_6169 -> inventory.standinSetItem(39, stack);
        }
    }

    @Override
    public class_1799 standinGetItemBySlot(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.standinSelectedStack();
            case field_6171 -> inventory.method_5438(40);
            case field_6166 -> inventory.method_5438(36);
            case field_6172 -> inventory.method_5438(37);
            case field_6174 -> inventory.method_5438(38);
            case field_6169 -> inventory.method_5438(39);
        };
    }

    @Override
    public String method_5820() {
        return name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** Uses the item in a hand (right click in the air); returns the item's result. */
    public class_1269 standinUseItem(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        return stack.method_7909().method_7836(standinLevel(), this, hand);
    }

    /** Attacks an entity with the player's attack damage. */
    public boolean standinAttack(class_1297 target) {
        if (target instanceof class_1309 living && standinLevel() instanceof class_3218 level) {
            return living.method_64397(level, new class_8109().standinPlayerAttack(this),
                    (float) standinAttributeValue(class_5134.field_23721));
        }
        return false;
    }

    /** Players are not removed on death: they respawn at once where they stand. */
    @Override
    protected void standinOnDeath(class_1282 source) {
        standinRevive();
    }
}
