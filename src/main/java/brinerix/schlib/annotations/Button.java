package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Marks a transient {@code Runnable} field as a button action.
 * 
 * Transient fields are never saved, so after a load ManagedConfig gives the
 * field its default action back.
 * 
 * Example:
 * 
 * <pre>
 * {@literal @}Button
 * public transient Runnable reset = () -&gt; value = 0;
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Environment(EnvType.CLIENT)
public @interface Button {
}
