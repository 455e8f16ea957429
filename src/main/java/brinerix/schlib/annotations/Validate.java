package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Custom validation for text inputs.
 * 
 * Can be combined with TextInput for regex-based validation.
 * 
 * Example:
 * 
 * <pre>
 * {@literal @}Setting(title = "guildName", description = "...")
 * {@literal @}TextInput(placeholder = "Enter guild name...", maxLength = 50)
 * {@literal @}Validate(regex = "^[a-zA-Z0-9_]+$", message = "Only letters, numbers, and underscores allowed")
 * public String guildName = "";
 * 
 * // For custom validation, use a static method in your config:
 * {@literal @}Setting(title = "username", description = "...")
 * {@literal @}TextInput(maxLength = 16)
 * {@literal @}Validate(method = "isValidUsername", message = "Username must be 3-16 characters")
 * public String username = "";
 * 
 * //Then in your config class:
 * public static boolean isValidUsername(String value) {
 *    return value.length() >= 3 && value.length() <= 16;
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Environment(EnvType.CLIENT)
public @interface Validate {
    /**
     * Regex pattern to validate against.
     * The input must match this pattern to be valid.
     * 
     * @return the regex pattern
     */
    String regex() default "";

    /**
     * Static method name for custom validation.
     * The method must:
     * - Be static
     * - Take a String parameter
     * - Return boolean
     * 
     * If both regex and method are specified, all must pass.
     * 
     * @return the validation method name
     */
    String method() default "";

    /**
     * Error message shown when validation fails.
     * Resolved via Text.translatableWithFallback.
     * 
     * @return the error message or translation key
     */
    String message() default "Invalid value";
}
