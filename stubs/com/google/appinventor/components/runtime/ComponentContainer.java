// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.runtime;

import android.content.Context;

/** What holds a component: the screen it lives on and the Android context it builds views with. */
public interface ComponentContainer {
  Form $form();

  Context $context();
}
