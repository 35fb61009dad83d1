/*
 * These tests check the five option enums. Every constant's underlying string must look up that
 * same constant, a few constants are pinned to their strings, and strings that match no constant
 * give null. The pinned pairs show that a constant's name and its string can differ.
 */
package jsr.neodialog.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.appinventor.components.common.OptionList;

import java.util.function.Function;

import org.junit.Test;

public class OptionListsTest {

  /**
   * Every constant goes through toUnderlyingValue and back through the lookup, and assertSame
   * requires the very same constant.
   */
  private static <E extends Enum<E> & OptionList<String>> void roundTrips(Class<E> type,
      Function<String, E> lookup) {
    for (E option : type.getEnumConstants()) {
      assertSame(option, lookup.apply(option.toUnderlyingValue()));
    }
  }

  @Test
  public void eachConstantMapsToItsLowercaseStringAndBack() {
    roundTrips(AlignmentOptions.class, AlignmentOptions::fromUnderlyingValue);
    roundTrips(AnimationOptions.class, AnimationOptions::fromUnderlyingValue);
    roundTrips(LayoutOptions.class, LayoutOptions::fromUnderlyingValue);
    roundTrips(PositionOptions.class, PositionOptions::fromUnderlyingValue);
    roundTrips(StarStyleOptions.class, StarStyleOptions::fromUnderlyingValue);
    assertEquals("right", AlignmentOptions.Right.toUnderlyingValue());
    assertEquals("pulse", AnimationOptions.Pulse.toUnderlyingValue());
    assertEquals("horizontal", LayoutOptions.Horizontal.toUnderlyingValue());
    assertEquals("bottom", PositionOptions.Bottom.toUnderlyingValue());
    // Names and strings differ here: Heart maps to "favorite" and Emoji to "emoji_emotions".
    assertEquals("favorite", StarStyleOptions.Heart.toUnderlyingValue());
    assertEquals("emoji_emotions", StarStyleOptions.Emoji.toUnderlyingValue());
  }

  @Test
  public void anUnknownStringGivesNull() {
    // Lookup is case-sensitive, so a capitalised string gives null, as does any string not in the
    // list.
    assertNull(AlignmentOptions.fromUnderlyingValue("Left"));
    assertNull(AnimationOptions.fromUnderlyingValue("spin"));
    assertNull(LayoutOptions.fromUnderlyingValue("grid"));
    assertNull(PositionOptions.fromUnderlyingValue("Top"));
    assertNull(StarStyleOptions.fromUnderlyingValue("heart"));
  }
}
