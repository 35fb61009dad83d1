// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.runtime;

/** A component with no view of its own, kept by the screen that created it. */
public abstract class AndroidNonvisibleComponent {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
