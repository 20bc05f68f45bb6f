// Stand-in launcher's Mixin service bootstrap (the role Fabric Loader's launcher plays): nothing to prepare.
package standin.boot;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Mixin runs every registered bootstrap before it picks a service; the stand-in needs no preparation. */
public final class StandinMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Stand-in";
    }

    @Override
    public String getServiceClassName() {
        return "standin.boot.StandinMixinService";
    }

    @Override
    public void bootstrap() {
        // The transforming class loader is made by Main before Mixin starts.
    }
}
