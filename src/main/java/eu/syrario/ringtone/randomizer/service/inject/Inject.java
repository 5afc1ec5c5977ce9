/*
 * Runtime-visible field marker; Injector.injectMembers finds marked fields by reflection and fills
 * each one with a resolved instance.
 */
package eu.syrario.ringtone.randomizer.service.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject
{
}
