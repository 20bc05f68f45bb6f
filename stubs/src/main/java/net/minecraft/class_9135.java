// Stand-in for Minecraft's ByteBufCodecs (intermediary class_9135): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_9135 {
    /** A 4-byte big-endian int. */
    public static final class_9139<class_2540, Integer> field_49675 = new class_9139<>() {
        @Override
        public Integer decode(class_2540 buf) {
            return buf.readInt();
        }

        @Override
        public void encode(class_2540 buf, Integer value) {
            buf.method_53002(value);
        }
    };

    private class_9135() {
    }
}
