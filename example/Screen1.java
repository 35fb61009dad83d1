/*
 * Screen1 builds one dialog under the tag "welcome" in onCreate and shows it, then prints each
 * event the component dispatches instead of running blocks. The order of calls matters: Initialize
 * comes first for the tag, then the controls are added, then Show builds the dialog from all of
 * them. Tapping Yes would print "ButtonClicked [Yes, yes, welcome]": the text, the id and the tag,
 * as RecordingForm records them in the tests.
 */
import android.graphics.Color;
import android.os.Bundle;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;

import java.util.Arrays;

import jsr.neodialog.NeoDialog;
import jsr.neodialog.helpers.AlignmentOptions;
import jsr.neodialog.helpers.LayoutOptions;
import jsr.neodialog.helpers.PositionOptions;

/**
 * The start: what an app screen holding one NeoDialog does. It creates the component, builds one
 * dialog with its blocks' calls, shows it, and prints every event it receives.
 */
public class Screen1 extends Form {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The Form's own setup runs before the component is created on it.
    super.onCreate(savedInstanceState);
    NeoDialog dialogs = new NeoDialog(this);
    // Initialize must come before the Add calls for the same tag, because NeoDialogTest shows that
    // Initialize drops controls added earlier under that tag.
    dialogs.Initialize("welcome", null, true,
        PositionOptions.Center.toUnderlyingValue(),
        LayoutOptions.Horizontal.toUnderlyingValue(),
        YailList.makeList(Arrays.asList("#FFFFFF", "#E3F2FD")), "logo.png", 80, false,
        AlignmentOptions.Center.toUnderlyingValue(), false, 24);
    dialogs.AddTextBox("welcome", "name", "Your name", false, false,
        YailList.makeList(Arrays.asList("#F5F5F5")), Color.BLACK,
        "Submit", 0xFF1E88E5, Color.WHITE, "Cancel", 0xFF9E9E9E, Color.WHITE);
    dialogs.AddButton("welcome", "yes", "Yes", "check",
        YailList.makeList(Arrays.asList("#43A047", "#2E7D32")), Color.WHITE,
        AlignmentOptions.Center.toUnderlyingValue(), true);
    dialogs.AddButton("welcome", "no", "No", "close",
        YailList.makeList(Arrays.asList("#E53935")), Color.WHITE,
        AlignmentOptions.Center.toUnderlyingValue(), true);
    // Show builds the card from everything added under "welcome" and displays it.
    dialogs.Show("welcome", "Welcome", "Tell us your name, or just say yes");
  }

  @Override
  public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName,
      Object[] args) {
    // Arrays.toString gives the bracketed, comma-separated arguments, and returning true marks the
    // event as handled.
    System.out.println(eventName + " " + Arrays.toString(args));
    return true;
  }
}
