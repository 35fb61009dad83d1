/*
 * These tests check where NeoDialog gets its icon font. With a screen whose asset lookups all
 * fail, creating the component reports MaterialFontLoad, and each icon falls back: action buttons
 * show "?" and the text box's buttons lose their icon view. With an ordinary screen, the component
 * raises no event and leaves a copy of the font in the cache directory that is as long as the
 * asset. The font-less case runs first because the loaded font is kept for the process.
 */
package jsr.neodialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs in a JVM of its own: NeoDialog keeps the font it loaded for the whole process. */
@RunWith(RobolectricTestRunner.class)
public class IconFontTest {

  /** A screen whose app has no media files. */
  public static class NoMediaForm extends RecordingForm {
    @Override
    public InputStream openAsset(String asset) throws IOException {
      // Every asset lookup fails, so the font can't be read from the app's media.
      throw new FileNotFoundException(asset);
    }
  }

  @Test
  public void theIconFontComesFromTheAppsMediaAndButtonsFallBackWithoutIt() throws IOException {
    RecordingForm bare = Robolectric.buildActivity(NoMediaForm.class).setup().get();
    NeoDialog dialogs = new NeoDialog(bare);
    // The constructor itself reports the font failure, as the first recorded event.
    assertTrue(bare.events.get(0).startsWith("ErrorOccurred [MaterialFontLoad, Cannot load"));

    dialogs.Initialize("nofont", null, true, "center", "vertical",
        NeoDialogTest.colors("#FFFFFF"), "", 80, false, "center", false, 24);
    dialogs.AddButton("nofont", "ok", "OK", "check", NeoDialogTest.colors("#43A047"),
        Color.WHITE, "center", true);
    dialogs.AddTextBox("nofont", "name", "Name", false, false, null, Color.BLACK,
        "Send", Color.BLUE, Color.WHITE, "Cancel", Color.GRAY, Color.WHITE);
    dialogs.Show("nofont", "Title", "Subtitle");
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The font error is skipped, so only the events from adding and showing are counted.
    List<String> events = bare.events.subList(1, bare.events.size());
    assertEquals(3, events.size());
    // Both of the text box's button icons are reported before the action button's icon, under a
    // different error name from it.
    assertTrue(events.get(0).startsWith("ErrorOccurred [InputButtonIcon, Icon 'check' could not"));
    assertTrue(events.get(1).startsWith("ErrorOccurred [InputButtonIcon, Icon 'close' could not"));
    assertTrue(events.get(2).startsWith("ErrorOccurred [ButtonIconMissing, Icon 'check' could"));
    LinearLayout action = (LinearLayout) NeoDialogTest.text(dialog, "OK").getParent();
    // The action button keeps an icon view, and it shows "?".
    assertEquals("?", ((TextView) action.getChildAt(0)).getText().toString());
    LinearLayout submit = (LinearLayout) NeoDialogTest.text(dialog, "Send").getParent();
    // The Send button holds only its label, with no icon view at all.
    assertEquals(1, submit.getChildCount());

    // With the font among the app's media, the next component loads it from there.
    RecordingForm screen = Robolectric.buildActivity(RecordingForm.class).setup().get();
    // A component created on a screen with media raises no event, so the font was loaded.
    new NeoDialog(screen);
    assertEquals(List.of(), screen.events);
    // The font is copied out to the cache directory, and equal byte lengths show that the whole
    // asset was written.
    File copy = new File(screen.getCacheDir(), "MaterialIcons-Regular.ttf");
    try (InputStream media = screen.openAsset("MaterialIcons-Regular.ttf")) {
      assertEquals(media.readAllBytes().length, copy.length());
    }
  }
}
