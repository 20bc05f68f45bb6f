// Stand-in for Minecraft's ClientLevel (intermediary class_638): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's view of a level: blocks, weather, time and biome are read from the server's level
 * in the same JVM. Particles added here are recorded (nothing is drawn).
 */
public class class_638 extends class_1937 implements class_1920 {
    private final class_1937 standinSource;
    private final List<StandinParticle> standinParticles = new ArrayList<>();

    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.standinSource = source;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return standinSource.method_8320(pos);
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return standinSource.method_8393(chunkX, chunkZ);
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return standinSource.method_8624(type, x, z);
    }

    @Override
    public class_1959 standinBiomeAt(class_2338 pos) {
        return standinSource.standinBiomeAt(pos);
    }

    @Override
    public boolean method_8419() {
        return standinSource.method_8419();
    }

    @Override
    public boolean method_8546() {
        return standinSource.method_8546();
    }

    @Override
    public long method_8510() {
        return standinSource.method_8510();
    }

    @Override
    public long method_8532() {
        return standinSource.method_8532();
    }

    @Override
    public List<? extends class_1297> standinPlayers() {
        return standinSource.standinPlayers();
    }

    /** addParticle(type, x, y, z, vx, vy, vz): recorded. */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        standinParticles.add(new StandinParticle(particle, x, y, z));
    }

    /** Particles added since the last call, then forgotten. */
    public List<StandinParticle> standinTakeParticles() {
        List<StandinParticle> taken = new ArrayList<>(standinParticles);
        standinParticles.clear();
        return taken;
    }

    /** One recorded particle. */
    public record StandinParticle(class_2394 type, double x, double y, double z) {
    }
}
