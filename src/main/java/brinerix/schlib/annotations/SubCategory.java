package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Defines a subcategory within a category.
 * 
 * Can be used on any field that holds a nested config object.
 * The field name is used as the stable ID/key.
 * 
 * @see Category for creating main categories
 * @see Group for creating toggleable groups
 * 
 * Example:
 * 
 * <pre>
 * {@literal @}SubCategory(name = "advanced", parent = "settings", description = "advancedDesc")
 * {@literal @}VisibleIfTrue(field = "advancedMode")
 * public AdvancedSection advanced = new AdvancedSection();
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
@Environment(EnvType.CLIENT)
public @interface SubCategory {
    /**
     * Translation key for the subcategory title.
     * 
     * @return the translation key
     */
    String name();

    /**
     * Translation key for the subcategory description/subtitle (optional).
     * 
     * @return the translation key for the description
     */
    String description() default "";

    /**
     * Name of the parent category (should match a @Category name).
     * The subcategory will be displayed under this category.
     * 
     * @return the parent category name
     */
    String parent() default "";

    /**
     * Additional search terms for this subcategory.
     * These are searched in addition to the translated text.
     * Subcategory name and description are automatically included.
     * 
     * @return array of additional search tags
     */
    String[] searchTags() default {};
}
