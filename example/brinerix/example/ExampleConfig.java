/*
 * Holds the example's two settings as public fields, whose initial values serve as defaults, under
 * the config name example.
 */
package brinerix.example;

import brinerix.schlib.config.ManagedConfig;

/** The example's config: config/example.json. */
public class ExampleConfig extends ManagedConfig {

    public String name = "Steve";
    public int count = 0;

    public ExampleConfig() {
        super("example");
    }
}
