package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Defines a category tab in the config screen.
 * 
 * The category title reuses the field name translation. Description is optional
 * and displayed as a tooltip/subtitle under the category title.
 * 
 * Can be used on either:
 * - Nested classes (legacy approach)
 * - Instance fields that hold nested config objects (allows dynamic behavior)
 * 
 * Example with field approach:
 * 
 * <pre>
 * public VisualSection visual = new VisualSection();
 * 
 * {@literal @}Category(name = "settings", description = "visualDescription")
 * public static class VisualSection {
 *     {@literal @}Setting(title = "fps", description = "fpsDescription", min = 30, max = 240)
 *     {@literal @}Slider(step = 1)
 *     public int fps = 60;
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
@Environment(EnvType.CLIENT)
public @interface Category {
    /**
     * Translation key base for the category title.
     * This is also used as the UI label (e.g. translation key
     * "category.yourmod.&lt;name&gt;").
     * 
     * @return the translation key base
     */
    String name();

    /**
     * Translation key for the category description/subtitle (optional).
     * Resolved via Text.translatableWithFallback.
     * 
     * @return the translation key for the description
     */
    String description() default "";

    /**
     * Additional search terms for this category.
     * These are searched in addition to the translated text.
     * Category name and description are automatically included.
     * 
     * @return array of additional search tags
     */
    String[] searchTags() default {};
}
