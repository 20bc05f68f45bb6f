// Stand-in launcher's logger for Mixin's messages (Fabric Loader routes them to its log too): plain slf4j.
package standin.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** Mixin's warnings and errors (and its verbose lines with -Dmixin.debug.verbose=true) go to slf4j. */
final class StandinMixinLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    StandinMixinLogger(String name) {
        super(name);
        this.logger = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "slf4j (stand-in)";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            case FATAL, ERROR -> logger.error(message, params);
            case WARN -> logger.warn(message, params);
            case INFO -> logger.info(message, params);
            case DEBUG -> logger.debug(message, params);
            default -> logger.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        switch (level) {
            case FATAL, ERROR -> logger.error(message, t);
            case WARN -> logger.warn(message, t);
            case INFO -> logger.info(message, t);
            case DEBUG -> logger.debug(message, t);
            default -> logger.trace(message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        // Logs at WARN here, whereas Log4j2's own throwing(t) logs at ERROR.
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
