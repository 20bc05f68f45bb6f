// Stand-in for Minecraft's Button (intermediary class_4185): a plain host stand-in, not the real game.
package net.minecraft;

public class class_4185 extends class_4264 {
    private final class_4241 standinOnPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.standinOnPress = onPress;
    }

    /** builder(message, onPress) */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void standinPress() {
        // A null press action does nothing in this stub, whereas the game's Button calls its press
        // action without a null check and so would throw a NullPointerException.
        if (standinOnPress != null) standinOnPress.onPress(this);
    }

    /** OnPress */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder (default size 150x20 at 0,0, as in the game). */
    public static class class_7840 {
        private final class_2561 standinMessage;
        private final class_4241 standinOnPress;
        private int standinX;
        private int standinY;
        private int standinWidth = 150;
        private int standinHeight = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.standinMessage = message;
            this.standinOnPress = onPress;
        }

        /** bounds(x, y, width, height) */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.standinX = x;
            this.standinY = y;
            this.standinWidth = width;
            this.standinHeight = height;
            return this;
        }

        /** build() */
        public class_4185 method_46431() {
            return new class_4185(standinX, standinY, standinWidth, standinHeight, standinMessage, standinOnPress);
        }
    }
}
