// Stand-in for Minecraft's PathNavigation (intermediary class_1408): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_1297 targetEntity;
    private boolean hasGoal;
    private double goalX;
    private double goalY;
    private double goalZ;
    private double speedModifier;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** True when there is no goal left. */
    public boolean method_6357() {
        return !hasGoal;
    }

    /** Heads straight for an entity (following it as it moves). */
    public boolean method_6335(class_1297 entity, double speed) {
        if (entity == null) {
            return false;
        }
        this.targetEntity = entity;
        this.speedModifier = speed;
        this.hasGoal = true;
        return true;
    }

    /** Heads straight for a point. */
    public boolean method_6337(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.goalX = x;
        this.goalY = y;
        this.goalZ = z;
        this.speedModifier = speed;
        this.hasGoal = true;
        return true;
    }

    public void standinStop() {
        hasGoal = false;
        targetEntity = null;
    }

    /** One tick: a straight ground step toward the goal. */
    void standinTick() {
        if (!hasGoal) {
            return;
        }
        if (targetEntity != null) {
            if (!targetEntity.method_5805()) {
                standinStop();
                return;
            }
            goalX = targetEntity.method_23317();
            goalY = targetEntity.method_23318();
            goalZ = targetEntity.method_23321();
        }
        if (mob.standinStepToward(goalX, goalY, goalZ, speedModifier, false)) {
            hasGoal = false;
            targetEntity = null;
        }
    }
}
