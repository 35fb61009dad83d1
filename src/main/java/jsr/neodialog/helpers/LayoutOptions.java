/*
 * Defines two layout orientations, each tied to a lowercase string for OptionList. The static
 * initializer runs after all constants exist and fills the lookup map, so fromUnderlyingValue can
 * turn a stored string back into its constant.
 */
package jsr.neodialog.helpers;

import com.google.appinventor.components.common.OptionList;

import java.util.HashMap;
import java.util.Map;

public enum LayoutOptions implements OptionList<String> {
  Vertical("vertical"),
  Horizontal("horizontal");


  private final String value;
  /** The map keys are the strings "vertical" and "horizontal", not the constant names. */
  private static final Map<String, LayoutOptions> lookup = new HashMap<>();

  static {
    for (LayoutOptions option : values()) {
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

  public static LayoutOptions fromUnderlyingValue(String underlyingValue) {
    // A near match such as "Vertical" or "VERTICAL" returns null.
    return lookup.get(underlyingValue);
  }
}
