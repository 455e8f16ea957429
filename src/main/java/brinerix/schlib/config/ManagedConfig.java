package brinerix.schlib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import brinerix.schlib.Schlib;
import brinerix.schlib.annotations.Button;

/**
 * Base class for managed configurations with automatic persistence.
 * Extend this class and use annotations to build a complete config UI.
 * 
 * Features:
 * - Automatic save/load to JSON
 * - Full support for nested categories
 * - Transient fields never persisted
 * 
 * Supports optional config versioning and migrations:
 * 
 * <pre>
 * public static class MyConfig extends ManagedConfig {
 *     {@literal @}Override
 *     protected int getCurrentVersion() { return 2; }
 * 
 *     {@literal @}Override
 *     protected void migrate(JsonObject json, int fromVersion) {
 *         if (fromVersion < 2) {
 *             // rename old field to new
 *             if (json.has("oldName")) json.add("newName", json.remove("oldName"));
 *         }
 *     }
 * }
 * </pre>
 */
@Environment(EnvType.CLIENT)
public abstract class ManagedConfig {

    /**
     * Nulls are written out as JSON null rather than dropped, so every non-transient field appears
     * in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    private final transient Path configPath;
    private final transient String modId;

    private static final String VERSION_KEY = "__schlib_version";

    /**
     * Creates a new ManagedConfig.
     * 
     * @param modId the mod ID for config directory and UI namespacing
     */
    public ManagedConfig(String modId) {
        this.modId = modId;
        // The file is "<modId>.json" directly inside the Fabric config directory, e.g. modId "foo"
        // gives "config/foo.json".
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve(modId + ".json");
    }

    /**
     * Creates a new ManagedConfig with custom file name.
     * 
     * @param modId    the mod ID for UI namespacing
     * @param fileName custom config file name (e.g., "qol.cfg.json")
     */
    public ManagedConfig(String modId, String fileName) {
        this.modId = modId;
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve(fileName);
    }

    /**
     * Return a value above 0 to turn on versioning. With 0, files are read and written without the
     * version key and migrate is never called.
     */
    protected int getCurrentVersion() {
        return 0;
    }

    /**
     * Called only when the file's version is lower than getCurrentVersion(). The object no longer
     * holds the version key, and a file without the key arrives with fromVersion 0.
     */
    protected void migrate(JsonObject json, int fromVersion) {
        // default: no-op
    }

    /**
     * Loads the config from disk.
     * If the file doesn't exist, it will be created with default values.
     * 
     * @return this config instance for fluent chaining
     */
    public ManagedConfig load() {
        if (!Files.exists(configPath)) {
            Schlib.LOGGER.info("[{}] Config file not found, using defaults: {}", modId, configPath);
            // A missing file is created from the current in-memory values, so the first run leaves
            // a full default file on disk.
            save();
            return this;
        }

        try {
            String json = Files.readString(configPath);

            int currentVersion = getCurrentVersion();
            if (currentVersion > 0) {
                JsonObject jsonObj = JsonParser.parseString(json).getAsJsonObject();
                int fileVersion = 0;

                if (jsonObj.has(VERSION_KEY)) {
                    fileVersion = jsonObj.get(VERSION_KEY).getAsInt();
                    // The key is removed before migrate and Gson see the object, so migrations and
                    // field binding never deal with it.
                    jsonObj.remove(VERSION_KEY);
                }

                if (fileVersion < currentVersion) {
                    Schlib.LOGGER.info("[{}] Migrating config from v{} to v{}", modId, fileVersion, currentVersion);
                    migrate(jsonObj, fileVersion);
                }

                @SuppressWarnings("unchecked")
                ManagedConfig loaded = GSON.fromJson(jsonObj, this.getClass());
                if (loaded != null) {
                    copyFieldsFrom(loaded);
                    Schlib.LOGGER.info("[{}] Config loaded from: {}", modId, configPath);
                }

                // Saving right after a migration stamps the file with the new version, so the same
                // migration does not run again on the next load.
                if (fileVersion < currentVersion) {
                    save();
                }
            } else {
                // No versioning, normal loading
                @SuppressWarnings("unchecked")
                ManagedConfig loaded = GSON.fromJson(json, this.getClass());
                if (loaded != null) {
                    copyFieldsFrom(loaded);
                    Schlib.LOGGER.info("[{}] Config loaded from: {}", modId, configPath);
                }
            }
        } catch (Exception e) {
            // Any failure here, including unreadable or non-object JSON, leaves the current values
            // in place and overwrites the file with them.
            Schlib.LOGGER.error("[{}] Failed to load config from {}, using defaults", modId, configPath, e);
            save();
        }

        return this;
    }

    public ManagedConfig save() {
        try {
            // Creates the config directory if it does not exist yet, so the write below has a
            // target.
            Files.createDirectories(configPath.getParent());

            int currentVersion = getCurrentVersion();
            if (currentVersion > 0) {
                JsonObject jsonObj = (JsonObject) GSON.toJsonTree(this);
                jsonObj.addProperty(VERSION_KEY, currentVersion);
                Files.writeString(configPath, GSON.toJson(jsonObj));
            } else {
                Files.writeString(configPath, GSON.toJson(this));
            }

            Schlib.LOGGER.info("[{}] Config saved to: {}", modId, configPath);
        } catch (IOException e) {
            Schlib.LOGGER.error("[{}] Failed to save config to {}", modId, configPath, e);
        }

        return this;
    }

    public Path getConfigPath() {
        return configPath;
    }

    /**
     * Gets the mod ID associated with this config.
     * 
     * @return the mod ID
     */
    public String getModId() {
        return modId;
    }

    /**
     * Copies all field values from another instance of the same class.
     * Used internally when loading from JSON.
     */
    private void copyFieldsFrom(ManagedConfig other) {
        try {
            // Only fields declared directly on the runtime class are copied. The transient path
            // and mod ID of this instance are never replaced.
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = field.get(other);
                    field.set(this, value);
                }
            }

            // Nested objects are filled in first so that the Runnable pass below can reach every
            // nested object.
            initNullNestedFields(this);
            initializeTransientRunnables();
        } catch (Exception e) {
            Schlib.LOGGER.error("[{}] Failed to copy config fields", modId, e);
        }
    }

    /**
     * Recursively initializes null config-object fields on {@code root}. This is needed
     * because Gson may leave non-transient object fields as null if they are missing from JSON.
     *
     * Only config object fields (non-primitive, non-collection, non-map) are initialized.
     */
    private void initNullNestedFields(Object root) {
        try {
            for (Field field : root.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
                    continue;
                if (field.isSynthetic())
                    continue;

                if (!isConfigObjectType(field.getType()))
                    continue;

                field.setAccessible(true);
                Object value = field.get(root);
                if (value == null) {
                    value = tryCreateInstance(field.getType(), root);
                    if (value != null) {
                        field.set(root, value);
                        Schlib.LOGGER.debug("[{}] Initialized null config field: {}.{}",
                                modId, root.getClass().getSimpleName(), field.getName());
                    }
                }

                if (value != null) {
                    // Recursion covers both existing and newly created objects, so nulls at any
                    // depth get filled in.
                    initNullNestedFields(value);
                }
            }
        } catch (Exception e) {
            Schlib.LOGGER.error("[{}] Failed to init null nested config fields", modId, e);
        }
    }

    private Object tryCreateInstance(Class<?> nestedType, Object enclosingInstance) {
        try {
            Class<?> enclosingClass = nestedType.getEnclosingClass();
            // A non-static inner class needs its enclosing instance as the first constructor
            // argument. The object that holds the field is passed.
            if (enclosingClass != null && !Modifier.isStatic(nestedType.getModifiers())) {
                Constructor<?> ctor = nestedType.getDeclaredConstructor(enclosingClass);
                ctor.setAccessible(true);
                return ctor.newInstance(enclosingInstance);
            }

            Constructor<?> ctor = nestedType.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception ignored) {
            // If no usable constructor exists, the field stays null.
            return null;
        }
    }

    /**
     * String, Boolean, boxed numbers, enums, arrays, collections and maps count as plain values.
     * Every other reference type is treated as a nested config object.
     */
    private static boolean isConfigObjectType(Class<?> type) {
        if (type.isPrimitive() || type.isEnum() || type.isArray())
            return false;
        if (type == String.class || type == Boolean.class)
            return false;
        if (Number.class.isAssignableFrom(type))
            return false;
        if (Collection.class.isAssignableFrom(type))
            return false;
        if (Map.class.isAssignableFrom(type))
            return false;
        return true;
    }

    /**
     * Initializes all null transient Runnable fields in nested category objects.
     * This must be called AFTER JSON deserialization because transient fields
     * are skipped by Gson and reflection-based instance creation does not
     * initialize field initializers.
     */
    private void initializeTransientRunnables() {
        try {
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field categoryField : fields) {
                if (Modifier.isStatic(categoryField.getModifiers()) || Modifier.isTransient(categoryField.getModifiers())) {
                    continue;
                }
                categoryField.setAccessible(true);
                Object categoryInstance = categoryField.get(this);
                if (categoryInstance != null) {
                    Class<?> categoryClass = categoryInstance.getClass();
                    // At the top level, only objects whose class is nested directly in this config
                    // class are searched for buttons.
                    if (categoryClass.getEnclosingClass() != null && categoryClass.getEnclosingClass().equals(this.getClass())) {
                        initializeTransientRunnablesInObject(categoryInstance, categoryClass);
                    }
                }
            }
        } catch (Exception e) {
            Schlib.LOGGER.error("[{}] Failed to initialize transient runnables", modId, e);
        }
    }

    private void initializeTransientRunnablesInObject(Object instance, Class<?> clazz) throws Exception {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isSynthetic())
                continue;
            field.setAccessible(true);

            // Button Runnables are transient, so Gson neither writes nor sets them. After a load
            // they are taken from a freshly built instance, where the field initializer has run.
            if (Modifier.isTransient(field.getModifiers()) && field.isAnnotationPresent(Button.class)
                    && Runnable.class.isAssignableFrom(field.getType())) {
                Object currentValue = field.get(instance);
                if (currentValue == null) {
                    Object freshInstance = createFreshNestedInstance(instance, clazz);
                    if (freshInstance != null) {
                        Object defaultRunnable = field.get(freshInstance);
                        if (defaultRunnable != null) {
                            field.set(instance, defaultRunnable);
                        }
                    }
                }
            }

            // Descends only into persisted reference fields whose type is itself a nested class.
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                    && !field.getType().isPrimitive() && field.getType().getEnclosingClass() != null) {
                Object nestedInstance = field.get(instance);
                if (nestedInstance != null) {
                    initializeTransientRunnablesInObject(nestedInstance, nestedInstance.getClass());
                }
            }
        }
    }

    private Object createFreshNestedInstance(Object existingInstance, Class<?> clazz) {
        try {
            Class<?> enclosingClass = clazz.getEnclosingClass();
            if (enclosingClass == null)
                return null;

            Object outerInstance = this;
            Field[] clazzFields = clazz.getDeclaredFields();
            for (Field f : clazzFields) {
                // javac keeps an inner class's outer instance in a synthetic "this$N" field.
                // Reusing it means the fresh instance's Runnables capture the same outer object.
                // When it is missing or null (Gson leaves it unset), this config is used as the
                // outer instance.
                if (f.isSynthetic() && f.getName().startsWith("this$")) {
                    f.setAccessible(true);
                    outerInstance = Objects.requireNonNullElse(f.get(existingInstance), this);
                    break;
                }
            }

            Constructor<?> ctor = clazz.getDeclaredConstructor(enclosingClass);
            ctor.setAccessible(true);
            return ctor.newInstance(outerInstance);
        } catch (Exception e) {
            return null;
        }
    }
}
