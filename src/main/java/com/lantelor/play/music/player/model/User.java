/*
 * Holds a single username string and passes it through a Parcel as one string.
 */
package com.lantelor.play.music.player.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user object that a track or playlist carries; only the name is shown.
 */
public class User implements Parcelable {

  public String username;

  public User() {
  }

  /**
   * Reads the one string that writeToParcel writes; any new field must be added at the same place
   * in both methods.
   */
  protected User(Parcel in) {
    this.username = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.username);
  }

  public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
    public User createFromParcel(Parcel source) {
      return new User(source);
    }

    public User[] newArray(int size) {
      return new User[size];
    }
  };
}
