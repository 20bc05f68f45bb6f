// Stand-in for LWJGL's GLFW bindings: a plain host stand-in, not the real library (no window, no native code).
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

/** Key states come from a table the host sets (standinSetKey); every window handle shares it. */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;

    public static final int GLFW_KEY_K = 75;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_F1 = 290;

    private static final Set<Integer> DOWN = new HashSet<>();

    private GLFW() {
    }

    /** GLFW_PRESS while the host holds the key down, else GLFW_RELEASE. */
    public static synchronized int glfwGetKey(long window, int key) {
        return DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** Host: holds a key down (true) or releases it (false). */
    public static synchronized void standinSetKey(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }
}
