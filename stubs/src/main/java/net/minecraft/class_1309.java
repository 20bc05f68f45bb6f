// Stand-in for Minecraft's LivingEntity (intermediary class_1309): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private class_1309 lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private int hurtTime;

    public class_1309(class_1299<?> type, class_1937 level) {
        super(type, level);
        for (Map.Entry<class_1320, Double> entry : type.standinAttributes().entrySet()) {
            attributes.put(entry.getKey(), new class_1324(entry.getKey(), entry.getValue()));
        }
        this.health = method_6063();
    }

    /** The instance of an attribute, or null if this entity does not have it. */
    public class_1324 method_5996(class_1320 attribute) {
        return attributes.get(attribute);
    }

    public double standinAttributeValue(class_1320 attribute) {
        class_1324 instance = attributes.get(attribute);
        return instance == null ? attribute.standinDefault() : instance.method_6194();
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        class_1324 max = attributes.get(class_5134.field_23716);
        return max == null ? 20.0F : (float) max.method_6194();
    }

    /** Sets health, clamped to 0..max; at 0 the entity dies. */
    public void method_6033(float value) {
        this.health = Math.max(0.0F, Math.min(method_6063(), value));
        if (this.health <= 0.0F && !dead) {
            standinDie(null);
        }
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && !dead && health > 0.0F;
    }

    /** Server-side damage; false if nothing was dealt. Armor takes 4% per point (plain rule). */
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        if (!method_5805() || amount <= 0.0F) {
            return false;
        }
        double armor = standinAttributeValue(class_5134.field_23724);
        float dealt = (float) (amount * (1.0D - Math.min(20.0D, armor) * 0.04D));
        if (source.standinAttacker() instanceof class_1309 attacker && attacker != this) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = field_6012;
        }
        hurtTime = 10;
        health = Math.max(0.0F, health - dealt);
        if (health <= 0.0F) {
            standinDie(source);
        }
        return true;
    }

    /** The last living entity that hurt this one, or null. */
    public class_1309 method_6065() {
        return lastHurtByMob;
    }

    /** Tick count when lastHurtByMob last hurt this entity. */
    public int method_6117() {
        return lastHurtByMobTimestamp;
    }

    /** Adds an effect (a stronger or longer one replaces the current one); true if it was applied. */
    public boolean method_6092(class_1293 effect) {
        class_1293 current = effects.get(effect.standinEffect());
        if (current != null && current.standinAmplifier() > effect.standinAmplifier()) {
            return false;
        }
        effects.put(effect.standinEffect(), effect);
        return true;
    }

    public Collection<class_1293> standinEffects() {
        return effects.values();
    }

    /** Movement speed per tick: the attribute, slowed 15% per slowness level. */
    public double standinMovementSpeed() {
        double speed = standinAttributeValue(class_5134.field_23719);
        class_1293 slow = effects.get(class_1294.field_5909);
        if (slow != null) {
            speed *= Math.max(0.0D, 1.0D - 0.15D * (slow.standinAmplifier() + 1));
        }
        return speed;
    }

    /** Back to life at full health without effects (players respawning). */
    protected void standinRevive() {
        dead = false;
        effects.clear();
        health = method_6063();
        hurtTime = 0;
    }

    /** Death: the entity leaves the level; a kill by another entity fires the kill event. */
    protected void standinDie(class_1282 source) {
        if (dead) {
            return;
        }
        dead = true;
        health = 0.0F;
        class_1297 killer = source == null ? null : source.standinAttacker();
        if (killer != null && killer != this && standinLevel() instanceof class_3218 serverLevel) {
            net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker()
                    .afterKilledOtherEntity(serverLevel, killer, this, source);
        }
        standinOnDeath(source);
    }

    /** What happens after death: removal by default. */
    protected void standinOnDeath(class_1282 source) {
        method_31472();
    }

    @Override
    public void standinTick() {
        super.standinTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        List<class_1291> ended = new ArrayList<>();
        for (Map.Entry<class_1291, class_1293> entry : effects.entrySet()) {
            if (!entry.getValue().standinTick()) {
                ended.add(entry.getKey());
            }
        }
        ended.forEach(effects::remove);
    }
}
