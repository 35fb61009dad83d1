// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.common;

/** An enum of the choices a block offers; each constant stands for one underlying value. */
public interface OptionList<T> {
  T toUnderlyingValue();
}
