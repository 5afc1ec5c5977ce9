/*
 * Runtime-visible method marker; Injector.registerModule binds each marked method under its return
 * type.
 */
package eu.syrario.ringtone.randomizer.service.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Provides {}
