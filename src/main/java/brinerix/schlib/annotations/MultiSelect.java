package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Defines a multi-select dropdown for String list fields.
 * 
 * Can be used on any field of type List<String>.
 * Automatically creates a scrollable checkbox selector.
 * 
 * Example:
 * 
 * <pre>
 * {@literal @}Setting(title = "chartTypes", description = "...")
 * {@literal @}MultiSelect(options = {"line", "bar", "pie", "scatter"})
 * public List&lt;String&gt; enabledChartTypes = new ArrayList&lt;&gt;(Arrays.asList("line", "bar"));
 * </pre>
 *
 * Usage examples:
 * 
 * a) Whitelist (only a few predefined options, no custom entries)
 * {@code @MultiSelect(options = {"a","b","c"})}
 *
 * b) Blacklist / custom entries from a UI list (e.g. Clear Notifications
 * customSteps)
 * {@code @MultiSelect(options = {"brewing","crafting","smelting"},
 * allowCustom = true, customEntriesField = "customSteps")}
 *
 * Hook your parent config to implement: {@code List<String>
 * getCustomSteps();}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Environment(EnvType.CLIENT)
public @interface MultiSelect {

    /**
     * List of available options for the multi-select.
     * 
     * @return array of option strings
     */
    String[] options();

    /**
     * Enable free text input in addition to the existing options.
     * 
     * @return true if custom text input is enabled
     */
    boolean allowCustom() default false;

    /**
     * Field name in parent config that provides custom entries as List<String>.
     * Required when allowCustom() is true.
     * 
     * Expected signature in parent config:
     * public List<String> <customEntriesField>()
     * 
     * @return the field name
     */
    String customEntriesField() default "";
}
