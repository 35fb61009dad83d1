// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.List;

/** The list type that blocks hand to components and get back from them. */
public final class YailList {
  private final List<Object> items;

  private YailList(List<?> items) {
    this.items = new ArrayList<Object>(items);
  }

  public static YailList makeList(List<?> items) {
    return new YailList(items);
  }

  public int size() {
    return items.size();
  }

  public Object[] toArray() {
    return items.toArray();
  }
}
