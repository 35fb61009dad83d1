/*
 * Defines six star style choices, each tied to a string handed out through OptionList. A map built
 * from values() at class load lets fromUnderlyingValue recover the constant from that string.
 */
package jsr.neodialog.helpers;

import com.google.appinventor.components.common.OptionList;

import java.util.HashMap;
import java.util.Map;

public enum StarStyleOptions implements OptionList<String> {
  Star("star"),
  /**
   * Heart and Emoji carry strings that differ from their names, so lookups must pass "favorite"
   * and "emoji_emotions"; the strings "heart" and "emoji" return null.
   */
  Heart("favorite"),
  Thumb_up("thumb_up"),
  Check_circle("check_circle"),
  Mood("mood"),
  Emoji("emoji_emotions");

  private final String value;
  private static final Map<String, StarStyleOptions> lookup = new HashMap<>();

  static {
    for (StarStyleOptions option : values()) {
      lookup.put(option.toUnderlyingValue(), option);
    }
  }

  private StarStyleOptions(String value) {
    this.value = value;
  }

  @Override
  public String toUnderlyingValue() {
    return value;
  }

  public static StarStyleOptions fromUnderlyingValue(String underlyingValue) {
    return lookup.get(underlyingValue);
  }
}
