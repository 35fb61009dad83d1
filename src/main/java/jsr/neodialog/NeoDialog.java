/*
 * Builds and shows popup dialogs, each kept under a caller-chosen string tag and assembled from
 * settings gathered over several calls. Initialize stores a DialogSettings and resets the tag's
 * component lists, the Add and Set methods append or replace configs, and Show hands them to
 * buildDialog, which creates a new Dialog holding a card of views. The built views are recorded in
 * static maps shared by every instance of the class, so UpdateTitle, Beautify and ApplyShimmer can
 * reach a dialog that is already on screen. User actions return as events through EventDispatcher.
 * Dismiss cancels animators and the countdown and drops the view entries, but keeps the configs so
 * Show can rebuild.
 */
package jsr.neodialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.appinventor.components.annotations.Options;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.util.MediaUtil;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jsr.neodialog.helpers.AlignmentOptions;
import jsr.neodialog.helpers.AnimationOptions;
import jsr.neodialog.helpers.LayoutOptions;
import jsr.neodialog.helpers.PositionOptions;
import jsr.neodialog.helpers.StarStyleOptions;

/**
 * NeoDialog - Modern popup dialogs with customizable text boxes
*/

public class NeoDialog extends AndroidNonvisibleComponent {

    /**
     * Holds the last Dialog built for each tag. Show replaces the entry before showing, and the
     * dismiss listener compares against it to tell the current dialog from a replaced one. Dismiss
     * does not remove the entry.
     */
    private static final java.util.Map<String, Dialog> dialogMap = new java.util.HashMap<>();
    /**
     * Buttons per tag, in the order they were added; buildDialog creates them in that same order.
     */
    private static final java.util.Map<String, java.util.List<ButtonConfig>> buttonConfigsMap = new java.util.HashMap<>();
    private static final java.util.Map<String, TextBoxConfig> textBoxConfigsMap = new java.util.HashMap<>();
    /**
     * Show returns without building anything when a tag has no entry here, so Initialize must run
     * before Show.
     */
    private static final java.util.Map<String, DialogSettings> settingsMap = new java.util.HashMap<>();
    /**
     * Running animators per tag, each with an infinite repeat count, so they stop only when
     * SetRotationSpeed, ApplyShimmer or Dismiss cancels them.
     */
    private static final java.util.Map<String, ValueAnimator> rotationAnimators = new java.util.HashMap<>();
    private static final java.util.Map<String, ValueAnimator> shimmerAnimators = new java.util.HashMap<>();
    /**
     * Views of the most recently built dialog for each tag. buildDialog fills these maps and
     * Dismiss clears them. Beautify and the Update methods do nothing for a tag that has no entry.
     */
    private static final java.util.Map<String, LinearLayout> cardMap = new java.util.HashMap<>();
    private static final java.util.Map<String, ImageView> iconMap = new java.util.HashMap<>();
    private static final java.util.Map<String, LinearLayout> contentContainerMap = new java.util.HashMap<>();
    private static final java.util.Map<String, TextView> titleViewMap = new java.util.HashMap<>();
    private static final java.util.Map<String, TextView> subtitleViewMap = new java.util.HashMap<>();

    /**
     * Initialize puts a fresh empty list here for each tag, and the Add methods append to it.
     */
    private static final java.util.Map<String, java.util.List<RadioConfig>> radioConfigsMap = new java.util.HashMap<>();
    private static final java.util.Map<String, java.util.List<CheckBoxConfig>> checkboxConfigsMap = new java.util.HashMap<>();
    private static final java.util.Map<String, java.util.List<ToggleConfig>> toggleConfigsMap = new java.util.HashMap<>();
    /**
     * A tag holds at most one rating and one countdown; a later AddRating or SetCountDown replaces
     * the earlier one.
     */
    private static final java.util.Map<String, RatingConfig> ratingConfigsMap = new java.util.HashMap<>();
    private static final java.util.Map<String, TimerConfig> timerConfigsMap = new java.util.HashMap<>();
    /**
     * The tick runnable reposts itself only while its tag still has a handler here, so removing
     * the handler is what ends a countdown.
     */
    private static final java.util.Map<String, Handler> timerHandlersMap = new java.util.HashMap<>();
    private static final java.util.Map<String, Runnable> timerRunnablesMap = new java.util.HashMap<>();
    private static final java.util.Map<String, TextView> timerViewMap = new java.util.HashMap<>();
    /**
     * Parent of every interactive component. It is hidden while a countdown runs and shown again
     * when the countdown ends.
     */
    private static final java.util.Map<String, LinearLayout> componentsContainerMap = new java.util.HashMap<>();
    /**
     * Container for the Close button that appears after the first rating tap.
     */
    private static final java.util.Map<String, LinearLayout> closeButtonContainerMap = new java.util.HashMap<>();
    private final Context context;


    /**
     * Factor that turns dp values into pixels throughout. For example, at density 2 a 24 dp
     * padding becomes 48 px.
     */
    private final float density;
    /**
     * Shared by all instances and loaded at most once. While it is null, icon glyphs are replaced
     * by a "?" placeholder or left out, and ErrorOccurred reports the cause.
     */
    private static Typeface materialFont;


    /**
     * Per-tag look and layout. Initialize stores position, buttonLayout and iconAlignment in
     * lowercase, and the build code compares them with lowercase literals such as "top", "bottom",
     * "left" and "horizontal". The glass, border and rotation-speed fields keep their defaults
     * until Beautify or SetRotationSpeed changes them.
     */
    private static class DialogSettings {
        boolean cancelable;
        String position;
        String buttonLayout;
        YailList bgColors;
        String topImageAsset;
        int topImageSize;
        boolean isCurvedDialog;
        String iconAlignment;
        AndroidViewComponent anchor;
        boolean enableRotation = false;
        /**
         * Milliseconds for one full turn of the icon, until SetRotationSpeed changes it.
         */
        int rotationDuration = 2000;
        boolean glassMode = false;
        /**
         * Alpha from 0 to 255 for the card background, applied only while glassMode is true; 255
         * keeps the card opaque.
         */
        int transparency = 255;
        int borderSize = 0;
        int borderColor = 0;
        /**
         * Inner card padding in dp. Initialize replaces values below 8 with 24.
         */
        int cardPadding = 24;

        /**
         * These defaults match the values that the shorter Initialize overload passes in.
         */
        int titleColor = Color.BLACK;
        int titleSize = 22;
        boolean titleBold = true;

        int subtitleColor = Color.parseColor("#444444");
        int subtitleSize = 16;
        boolean subtitleBold = false;

        DialogSettings(AndroidViewComponent anchor, boolean cancelable, String position,
                       String buttonLayout, YailList bgColors, String topImageAsset,
                       int topImageSize, boolean isCurvedDialog, String iconAlignment,
                       boolean enableRotation, int cardPadding,
                       int titleColor, int titleSize, boolean titleBold,
                       int subtitleColor, int subtitleSize, boolean subtitleBold) {
            this.anchor = anchor;
            this.cancelable = cancelable;
            this.position = position;
            this.buttonLayout = buttonLayout;
            this.bgColors = bgColors;
            this.topImageAsset = topImageAsset;
            this.topImageSize = topImageSize;
            this.isCurvedDialog = isCurvedDialog;
            this.iconAlignment = iconAlignment;
            this.enableRotation = enableRotation;
            this.cardPadding = cardPadding;
            this.titleColor = titleColor;
            this.titleSize = titleSize;
            this.titleBold = titleBold;
            this.subtitleColor = subtitleColor;
            this.subtitleSize = subtitleSize;
            this.subtitleBold = subtitleBold;
        }
    }

    /**
     * One action button. Its text and tag are returned in ButtonClicked, and textAlign is compared
     * in lowercase when the button is laid out.
     */
    private static class ButtonConfig {
        String text;
        String iconName;
        YailList bgColors;
        int textColor;
        String textAlign;
        boolean isBold;
        String tag; 

        ButtonConfig(String text, String tag, String iconName, YailList bgColors, int textColor, String textAlign, boolean isBold) {
            this.text = text;
            this.tag = tag;
            this.iconName = iconName;
            this.bgColors = bgColors;
            this.textColor = textColor;
            this.textAlign = textAlign;
            this.isBold = isBold;
        }
    }

    /**
     * One input field with a submit and cancel pair. The field takes a colour list for a gradient,
     * while each button takes a single colour.
     */
    private static class TextBoxConfig {
        String tag;
        String hintText;
        boolean isPassword;
        /**
         * Ignored when isPassword is true, because the password input type is checked first.
         */
        boolean isNumber; 
        YailList bgColors;
        int textColor;
        String submitText;
        int submitBgColor;
        int submitTextColor;
        String cancelText;
        int cancelBgColor;
        int cancelTextColor;

        TextBoxConfig(String tag, String hintText, boolean isPassword, boolean isNumber, YailList bgColors, int textColor,
                     String submitText, int submitBgColor, int submitTextColor,
                     String cancelText, int cancelBgColor, int cancelTextColor) {
            this.tag = tag;
            this.hintText = hintText;
            this.isPassword = isPassword;
            this.isNumber = isNumber;
            this.bgColors = bgColors;
            this.textColor = textColor;
            this.submitText = submitText;
            this.submitBgColor = submitBgColor;
            this.submitTextColor = submitTextColor;
            this.cancelText = cancelText;
            this.cancelBgColor = cancelBgColor;
            this.cancelTextColor = cancelTextColor;
        }
    }

    /**
     * Every radio of a tag goes into one RadioGroup, so checking one unchecks the others.
     */
    private static class RadioConfig {
        String tag;
        String text;
        boolean isChecked;
        int textColor;
        int textSize;

        RadioConfig(String tag, String text, boolean isChecked, int textColor, int textSize) {
            this.tag = tag;
            this.text = text;
            this.isChecked = isChecked;
            this.textColor = textColor;
            this.textSize = textSize;
        }
    }

    /**
     * Checkboxes are independent; each reports its own state in CheckBoxChanged.
     */
    private static class CheckBoxConfig {
        String tag;
        String text;
        boolean isChecked;
        int textColor;
        int textSize;

        CheckBoxConfig(String tag, String text, boolean isChecked, int textColor, int textSize) {
            this.tag = tag;
            this.text = text;
            this.isChecked = isChecked;
            this.textColor = textColor;
            this.textSize = textSize;
        }
    }

    /**
     * Shown as a label row with a Switch at its end.
     */
    private static class ToggleConfig {
        String tag;
        String text;
        boolean isChecked;
        int textColor;
        int textSize;

        ToggleConfig(String tag, String text, boolean isChecked, int textColor, int textSize) {
            this.tag = tag;
            this.text = text;
            this.isChecked = isChecked;
            this.textColor = textColor;
            this.textSize = textSize;
        }
    }

    /**
     * One row of tappable glyphs. materialIconName selects the filled glyph from ICON_MAP, and
     * getBorderIcon selects the outline glyph. AddRating has already clamped starCount and
     * iconSize.
     */
    private static class RatingConfig {
        String tag;
        int starCount;
        int emptyColor;
        int fillColor;
        boolean isHalfAllowed;
        String materialIconName;
        int iconSize;

        RatingConfig(String tag, int starCount, int emptyColor, int fillColor, boolean isHalfAllowed, String materialIconName, int iconSize) {
            this.tag = tag;
            this.starCount = starCount;
            this.emptyColor = emptyColor;
            this.fillColor = fillColor;
            this.isHalfAllowed = isHalfAllowed;
            this.materialIconName = materialIconName;
            this.iconSize = iconSize;
        }
    }

    /**
     * Holds the countdown state. remainingSeconds is set to totalSeconds at each start and is
     * decremented in place by the tick runnable. timerView is filled in by buildDialog, and the
     * timer only starts once that field is set.
     */
    private static class TimerConfig {
        String tag;
        int totalSeconds;
        int textColor;
        /**
         * Compared case-sensitively with "fade", "zoom", "pulse" and "slide"; any other value,
         * including "none", gives no animation.
         */
        String animationType;
        TextView timerView;
        int remainingSeconds;

        TimerConfig(String tag, int totalSeconds, int textColor, String animationType) {
            this.tag = tag;
            this.totalSeconds = totalSeconds;
            this.textColor = textColor;
            this.animationType = animationType;
            this.remainingSeconds = totalSeconds;
        }
    }
    /**
     * Maps lowercase icon names to glyph strings that render only with materialFont. Callers trim
     * and lowercase names before lookup, and SupportedIconNames returns these keys.
     */
    private static final java.util.Map<String, String> ICON_MAP = new java.util.HashMap<>();
    static {
        // CORE Icons
        ICON_MAP.put("check",           "\uE5CA");
        ICON_MAP.put("done",            "\uE876");
        ICON_MAP.put("done_all",        "\uE877");
        ICON_MAP.put("close",           "\uE5CD");
        ICON_MAP.put("cancel",          "\uE5C9");
        ICON_MAP.put("add",             "\uE145");
        ICON_MAP.put("add_circle",      "\uE3BA");
        ICON_MAP.put("remove",          "\uE15C");
        ICON_MAP.put("remove_circle",   "\uE15D");
        ICON_MAP.put("delete",          "\uE872");
        ICON_MAP.put("delete_forever",  "\uE92B");
        ICON_MAP.put("edit",            "\uE3C9");
        ICON_MAP.put("save",            "\uE161");
        ICON_MAP.put("search",          "\uE8B6");
        ICON_MAP.put("refresh",         "\uE5D5");
        ICON_MAP.put("sync",            "\uE627");
        ICON_MAP.put("settings",        "\uE8B8");
        ICON_MAP.put("build",           "\uE869");
        ICON_MAP.put("info",            "\uE88E");
        ICON_MAP.put("help",            "\uE887");
        ICON_MAP.put("warning",         "\uE002");
        ICON_MAP.put("error",           "\uE000");

        // Star & Rating
        ICON_MAP.put("star",            "\uE838");
        // The outline entries in this group are the glyphs that getBorderIcon returns for empty
        // rating slots.
        ICON_MAP.put("star_border",     "\uE83A");
        ICON_MAP.put("star_half",       "\uE839");
        ICON_MAP.put("favorite",        "\uE87D");
        ICON_MAP.put("favorite_border", "\uE87E");
        ICON_MAP.put("check_circle",    "\uE86A");
        ICON_MAP.put("check_circle_outline", "\uE92D");
        ICON_MAP.put("radio_button_checked", "\uE837");
        ICON_MAP.put("radio_button_unchecked", "\uE836");

        // Navigation & UI
        ICON_MAP.put("home",            "\uE88A");
        ICON_MAP.put("menu",            "\uE5D2");
        ICON_MAP.put("more_horiz",      "\uE5D3");
        ICON_MAP.put("more_vert",       "\uE5D4");
        ICON_MAP.put("arrow_back",      "\uE5C4");
        ICON_MAP.put("arrow_forward",   "\uE5C8");
        ICON_MAP.put("arrow_upward",    "\uE5D8");
        ICON_MAP.put("arrow_downward",  "\uE5DB");
        ICON_MAP.put("chevron_left",    "\uE5CB");
        ICON_MAP.put("chevron_right",   "\uE5CC");
        ICON_MAP.put("first_page",      "\uE5DC");
        ICON_MAP.put("last_page",       "\uE5DD");
        ICON_MAP.put("expand_more",     "\uE5CF");
        ICON_MAP.put("expand_less",     "\uE5CE");
        ICON_MAP.put("fullscreen",      "\uE5D0");
        ICON_MAP.put("fullscreen_exit", "\uE5D1");

        // Account & Social
        ICON_MAP.put("person",          "\uE7FD");
        ICON_MAP.put("person_add",      "\uE7FE");
        ICON_MAP.put("person_outline",  "\uE7FF");
        ICON_MAP.put("group",           "\uE7EF");
        ICON_MAP.put("groups",          "\uF233");
        ICON_MAP.put("account_circle",  "\uE853");
        ICON_MAP.put("account_box",     "\uE851");
        ICON_MAP.put("login",           "\uEA77");
        ICON_MAP.put("logout",          "\uE9BA");
        ICON_MAP.put("face",            "\uE87C");
        ICON_MAP.put("fingerprint",     "\uE90D");
        ICON_MAP.put("lock",            "\uE897");
        ICON_MAP.put("lock_open",       "\uE898");
        ICON_MAP.put("verified",        "\uEF76");

        // Communication
        ICON_MAP.put("email",           "\uE0BE");
        ICON_MAP.put("mail",            "\uE158");
        ICON_MAP.put("send",            "\uE163");
        ICON_MAP.put("chat",            "\uE0B7");
        ICON_MAP.put("comment",         "\uE24C");
        ICON_MAP.put("forum",           "\uE0B9");
        ICON_MAP.put("phone",           "\uE0CD");
        ICON_MAP.put("call",            "\uE0B0");
        ICON_MAP.put("contact_phone",   "\uE0CF");
        ICON_MAP.put("notifications",   "\uE7F4");
        ICON_MAP.put("notifications_active", "\uE7F7");
        ICON_MAP.put("notifications_off",    "\uE7F6");

        // Media & Content
        ICON_MAP.put("thumb_up",        "\uE8DC");
        ICON_MAP.put("thumb_down",      "\uE8DB");
        ICON_MAP.put("thumb_up_off_alt","\uE9F3");
        ICON_MAP.put("thumb_down_off_alt","\uE9F2");
        ICON_MAP.put("share",           "\uE80D");
        ICON_MAP.put("bookmark",        "\uE866");
        ICON_MAP.put("camera_alt",      "\uE3AF");
        ICON_MAP.put("image",           "\uE3F4");
        ICON_MAP.put("videocam",        "\uE04B");
        ICON_MAP.put("play_arrow",      "\uE037");
        ICON_MAP.put("pause",           "\uE034");
        ICON_MAP.put("stop",            "\uE047");
        ICON_MAP.put("mic",             "\uE029");
        ICON_MAP.put("volume_up",       "\uE050");
        ICON_MAP.put("volume_off",      "\uE04F");

        // File & Storage
        ICON_MAP.put("folder",          "\uE2C7");
        ICON_MAP.put("folder_open",     "\uE2C8");
        ICON_MAP.put("insert_drive_file","\uE24D");
        ICON_MAP.put("description",     "\uE873");
        ICON_MAP.put("attachment",      "\uE2BC");
        ICON_MAP.put("cloud",           "\uE2BD");
        ICON_MAP.put("cloud_upload",    "\uE2C3");
        ICON_MAP.put("cloud_download",  "\uE2C0");
        ICON_MAP.put("download",        "\uF090");
        ICON_MAP.put("upload",          "\uF09B");
        ICON_MAP.put("storage",         "\uE1DB");

        // Commerce & Money
        ICON_MAP.put("shopping_cart",   "\uE8CC");
        ICON_MAP.put("shopping_bag",    "\uF1CC");
        ICON_MAP.put("payment",         "\uE8A1");
        ICON_MAP.put("credit_card",     "\uE870");
        ICON_MAP.put("receipt",         "\uE8B0");
        ICON_MAP.put("attach_money",    "\uE227");
        ICON_MAP.put("monetization_on", "\uE263");
        ICON_MAP.put("store",           "\uE8D1");
        ICON_MAP.put("work",            "\uE8F9");
        ICON_MAP.put("event",           "\uE878");
        ICON_MAP.put("calendar_today",  "\uE935");

        // Location & Places
        ICON_MAP.put("location_on",     "\uE0C8");
        ICON_MAP.put("map",             "\uE55B");
        ICON_MAP.put("navigation",      "\uE55D");
        ICON_MAP.put("place",           "\uE55F");
        ICON_MAP.put("flight",          "\uE539");
        ICON_MAP.put("directions_car",  "\uE531");
        ICON_MAP.put("directions_bike", "\uE52F");
        ICON_MAP.put("directions_walk", "\uE536");
        ICON_MAP.put("restaurant",      "\uE56C");
        ICON_MAP.put("local_hospital",  "\uE548");
        ICON_MAP.put("school",          "\uE80C");

        // Device & Misc
        ICON_MAP.put("smartphone",      "\uE32C");
        ICON_MAP.put("laptop",          "\uE31E");
        ICON_MAP.put("desktop_windows", "\uE30C");
        ICON_MAP.put("keyboard",        "\uE312");
        ICON_MAP.put("mouse",           "\uE323");
        ICON_MAP.put("wifi",            "\uE63E");
        ICON_MAP.put("bluetooth",       "\uE1A7");
        ICON_MAP.put("battery_full",    "\uE1A5");

        ICON_MAP.put("visibility",      "\uE8F4");
        ICON_MAP.put("visibility_off",  "\uE8F5");
        ICON_MAP.put("print",           "\uE8AD");
        ICON_MAP.put("history",         "\uE889");
        ICON_MAP.put("timer",           "\uE425");
        ICON_MAP.put("code",            "\uE86F");


        // mood and mood_bad, and the two sentiment entries, serve as filled and outline pairs in
        // getBorderIcon.
        ICON_MAP.put("mood",            "\uE7F2");
        ICON_MAP.put("mood_bad",        "\uE7F3");
        ICON_MAP.put("sentiment_very_satisfied", "\uE815");
        ICON_MAP.put("sentiment_very_dissatisfied", "\uE814");
        ICON_MAP.put("emoji_emotions",  "\uEA22");
        ICON_MAP.put("emoji_events",    "\uEA23");
        ICON_MAP.put("emoji_objects",   "\uEA24");
    }

    /**
     * Constructor - initializes the component
     *
     * @param container parent container
     */
    public NeoDialog(ComponentContainer container) {
        // The font load runs while the component is being constructed, so a missing font raises
        // ErrorOccurred at that point.
        super(container.$form());
        context = container.$context();
        // Read once per instance; every later dp-to-pixel conversion uses this value.
        density = context.getResources().getDisplayMetrics().density;
        loadMaterialFont();

    }

    /**
     * Loads the Material Icons font from project assets (Media folder).
     *
     * <p>Steps performed:</p>
     * <ol>
     *     <li>Opens {@code MaterialIcons-Regular.ttf} via {@code form.openAsset}</li>
     *     <li>Copies the stream to a private cache file in {@link Context#getCacheDir}</li>
     *     <li>Creates a {@link Typeface} from the cached file for use in TextViews</li>
     * </ol>
     *
     * <p>If loading fails (font not uploaded, wrong name, corrupted file), an {@link #ErrorOccurred}
     * event is dispatched with detailed instructions to the user.</p>
     *
     * <p>The font is loaded only once and cached in the static {@code materialFont} field.</p>
     */
    private void loadMaterialFont() {
        // An earlier instance may already have loaded the font. A failed load leaves the field
        // null, so the next instance tries again.
        if (materialFont != null) return;

        String fontPath = "MaterialIcons-Regular.ttf";
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = form.openAsset(fontPath);
            Log.d("NeoDialog", "Material font opened via form.openAsset (project media)");

            // The cache file takes the asset's name. FileOutputStream truncates an existing file,
            // so each load rewrites the file in full.
            File tempFile = new File(context.getCacheDir(), fontPath);
            fos = new FileOutputStream(tempFile);

            // Copies the stream in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }

            // Typeface has no factory that reads from an InputStream, so the font is copied out to
            // a file and loaded from there.
            materialFont = Typeface.createFromFile(tempFile);

            Log.d("NeoDialog", "Material Icons font loaded successfully from project asset");

        } catch (Exception e) {
            Log.e("NeoDialog", "Material font load failed: " + e.getMessage(), e);
            // Any failure, whether the file is absent, unreadable or not a usable font, ends here.
            // The field stays null and ErrorOccurred carries the exception class and message.
            materialFont = null;
            ErrorOccurred("MaterialFontLoad",
                    "Cannot load Material Icons font.\n"
                            + "Please:\n"
                            + "1. Download MaterialIcons-Regular.ttf from:\n"
                            + "   https://github.com/google/material-design-icons/raw/master/font/MaterialIcons-Regular.ttf\n"
                            + "2. Upload it to your project's Media section (like images).\n"
                            + "Detail: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        } finally {
            // Both streams are closed whether or not the copy succeeded. Errors raised while
            // closing are ignored.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Initializes a new dialog configuration
     *
     * @param tag Dialog tag identifier
     * @param anchor Anchor component
     * @param cancelable Whether dialog can be dismissed by tapping outside
     * @param position Dialog position (top, bottom, center)
     * @param buttonLayout Button arrangement (horizontal, vertical)
     * @param bgColors Background color(s) for gradient
     * @param topImageAsset Path to top image/icon or "default"
     * @param topImageSize Size of top image in DP
     * @param isCurvedDialog Enable curved dialog effect
     * @param iconAlignment Icon alignment (left, right, center)
     * @param enableRotation Enable continuous rotation animation for icon
     * @param cardPadding Inner padding in DP (values below 8 fall back to 24)
     */
    public void Initialize(String tag, AndroidViewComponent anchor, boolean cancelable,
                           @Options(PositionOptions.class) String position,
                           @Options(LayoutOptions.class) String buttonLayout,
                           YailList bgColors, String topImageAsset, int topImageSize,
                           boolean isCurvedDialog,
                           @Options(AlignmentOptions.class) String iconAlignment,
                           boolean enableRotation,
                           int cardPadding) {

        // Fills in the default text styles: black 22 sp bold title and #444444 16 sp normal
        // subtitle.
        Initialize(tag, anchor, cancelable, position, buttonLayout, bgColors,
                topImageAsset, topImageSize, isCurvedDialog, iconAlignment,
                enableRotation, cardPadding,
                Color.BLACK,      
                22,             
                true,            
                Color.parseColor("#444444"), 
                16,           
                false);
    }

    /**
     * Initializes a new dialog with custom title and subtitle styling
     *
     * @param tag Dialog tag identifier
     * @param anchor Anchor component
     * @param cancelable Whether dialog can be dismissed by tapping outside
     * @param position Dialog position (top, bottom, center)
     * @param buttonLayout Button arrangement (horizontal, vertical)
     * @param bgColors Background color(s) for gradient
     * @param topImageAsset Path to top image/icon or "default"
     * @param topImageSize Size of top image in DP
     * @param isCurvedDialog Enable curved dialog effect
     * @param iconAlignment Icon alignment (left, right, center)
     * @param enableRotation Enable continuous rotation animation for icon
     * @param cardPadding Inner padding in DP (values below 8 fall back to 24)
     * @param titleColor Color of title text
     * @param titleSize Size of title text in SP
     * @param titleBold Whether title is bold
     * @param subtitleColor Color of subtitle text
     * @param subtitleSize Size of subtitle text in SP
     * @param subtitleBold Whether subtitle is bold
     */
    public void Initialize(String tag, AndroidViewComponent anchor, boolean cancelable,
                           @Options(PositionOptions.class) String position,
                           @Options(LayoutOptions.class) String buttonLayout,
                           YailList bgColors, String topImageAsset, int topImageSize,
                           boolean isCurvedDialog,
                           @Options(AlignmentOptions.class) String iconAlignment,
                           boolean enableRotation,
                           int cardPadding,
                           int titleColor, int titleSize, boolean titleBold,
                           int subtitleColor, int subtitleSize, boolean subtitleBold) {
        try {
            // Example: a cardPadding of 4 becomes 24, while 8 and above are kept as given.
            if (cardPadding < 8) cardPadding = 24;

            // Lowercasing lets later comparisons use lowercase literals. A null position, layout
            // or alignment throws here, and the catch below reports it as ErrorOccurred.
            settingsMap.put(tag, new DialogSettings(anchor, cancelable, position.toLowerCase(),
                    buttonLayout.toLowerCase(), bgColors, topImageAsset, topImageSize,
                    isCurvedDialog, iconAlignment.toLowerCase(), enableRotation, cardPadding,
                    titleColor, titleSize, titleBold,
                    subtitleColor, subtitleSize, subtitleBold));

            // Resets every component list and removes the text box, rating and countdown, so Add
            // calls must come after Initialize or they are lost. Views of a dialog that is already
            // showing are not touched.
            buttonConfigsMap.put(tag, new ArrayList<ButtonConfig>());
            textBoxConfigsMap.remove(tag);
            radioConfigsMap.put(tag, new ArrayList<RadioConfig>());
            checkboxConfigsMap.put(tag, new ArrayList<CheckBoxConfig>());
            toggleConfigsMap.put(tag, new ArrayList<ToggleConfig>());
            ratingConfigsMap.remove(tag);
            timerConfigsMap.remove(tag);

        } catch (Exception e) {
            // Reports the exception message, or "Unknown error" when it has none.
            ErrorOccurred("Initialize", e.getMessage() != null ? e.getMessage() : "Unknown error");
        }
    }


    /**
     * Sets rotation speed for the icon animation
     *
     * @param tag Dialog tag
     * @param rotationDuration Duration of one rotation cycle in milliseconds
     */
    public void SetRotationSpeed(String tag, final int rotationDuration) {
        // Does nothing for a tag that was never initialized.
        DialogSettings settings = settingsMap.get(tag);
        if (settings != null) {
            // Stored so that every later build of this tag uses the new speed.
            settings.rotationDuration = rotationDuration;

            // The old animator is cancelled first; otherwise two animators would both set the same
            // icon's rotation.
            ValueAnimator existingAnimator = rotationAnimators.get(tag);
            if (existingAnimator != null) {
                existingAnimator.cancel();
                rotationAnimators.remove(tag);
            }

            final ImageView icon = iconMap.get(tag);
            // A new animator starts only when a built dialog has an icon and rotation is enabled.
            // It restarts from 0 degrees at the new speed.
            if (icon != null && settings.enableRotation) {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
                animator.setDuration(settings.rotationDuration);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame sets an absolute angle from 0 to 360, so one cycle is one
                        // full turn.
                        icon.setRotation((float) animation.getAnimatedValue());
                    }
                });
                animator.start();
                rotationAnimators.put(tag, animator);
            }
        }
    }

    /**
     * Adds a button to the dialog
     *
     * @param tag Dialog tag
     * @param buttonTag Button tag for identification
     * @param text Button text
     * @param iconName Material icon name (e.g., "check", "close", "delete")
     * @param bgColors Background color(s) for gradient
     * @param textColor Text color
     * @param textAlign Text alignment (left, right, center)
     * @param isBold Whether text is bold
     */
    public void AddButton(String tag, String buttonTag, String text, String iconName, YailList bgColors,
                          int textColor,
                          @Options(AlignmentOptions.class) String textAlign,
                          boolean isBold) {
        // Creates the list if Initialize has not run for this tag. Show still needs Initialize
        // before it builds anything.
        java.util.List<ButtonConfig> buttons = buttonConfigsMap.get(tag);
        if (buttons == null) {
            buttons = new ArrayList<ButtonConfig>();
            buttonConfigsMap.put(tag, buttons);
        }
        buttons.add(new ButtonConfig(text, buttonTag, iconName, bgColors, textColor, textAlign, isBold));
    }

    /**
     * Adds a text box with submit/cancel buttons
     *
     * @param tag Dialog tag
     * @param textBoxTag TextBox tag for identification
     * @param hintText Placeholder text
     * @param isPassword Whether input should be masked (password)
     * @param isNumber Whether input should accept numbers only
     * @param bgColors Background color(s) for input field
     * @param textColor Text color for input
     * @param submitText Submit button text
     * @param submitBgColor Submit button background color
     * @param submitTextColor Submit button text color
     * @param cancelText Cancel button text
     * @param cancelBgColor Cancel button background color
     * @param cancelTextColor Cancel button text color
     */
    public void AddTextBox(String tag, String textBoxTag, String hintText, boolean isPassword, boolean isNumber,
                           YailList bgColors, int textColor,
                           String submitText, int submitBgColor, int submitTextColor,
                           String cancelText, int cancelBgColor, int cancelTextColor) {
        // A tag holds only one text box; a second call replaces the first and its buttons.
        textBoxConfigsMap.put(tag, new TextBoxConfig(textBoxTag, hintText, isPassword, isNumber, bgColors, textColor,
                submitText, submitBgColor, submitTextColor, cancelText, cancelBgColor, cancelTextColor));
    }

    /**
     * Adds a radio button
     *
     * @param tag Dialog tag
     * @param radioTag Radio button tag for identification
     * @param text Radio button text
     * @param isChecked Whether this radio is selected by default
     * @param textColor Text color
     * @param textSize Text size in SP
     */
    public void AddRadioButton(String tag, String radioTag, String text, boolean isChecked, int textColor, int textSize) {
        // Radios are kept in call order, which becomes their order in the group.
        java.util.List<RadioConfig> radios = radioConfigsMap.get(tag);
        if (radios == null) {
            radios = new ArrayList<RadioConfig>();
            radioConfigsMap.put(tag, radios);
        }
        radios.add(new RadioConfig(radioTag, text, isChecked, textColor, textSize));
    }

    /**
     * Adds a checkbox
     *
     * @param tag Dialog tag
     * @param checkboxTag Checkbox tag for identification
     * @param text Checkbox text
     * @param isChecked Whether checked by default
     * @param textColor Text color
     * @param textSize Text size in SP
     */
    public void AddCheckBox(String tag, String checkboxTag, String text, boolean isChecked, int textColor, int textSize) {
        // Checkboxes are kept in call order and laid out one per row.
        java.util.List<CheckBoxConfig> checkboxes = checkboxConfigsMap.get(tag);
        if (checkboxes == null) {
            checkboxes = new ArrayList<CheckBoxConfig>();
            checkboxConfigsMap.put(tag, checkboxes);
        }
        checkboxes.add(new CheckBoxConfig(checkboxTag, text, isChecked, textColor, textSize));
    }

    /**
     * Adds a toggle/switch
     *
     * @param tag Dialog tag
     * @param toggleTag Toggle tag for identification
     * @param text Toggle label text
     * @param isChecked Initial state
     * @param textColor Text color
     * @param textSize Text size in SP
     */
    public void AddToggle(String tag, String toggleTag, String text, boolean isChecked, int textColor, int textSize) {
        // Toggles are kept in call order, one label and switch row each.
        java.util.List<ToggleConfig> toggles = toggleConfigsMap.get(tag);
        if (toggles == null) {
            toggles = new ArrayList<ToggleConfig>();
            toggleConfigsMap.put(tag, toggles);
        }
        toggles.add(new ToggleConfig(toggleTag, text, isChecked, textColor, textSize));
    }

    /**
     * Adds a star rating component
     *
     * @param tag Dialog tag
     * @param ratingTag Rating tag for identification
     * @param starCount Number of stars (1-10)
     * @param emptyColor Color of empty/unselected stars
     * @param fillColor Color of filled/selected stars
     * @param isHalfAllowed Whether half-stars are allowed (stored only)
     * @param materialIconName Material icon name for star (default: "star")
     * @param iconSize Size of each star in SP
     */
    public void AddRating(String tag, String ratingTag, int starCount, int emptyColor, int fillColor,
                          boolean isHalfAllowed, @Options(StarStyleOptions.class) String materialIconName,
                          int iconSize) {
        // Out-of-range values are clamped: a starCount of 0 becomes 5, 15 becomes 10, and an
        // iconSize of 8 becomes 30.
        if (starCount < 1) starCount = 5;
        if (starCount > 10) starCount = 10;
        if (iconSize < 12) iconSize = 30;

        ratingConfigsMap.put(tag, new RatingConfig(ratingTag, starCount, emptyColor, fillColor,
                isHalfAllowed, materialIconName, iconSize));
    }

    /**
     * Adds a countdown timer
     *
     * @param tag Dialog tag
     * @param timerTag Timer tag for identification
     * @param totalSeconds Total countdown duration in seconds
     * @param textColor Color of timer text
     * @param animationType Animation type (none, fade, zoom, pulse, slide)
     */
    public void SetCountDown(String tag, String timerTag, int totalSeconds, int textColor,
                               @Options(AnimationOptions.class) String animationType) {
        // Zero or a negative value falls back to a 60-second countdown.
        if (totalSeconds < 1) totalSeconds = 60;

        timerConfigsMap.put(tag, new TimerConfig(timerTag, totalSeconds, textColor, animationType));
    }

    /**
     * Sets title text styling
     *
     * @param tag Dialog tag
     * @param titleColor Title text color
     * @param titleSize Title text size in SP
     * @param titleBold Whether title is bold
     */
    public void SetTitleStyle(String tag, int titleColor, int titleSize, boolean titleBold) {
        // Changes only the stored settings. The new style shows on the next Show, while
        // UpdateTitle changes text alone.
        DialogSettings settings = settingsMap.get(tag);
        if (settings != null) {
            settings.titleColor = titleColor;
            settings.titleSize = titleSize;
            settings.titleBold = titleBold;
        }
    }

    /**
     * Sets subtitle text styling
     *
     * @param tag Dialog tag
     * @param subtitleColor Subtitle text color
     * @param subtitleSize Subtitle text size in SP
     * @param subtitleBold Whether subtitle is bold
     */
    public void SetSubtitleStyle(String tag, int subtitleColor, int subtitleSize, boolean subtitleBold) {
        // Like SetTitleStyle, this takes effect on the next build of the dialog.
        DialogSettings settings = settingsMap.get(tag);
        if (settings != null) {
            settings.subtitleColor = subtitleColor;
            settings.subtitleSize = subtitleSize;
            settings.subtitleBold = subtitleBold;
        }
    }


    /**
     * Applies visual effects to the dialog card
     *
     * @param tag Dialog tag
     * @param enableGlass Enable glass/frosted effect
     * @param transparency Transparency level (0-255, only with glass)
     * @param borderSize Border width in DP (0 for no border)
     * @param borderColor Border color
     */
    public void Beautify(String tag, boolean enableGlass, int transparency,
                            int borderSize, int borderColor) {
        // Stores the effect for future builds. If the dialog's card currently exists, its
        // background is also rebuilt at once.
        DialogSettings settings = settingsMap.get(tag);
        if (settings != null) {
            settings.glassMode = enableGlass;
            settings.transparency = transparency;
            settings.borderSize = borderSize;
            settings.borderColor = borderColor;

            // The card exists only between buildDialog and Dismiss. The background is recreated
            // from bgColors rather than edited, so the corner, border and alpha steps must all run
            // again.
            final LinearLayout card = cardMap.get(tag);
            if (card != null) {
                GradientDrawable gradient = createGradient(settings.bgColors, GradientDrawable.Orientation.TOP_BOTTOM);

                // 40 dp for normal corners and 150 dp for curved ones; at density 2 these are 80
                // px and 300 px.
                float radius = 40 * density;
                float boldRadius = 150 * density;

                if (settings.isCurvedDialog) {
                    // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left. A
                    // bottom dialog rounds only its top corners and a top dialog only its bottom
                    // ones; other positions round all four.
                    if ("bottom".equals(settings.position)) {
                        gradient.setCornerRadii(new float[]{boldRadius, boldRadius, boldRadius, boldRadius, 0, 0, 0, 0});
                    } else if ("top".equals(settings.position)) {
                        gradient.setCornerRadii(new float[]{0, 0, 0, 0, boldRadius, boldRadius, boldRadius, boldRadius});
                    } else {
                        gradient.setCornerRadius(radius);
                    }
                } else {
                    if ("bottom".equals(settings.position)) {
                        gradient.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                    } else if ("top".equals(settings.position)) {
                        gradient.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
                    } else {
                        gradient.setCornerRadius(radius);
                    }
                }

                // Stroke width is converted from dp to px. A border size of 0 or less draws no
                // border.
                if (settings.borderSize > 0) {
                    gradient.setStroke((int)(settings.borderSize * density), settings.borderColor);
                }
                if (settings.glassMode) {
                    // Alpha is applied only while glass mode is on, so a transparency value has no
                    // effect otherwise.
                    gradient.setAlpha(settings.transparency);
                }

                // invalidate asks for a redraw so the new background shows without a rebuild.
                card.setBackground(gradient);
                card.invalidate();
            }
        }
    }

    /**
     * Applies shimmer effect to all text elements in the dialog
     *
     * @param tag Dialog tag
     * @param shimmerColor Color of the shimmer wave
     * @param shimmerDuration Duration of one shimmer cycle in milliseconds
     */
    public void ApplyShimmer(String tag, final int shimmerColor, int shimmerDuration) {
        Dialog dialog = dialogMap.get(tag);
        // Works only on a dialog that is showing, because it walks live views.
        if (dialog == null || !dialog.isShowing()) return;

        // Any earlier shimmer for the tag is cancelled, so only one animator paints the text.
        ValueAnimator existing = shimmerAnimators.remove(tag);
        if (existing != null) {
            existing.cancel();
        }

        // Starts from the window's decor view so every TextView in the dialog is reached,
        // including button labels, icons and edit fields.
        final View decorView = dialog.getWindow().getDecorView();

        // Progress runs from -1 to 2 so the highlight starts left of each view and ends right of
        // it. See applyShimmerToView for the geometry.
        ValueAnimator animator = ValueAnimator.ofFloat(-1f, 2f);
        animator.setDuration(shimmerDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                applyShimmerToView(decorView, shimmerColor, progress);
            }
        });
        animator.start();
        shimmerAnimators.put(tag, animator);
    }

    /**
     * Recursively applies shimmer effect to all TextViews
     *
     * @param view Root view to process
     * @param color Shimmer color
     * @param progress Animation progress (-1 to 2)
     */
    private void applyShimmerToView(final View view, final int color, final float progress) {
        // Groups are searched depth-first. Only non-group TextViews, including subclasses such as
        // CheckBox and Switch, receive a shader.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyShimmerToView(group.getChildAt(i), color, progress);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A view not yet laid out, or one that is GONE, has width 0 and is skipped this frame.
            float width = textView.getWidth();
            if (width > 0) {
                // The band spans from width*progress to width*(progress+1), with the shimmer
                // colour at its middle. For a 200 px view at progress 0.25, the highlight sits at
                // x = 150. CLAMP paints the text colour outside the band.
                LinearGradient gradient = new LinearGradient(
                        width * progress, 0, width * (progress + 1), 0,
                        new int[]{textView.getCurrentTextColor(), color, textView.getCurrentTextColor()},
                        new float[]{0, 0.5f, 1},
                        Shader.TileMode.CLAMP);
                textView.getPaint().setShader(gradient);
                textView.invalidate();
            }
        }
    }

    // ==================== Display Functions ====================

    /**
     * Shows the configured dialog
     *
     * @param tag Dialog tag
     * @param titleText Dialog title text
     * @param subTitleText Dialog subtitle text
     */
    public void Show(String tag, String titleText, String subTitleText) {
        // Only one dialog exists per tag. A visible one is dismissed, with its animators, before it
        // is rebuilt, so Show also works as a refresh.
        Dialog existing = dialogMap.get(tag);
        if (existing != null && existing.isShowing()) {
            Dismiss(tag);
        }

        // Clears any countdown handler still posted for this tag before a new dialog and timer
        // view are built.
        cancelTimer(tag);

        DialogSettings settings = settingsMap.get(tag);
        // A tag that has no Initialize shows nothing and raises no error.
        if (settings == null) return;

        Dialog dialog = buildDialog(tag, titleText, subTitleText, settings);
        // The map entry must point to the new dialog before it can be dismissed, because its
        // dismiss listener compares against this entry.
        dialogMap.put(tag, dialog);
        dialog.show();

        // Must follow buildDialog, which sets the timer view that the countdown needs.
        startTimerIfConfigured(tag);
    }

    /**
     * Starts the countdown timer if configured for this dialog
     *
     * @param tag Dialog tag
     */
    private void startTimerIfConfigured(final String tag) {
        final TimerConfig config = timerConfigsMap.get(tag);
        // Runs only when SetCountDown was called and buildDialog has attached a timer view.
        if (config == null || config.timerView == null) return;

        cancelTimer(tag);
        // Every Show restarts the countdown from its full length.
        config.remainingSeconds = config.totalSeconds;

        final Dialog dialog = dialogMap.get(tag);
        // Remembers the configured cancelable flag so it can be restored when the countdown ends;
        // with no settings this falls back to false.
        final boolean wasCancelable = settingsMap.get(tag) != null ? settingsMap.get(tag).cancelable : false;

        // For the length of the countdown, back cannot close the dialog, and FLAG_NOT_TOUCHABLE
        // keeps the window from taking touches, so no control can be used.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout components = componentsContainerMap.get(tag);
        // Interactive components are hidden and the large timer text is shown in their place.
        if (components != null) components.setVisibility(View.GONE);
        config.timerView.setVisibility(View.VISIBLE);

        // Uses the main looper, so ticks and view updates run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        timerHandlersMap.put(tag, handler);

        // Shows the full time at once; for example, 90 seconds shows "01:30" before the first
        // tick.
        updateTimerDisplay(config);

        // Trace for 3 seconds: the display shows 03, then ticks after 1, 2 and 3 seconds report 2,
        // 1 and 0 with isFinished false. One second later, the branch for zero restores the dialog
        // and fires the finished events.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (config.remainingSeconds > 0) {
                    config.remainingSeconds--;
                    updateTimerDisplay(config);
                    TimerTick(tag, config.tag, config.remainingSeconds, config.totalSeconds, false);

                    // Reposting depends on the handler still being registered, so cancelTimer or
                    // Dismiss stops the loop after the current run.
                    if (timerHandlersMap.containsKey(tag)) {
                        timerHandlersMap.get(tag).postDelayed(this, 1000);
                    }
                } else {
                    // Reached one tick after the count reaches zero. It hides the timer and
                    // restores the dialog's normal behaviour.
                    updateTimerDisplay(config);
                    config.timerView.setVisibility(View.GONE);

                    // Restores back and outside-touch cancel to their configured value and makes
                    // the window accept touches again.
                    dialog.setCancelable(wasCancelable);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    dialog.setCanceledOnTouchOutside(wasCancelable);

                    LinearLayout comp = componentsContainerMap.get(tag);
                    // Brings back the components hidden at the start of the countdown.
                    if (comp != null) comp.setVisibility(View.VISIBLE);

                    // The last TimerTick, with isFinished true, always comes before TimerFinished.
                    TimerTick(tag, config.tag, 0, config.totalSeconds, true);
                    TimerFinished(tag, config.tag);
                }
            }
        };

        timerRunnablesMap.put(tag, runnable);
        // The first tick comes one second after start, not at once.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Updates the timer display with current remaining time
     *
     * @param config Timer configuration
     */
    private void updateTimerDisplay(TimerConfig config) {
        if (config.timerView != null) {
            // Example: 125 seconds gives 2 minutes and 5 seconds, shown as "02:05". %02d sets a
            // minimum width only, so 6000 seconds shows as "100:00".
            int minutes = config.remainingSeconds / 60;
            int seconds = config.remainingSeconds % 60;
            String timeText = String.format("%02d:%02d", minutes, seconds);
            config.timerView.setText(timeText);

            // The zero display appears without animation.
            if (config.remainingSeconds > 0) {
                applyTimerAnimation(config);
            }
        }
    }

    /**
     * Applies the configured animation to the timer view
     *
     * @param config Timer configuration
     */
    private void applyTimerAnimation(TimerConfig config) {
        if (config.animationType == null || "none".equals(config.animationType)) {
            return;
        }

        Animation anim = null;
        // Durations: fade goes from 0.3 to full alpha over 500 ms; zoom scales from 0.8 over 300
        // ms; pulse grows to 1.1 and back over two 200 ms runs; slide fades in from 0 over 300 ms.
        // An unmatched string leaves anim null.
        switch (config.animationType) {
            case "fade":
                anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(500);
                break;
            case "zoom":
                // Pivots at 0.5 relative to the view, so the scaling is centred on the text.
                anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300);
                break;
            case "pulse":
                anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(1);
                break;
            case "slide":
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(300);
                break;
        }

        if (anim != null && config.timerView != null) {
            // Each tick starts the animation again, replacing any run still in progress.
            config.timerView.startAnimation(anim);
        }
    }

    /**
     * Cancels and cleans up a running timer
     *
     * @param tag Dialog tag
     */
    private void cancelTimer(String tag) {
        // Removing the handler from the map stops the runnable from reposting, and
        // removeCallbacksAndMessages drops the tick already queued. The TimerConfig keeps its
        // timerView reference.
        Handler handler = timerHandlersMap.remove(tag);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        timerRunnablesMap.remove(tag);
        timerViewMap.remove(tag);
    }

    /**
     * Builds the dialog with all configured components
     *
     * @param tag Dialog tag
     * @param titleText Dialog title text
     * @param subTitleText Dialog subtitle text
     * @param settings Dialog settings
     * @return Constructed Dialog instance
     */
    private Dialog buildDialog(final String tag, String titleText, String subTitleText, DialogSettings settings) {
        // A new Dialog and new views are created on every Show; nothing is reused from an earlier
        // build.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(settings.cancelable);
        // The same flag controls both the back key and taps outside the card.
        dialog.setCanceledOnTouchOutside(settings.cancelable);
        // A dialog closed by its own buttons or by back is cleaned up as Dismiss does. One that
        // Show has already replaced leaves its successor alone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialogMap.get(tag) == dialog) Dismiss(tag);
            }
        });

        // Image size and padding converted from dp to pixels, used below for margins and offsets.
        int imgSize = (int)(settings.topImageSize * density);
        int pad = (int)(settings.cardPadding * density);

        // Clipping is turned off so children may draw outside their own bounds.
        FrameLayout root = new FrameLayout(context);
        root.setClipChildren(false);
        root.setClipToPadding(false);

        final LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);

        // A vertical gradient from bgColors. The corner rules below match those in Beautify, and
        // the two must change together.
        GradientDrawable gradient = createGradient(settings.bgColors, GradientDrawable.Orientation.TOP_BOTTOM);

        float defaultRadius = 40 * density;
        float boldRadius = 150 * density;

        if (settings.isCurvedDialog) {
            if ("bottom".equals(settings.position)) {
                gradient.setCornerRadii(new float[]{boldRadius, boldRadius, boldRadius, boldRadius, 0, 0, 0, 0});
            } else if ("top".equals(settings.position)) {
                gradient.setCornerRadii(new float[]{0, 0, 0, 0, boldRadius, boldRadius, boldRadius, boldRadius});
            } else {
                gradient.setCornerRadius(defaultRadius);
            }
        } else {
            if ("bottom".equals(settings.position)) {
                gradient.setCornerRadii(new float[]{defaultRadius, defaultRadius, defaultRadius, defaultRadius, 0, 0, 0, 0});
            } else if ("top".equals(settings.position)) {
                gradient.setCornerRadii(new float[]{0, 0, 0, 0, defaultRadius, defaultRadius, defaultRadius, defaultRadius});
            } else {
                gradient.setCornerRadius(defaultRadius);
            }
        }

        if (settings.borderSize > 0) {
            gradient.setStroke((int)(settings.borderSize * density), settings.borderColor);
        }
        if (settings.glassMode) {
            gradient.setAlpha(settings.transparency);
        }

        int top, bottom;
        // Bottom and center dialogs reserve room for the half of the icon that overlaps the card,
        // plus 16 dp. For example, an 80 dp image at density 2 gives imgSize 160 px and top
        // padding 80 + 32 = 112 px. Unknown positions use the plain padding on both sides.
        if ("bottom".equals(settings.position) || "center".equals(settings.position)) {
            top = (int)(imgSize / 2 + 16 * density);
            bottom = pad;
        } else if ("top".equals(settings.position)) {
            top = pad;
            bottom = (int)(imgSize / 2 + 16 * density);
        } else {
            top = bottom = pad;
        }

        // Curved cards take extra padding on their rounded side. At density 2 with 24 dp padding
        // this gives 48 + 300/2.5 = 168 px, which replaces the icon space worked out above.
        if (settings.isCurvedDialog) {
            if ("top".equals(settings.position)) {
                bottom = (int)(pad + boldRadius / 2.5);
            } else if ("bottom".equals(settings.position)) {
                top = (int)(pad + boldRadius / 2.5);
            }
        }

        card.setPadding(pad, top, pad, bottom);
        card.setBackground(gradient);

        TextView title = new TextView(context);
        title.setText(titleText);
        // setTextSize treats the number as sp, so titleSize 22 means 22 sp.
        title.setTextSize(settings.titleSize);
        title.setTextColor(settings.titleColor);
        title.setTypeface(null, settings.titleBold ? Typeface.BOLD : Typeface.NORMAL);
        title.setGravity(Gravity.CENTER);
        title.setTag("title");
        card.addView(title);
        // Registered so that UpdateTitle can change this exact view later.
        titleViewMap.put(tag, title);

        TextView subtitle = new TextView(context);
        subtitle.setText(subTitleText);
        subtitle.setTextSize(settings.subtitleSize);
        subtitle.setTextColor(settings.subtitleColor);
        subtitle.setTypeface(null, settings.subtitleBold ? Typeface.BOLD : Typeface.NORMAL);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, (int)(12 * density), 0, (int)(20 * density));
        subtitle.setTag("subtitle");
        card.addView(subtitle);
        subtitleViewMap.put(tag, subtitle);
        TimerConfig timerConfig = timerConfigsMap.get(tag);
        TextView timerView = null;
        if (timerConfig != null) {
            // Created hidden; startTimerIfConfigured makes it visible when the countdown begins.
            timerView = new TextView(context);
            timerView.setGravity(Gravity.CENTER);
            timerView.setTextColor(timerConfig.textColor);
            timerView.setTextSize(36);
            timerView.setTypeface(Typeface.MONOSPACE);
            timerView.setPadding(0, (int)(15 * density), 0, (int)(15 * density));
            timerView.setVisibility(View.GONE);
            timerConfig.timerView = timerView;
            timerViewMap.put(tag, timerView);
            // Index 1 places the timer between the title and the subtitle.
            card.addView(timerView, 1);
        }
        // A ScrollView wraps the content, so a long list of components can scroll inside the card.
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        scroll.addView(content);
        card.addView(scroll);
        contentContainerMap.put(tag, content);
        LinearLayout componentsLayout = new LinearLayout(context);
        componentsLayout.setOrientation(LinearLayout.VERTICAL);
        componentsLayout.setGravity(Gravity.CENTER);
        componentsContainerMap.put(tag, componentsLayout);

        if (timerConfig != null) {
            // Hidden from the start when a countdown exists, so the components never show before
            // it runs.
            componentsLayout.setVisibility(View.GONE);
        }

        content.addView(componentsLayout);
        // First child of the components layout, so the Close button added after a rating tap
        // appears above the other components.
        LinearLayout closeButtonContainer = new LinearLayout(context);
        closeButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        closeButtonContainer.setGravity(Gravity.CENTER);
        closeButtonContainer.setVisibility(View.GONE);
        closeButtonContainerMap.put(tag, closeButtonContainer);
        componentsLayout.addView(closeButtonContainer);
        final TextBoxConfig textBoxConfig = textBoxConfigsMap.get(tag);
        // The text box, when present, comes first among the input components, with its own submit
        // and cancel row below it.
        if (textBoxConfig != null) {
            final EditText editText = new EditText(context);
            editText.setHint(textBoxConfig.hintText);
            editText.setTextColor(textBoxConfig.textColor);
            editText.setHintTextColor(Color.LTGRAY);
            editText.setPadding(pad, (int)(12 * density), pad, (int)(12 * density));

            GradientDrawable inputBg = createGradient(textBoxConfig.bgColors, GradientDrawable.Orientation.LEFT_RIGHT);
            inputBg.setCornerRadius(12 * density);
            editText.setBackground(inputBg);

            // Password takes precedence. Without either flag, the EditText keeps its default input
            // type.
            if (textBoxConfig.isPassword) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (textBoxConfig.isNumber) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Each edit fires TextBoxTextChanged with the field's full current text, not just the
            // changed part.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    TextBoxTextChanged(tag, textBoxConfig.tag, s.toString());
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            // Full width, with 16 dp of space below the field before its buttons.
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            inputParams.setMargins(0, 0, 0, (int)(16 * density));
            componentsLayout.addView(editText, inputParams);
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setGravity(Gravity.CENTER);
            // The check and close icons are fixed. Each shows only if the icon font loaded;
            // otherwise ErrorOccurred is raised.
            LinearLayout submitBtn = createInputButton(
                    textBoxConfig.submitText, "check",
                    textBoxConfig.submitBgColor, textBoxConfig.submitTextColor);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit and cancel both fire InputSubmitted with the typed text. Handlers
                    // tell them apart by the last argument, the button's own text. dismiss then
                    // triggers the listener cleanup.
                    InputSubmitted(tag, textBoxConfig.tag, editText.getText().toString(), textBoxConfig.submitText);
                    dialog.dismiss();
                }
            });
            // Weight 1 with width 0 gives both buttons half the row each. These params replace
            // those set by createInputButton.
            LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            submitParams.setMargins((int)(8 * density), 0, (int)(4 * density), 0);
            buttonLayout.addView(submitBtn, submitParams);
            LinearLayout cancelBtn = createInputButton(
                    textBoxConfig.cancelText, "close",
                    textBoxConfig.cancelBgColor, textBoxConfig.cancelTextColor);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputSubmitted(tag, textBoxConfig.tag, editText.getText().toString(), textBoxConfig.cancelText);
                    dialog.dismiss();
                }
            });
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            cancelParams.setMargins((int)(4 * density), 0, (int)(8 * density), 0);
            buttonLayout.addView(cancelBtn, cancelParams);
            componentsLayout.addView(buttonLayout);
        }
        java.util.List<RadioConfig> radioConfigs = radioConfigsMap.get(tag);
        // An empty list adds no group, so no spare padding appears.
        if (radioConfigs != null && !radioConfigs.isEmpty()) {
            RadioGroup radioGroup = new RadioGroup(context);
            radioGroup.setOrientation(LinearLayout.VERTICAL);
            radioGroup.setPadding(0, (int)(10 * density), 0, (int)(10 * density));

            for (final RadioConfig config : radioConfigs) {
                RadioButton radioBtn = new RadioButton(context);
                radioBtn.setText(config.text);
                radioBtn.setTextColor(config.textColor);
                radioBtn.setTextSize(config.textSize);
                radioBtn.setChecked(config.isChecked);
                // The radio's own tag is stored on the view; the click handler uses the captured
                // config instead.
                radioBtn.setTag(config.tag);
                // The group unchecks the previous choice by view id, so each radio needs one
                // before it is added.
                radioBtn.setId(View.generateViewId());
                // OnClickListener fires on every tap, including a tap on the radio that is already
                // checked.
                radioBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButtonClicked(tag, config.tag, config.text);
                    }
                });
                radioGroup.addView(radioBtn);
            }
            componentsLayout.addView(radioGroup);
        }
        java.util.List<CheckBoxConfig> checkboxConfigs = checkboxConfigsMap.get(tag);
        if (checkboxConfigs != null && !checkboxConfigs.isEmpty()) {
            for (final CheckBoxConfig config : checkboxConfigs) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(config.text);
                checkBox.setTextColor(config.textColor);
                checkBox.setTextSize(config.textSize);
                checkBox.setChecked(config.isChecked);
                checkBox.setTag(config.tag);
                // Attached after setChecked, so the initial state raises no CheckBoxChanged event;
                // only user changes do.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CheckBoxChanged(tag, config.tag, config.text, isChecked);
                    }
                });
                LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cbParams.setMargins(0, (int)(5 * density), 0, (int)(5 * density));
                componentsLayout.addView(checkBox, cbParams);
            }
        }
        java.util.List<ToggleConfig> toggleConfigs = toggleConfigsMap.get(tag);
        if (toggleConfigs != null && !toggleConfigs.isEmpty()) {
            LinearLayout togglesLayout = new LinearLayout(context);
            togglesLayout.setOrientation(LinearLayout.VERTICAL);
            togglesLayout.setPadding(0, (int)(10 * density), 0, (int)(10 * density));
            for (final ToggleConfig config : toggleConfigs) {
                LinearLayout toggleRow = new LinearLayout(context);
                toggleRow.setOrientation(LinearLayout.HORIZONTAL);
                toggleRow.setGravity(Gravity.CENTER_VERTICAL);
                TextView label = new TextView(context);
                label.setText(config.text);
                label.setTextColor(config.textColor);
                label.setTextSize(config.textSize);
                // The label takes all spare width, which pushes the switch to the end of the row.
                label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                Switch toggleSwitch = new Switch(context);
                toggleSwitch.setChecked(config.isChecked);
                toggleSwitch.setTag(config.tag);
                // As with checkboxes, the listener is attached after the initial state is set, so
                // only user changes fire ToggleChanged.
                toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ToggleChanged(tag, config.tag, config.text, isChecked);
                    }
                });
                toggleRow.addView(label);
                toggleRow.addView(toggleSwitch);
                togglesLayout.addView(toggleRow);
            }
            componentsLayout.addView(togglesLayout);
        }
        final RatingConfig ratingConfig = ratingConfigsMap.get(tag);
        if (ratingConfig != null) {
            final LinearLayout ratingLayout = new LinearLayout(context);
            ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
            ratingLayout.setGravity(Gravity.CENTER);
            ratingLayout.setPadding(0, (int)(15 * density), 0, (int)(15 * density));
            ratingLayout.setTag(ratingConfig.tag);
            // A null name means "star". A name missing from ICON_MAP gives null, which setText
            // shows as empty text on filled glyphs.
            final String starIcon = ICON_MAP.get(ratingConfig.materialIconName != null ?
                    ratingConfig.materialIconName.toLowerCase() : "star");
            final String starBorderIcon = getBorderIcon(ratingConfig.materialIconName);

            for (int i = 0; i < ratingConfig.starCount; i++) {
                // View tags count from 0 while starIndex counts from 1; the fill test below relies
                // on this offset.
                final int starIndex = i + 1;
                TextView star = new TextView(context);
                star.setText(starBorderIcon); 
                // With no loaded font, the default typeface is used and the glyph strings do not
                // render as icons.
                star.setTypeface(materialFont);
                star.setTextSize(ratingConfig.iconSize);
                star.setTextColor(ratingConfig.emptyColor);
                star.setTag(i);
                star.setPadding((int)(8 * density), 0, (int)(8 * density), 0);
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repaints the whole row on every tap. Example: with 5 glyphs, tapping the
                        // third gives starIndex 3, so tags 0 to 2 are filled and tags 3 and 4
                        // become outlines.
                        for (int j = 0; j < ratingLayout.getChildCount(); j++) {
                            TextView starView = (TextView) ratingLayout.getChildAt(j);
                            int idx = (int) starView.getTag();
                            if (idx < starIndex) {
                                starView.setText(starIcon);
                                starView.setTextColor(ratingConfig.fillColor);
                            } else {
                                starView.setText(starBorderIcon);
                                starView.setTextColor(ratingConfig.emptyColor);
                            }
                        }
                        // Reports the 1-based value. A later tap on another glyph reports again,
                        // and ratings can go down as well as up.
                        RatingChanged(tag, ratingConfig.tag, starIndex);
                        LinearLayout closeBtnContainer = closeButtonContainerMap.get(tag);
                        // The Close button is added only on the first tap, because the container
                        // has children after that.
                        if (closeBtnContainer != null && closeBtnContainer.getChildCount() == 0) {
                            LinearLayout closeBtn = createInputButton("Close", "close",
                                    0xFFFF4081, Color.WHITE);
                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closes through dismiss, so the dismiss listener runs the
                                    // same cleanup as Dismiss.
                                    dialog.dismiss();
                                }
                            });
                            closeBtnContainer.addView(closeBtn);
                            closeBtnContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });

                ratingLayout.addView(star);
            }
            componentsLayout.addView(ratingLayout);
        }
        LinearLayout buttonContainer = new LinearLayout(context);
        // Any layout other than "horizontal" stacks the buttons vertically. The buttons themselves
        // are added at the end of this method.
        buttonContainer.setOrientation("horizontal".equals(settings.buttonLayout) ?
                LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        buttonContainer.setGravity(Gravity.CENTER);
        componentsLayout.addView(buttonContainer);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half the icon height is left as margin on the side where the icon sits, so the icon
        // overlaps the card edge by half. At 160 px, that is 80 px.
        if ("top".equals(settings.position)) {
            cardParams.bottomMargin = imgSize / 2;
        } else {
            cardParams.topMargin = imgSize / 2;
        }
        root.addView(card, cardParams);
        cardMap.put(tag, card);
        Drawable imgDrawable = null;
        // Trimmed first, so a blank value shows no icon at all.
        String cleanPath = settings.topImageAsset.trim();
        if (!cleanPath.isEmpty()) {
            // "default", in any case, uses the app's launcher icon. Failures here are silent and
            // leave no icon.
            if ("default".equalsIgnoreCase(cleanPath)) {
                try {
                    imgDrawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
                } catch (Exception e) {
                }
            } else {
                try {
                    // A media file that cannot be loaded falls back to the launcher icon, again
                    // without an error event.
                    imgDrawable = MediaUtil.getBitmapDrawable(form, cleanPath);
                } catch (Exception e) {
                    try {
                        imgDrawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
                    } catch (Exception ex) {
                    }
                }
            }
        }
        // With no drawable there is no icon view, no iconMap entry and no rotation.
        if (imgDrawable != null) {
            final ImageView icon = new ImageView(context);
            icon.setImageDrawable(imgDrawable);
            // The image sits on a white circle with a 2 dp light-grey ring and 6 dp of inner
            // padding.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            circle.setStroke((int)(2 * density), Color.LTGRAY);
            icon.setBackground(circle);
            icon.setPadding((int)(6 * density), (int)(6 * density),
                    (int)(6 * density), (int)(6 * density));

            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(imgSize, imgSize);
            int horizontalGravity = Gravity.CENTER_HORIZONTAL;
            if ("left".equals(settings.iconAlignment)) {
                horizontalGravity = Gravity.START;
            } else if ("right".equals(settings.iconAlignment)) {
                horizontalGravity = Gravity.END;
            }
            // Vertical gravity places the icon at the root's bottom for top dialogs and at its top
            // otherwise, on the same side as the card margin.
            iconParams.gravity = horizontalGravity | ("top".equals(settings.position) ?
                    Gravity.BOTTOM : Gravity.TOP);

            // On curved cards a side icon is moved in by a quarter of the bold radius, 75 px at
            // density 2, so it stays off the rounded corner. Otherwise the card padding is used.
            if (settings.isCurvedDialog && !"center".equals(settings.iconAlignment)) {
                int sideMargin = (int)(boldRadius / 4);
                if ("left".equals(settings.iconAlignment)) {
                    iconParams.leftMargin = sideMargin;
                } else if ("right".equals(settings.iconAlignment)) {
                    iconParams.rightMargin = sideMargin;
                }
            } else {
                if ("left".equals(settings.iconAlignment)) {
                    iconParams.leftMargin = pad;
                } else if ("right".equals(settings.iconAlignment)) {
                    iconParams.rightMargin = pad;
                }
            }

            root.addView(icon, iconParams);
            // Drawn after the card so it stays above the card background where they overlap.
            icon.bringToFront();
            iconMap.put(tag, icon);

            if (settings.enableRotation) {
                // Same rotation setup as SetRotationSpeed; the animator is stored so that method
                // and Dismiss can cancel it.
                ValueAnimator rotator = ValueAnimator.ofFloat(0, 360);
                rotator.setDuration(settings.rotationDuration);
                rotator.setInterpolator(new LinearInterpolator());
                rotator.setRepeatCount(ValueAnimator.INFINITE);
                rotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        icon.setRotation((float) animation.getAnimatedValue());
                    }
                });
                rotator.start();
                rotationAnimators.put(tag, rotator);
            }
        }

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Full width and content height; the position comes from the window gravity below.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets only the card's rounded drawable show.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            if ("top".equals(settings.position)) {
                window.setGravity(Gravity.TOP);
            } else if ("bottom".equals(settings.position)) {
                window.setGravity(Gravity.BOTTOM);
            } else {
                // Any position other than "top" or "bottom" is centred.
                window.setGravity(Gravity.CENTER);
            }
        }

        // Buttons are added last, into the container already placed at the end of the components.
        java.util.List<ButtonConfig> buttons = buttonConfigsMap.get(tag);
        if (buttons != null) {
            for (final ButtonConfig btn : buttons) {
                createAndAddButton(buttonContainer, btn, settings.buttonLayout, dialog, tag);
            }
        }

        return dialog;
    }


    /**
     * Updates the title text of an already shown dialog
     *
     * @param tag Dialog tag
     * @param newTitle New title text
     */
    public void UpdateTitle(String tag, String newTitle) {
        // Works only while the view is registered, that is after a build and before Dismiss;
        // otherwise it does nothing.
        TextView titleView = titleViewMap.get(tag);
        if (titleView != null) {
            titleView.setText(newTitle);
        }
    }

    /**
     * Updates the subtitle text of an already shown dialog
     *
     * @param tag Dialog tag
     * @param newSubtitle New subtitle text
     */
    public void UpdateSubtitle(String tag, String newSubtitle) {
        TextView subtitleView = subtitleViewMap.get(tag);
        if (subtitleView != null) {
            subtitleView.setText(newSubtitle);
        }
    }

    /**
     * Updates both title and subtitle text of an already shown dialog
     *
     * @param tag Dialog tag
     * @param newTitle New title text
     * @param newSubtitle New subtitle text
     */
    public void UpdateTexts(String tag, String newTitle, String newSubtitle) {
        // Each half checks its own view map, so one can apply while the other does nothing.
        UpdateTitle(tag, newTitle);
        UpdateSubtitle(tag, newSubtitle);
    }
    /**
     * Gets the border/outline version of a rating icon
     *
     * @param iconName Material icon name
     * @return Border icon codepoint string
     */
    private String getBorderIcon(String iconName) {
        // Matching ignores case. Any name without a listed pair, including "emoji_emotions", gets
        // the star outline.
        if (iconName == null) return ICON_MAP.get("star_border");
        switch (iconName.toLowerCase()) {
            case "star": return ICON_MAP.get("star_border");
            case "favorite": return ICON_MAP.get("favorite_border");
            case "thumb_up": return ICON_MAP.get("thumb_up_off_alt");
            case "check_circle": return ICON_MAP.get("check_circle_outline");
            case "radio_button_checked": return ICON_MAP.get("radio_button_unchecked");
            case "mood": return ICON_MAP.get("mood_bad");
            case "sentiment_very_satisfied": return ICON_MAP.get("sentiment_very_dissatisfied");
            default: return ICON_MAP.get("star_border");
        }
    }

    /**
     * Creates a styled button for text input dialogs
     *
     * @param text Button label
     * @param iconName Material icon name (optional)
     * @param bgColor Background color
     * @param textColor Text color
     * @return Configured LinearLayout button
     */
    private LinearLayout createInputButton(String text, String iconName, int bgColor, int textColor) {
        // Builds a rounded, single-colour button with an optional icon glyph followed by a bold 16
        // sp label.
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER);
        int padding = (int)(14 * density);
        button.setPadding(padding, padding, padding, padding);

        // Names are trimmed and lowercased to match the ICON_MAP keys.
        String normalizedIconName =
                iconName != null ? iconName.trim().toLowerCase() : null;

        String unicode =
                normalizedIconName != null ? ICON_MAP.get(normalizedIconName) : null;

        // The glyph is drawn only when both the name resolves and the font is loaded.
        if (unicode != null && materialFont != null) {
            TextView icon = new TextView(context);
            icon.setText(unicode);
            icon.setTypeface(materialFont);
            icon.setTextSize(18);
            icon.setTextColor(textColor);
            icon.setPadding(0, 0, (int)(8 * density), 0);
            button.addView(icon);

        } else if (iconName != null && !iconName.trim().isEmpty()) {
            if (materialFont == null) {
                ErrorOccurred("InputButtonIcon",
                        "Icon '" + iconName + "' could not be shown — Material font is not loaded.\n" +
                                "Please upload MaterialIcons-Regular.ttf to Media.");
            } else {
                ErrorOccurred("InputButtonIcon",
                        "Unknown icon name: '" + iconName + "'.\n" +
                                "Supported names include: check, close, delete, add, edit, save, " +
                                "info, warning, favorite, star, notifications, email, phone, " +
                                "location_on, camera_alt, videocam, mic, map, directions, " +
                                "build, security, error, help, ... (see full list in component description)");
            }
        }

        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(textColor);
        label.setTextSize(16);
        label.setTypeface(null, Typeface.BOLD);
        button.addView(label);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(10 * density);

        // The ripple draws a faint dark overlay when pressed, over the rounded background.
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x20000000), bg, null));

        // Equal weight in a horizontal row. Callers that pass their own params when adding the
        // button replace these.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins((int)(8 * density), 0, (int)(8 * density), 0);
        button.setLayoutParams(params);

        return button;
    }

    /**
     * Builds one action button from its config and adds it to the container. The tap fires
     * ButtonClicked and then closes the dialog.
     */
    private void createAndAddButton(LinearLayout parent, final ButtonConfig config,
            String layout, final Dialog dialog, final String tag) {

        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int)(14 * density);
        button.setPadding(padding, padding, padding, padding);
        // A null or blank icon name gives a text-only button.
        if (config.iconName != null && !config.iconName.trim().isEmpty()) {
            String normalizedIconName =
                    config.iconName.trim().toLowerCase();

            String unicode = ICON_MAP.get(normalizedIconName);

            if (unicode != null && materialFont != null) {
                TextView icon = new TextView(context);
                icon.setText(unicode);
                icon.setTypeface(materialFont);
                icon.setTextSize(22);
                icon.setTextColor(config.textColor);
                icon.setPadding(0, 0, (int)(10 * density), 0);
                button.addView(icon);

            } else {
                // Shows "?" where the icon would go, then raises ErrorOccurred, which names either
                // the missing font or the unknown name.
                TextView missingIcon = new TextView(context);
                missingIcon.setText("?");
                missingIcon.setTextColor(config.textColor);
                missingIcon.setTextSize(18);
                button.addView(missingIcon);
                if (materialFont == null) {
                    ErrorOccurred("ButtonIconMissing",
                            "Icon '" + config.iconName + "' could not be shown — Material font is not loaded.\n" +
                                    "Please upload MaterialIcons-Regular.ttf to your project's Media section.");
                } else {
                    ErrorOccurred("ButtonIconUnknown",
                            "Unknown icon name: '" + config.iconName + "'.\n" +
                                    "Supported names include: check, close, delete, add, edit, save, " +
                                    "info, warning, favorite, star, notifications, email, phone, " +
                                    "location_on, camera_alt, videocam, mic, map, directions, " +
                                    "build, security, error, help, ... (see full list in component description)");
                }
            }
        }
        TextView text = new TextView(context);
        text.setText(config.text);
        text.setTextColor(config.textColor);
        text.setTextSize(16);
        text.setTypeface(null, config.isBold ? Typeface.BOLD : Typeface.NORMAL);
        // Alignment is compared in lowercase. Any value other than center or right aligns the text
        // to the start.
        text.setGravity("center".equals(config.textAlign.toLowerCase()) ? Gravity.CENTER :
                ("right".equals(config.textAlign.toLowerCase()) ? Gravity.END : Gravity.START));
        // The label takes the spare width, so its gravity has room to act.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.addView(text);
        // Unlike input buttons, action buttons accept a colour list, drawn as a left-to-right
        // gradient.
        GradientDrawable bg = createGradient(config.bgColors, GradientDrawable.Orientation.LEFT_RIGHT);
        bg.setCornerRadius(15 * density);
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x20000000), bg, null));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event fires before dismiss, so handlers run while the dialog is still
                // showing.
                ButtonClicked(config.text, config.tag, tag);
                dialog.dismiss();
            }
        });
        // Horizontal buttons share the row by equal weight. Vertical buttons fill the width, where
        // the weight has no effect on width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                "horizontal".equals(layout) ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins((int)(8 * density), (int)(8 * density),
                (int)(8 * density), (int)(8 * density));
        parent.addView(button, params);
    }

    /**
     * Returns a plain fill for a single colour and a gradient in the given direction for two or
     * more.
     */
    private GradientDrawable createGradient(YailList colors, GradientDrawable.Orientation orient) {
        // A missing or empty list gives a white gradient.
        if (colors == null || colors.size() == 0)
            return new GradientDrawable(orient, new int[]{Color.WHITE, Color.WHITE});
        Object[] list = colors.toArray();
        if (list.length == 1) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(parseColor(list[0]));
            return gd;
        }
        // Colours are used in list order, the first at the start of the orientation.
        int[] parsed = new int[list.length];
        for (int i = 0; i < list.length; i++) parsed[i] = parseColor(list[i]);
        return new GradientDrawable(orient, parsed);
    }

    /**
     * App Inventor numbers are used as ARGB ints. Strings go through Color.parseColor, so
     * "#FF0000" gives red. Unparseable text, or a null entry whose toString throws, gives grey.
     */
    private int parseColor(Object obj) {
        if (obj instanceof Number) return ((Number) obj).intValue();
        try { return Color.parseColor(obj.toString()); }
        catch (Exception e) { return Color.GRAY; }
    }

    // ==================== Lifecycle Functions ====================

    /**
     * Dismisses a dialog and cleans up resources
     *
     * @param tag Dialog tag
     */
    public void Dismiss(String tag) {
        // Also runs from each dialog's dismiss listener. The isShowing check means it does not
        // dismiss the same dialog twice.
        Dialog dialog = dialogMap.get(tag);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Stops the countdown before views are dropped, so no pending tick runs against them.
        cancelTimer(tag);
        ValueAnimator rotator = rotationAnimators.remove(tag);
        if (rotator != null) rotator.cancel();
        ValueAnimator shimmer = shimmerAnimators.remove(tag);
        if (shimmer != null) shimmer.cancel();
        // Only view references are removed. Settings and component configs stay, so a later Show
        // rebuilds the same dialog.
        cardMap.remove(tag);
        iconMap.remove(tag);
        contentContainerMap.remove(tag);
        componentsContainerMap.remove(tag);
        closeButtonContainerMap.remove(tag);
        timerViewMap.remove(tag);
        titleViewMap.remove(tag);
        subtitleViewMap.remove(tag);

        timerHandlersMap.remove(tag);
        timerRunnablesMap.remove(tag);
    }

    /**
     * Gets a list of available rating icon names
     *
     * @return List of icon name strings for star ratings
     */
    public YailList GetRatingIcons() {
        // Eight names for AddRating. The first seven have outline pairs in getBorderIcon, while
        // emoji_emotions uses the star outline.
        java.util.List<String> ratingIcons = new ArrayList<String>();
        ratingIcons.add("star");
        ratingIcons.add("favorite");
        ratingIcons.add("thumb_up");
        ratingIcons.add("check_circle");
        ratingIcons.add("radio_button_checked");
        ratingIcons.add("mood");
        ratingIcons.add("sentiment_very_satisfied");
        ratingIcons.add("emoji_emotions");
        return YailList.makeList(ratingIcons);
    }

    /**
     * Returns a categorized JSON string of all supported icon names
     *
     * @return JSON string with icon categories
     */
    public String GetIconCategoriesAsJSON() {
        org.json.JSONObject root = new org.json.JSONObject();
        // LinkedHashMap keeps the categories in the order listed here while they are copied into
        // the JSON object. This list is written out by hand, apart from ICON_MAP.
        java.util.Map<String, java.util.List<String>> categories = new java.util.LinkedHashMap<String, java.util.List<String>>();

        categories.put("CORE ACTION ICONS", java.util.Arrays.asList(
                "check", "done", "done_all", "close", "cancel", "add", "add_circle",
                "remove", "remove_circle", "delete", "delete_forever", "edit", "save",
                "search", "refresh", "sync", "settings", "build", "info", "help",
                "warning", "error", "star", "star_border", "star_half", "favorite", "favorite_border",
                "check_circle", "check_circle_outline", "radio_button_checked", "radio_button_unchecked"
        ));

        categories.put("NAVIGATION & UI", java.util.Arrays.asList(
                "home", "menu", "more_horiz", "more_vert", "arrow_back", "arrow_forward",
                "arrow_upward", "arrow_downward", "chevron_left", "chevron_right",
                "first_page", "last_page", "expand_more", "expand_less",
                "fullscreen", "fullscreen_exit"
        ));

        categories.put("ACCOUNT & SOCIAL", java.util.Arrays.asList(
                "person", "person_add", "person_outline", "group", "groups", "account_circle", "account_box", "login", "logout", "face",
                "fingerprint", "lock", "lock_open", "verified"
        ));

        categories.put("COMMUNICATION", java.util.Arrays.asList(
                "email", "mail", "send", "chat", "comment", "forum",
                "phone", "call", "contact_phone", "notifications", "notifications_active", "notifications_off"
        ));

        categories.put("CONTENT & MEDIA", java.util.Arrays.asList(
                "thumb_up", "thumb_down", "thumb_up_off_alt", "thumb_down_off_alt",
                "share", "bookmark", "camera_alt", "image", "videocam",
                "play_arrow", "pause", "stop", "mic", "volume_up", "volume_off"
        ));

        categories.put("FILE & STORAGE", java.util.Arrays.asList(
                "folder", "folder_open", "insert_drive_file", "description", "attachment",
                "cloud", "cloud_upload", "cloud_download", "download", "upload", "storage"
        ));

        categories.put("COMMERCE & MONEY", java.util.Arrays.asList(
                "shopping_cart", "shopping_bag", "payment", "credit_card", "receipt",
                "attach_money", "monetization_on", "store", "work", "event", "calendar_today"
        ));

        categories.put("PLACES & TRANSPORT", java.util.Arrays.asList(
                "location_on", "map", "navigation", "place",
                "flight", "directions_car", "directions_bike", "directions_walk",
                "restaurant", "local_hospital", "school"
        ));

        categories.put("DEVICE & MISC", java.util.Arrays.asList(
                "smartphone", "laptop", "desktop_windows", "keyboard", "mouse",
                "wifi", "bluetooth", "battery_full", "visibility", "visibility_off",
                "print", "history", "timer", "code"
        ));

        categories.put("EMOJI & MOOD", java.util.Arrays.asList(
                "mood", "mood_bad", "sentiment_very_satisfied", "sentiment_very_dissatisfied",
                "emoji_emotions", "emoji_events", "emoji_objects"
        ));

        try {
            for (java.util.Map.Entry<String, java.util.List<String>> entry : categories.entrySet()) {
                org.json.JSONArray arr = new org.json.JSONArray(entry.getValue());
                root.put(entry.getKey(), arr);
            }
        } catch (Exception e) {
            // A failure while building the JSON returns this fixed error object instead of a
            // partial result.
            return "{\"error\":\"Failed to generate JSON\"}";
        }

        return root.toString();
    }

    // ==================== Events ====================

    /**
     * Event triggered when a button is clicked
     *
     * @param buttonText Text of the clicked button
     * @param buttonTag Tag of the clicked button
     * @param dialogTag Tag of the dialog containing the button
     */
    public void ButtonClicked(String buttonText, String buttonTag, String dialogTag) {
        // Unlike the other events, the dialog tag comes last here, after the button's text and
        // tag.
        EventDispatcher.dispatchEvent(this, "ButtonClicked", buttonText, buttonTag, dialogTag);
    }

    /**
     * Event triggered when text input is submitted
     *
     * @param dialogTag Dialog tag
     * @param textBoxTag TextBox tag
     * @param enteredText The text entered by user
     * @param buttonText Text of the button that was clicked (Submit or Cancel)
     */
    public void InputSubmitted(String dialogTag, String textBoxTag, String enteredText, String buttonText) {
        // Fired by both input buttons; buttonText holds the submit or cancel label that was
        // tapped.
        EventDispatcher.dispatchEvent(this, "InputSubmitted", dialogTag, textBoxTag, enteredText, buttonText);
    }

    /**
     * Event triggered when text in a TextBox changes
     *
     * @param dialogTag Dialog tag
     * @param textBoxTag TextBox tag
     * @param newText Current text in the TextBox
     */
    public void TextBoxTextChanged(String dialogTag, String textBoxTag, String newText) {
        // Fired on every edit with the full text of the field.
        EventDispatcher.dispatchEvent(this, "TextBoxTextChanged", dialogTag, textBoxTag, newText);
    }

    /**
     * Event triggered when a radio button is selected
     *
     * @param dialogTag Dialog tag
     * @param radioTag Radio button tag
     * @param radioText Radio button text
     */
    public void RadioButtonClicked(String dialogTag, String radioTag, String radioText) {
        // Fired on every tap, even when the radio was already selected.
        EventDispatcher.dispatchEvent(this, "RadioButtonClicked", dialogTag, radioTag, radioText);
    }

    /**
     * Event triggered when a checkbox state changes
     *
     * @param dialogTag Dialog tag
     * @param checkboxTag Checkbox tag
     * @param checkboxText Checkbox text
     * @param isChecked Current checked state
     */
    public void CheckBoxChanged(String dialogTag, String checkboxTag, String checkboxText, boolean isChecked) {
        // Carries the new state; the initial checked state set during build does not fire it.
        EventDispatcher.dispatchEvent(this, "CheckBoxChanged", dialogTag, checkboxTag, checkboxText, isChecked);
    }

    /**
     * Event triggered when a toggle state changes
     *
     * @param dialogTag Dialog tag
     * @param toggleTag Toggle tag
     * @param toggleText Toggle text
     * @param isChecked Current state
     */
    public void ToggleChanged(String dialogTag, String toggleTag, String toggleText, boolean isChecked) {
        // Carries the new state of the switch after a user change.
        EventDispatcher.dispatchEvent(this, "ToggleChanged", dialogTag, toggleTag, toggleText, isChecked);
    }

    /**
     * Event triggered when a rating is changed
     *
     * @param dialogTag Dialog tag
     * @param ratingTag Rating tag
     * @param ratingValue Selected rating value (1-based)
     */
    public void RatingChanged(String dialogTag, String ratingTag, int ratingValue) {
        // ratingValue runs from 1 to starCount.
        EventDispatcher.dispatchEvent(this, "RatingChanged", dialogTag, ratingTag, ratingValue);
    }

    /**
     * Event triggered on each timer tick
     *
     * @param dialogTag Dialog tag
     * @param timerTag Timer tag
     * @param remainingSeconds Seconds remaining
     * @param totalSeconds Total countdown duration
     * @param isFinished Whether timer has finished
     */
    public void TimerTick(String dialogTag, String timerTag, int remainingSeconds, int totalSeconds, boolean isFinished) {
        // Fired once per second with isFinished false, then once more with 0 and true just before
        // TimerFinished.
        EventDispatcher.dispatchEvent(this, "TimerTick", dialogTag, timerTag, remainingSeconds, totalSeconds, isFinished);
    }

    /**
     * Event triggered when timer countdown finishes
     *
     * @param dialogTag Dialog tag
     * @param timerTag Timer tag
     */
    public void TimerFinished(String dialogTag, String timerTag) {
        // Fired after the dialog has been made cancelable and touchable again.
        EventDispatcher.dispatchEvent(this, "TimerFinished", dialogTag, timerTag);
    }

    /**
     * Event triggered when an error occurs
     *
     * @param method Method name where error occurred
     * @param errorMessage Error message
     */
    public void ErrorOccurred(String method, String errorMessage) {
        // The first argument names the place where the error arose, such as "Initialize" or
        // "MaterialFontLoad".
        EventDispatcher.dispatchEvent(this, "ErrorOccurred", method, errorMessage);
    }

    /**
     * Returns a list of all supported Material icon names
     *
     * @return YailList of icon name strings
     */
    public YailList SupportedIconNames() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        // Names come from a HashMap key set, so their order is not fixed.
        names.addAll(ICON_MAP.keySet());
        return YailList.makeList(names);
    }
}
