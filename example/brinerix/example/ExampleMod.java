/*
 * Registers a client-started listener and then hands control to the game's launcher, so the
 * listener is in place before the client starts. The listener builds the config, loads it, prints
 * both values and opens ExampleScreen on that same config object.
 */
package brinerix.example;

import java.io.IOException;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.main.Main;

/** Loads the example's config and opens its screen once the client has started. */
public final class ExampleMod {

    private ExampleMod() {
    }

    public static void main(String[] args) throws IOException {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            ExampleConfig config = new ExampleConfig();
            config.load();
            System.out.println("loaded: name = " + config.name + ", count = " + config.count);
            client.setScreen(new ExampleScreen(config));
        });
        // Must come after the registration above, because this call starts the client and fires
        // CLIENT_STARTED.
        Main.main(args);
    }
}
