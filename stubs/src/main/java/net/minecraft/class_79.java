// Stand-in for Minecraft's LootPoolEntryContainer (intermediary class_79): a plain host stand-in, not the real game.
package net.minecraft;

public abstract class class_79 {
    /** The stack this entry gives. */
    public abstract class_1799 standinCreate();

    /** Builds an entry. */
    public abstract static class class_80<T extends class_80<T>> {
        public abstract class_79 standinBuild();
    }
}
