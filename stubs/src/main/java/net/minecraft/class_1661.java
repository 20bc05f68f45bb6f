// Stand-in for Minecraft's Inventory (intermediary class_1661): a plain host stand-in, not the real game.
package net.minecraft;

public class class_1661 {
    /** Slots 0-8 hotbar, 9-35 main, 36-39 feet/legs/chest/head, 40 off hand. */
    public static final int STANDIN_SIZE = 41;

    private final class_1799[] slots = new class_1799[STANDIN_SIZE];
    private int selected;

    public class_1661() {
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return STANDIN_SIZE;
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < STANDIN_SIZE ? slots[slot] : class_1799.field_8037;
    }

    /**
     * Adds the stack to the main slots: first onto stacks of the same item, then into empty slots.
     * What fits is taken out of the given stack; true when all of it fitted.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        int max = stack.standinMaxStackSize();
        for (int i = 0; i < 36 && stack.method_7947() > 0; i++) {
            class_1799 slot = slots[i];
            if (!slot.method_7960() && slot.method_7909() == item && slot.method_7947() < max) {
                int moved = Math.min(max - slot.method_7947(), stack.method_7947());
                slot.method_7939(slot.method_7947() + moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < 36 && stack.method_7947() > 0; i++) {
            if (slots[i].method_7960()) {
                int moved = Math.min(max, stack.method_7947());
                slots[i] = new class_1799(item, moved);
                stack.method_7934(moved);
            }
        }
        return stack.method_7947() <= 0;
    }

    public void standinSetItem(int slot, class_1799 stack) {
        if (slot >= 0 && slot < STANDIN_SIZE) {
            slots[slot] = stack == null ? class_1799.field_8037 : stack;
        }
    }

    /** The selected hotbar slot (0-8). */
    public int standinSelected() {
        return selected;
    }

    public class_1799 standinSelectedStack() {
        return slots[selected];
    }

    /** Non-empty slots as "slot: stack" lines. */
    public java.util.List<String> standinDescribe() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < STANDIN_SIZE; i++) {
            if (!slots[i].method_7960()) {
                lines.add(i + ": " + slots[i]);
            }
        }
        return lines;
    }
}
