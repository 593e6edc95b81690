/*
 * Holds one suggestion's query text and an int type. Both are written to a Parcel and read back in
 * the same order. Equality and hash use only the query, so two entries that differ only in type
 * count as one in a hash set.
 */
package com.lantelor.play.music.player.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a search suggest answer. Suggestions with the same query are equal.
 */
public class Suggestion implements Parcelable {

  public String query;
  public int type;

  public Suggestion() {
  }

  /**
   * Reads the query string first and then the type, the same order writeToParcel writes them;
   * changing one order without the other would swap the values.
   */
  protected Suggestion(Parcel in) {
    this.query = in.readString();
    this.type = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.query);
    dest.writeInt(this.type);
  }

  public static final Parcelable.Creator<Suggestion> CREATOR = new Parcelable.Creator<Suggestion>() {
    public Suggestion createFromParcel(Parcel source) {
      return new Suggestion(source);
    }

    public Suggestion[] newArray(int size) {
      return new Suggestion[size];
    }
  };

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Suggestion))
      return false;
    String other = ((Suggestion) obj).query;
    // A null query equals only another null query, so two suggestions with null queries and types
    // 1 and 2 are equal.
    return query == null ? other == null : query.equals(other);
  }

  @Override
  public int hashCode() {
    // A null query hashes to 0, which keeps equal suggestions hashing alike.
    return query == null ? 0 : query.hashCode();
  }

  @Override
  public String toString() {
    // Returns the query as it is, so the result may be null.
    return query;
  }
}
