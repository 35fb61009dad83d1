// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here. NeoDialog only takes it as a type and calls nothing on it.
package com.google.appinventor.components.runtime;

/** A component that shows on the screen. */
public abstract class AndroidViewComponent {
}
