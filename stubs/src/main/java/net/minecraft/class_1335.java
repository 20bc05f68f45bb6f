// Stand-in for Minecraft's MoveControl (intermediary class_1335): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1335 {
    private final class_1308 mob;
    private boolean hasWanted;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;

    public class_1335(class_1308 mob) {
        this.mob = mob;
    }

    /** Steers straight toward a point (flyers) at speed times movement speed. */
    public void method_6239(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    public boolean standinHasWanted() {
        return hasWanted;
    }

    /** One tick of straight 3D movement toward the wanted point. */
    void standinTick() {
        if (!hasWanted) {
            return;
        }
        if (mob.standinStepToward(wantedX, wantedY, wantedZ, speedModifier, true)) {
            hasWanted = false;
        }
    }
}
