/*
 * These tests drive NeoDialog through Robolectric on a RecordingForm and check both the views it
 * builds and the events it dispatches. Each test calls Initialize for a tag, adds controls under
 * the same tag, then calls Show, and finds views on the shown dialog by their tag, text or class
 * with the helpers at the top. Events are compared as the "Name [arguments]" strings that
 * RecordingForm records, so their order and the order of their arguments are part of what is
 * checked. Time-based behaviour, such as the countdown, shimmer and rotation, advances only when
 * the main looper is idled in 100 ms steps.
 */
package jsr.neodialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.appinventor.components.runtime.util.YailList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NeoDialogTest {
  /**
   * These are the icon-font characters that a filled and an empty rating star are expected to
   * show, compared as text.
   */
  private static final String STAR = "\uE838";
  private static final String STAR_BORDER = "\uE83A";

  /**
   * setUp creates these afresh for each test, so recorded events and tags don't carry over between
   * tests.
   */
  private RecordingForm form;
  private NeoDialog dialogs;
  /**
   * This is pixels per dp, used to turn the dp sizes passed to the component into the pixel values
   * that views report. For example, a 40 dp corner at density 2 is 80 px.
   */
  private float density;

  @Before
  public void setUp() {
    // setup() runs the activity through create, start and resume before the component is attached.
    form = Robolectric.buildActivity(RecordingForm.class).setup().get();
    dialogs = new NeoDialog(form);
    density = form.getResources().getDisplayMetrics().density;
  }

  // ---- helpers ----

  static YailList colors(Object... colors) {
    // This wraps colour strings in the YailList that colour parameters take. colors() with no
    // arguments gives an empty list.
    return YailList.makeList(Arrays.asList(colors));
  }

  /** A centred white dialog with no top image. */
  private void init(String tag) {
    // The dialog is cancelable, has no top image ("" skips it), no curve and no spinning, and uses
    // 24 dp padding. The tests below compare against these values.
    dialogs.Initialize(tag, null, true, "center", "horizontal", colors("#FFFFFF"), "", 80, false,
        "center", false, 24);
  }

  private void addButton(String tag, String text, String icon) {
    // The id is the text in lower case, so "OK" is reported as ButtonClicked [OK, ok, tag].
    dialogs.AddButton(tag, text.toLowerCase(), text, icon, colors("#43A047"), Color.WHITE,
        "center", true);
  }

  private Dialog show(String tag) {
    // getLatestDialog returns the most recently shown dialog, or null if none has been shown. So
    // the result is only this Show's dialog if Show really showed one.
    dialogs.Show(tag, "Title", "Subtitle");
    return ShadowDialog.getLatestDialog();
  }

  /**
   * This is a pre-order walk that collects every view of the type, the root included. Parents come
   * before their children and siblings come in child order, so "first match" means the first one
   * met in that order.
   */
  static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
    if (type.isInstance(view)) {
      found.add(type.cast(view));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        all(((ViewGroup) view).getChildAt(i), type, found);
      }
    }
    return found;
  }

  static <T extends View> List<T> all(Dialog dialog, Class<T> type) {
    // The walk starts at the window's decor view, so every view of the dialog is searched.
    return all(dialog.getWindow().getDecorView(), type, new ArrayList<T>());
  }

  /** The first TextView on the dialog that reads text, or null. */
  static TextView text(Dialog dialog, String text) {
    // Only the first match in tree order is returned, even if later views read the same text.
    for (TextView view : all(dialog, TextView.class)) {
      if (text.equals(view.getText().toString())) {
        return view;
      }
    }
    return null;
  }

  private static <T extends View> T tagged(Dialog dialog, Object tag) {
    // findViewWithTag matches tags with equals. Because the cast is unchecked, a wrong expected
    // type fails as a ClassCastException at the caller's assignment.
    @SuppressWarnings("unchecked")
    T view = (T) dialog.getWindow().getDecorView().findViewWithTag(tag);
    return view;
  }

  /** The card that holds the title, the timer, the subtitle and the controls. */
  private static ViewGroup cardView(Dialog dialog) {
    // The title's parent is the card. Tests read its child at index 1 as the countdown timer.
    return (ViewGroup) tagged(dialog, "title").getParent();
  }

  private static GradientDrawable card(Dialog dialog) {
    // The card's colours, corner radii, alpha and stroke are read from this drawable.
    return (GradientDrawable) cardView(dialog).getBackground();
  }

  private float sp(float size) {
    // This converts sp to pixels with the screen's metrics, which matches what getTextSize reports
    // for a size set in sp.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
        form.getResources().getDisplayMetrics());
  }

  /** Lets time pass on the main looper, a tenth of a second at a time. */
  private static void idle(long millis) {
    // Each pass idles 100 ms, so millis is rounded up to the next tenth. For example, idle(150)
    // runs two passes, letting 200 ms pass. Repeating callbacks such as the countdown's ticks run
    // between the steps.
    for (long passed = 0; passed < millis; passed += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  // ---- Initialize and Show ----

  @Test
  public void initializeAndShowBuildTheCardWhereThePositionSays() {
    // Corners are 40 dp.
    float radius = 40 * density;
    // Position "top" pins the window to the top, and the padding here is 16 dp instead of 24.
    dialogs.Initialize("top", null, true, "top", "horizontal", colors("#FFFFFF", "#E3F2FD"), "",
        80, false, "center", false, 16);
    Dialog dialog = show("top");
    assertTrue(dialog.isShowing());
    assertEquals(Gravity.TOP, dialog.getWindow().getAttributes().gravity);
    TextView title = tagged(dialog, "title");
    TextView subtitle = tagged(dialog, "subtitle");
    assertEquals("Title", title.getText().toString());
    assertEquals("Subtitle", subtitle.getText().toString());
    // No styles were given, so the defaults are checked: a bold black title and a dark grey
    // subtitle.
    assertEquals(Color.BLACK, title.getCurrentTextColor());
    assertSame(Typeface.DEFAULT_BOLD, title.getTypeface());
    assertEquals(Color.parseColor("#444444"), subtitle.getCurrentTextColor());
    assertEquals((int) (16 * density), ((View) title.getParent()).getPaddingLeft());
    // GradientDrawable radii come as x,y pairs clockwise from the top-left corner. Four zeros then
    // four radii means square top corners and round bottom ones.
    assertArrayEquals(new float[] {0, 0, 0, 0, radius, radius, radius, radius},
        card(dialog).getCornerRadii(), 0);
    // Two colours give a gradient from the first colour to the second.
    assertArrayEquals(new int[] {Color.WHITE, Color.parseColor("#E3F2FD")},
        card(dialog).getColors());

    // Position is matched regardless of case. The six extra arguments set the title's colour, size
    // in sp and bold flag, then the same three for the subtitle.
    dialogs.Initialize("bottom", null, true, "BOTTOM", "vertical", colors("#FFF3E0"), "", 80,
        false, "center", false, 24, Color.RED, 30, false, Color.BLUE, 12, true);
    dialog = show("bottom");
    assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
    title = tagged(dialog, "title");
    subtitle = tagged(dialog, "subtitle");
    assertEquals(Color.RED, title.getCurrentTextColor());
    // A title that isn't bold gets no typeface at all, so getTypeface is null rather than a
    // default typeface.
    assertNull(title.getTypeface());
    assertEquals(sp(30), title.getTextSize(), 0.01);
    assertEquals(Color.BLUE, subtitle.getCurrentTextColor());
    assertSame(Typeface.DEFAULT_BOLD, subtitle.getTypeface());
    assertArrayEquals(new float[] {radius, radius, radius, radius, 0, 0, 0, 0},
        card(dialog).getCornerRadii(), 0);
    // A single colour gives a solid fill, read with getColor instead of getColors.
    assertEquals(Color.parseColor("#FFF3E0"), card(dialog).getColor().getDefaultColor());

    // An empty colour list still gives a white-to-white gradient, and false as the third argument
    // makes the dialog non-cancelable.
    dialogs.Initialize("center", null, false, "center", "vertical", colors(), "", 80, false,
        "center", false, 24);
    dialog = show("center");
    assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
    // A centred card rounds all four corners with one radius.
    assertEquals(radius, card(dialog).getCornerRadius(), 0);
    assertArrayEquals(new int[] {Color.WHITE, Color.WHITE}, card(dialog).getColors());
    assertFalse(shadowOf(dialog).isCancelable());
  }

  @Test
  public void initializeWithANullOptionReportsItAndShowThenDoesNothing() {
    // A null position is reported as an Initialize error and leaves the tag unusable, so the later
    // Show displays nothing and no dialog exists in this test.
    dialogs.Initialize("nulloption", null, true, null, "vertical", colors("#FFFFFF"), "", 80,
        false, "center", false, 24);
    assertEquals(1, form.events.size());
    assertTrue(form.events.get(0).startsWith("ErrorOccurred [Initialize, "));
    dialogs.Show("nulloption", "Title", "Subtitle");
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void initializeDiscardsWhatWasAddedBeforeIt() {
    // One control of each kind is added before Initialize on the same tag, and none of them may
    // appear after Initialize runs.
    addButton("early", "Early", "check");
    dialogs.AddTextBox("early", "box", "Hint", false, false, null, Color.BLACK,
        "Send", Color.BLUE, Color.WHITE, "Cancel", Color.GRAY, Color.WHITE);
    dialogs.AddRadioButton("early", "radio", "Radio", false, Color.BLACK, 16);
    dialogs.AddRating("early", "rating", 5, Color.GRAY, Color.YELLOW, false, "star", 30);
    init("early");
    Dialog dialog = show("early");
    assertNull(text(dialog, "Early"));
    assertTrue(all(dialog, EditText.class).isEmpty());
    assertTrue(all(dialog, RadioButton.class).isEmpty());
    assertNull(tagged(dialog, "rating"));
  }

  @Test
  public void valuesOutOfRangeFallBack() {
    // Every input here is out of range: a colour that can't be parsed, 4 dp padding, zero stars at
    // size 8, and a zero-second countdown.
    dialogs.Initialize("fallback", null, true, "center", "vertical", colors("no colour"), "", 80,
        false, "center", false, 4);
    dialogs.AddRating("fallback", "few", 0, Color.GRAY, Color.YELLOW, false, "star", 8);
    dialogs.SetCountDown("fallback", "timer", 0, Color.RED, "none");
    Dialog dialog = show("fallback");
    ViewGroup card = cardView(dialog);
    // Padding of 4 dp falls back to 24 dp.
    assertEquals((int) (24 * density), card.getPaddingLeft());
    // The unparsable colour gives a solid grey card.
    assertEquals(Color.GRAY, card(dialog).getColor().getDefaultColor());
    LinearLayout stars = tagged(dialog, "few");
    // A count of 0 becomes 5 stars, and size 8 becomes 30 sp.
    assertEquals(5, stars.getChildCount());
    assertEquals(sp(30), ((TextView) stars.getChildAt(0)).getTextSize(), 0.01);
    // A zero-second countdown falls back to one minute, shown as 01:00.
    assertEquals("01:00", ((TextView) card.getChildAt(1)).getText().toString());

    init("many");
    // Twelve stars are capped at ten, while size 20 is in range and kept.
    dialogs.AddRating("many", "many", 12, Color.GRAY, Color.YELLOW, false, "star", 20);
    LinearLayout many = tagged(show("many"), "many");
    assertEquals(10, many.getChildCount());
    assertEquals(sp(20), ((TextView) many.getChildAt(0)).getTextSize(), 0.01);
  }

  // ---- Top image ----

  @Test
  public void theTopImageComesFromTheMediaOrTheAppIcon() {
    // The app icon is set on the package manager, so the fallback image can be matched by identity
    // with assertSame.
    Drawable appIcon = form.getDrawable(android.R.drawable.sym_def_app_icon);
    shadowOf(form.getPackageManager()).setApplicationIcon(form.getPackageName(), appIcon);
    // Each image value is also its tag, which gives four dialogs: no image, the app icon by name,
    // a media file, and a file that doesn't exist.
    String[] images = {"", "default", "logo.png", "missing.png"};
    for (String image : images) {
      dialogs.Initialize(image, null, true, "center", "vertical", colors("#FFFFFF"), image, 80,
          false, "center", false, 24);
    }
    // An empty image name gives no image view at all.
    assertTrue(all(show(""), ImageView.class).isEmpty());
    assertSame(appIcon, all(show("default"), ImageView.class).get(0).getDrawable());
    // A media file gives a bitmap drawable read from that asset.
    BitmapDrawable logo = (BitmapDrawable) all(show("logo.png"), ImageView.class).get(0)
        .getDrawable();
    assertEquals(64, logo.getBitmap().getWidth());
    // A file that can't be found falls back to the app icon rather than to no image.
    assertSame(appIcon, all(show("missing.png"), ImageView.class).get(0).getDrawable());
  }

  @Test
  public void theTopImageAlignsAndACurvedDialogRoundsItsSheet() {
    // A curved sheet uses a 150 dp radius, and the padding is 24 dp truncated to whole pixels.
    float curve = 150 * density;
    int pad = (int) (24 * density);
    dialogs.Initialize("left", null, true, "center", "vertical", colors("#FFFFFF"), "logo.png",
        80, false, "left", false, 24);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) all(show("left"),
        ImageView.class).get(0).getLayoutParams();
    // Alignment "left" gives START|TOP gravity, with the card padding as the left margin.
    assertEquals(Gravity.START | Gravity.TOP, params.gravity);
    assertEquals(pad, params.leftMargin);

    // This sheet is curved, sits at the bottom of the screen and aligns the image right.
    dialogs.Initialize("curved", null, true, "bottom", "vertical", colors("#FFFFFF"), "logo.png",
        80, true, "right", false, 24);
    Dialog dialog = show("curved");
    params = (FrameLayout.LayoutParams) all(dialog, ImageView.class).get(0).getLayoutParams();
    assertEquals(Gravity.END | Gravity.TOP, params.gravity);
    // The image's side margin is a quarter of the curve: 150 dp / 4 = 37.5 dp, truncated to whole
    // pixels.
    assertEquals((int) (curve / 4), params.rightMargin);
    assertArrayEquals(new float[] {curve, curve, curve, curve, 0, 0, 0, 0},
        card(dialog).getCornerRadii(), 0);
    ViewGroup card = cardView(dialog);
    // The card's top padding is the padding plus curve / 2.5, that is 24 dp + 60 dp, and the sum
    // is truncated to pixels.
    assertEquals((int) (pad + curve / 2.5), card.getPaddingTop());

    dialogs.Initialize("under", null, true, "top", "vertical", colors("#FFFFFF"), "logo.png", 80,
        false, "center", false, 24);
    params = (FrameLayout.LayoutParams) all(show("under"), ImageView.class).get(0)
        .getLayoutParams();
    // With the dialog at the top of the screen, the image sits centred at the bottom of its frame.
    assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
  }

  // ---- Action buttons ----

  @Test
  public void anActionButtonShowsItsIconAndTextAndReportsItsTap() {
    init("buttons");
    // "Check" resolves to a glyph with no error event, so this lookup ignores case.
    addButton("buttons", "OK", "Check");
    Dialog dialog = show("buttons");
    TextView label = text(dialog, "OK");
    LinearLayout button = (LinearLayout) label.getParent();
    // The button is a row with the icon first and the label second.
    assertEquals("\uE5CA", ((TextView) button.getChildAt(0)).getText().toString());
    assertSame(Typeface.DEFAULT_BOLD, label.getTypeface());
    button.performClick();
    // A tap reports the text, id and tag in that order, and closes the dialog.
    assertEquals(List.of("ButtonClicked [OK, ok, buttons]"), form.events);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void anUnknownIconNameShowsAQuestionMarkAndIsReported() {
    init("unknownicon");
    // An unknown name is reported as ButtonIconUnknown, which differs from the errors raised for a
    // missing font.
    addButton("unknownicon", "OK", "no_such_icon");
    Dialog dialog = show("unknownicon");
    LinearLayout button = (LinearLayout) text(dialog, "OK").getParent();
    assertEquals("?", ((TextView) button.getChildAt(0)).getText().toString());
    assertEquals(1, form.events.size());
    assertTrue(form.events.get(0)
        .startsWith("ErrorOccurred [ButtonIconUnknown, Unknown icon name: 'no_such_icon'"));
  }

  // ---- Text box, radios, checkboxes, toggles, rating ----

  @Test
  public void theTextBoxReportsTypingAndEachOfItsButtons() {
    init("textbox");
    // The fourth and fifth arguments are the password and number flags, so false, true gives a
    // number box.
    dialogs.AddTextBox("textbox", "age", "Your age", false, true, colors("#F5F5F5"), Color.BLACK,
        "Send", Color.BLUE, Color.WHITE, "Cancel", Color.GRAY, Color.WHITE);
    Dialog dialog = show("textbox");
    EditText box = all(dialog, EditText.class).get(0);
    assertEquals("Your age", box.getHint().toString());
    assertEquals(InputType.TYPE_CLASS_NUMBER, box.getInputType());
    // setText fires the text-changed event first, so it is recorded before InputSubmitted.
    box.setText("42");
    ((View) text(dialog, "Send").getParent()).performClick();
    assertEquals(List.of("TextBoxTextChanged [textbox, age, 42]",
        "InputSubmitted [textbox, age, 42, Send]"), form.events);
    assertFalse(dialog.isShowing());

    // The next Show builds a new, empty box, so Cancel submits empty text along with the button's
    // label.
    dialog = show("textbox");
    ((View) text(dialog, "Cancel").getParent()).performClick();
    assertEquals("InputSubmitted [textbox, age, , Cancel]", form.events.get(2));
    assertFalse(dialog.isShowing());
  }

  @Test
  public void aPasswordBoxWinsOverANumberBox() {
    init("password");
    dialogs.AddTextBox("password", "pin", "PIN", true, true, null, Color.BLACK,
        "Send", Color.BLUE, Color.WHITE, "Cancel", Color.GRAY, Color.WHITE);
    EditText box = all(show("password"), EditText.class).get(0);
    // With both flags set, the password flag decides the input type.
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
        box.getInputType());
  }

  @Test
  public void radioButtonsFormOneGroupAndReportTheirTap() {
    init("radios");
    // Radio buttons added by separate calls share one RadioGroup, so checking "coffee" unchecks
    // "tea", which starts checked.
    dialogs.AddRadioButton("radios", "tea", "Tea", true, Color.BLACK, 16);
    dialogs.AddRadioButton("radios", "coffee", "Coffee", false, Color.BLACK, 16);
    Dialog dialog = show("radios");
    assertEquals(1, all(dialog, RadioGroup.class).size());
    RadioButton coffee = tagged(dialog, "coffee");
    coffee.performClick();
    assertTrue(coffee.isChecked());
    assertFalse(((RadioButton) tagged(dialog, "tea")).isChecked());
    // Only the tapped radio is reported, and its arguments come as tag, id, text, which is the
    // reverse order of ButtonClicked's.
    assertEquals(List.of("RadioButtonClicked [radios, coffee, Coffee]"), form.events);
  }

  @Test
  public void aCheckBoxReportsItsNewState() {
    init("checkboxes");
    dialogs.AddCheckBox("checkboxes", "news", "Newsletter", true, Color.BLACK, 16);
    CheckBox box = tagged(show("checkboxes"), "news");
    assertTrue(box.isChecked());
    box.performClick();
    // The event reports the new state: the box starts checked, so one tap reports false.
    assertEquals(List.of("CheckBoxChanged [checkboxes, news, Newsletter, false]"), form.events);
  }

  @Test
  public void aToggleShowsItsLabelAndReportsItsChange() {
    init("toggles");
    dialogs.AddToggle("toggles", "dark", "Dark mode", false, Color.BLACK, 16);
    Dialog dialog = show("toggles");
    Switch toggle = tagged(dialog, "dark");
    // The switch and its label are siblings in one row, and the label is a separate TextView.
    assertSame(toggle.getParent(), text(dialog, "Dark mode").getParent());
    toggle.performClick();
    assertEquals(List.of("ToggleChanged [toggles, dark, Dark mode, true]"), form.events);
  }

  @Test
  public void tappingAStarFillsTheStarsUpToItAndAddsOneCloseButton() {
    init("rating");
    dialogs.AddRating("rating", "stars", 5, Color.GRAY, Color.YELLOW, false, "star", 30);
    Dialog dialog = show("rating");
    LinearLayout stars = tagged(dialog, "stars");
    for (int i = 0; i < 5; i++) {
      assertEquals(STAR_BORDER, ((TextView) stars.getChildAt(i)).getText().toString());
    }
    // Tapping the star at index 2 fills indices 0 to 2 and reports 3, so the rating is one-based.
    stars.getChildAt(2).performClick();
    for (int i = 0; i < 5; i++) {
      TextView star = (TextView) stars.getChildAt(i);
      assertEquals(i < 3 ? STAR : STAR_BORDER, star.getText().toString());
      assertEquals(i < 3 ? Color.YELLOW : Color.GRAY, star.getCurrentTextColor());
    }
    stars.getChildAt(0).performClick();
    // A later tap on the first star empties the stars after it, and the rating drops to 1.
    assertEquals(STAR_BORDER, ((TextView) stars.getChildAt(1)).getText().toString());
    assertEquals(List.of("RatingChanged [rating, stars, 3]", "RatingChanged [rating, stars, 1]"),
        form.events);
    List<TextView> closes = new ArrayList<>();
    for (TextView view : all(dialog, TextView.class)) {
      if ("Close".equals(view.getText().toString())) {
        closes.add(view);
      }
    }
    // Two taps still leave exactly one Close button.
    assertEquals(1, closes.size());
    ((View) closes.get(0).getParent()).performClick();
    assertFalse(dialog.isShowing());
  }

  // ---- Countdown ----

  @Test
  public void theCountdownTicksEachSecondThenGivesTheControlsBack() {
    init("countdown");
    addButton("countdown", "OK", "check");
    // The countdown runs for 2 seconds, in red, with the "pulse" animation.
    dialogs.SetCountDown("countdown", "timer", 2, Color.RED, "pulse");
    Dialog dialog = show("countdown");
    ViewGroup card = cardView(dialog);
    TextView timer = (TextView) card.getChildAt(1);
    TextView ok = text(dialog, "OK");
    assertEquals("00:02", timer.getText().toString());
    assertEquals(View.VISIBLE, timer.getVisibility());
    // While the countdown runs, the controls are hidden and the dialog can be neither cancelled
    // nor touched.
    assertFalse(ok.isShown());
    assertFalse(shadowOf(dialog).isCancelable());
    int untouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    assertEquals(untouchable, dialog.getWindow().getAttributes().flags & untouchable);

    // After one second the timer shows 00:01, and the next two seconds take it past zero.
    idle(1000);
    assertEquals("00:01", timer.getText().toString());
    idle(2000);
    // Each tick reports the seconds left, the total and a finished flag. The zero tick comes
    // twice, the second time with the flag true, and TimerFinished follows.
    assertEquals(List.of("TimerTick [countdown, timer, 1, 2, false]",
        "TimerTick [countdown, timer, 0, 2, false]",
        "TimerTick [countdown, timer, 0, 2, true]",
        "TimerFinished [countdown, timer]"), form.events);
    // Once the countdown finishes, the timer is gone and the dialog is cancelable and touchable
    // again.
    assertEquals(View.GONE, timer.getVisibility());
    assertTrue(ok.isShown());
    assertTrue(shadowOf(dialog).isCancelable());
    assertEquals(0, dialog.getWindow().getAttributes().flags & untouchable);
  }

  // ---- Styles, live text, Beautify, Shimmer, rotation ----

  @Test
  public void titleAndSubtitleStylesApplyAtTheNextShow() {
    init("styles");
    Dialog dialog = show("styles");
    // Styles set after Show don't change the dialog already on screen.
    dialogs.SetTitleStyle("styles", Color.RED, 30, false);
    dialogs.SetSubtitleStyle("styles", Color.BLUE, 10, true);
    assertEquals(Color.BLACK, ((TextView) tagged(dialog, "title")).getCurrentTextColor());

    // The next Show builds the dialog again with the new styles.
    dialog = show("styles");
    TextView title = tagged(dialog, "title");
    TextView subtitle = tagged(dialog, "subtitle");
    assertEquals(Color.RED, title.getCurrentTextColor());
    assertEquals(sp(30), title.getTextSize(), 0.01);
    assertNull(title.getTypeface());
    assertEquals(Color.BLUE, subtitle.getCurrentTextColor());
    assertEquals(sp(10), subtitle.getTextSize(), 0.01);
    assertSame(Typeface.DEFAULT_BOLD, subtitle.getTypeface());
  }

  @Test
  public void theTextsChangeOnTheDialogOnScreen() {
    init("livetext");
    Dialog dialog = show("livetext");
    TextView title = tagged(dialog, "title");
    TextView subtitle = tagged(dialog, "subtitle");
    // Each Update call changes the views already shown, without a new Show, and leaves the other
    // text unchanged.
    dialogs.UpdateTitle("livetext", "Saving");
    assertEquals("Saving", title.getText().toString());
    assertEquals("Subtitle", subtitle.getText().toString());
    dialogs.UpdateSubtitle("livetext", "Please wait");
    assertEquals("Please wait", subtitle.getText().toString());
    dialogs.UpdateTexts("livetext", "Done", "Saved");
    assertEquals("Done", title.getText().toString());
    assertEquals("Saved", subtitle.getText().toString());
    assertTrue(dialog.isShowing());
  }

  @Test
  public void beautifyRestylesTheCardAtOnce() {
    init("beautify");
    Dialog dialog = show("beautify");
    // With true, the card gets alpha 128 and a 3 dp stroke straight away, and calling again with
    // false restores full opacity.
    dialogs.Beautify("beautify", true, 128, 3, Color.RED);
    GradientDrawable glass = card(dialog);
    assertEquals(128, glass.getAlpha());
    // The stroke width is only held in the drawable's constant state, so it is read by reflection.
    assertEquals((int) (3 * density),
        (int) ReflectionHelpers.getField(glass.getConstantState(), "mStrokeWidth"));
    // The 40 dp corner radius is kept.
    assertEquals(40 * density, glass.getCornerRadius(), 0);

    dialogs.Beautify("beautify", false, 128, 0, Color.RED);
    assertEquals(255, card(dialog).getAlpha());
  }

  @Test
  public void shimmerSweepsAGradientOverTheTextsOnScreen() {
    init("shimmer");
    Dialog dialog = show("shimmer");
    // Time passes before and after ApplyShimmer, so the shimmer has run by the time the shader is
    // read.
    idle(100);
    dialogs.ApplyShimmer("shimmer", Color.WHITE, 1000);
    idle(100);
    TextView title = tagged(dialog, "title");
    assertTrue(title.getPaint().getShader() instanceof LinearGradient);
  }

  @Test
  public void shimmerIsIgnoredWhenNoDialogShows() {
    // ApplyShimmer on a tag that was never initialised, and on a dismissed dialog, must leave the
    // title without a shader.
    dialogs.ApplyShimmer("never", Color.WHITE, 1000);
    init("closed");
    Dialog dialog = show("closed");
    idle(100);
    dialogs.Dismiss("closed");
    dialogs.ApplyShimmer("closed", Color.WHITE, 1000);
    idle(100);
    assertNull(((TextView) tagged(dialog, "title")).getPaint().getShader());
  }

  @Test
  public void theTopImageSpinsAndSetRotationSpeedRestartsIt() {
    dialogs.Initialize("spin", null, true, "center", "vertical", colors("#FFFFFF"), "logo.png",
        80, false, "center", true, 24);
    // One turn takes 4000 ms. Pausing the choreographer ties animation frames to the looper clock,
    // so idle() drives the spin.
    dialogs.SetRotationSpeed("spin", 4000);
    ShadowChoreographer.setPaused(true);
    ImageView icon = all(show("spin"), ImageView.class).get(0);
    idle(1000);
    // One second at 4000 ms per turn is a quarter turn: 90° ± 10.
    assertEquals(90, icon.getRotation(), 10);
    dialogs.SetRotationSpeed("spin", 1000);
    // A new speed restarts the spin from 0 at once.
    assertEquals(0, icon.getRotation(), 0);
    idle(500);
    // Half a second at 1000 ms per turn is half a turn: 180°, with a wider tolerance.
    assertEquals(180, icon.getRotation(), 40);
  }

  @Test
  public void theImageAndShimmerStopWhenTheDialogIsRebuiltOrClosedByItsButton() {
    dialogs.Initialize("stop", null, true, "center", "vertical", colors("#FFFFFF"), "logo.png",
        80, false, "center", true, 24);
    addButton("stop", "OK", "check");
    dialogs.SetRotationSpeed("stop", 4000);
    ShadowChoreographer.setPaused(true);
    // Showing twice builds a second dialog. The first dialog's image must rest at 0, and the
    // second's must freeze when its OK button closes it.
    Dialog first = show("stop");
    ImageView rebuilt = all(first, ImageView.class).get(0);
    Dialog second = show("stop");
    ImageView closed = all(second, ImageView.class).get(0);
    idle(100);
    dialogs.ApplyShimmer("stop", Color.WHITE, 1000);
    idle(100);
    TextView title = tagged(second, "title");
    ((View) text(second, "OK").getParent()).performClick();
    idle(100);
    float stopped = closed.getRotation();
    // The shader is cleared by hand after the close and must stay null, which shows the shimmer no
    // longer sets it.
    title.getPaint().setShader(null);
    idle(1000);
    assertEquals(0, rebuilt.getRotation(), 0);
    assertEquals(stopped, closed.getRotation(), 0);
    assertNull(title.getPaint().getShader());
  }

  // ---- Dismiss ----

  @Test
  public void dismissClosesAndStopsTheTimerAndShowRebuildsTheDialog() {
    init("dismiss");
    addButton("dismiss", "OK", "check");
    dialogs.SetCountDown("dismiss", "timer", 5, Color.RED, "none");
    Dialog dialog = show("dismiss");
    // One tick runs before Dismiss, and none follow it even after three more seconds.
    idle(1000);
    dialogs.Dismiss("dismiss");
    assertFalse(dialog.isShowing());
    idle(3000);
    assertEquals(List.of("TimerTick [dismiss, timer, 4, 5, false]"), form.events);

    Dialog again = show("dismiss");
    // Show after Dismiss builds a new dialog, with the timer back at 00:05 and the button back in
    // place.
    assertNotSame(dialog, again);
    assertTrue(again.isShowing());
    assertEquals("00:05", ((TextView) cardView(again).getChildAt(1)).getText().toString());
    assertEquals("OK", text(again, "OK").getText().toString());
  }

  // ---- Icon lists ----

  @Test
  public void theIconListsNameTheIconsTheDialogsCanShow() throws Exception {
    // The supported names go into a set, which must hold 142 distinct names, and it must include
    // every rating icon.
    Set<Object> supported = new HashSet<>(Arrays.asList(dialogs.SupportedIconNames().toArray()));
    assertEquals(142, supported.size());
    assertTrue(supported.containsAll(Arrays.asList(dialogs.GetRatingIcons().toArray())));
    assertEquals(Arrays.asList("star", "favorite", "thumb_up", "check_circle",
        "radio_button_checked", "mood", "sentiment_very_satisfied", "emoji_emotions"),
        Arrays.asList(dialogs.GetRatingIcons().toArray()));

    // The categories come as JSON: ten of them, starting with CORE ACTION ICONS in the order kept
    // by this JSONObject. Together their names must equal the supported set.
    JSONObject categories = new JSONObject(dialogs.GetIconCategoriesAsJSON());
    assertEquals(10, categories.length());
    assertEquals("CORE ACTION ICONS", categories.keys().next());
    Set<Object> categorised = new HashSet<>();
    for (Iterator<String> keys = categories.keys(); keys.hasNext(); ) {
      JSONArray names = categories.getJSONArray(keys.next());
      for (int i = 0; i < names.length(); i++) {
        categorised.add(names.get(i));
      }
    }
    assertEquals(supported, categorised);
  }
}
