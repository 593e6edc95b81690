/*
 * Orders tracks alphabetically by title using case-sensitive String.compareTo.
 */
package com.lantelor.play.music.player.model;

import java.util.Comparator;

public class TracksComparator implements Comparator<Tracks> {

  @Override
  public int compare(Tracks o1, Tracks o2) {
    return o1.title.compareTo(o2.title);
  }
}
