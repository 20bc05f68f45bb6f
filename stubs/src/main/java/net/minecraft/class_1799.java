// Stand-in for Minecraft's ItemStack (intermediary class_1799): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_1799 {
    /** The empty stack. */
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** The item; air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** Display name of the item. */
    public class_2561 method_7964() {
        return method_7909().standinName();
    }

    public int standinMaxStackSize() {
        return method_7960() ? 64 : item.standinMaxStackSize();
    }

    @Override
    public String toString() {
        return method_7960() ? "empty" : count + " " + item.standinId();
    }
}
