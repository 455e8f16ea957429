package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Conditionally shows or hides a field based on another boolean field.
 * 
 * Can be used on both fields and nested classes (for categories/groups).
 * 
 * Example:
 * 
 * <pre>
 * {@literal @}Setting(title = "mode", description = "modeDesc")
 * public String mode = "auto";
 * 
 * {@literal @}Setting(title = "manual_value", description = "...")
 * {@literal @}VisibleIf(field = "mode", value = "manual")
 * public float manualValue = 1.0f;
 * 
 * // On nested classes:
 * {@literal @}Group(name = "advanced")
 * {@literal @}VisibleIf(field = "showAdvancedOptions")
 * public static class AdvancedOptions { }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
@Environment(EnvType.CLIENT)
public @interface VisibleIf {
    /**
     * Name of the boolean field to check.
     * The field must be in the same config class and of boolean type.
     * 
     * @return the field name to check
     */
    String field();

    /**
     * Value to compare the field against (optional).
     * If empty, the field is treated as boolean.
     * If specified, the field's toString() must match this value.
     * 
     * @return the value to check against (empty for boolean check)
     */
    String value() default "";

    /**
     * If true, inverts the visibility logic.
     * Field is shown when condition is false, hidden when condition is true.
     * 
     * @return whether to negate the condition
     */
    boolean negate() default false;
}
