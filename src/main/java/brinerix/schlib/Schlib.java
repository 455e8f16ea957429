package brinerix.schlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared state of the config library.
 */
public final class Schlib {

    public static final Logger LOGGER = LoggerFactory.getLogger("schlib");

    private Schlib() {
    }
}
