/*
 * Tests ManagedConfig against a JUnit temporary directory, set through fabric.configDir before
 * each test. The tests cover writing defaults, round trips through nested sections, recovery from
 * a broken file, a custom file name, version stamps and migration, and rebuilding null or missing
 * sections and @Button actions after a load.
 */
package brinerix.schlib.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brinerix.schlib.annotations.Button;

class ManagedConfigTest {

    @TempDir
    Path configDir;

    @BeforeEach
    void pointConfigDirAtTemp() {
        System.setProperty("fabric.configDir", configDir.toString());
    }

    static class TestConfig extends ManagedConfig {
        public String name = "default";
        public int count = 1;
        /**
         * Null so that the save test can check that nulls are written out.
         */
        public String note = null;
        public Display display = new Display();
        /**
         * Actions is a non-static inner class, so the lambda in its reset field writes the
         * enclosing config's count.
         */
        public Actions actions = new Actions();

        TestConfig() {
            super("test");
        }

        TestConfig(String fileName) {
            super("test", fileName);
        }

        public static class Display {
            public int size = 3;
            public Colors colors = new Colors();
        }

        public static class Colors {
            public String main = "red";
        }

        public class Actions {
            public int clicks = 0;
            public Colors colors = new Colors();
            /**
             * Being transient keeps reset out of the file; the save test checks that "reset" never
             * appears.
             */
            @Button
            public transient Runnable reset = () -> count = 1;
        }
    }

    static class VersionedConfig extends ManagedConfig {
        public String name = "default";
        public int count = 1;
        /**
         * Transient, so these test records are not written to the file.
         */
        transient List<Integer> migratedFrom = new ArrayList<>();
        transient boolean sawVersionKey;

        VersionedConfig() {
            super("test");
        }

        @Override
        protected int getCurrentVersion() {
            // Per the tests below, a file stamped lower than 2, or not stamped at all (read as 0),
            // gets one migrate call with its old version.
            return 2;
        }

        @Override
        protected void migrate(JsonObject json, int fromVersion) {
            migratedFrom.add(fromVersion);
            // The test expects the version key to be gone from the JSON before migrate sees it.
            sawVersionKey |= json.has("__schlib_version");
            // remove returns the value, so name takes over oldName's value and the old key
            // disappears.
            if (json.has("oldName")) json.add("name", json.remove("oldName"));
        }
    }

    private JsonObject readFile(String name) throws Exception {
        return JsonParser.parseString(Files.readString(configDir.resolve(name))).getAsJsonObject();
    }

    @Test
    void loadWritesDefaultsThenReadsSavedValuesBack() throws Exception {
        TestConfig first = new TestConfig();
        first.load();
        JsonObject written = readFile("test.json");
        assertEquals("default", written.get("name").getAsString());
        // TestConfig does not override getCurrentVersion, and its file gets no version stamp.
        assertFalse(written.has("__schlib_version"));

        first.name = "changed";
        first.count = 7;
        first.display.colors.main = "blue";
        first.save();

        TestConfig second = new TestConfig();
        second.load();
        assertEquals("changed", second.name);
        assertEquals(7, second.count);
        assertEquals("blue", second.display.colors.main);
    }

    @Test
    void brokenFileIsReplacedWithCurrentValues() throws Exception {
        // The file cannot be parsed, so load keeps the in-memory count of 5 and rewrites the file
        // with it.
        Files.writeString(configDir.resolve("test.json"), "{ not json");
        TestConfig config = new TestConfig();
        config.count = 5;
        config.load();
        assertEquals(5, config.count);
        assertEquals(5, readFile("test.json").get("count").getAsInt());
    }

    @Test
    void saveWritesPrettyJsonWithNullsToTheCustomFile() throws Exception {
        new TestConfig("custom.cfg.json").save();
        String text = Files.readString(configDir.resolve("custom.cfg.json"));
        // A newline followed by a two-space indent shows that the JSON is pretty-printed.
        assertTrue(text.contains("\n  \"name\": \"default\""), text);
        assertTrue(text.contains("\"note\": null"), text);
        assertFalse(text.contains("reset"), text);
    }

    @Test
    void olderFileIsMigratedOnceAndRestamped() throws Exception {
        // A file at version 1 must get exactly one migrate call, with 1, not one call per step up
        // to 2.
        Files.writeString(configDir.resolve("test.json"), "{\"__schlib_version\": 1, \"oldName\": \"kept\"}");
        VersionedConfig config = new VersionedConfig();
        config.load();
        assertEquals("kept", config.name);
        assertEquals(List.of(1), config.migratedFrom);
        assertFalse(config.sawVersionKey);
        JsonObject written = readFile("test.json");
        assertEquals(2, written.get("__schlib_version").getAsInt());
        assertEquals("kept", written.get("name").getAsString());

        // The second load reads the restamped version 2 file, so nothing is migrated.
        VersionedConfig again = new VersionedConfig();
        again.load();
        assertEquals(List.of(), again.migratedFrom);
        assertEquals("kept", again.name);
    }

    @Test
    void fileWithoutVersionKeyMigratesFromZero() throws Exception {
        // An unstamped file migrates from 0, and its stored count of 4 is still read.
        Files.writeString(configDir.resolve("test.json"), "{\"count\": 4}");
        VersionedConfig config = new VersionedConfig();
        config.load();
        assertEquals(List.of(0), config.migratedFrom);
        assertEquals(4, config.count);
        assertEquals(2, readFile("test.json").get("__schlib_version").getAsInt());
    }

    @Test
    void missingSectionsAreCreatedAndButtonsComeBack() throws Exception {
        // display is null and actions lacks colors; load must rebuild both from the class defaults
        // while keeping clicks at 2.
        Files.writeString(configDir.resolve("test.json"),
                "{\"display\": null, \"actions\": {\"clicks\": 2}}");
        TestConfig config = new TestConfig();
        config.load();
        assertEquals(3, config.display.size);
        assertEquals("red", config.display.colors.main);
        assertEquals(2, config.actions.clicks);
        assertEquals("red", config.actions.colors.main);

        config.count = 9;
        // reset is never stored, yet after the load it still exists and writes this config's
        // count.
        config.actions.reset.run();
        assertEquals(1, config.count);
    }
}
