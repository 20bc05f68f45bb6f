// Stand-in for Minecraft's SavedData (intermediary class_18): a plain host stand-in, not the real game.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    /** Marks the data as changed, so it is written at the next save. */
    public void method_80() {
        this.dirty = true;
    }

    public boolean standinIsDirty() {
        return dirty;
    }

    public void standinSetDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
