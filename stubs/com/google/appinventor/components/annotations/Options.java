// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a parameter whose value is one of an option list's underlying values. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Options {
  /** The option-list enum whose values the parameter takes. */
  Class<?> value();
}
