/*
 * Lists five animation choices, each carrying the lowercase string exposed through OptionList. A
 * static block indexes every constant by that string, so fromUnderlyingValue reverses
 * toUnderlyingValue in one map lookup.
 */
package jsr.neodialog.helpers;

import com.google.appinventor.components.common.OptionList;

import java.util.HashMap;
import java.util.Map;

public enum AnimationOptions implements OptionList<String> {
  None("none"),
  Fade("fade"),
  Zoom("zoom"),
  Pulse("pulse"),
  Slide("slide");

  private final String value;
  private static final Map<String, AnimationOptions> lookup = new HashMap<>();

  static {
    for (AnimationOptions option : values()) {
      lookup.put(option.toUnderlyingValue(), option);
    }
  }

  private AnimationOptions(String value) {
    this.value = value;
  }

  @Override
  public String toUnderlyingValue() {
    return value;
  }

  public static AnimationOptions fromUnderlyingValue(String underlyingValue) {
    // Any string that is not one of the five values, or null, yields null rather than the None
    // constant.
    return lookup.get(underlyingValue);
  }
}
