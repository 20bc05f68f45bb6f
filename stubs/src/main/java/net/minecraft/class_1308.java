// Stand-in for Minecraft's Mob (intermediary class_1308): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408(this);
    private final class_1335 moveControl = new class_1335(this);
    private class_1309 target;
    private int attackCooldown;
    private boolean standinNoAi;

    public class_1308(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1335 method_5962() {
        return moveControl;
    }

    /** Drop chances: the stand-in's mobs drop nothing, so there is nothing to keep. */
    public void method_5946(class_1304 slot, float chance) {
    }

    /** The mob is never despawned: the stand-in despawns no mob anyway. */
    public void method_5971() {
    }

    /** setNoAi(noAi): a mob without AI does not move or attack (standinTick skips both). */
    public void method_5977(boolean noAi) {
        this.standinNoAi = noAi;
    }

    public boolean standinNoAi() {
        return standinNoAi;
    }

    /**
     * One straight step toward a point at speed x movement speed; ground mobs keep to the surface.
     * Returns true once the point is reached (within 0.5 blocks horizontally).
     */
    boolean standinStepToward(double gx, double gy, double gz, double speedModifier, boolean fly) {
        double dx = gx - method_23317();
        double dy = fly ? gy - method_23318() : 0.0D;
        double dz = gz - method_23321();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = standinMovementSpeed() * speedModifier;
        if (distance <= Math.max(0.5D, step)) {
            double y = fly ? gy : standinGroundY(gx, gz, method_23318());
            standinSetPos(gx, y, gz);
            return true;
        }
        double nx = method_23317() + dx / distance * step;
        double nz = method_23321() + dz / distance * step;
        double ny = fly ? method_23318() + dy / distance * step : standinGroundY(nx, nz, method_23318());
        standinSetPos(nx, ny, nz);
        return false;
    }

    private double standinGroundY(double x, double z, double fallback) {
        if (standinLevel() instanceof class_3218 level) {
            return level.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z));
        }
        return fallback;
    }

    /** Plain melee: a mob next to its living target hits it once a second for its attack damage. */
    private void standinAttackTarget() {
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (target == null) {
            return;
        }
        if (!target.method_5805()) {
            target = null;
            return;
        }
        if (navigation.method_6357() && !moveControl.standinHasWanted()) {
            navigation.method_6335(target, 1.0D);
        }
        if (attackCooldown <= 0 && method_5858(target) <= 4.0D && standinLevel() instanceof class_3218 level) {
            attackCooldown = 20;
            target.method_64397(level, new class_8109().standinMobAttack(this),
                    (float) standinAttributeValue(class_5134.field_23721));
        }
    }

    @Override
    public void standinTick() {
        super.standinTick();
        if (!method_5805() || standinNoAi) {
            return;
        }
        moveControl.standinTick();
        if (!moveControl.standinHasWanted()) {
            navigation.standinTick();
        }
        standinAttackTarget();
    }
}
