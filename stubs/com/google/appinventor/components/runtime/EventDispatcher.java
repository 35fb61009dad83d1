// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.runtime;

/** Hands a component's events to the screen that holds it. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  /** Returns whether the screen handled the event. */
  public static boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName,
      Object... args) {
    return component.form.dispatchEvent(component, eventName, args);
  }
}
