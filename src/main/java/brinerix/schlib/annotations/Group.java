package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Defines a group entry (expandable/collapsible) inside a category
 * (or nested group).
 * 
 * Can be used on:
 * - Nested classes (legacy approach)
 * - Instance fields that hold nested config objects (allows
 * VisibleIf/VisibleIfTrue/VisibleIfFalse)
 * 
 * Example with field approach:
 * 
 * <pre>
 * {@literal @}Group(name = "hudGroup", expanded = true)
 * {@literal @}VisibleIfTrue(field = "chartEnabled")
 * public HudGroup hudGroup = new HudGroup();
 * 
 * {@literal @}NestedClassEntry
 * public static class HudGroup { ... }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
@Environment(EnvType.CLIENT)
public @interface Group {
    /**
     * Translation key base for the group title.
     * This is also used as the UI label (e.g. translation key
     * "group.yourmod.&lt;name&gt;").
     * 
     * @return the translation key base
     */
    String name();

    /**
     * Translation key for the group description/subtitle (optional).
     * Resolved via Text.translatableWithFallback.
     * 
     * @return the translation key for the description
     */
    String description() default "";

    /**
     * Whether the group should start expanded.
     * Default: false (collapsed)
     * 
     * @return true if the group should be expanded by default
     */
    boolean expanded() default false;

    /**
     * Additional search terms for this group.
     * These are searched in addition to the translated text.
     * Group title and description are automatically included.
     * 
     * @return array of additional search tags
     */
    String[] searchTags() default {};
}
