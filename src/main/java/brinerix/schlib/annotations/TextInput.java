package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Enhanced text input configuration.
 * 
 * Can be used on String or numeric fields to provide a text field input.
 * 
 * Example:
 * 
 * <pre>
 * // Plain text input
 * {@literal @}Setting(title = "guildName", description = "...")
 * {@literal @}TextInput(placeholder = "Enter guild name...", maxLength = 50)
 * {@literal @}Validate(regex = "^[a-zA-Z0-9_]+$", message = "Only alphanumeric")
 * public String guildName = "";
 * 
 * // Integer input
 * {@literal @}Setting(title = "timeout", description = "...", min = 1, max = 60)
 * {@literal @}Slider(step = 1)
 * @TextInput(type = TextInput.InputType.INTEGER)
 * public int timeoutSeconds = 30;
 * 
 * //Float input
 * {@literal @}Setting(title = "scale", description = "...", min = 0.5f, max = 2.0f)
 * {@literal @}Slider(step = 0.1)
 * @TextInput(type = TextInput.InputType.FLOAT)
 * public float scale = 1.0f;
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Environment(EnvType.CLIENT)
public @interface TextInput {
    /**
     * Placeholder text shown when input is empty.
     * Resolved via Text.translatableWithFallback.
     * 
     * @return the placeholder text or translation key
     */
    String placeholder() default "";

    /**
     * Maximum number of characters allowed.
     * 0 = no limit.
     * 
     * @return the maximum length
     */
    int maxLength() default 0;

    /**
     * Input type determines validation and behavior.
     * 
     * @return the input type
     */
    InputType type() default InputType.TEXT;

    /**
     * Input type enum for validation.
     */
    @Environment(EnvType.CLIENT)
    enum InputType {
        /**
         * Generic text input - accepts any characters (subject to maxLength)
         */
        TEXT,

        /**
         * Integer input - only digits and optional leading minus
         */
        INTEGER,

        /**
         * Float input - digits, minus, and one decimal point
         */
        FLOAT
    }
}
