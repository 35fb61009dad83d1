package jsr.neodialog.helpers;

import com.google.appinventor.components.common.OptionList;

import java.util.HashMap;
import java.util.Map;

public enum LayoutOptions implements OptionList<String> {
  Vertical("vertical"),
  Horizontal("horizontal");


  private final String value;
  /**
   * Fully qualified names here name this same enum; the map keys are the strings "vertical" and
   * "horizontal", not the constant names.
   */
  private static final Map<String, jsr.neodialog.helpers.LayoutOptions> lookup = new HashMap<>();

  static {
    for (jsr.neodialog.helpers.LayoutOptions option : values()) {
      lookup.put(option.toUnderlyingValue(), option);
    }
  }

  private LayoutOptions(String value) {
    this.value = value;
  }

  @Override
  public String toUnderlyingValue() {
    return value;
  }

  public static jsr.neodialog.helpers.LayoutOptions fromUnderlyingValue(String underlyingValue) {
    // Only those two exact lowercase strings resolve; anything else returns null.
    return lookup.get(underlyingValue);
  }
}
