// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An app's screen: an Activity that holds its components. Its media files are read from the
 * classpath folder assets/, and the events its components dispatch arrive at dispatchEvent.
 */
public class Form extends Activity implements ComponentContainer {

  @Override
  public Form $form() {
    return this;
  }

  @Override
  public Context $context() {
    return this;
  }

  /** Opens one of the app's media files; throws FileNotFoundException when it is absent. */
  public InputStream openAsset(String asset) throws IOException {
    InputStream stream = Form.class.getClassLoader().getResourceAsStream("assets/" + asset);
    if (stream == null) {
      throw new FileNotFoundException("No media file " + asset);
    }
    return stream;
  }

  /**
   * Receives an event of one of this screen's components. A screen overrides it to handle its
   * events, as an app's blocks do; by default none is handled.
   */
  public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName,
      Object[] args) {
    return false;
  }
}
