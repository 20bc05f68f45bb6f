// Stand-in for Fabric API's FabricItemGroupEntries: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1935;

/** The entries of one creative tab while its contents are built; the stand-in builds no creative tabs. */
public class FabricItemGroupEntries {
    /** add(item) */
    public void method_45421(class_1935 item) {
    }
}
