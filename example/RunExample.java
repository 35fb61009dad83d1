import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example: launches Screen1 as Android would, prints the texts of the dialog on screen,
 * then taps the Yes button, so that Screen1 prints its event.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

  /**
   * Builds the dialog as the app would, then drives it the way a user tap does.
   */
  @Test
  public void run() {
    Robolectric.buildActivity(Screen1.class).setup();
    Dialog dialog = ShadowDialog.getLatestDialog();
    System.out.println("Dialog on screen:");
    // print returns the "Yes" label; the tap goes to its parent row, which holds the icon and the
    // label and takes the click, as in the tests.
    View yes = print(dialog.getWindow().getDecorView());
    ((View) yes.getParent()).performClick();
  }

  /** Prints the texts below view, skipping icon glyphs; returns the view reading "Yes". */
  private static View print(View view) {
    View yes = null;
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = print(group.getChildAt(i));
        // Keeps the first "Yes" found in depth-first order; later matches are ignored.
        yes = yes != null ? yes : found;
      }
    } else if (view instanceof EditText) {
      System.out.println("  text box: " + ((EditText) view).getHint());
    } else if (view instanceof TextView) {
      String text = ((TextView) view).getText().toString();
      // Icon glyphs are private-use characters and empty texts print nothing, but the "Yes" check
      // below still runs for them.
      if (!text.isEmpty() && Character.getType(text.charAt(0)) != Character.PRIVATE_USE) {
        System.out.println("  " + text);
      }
      if (text.equals("Yes")) {
        yes = view;
      }
    }
    return yes;
  }
}
