// Stand-in for Minecraft's PrimedTnt (intermediary class_1541): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;

    public class_1541(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    public void method_6967(int fuse) {
        this.fuse = fuse;
    }

    /** Counts the fuse down; at 0 it explodes: living entities within 4 blocks take up to 8 damage. */
    @Override
    public void standinTick() {
        super.standinTick();
        if (--fuse > 0) {
            return;
        }
        method_31472();
        System.out.println(String.format(java.util.Locale.ROOT, "[world] TNT exploded at %.1f %.1f %.1f",
                method_23317(), method_23318(), method_23321()));
        if (standinLevel() instanceof class_3218 level) {
            class_238 box = new class_238(method_23317() - 4, method_23318() - 4, method_23321() - 4,
                    method_23317() + 4, method_23318() + 4, method_23321() + 4);
            for (class_1309 living : level.method_8390(class_1309.class, box, e -> true)) {
                double distance = Math.sqrt(living.method_5858(this));
                if (distance < 4.0D) {
                    living.method_64397(level, new class_1282("explosion", this), (float) (8.0D * (1.0D - distance / 4.0D)));
                }
            }
        }
    }
}
