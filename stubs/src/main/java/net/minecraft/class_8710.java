// Stand-in for Minecraft's CustomPacketPayload (intermediary class_8710): a plain host stand-in, not the real game.
package net.minecraft;

public interface class_8710 {
    /** The payload's type (its channel id). */
    class_8710.class_9154<? extends class_8710> method_56479();

    /** A payload type: the channel id payloads of one kind travel on. */
    final class class_9154<T extends class_8710> {
        private final class_2960 id;

        public class_9154(class_2960 id) {
            this.id = id;
        }

        public class_2960 standinId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_9154<?> other && id.equals(other.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
