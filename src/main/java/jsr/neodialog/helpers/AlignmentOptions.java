/*
 * Defines three alignment choices as an App Inventor OptionList. Each choice is backed by a
 * lowercase string, and a map built once at class load lets fromUnderlyingValue turn that string
 * back into its constant.
 */
package jsr.neodialog.helpers;

import com.google.appinventor.components.common.OptionList;

import java.util.HashMap;
import java.util.Map;

public enum AlignmentOptions implements OptionList<String> {
  Left("left"),
  Right("right"),
  Center("center");

  private final String value;
  private static final Map<String, AlignmentOptions> lookup = new HashMap<>();

  static {
    for (AlignmentOptions option : values()) {
      lookup.put(option.toUnderlyingValue(), option);
    }
  }

  private AlignmentOptions(String value) {
    this.value = value;
  }

  @Override
  public String toUnderlyingValue() {
    return value;
  }

  public static AlignmentOptions fromUnderlyingValue(String underlyingValue) {
    // Matching is exact and case-sensitive, so "Left" or null yields null rather than a constant.
    return lookup.get(underlyingValue);
  }
}
