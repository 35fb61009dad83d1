/*
 * Defines three placement choices mapped to lowercase strings for OptionList. A static map built
 * at class load from values() turns those strings back into constants.
 */
package jsr.neodialog.helpers;

import com.google.appinventor.components.common.OptionList;

import java.util.HashMap;
import java.util.Map;

public enum PositionOptions implements OptionList<String> {
  Top("top"),
  Center("center"),
  Bottom("bottom");

  private final String value;
  /**
   * Keys are "top", "center" and "bottom"; each is distinct, so no entry overwrites another, and
   * any other key returns null.
   */
  private static final Map<String, PositionOptions> lookup = new HashMap<>();

  static {
    for (PositionOptions option : values()) {
      lookup.put(option.toUnderlyingValue(), option);
    }
  }

  private PositionOptions(String value) {
    this.value = value;
  }

  @Override
  public String toUnderlyingValue() {
    return value;
  }

  public static PositionOptions fromUnderlyingValue(String underlyingValue) {
    return lookup.get(underlyingValue);
  }
}
