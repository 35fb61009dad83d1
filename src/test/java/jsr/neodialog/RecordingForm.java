package jsr.neodialog;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tests' screen: records each event its components dispatch as "Name [arguments]". */
public class RecordingForm extends Form {
  final List<String> events = new ArrayList<>();

  @Override
  public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName,
      Object[] args) {
    // Arrays.toString gives e.g. "ButtonClicked [OK, ok, buttons]", the form the tests compare
    // against.
    events.add(eventName + " " + Arrays.toString(args));
    return true;
  }
}
