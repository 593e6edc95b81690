/*
 * Models a playlist record with its owner, metadata and list of Tracks, and moves it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must stay in
 * lockstep: the constructor reads each field in the same order and with the same primitive type it
 * was written with, so adding a field means changing both at the same position. Equality rests on
 * the id field alone.
 */
package com.lantelor.play.music.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlayLists implements Parcelable, Comparable<PlayLists> {

  /**
   * The boxed Long fields are unboxed by writeLong in writeToParcel, so id, user_id, duration and
   * track_count must be non-null before parceling, or a NullPointerException follows.
   */
  public Long id;
  public String created_at;
  public Long user_id;
  public User user;
  public Long duration;
  public String sharing;
  public String tag_list;
  public String permalink;
  public Long track_count;
  public String embeddable_by;
  public String description;
  public Boolean streamable;
  public String genre;
  public String release;
  public String purchase_url;
  public String label_name;
  public String type;
  public String playlist_type;
  public String title;
  public String license;
  public String uri;
  public String permalink_url;
  public String artwork_url;
  public ArrayList<Tracks> tracks;

  public PlayLists() {
  }

  @Override
  public int compareTo(PlayLists another) {
    return 2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.created_at);
    dest.writeLong(this.user_id);
    dest.writeParcelable(this.user, flags);
    dest.writeLong(this.duration);
    dest.writeString(this.sharing);
    dest.writeString(this.tag_list);
    dest.writeString(this.permalink);
    dest.writeLong(this.track_count);
    dest.writeString(this.permalink);
    dest.writeString(this.embeddable_by);
    dest.writeString(this.description);
    // The Boolean travels as one byte, 1 for true and 0 for false; it must be non-null for the
    // unboxing in the conditional.
    dest.writeByte((byte) (streamable ? 1 : 0));
    dest.writeString(this.genre);
    dest.writeString(this.release);
    dest.writeString(this.purchase_url);
    dest.writeString(this.label_name);
    dest.writeString(this.type);
    dest.writeString(this.playlist_type);
    dest.writeString(this.title);
    dest.writeString(this.license);
    dest.writeString(this.uri);
    dest.writeString(this.permalink_url);
    dest.writeString(this.artwork_url);
    // writeList records each element's class, and the constructor reads the elements back with the
    // Tracks class loader into a new ArrayList.
    dest.writeList(this.tracks);
  }

  public PlayLists(Parcel in) {
    this.id = in.readLong();
    this.created_at = in.readString();
    this.user_id = in.readLong();
    this.user = in.readParcelable(User.class.getClassLoader());
    this.duration = in.readLong();
    this.sharing = in.readString();
    this.tag_list = in.readString();
    this.permalink = in.readString();
    this.track_count = in.readLong();
    // This second permalink read matches the second permalink write in writeToParcel; removing
    // only one of the pair would misalign every later field.
    this.permalink = in.readString();
    this.embeddable_by = in.readString();
    this.description = in.readString();
    this.streamable = in.readByte() != 0;
    this.genre = in.readString();
    this.release = in.readString();
    this.purchase_url = in.readString();
    this.label_name = in.readString();
    this.type = in.readString();
    this.playlist_type = in.readString();
    this.title = in.readString();
    this.license = in.readString();
    this.uri = in.readString();
    this.permalink_url = in.readString();
    this.artwork_url = in.readString();
    this.tracks = new ArrayList<Tracks>();
    in.readList(this.tracks, Tracks.class.getClassLoader());
  }

  public static final Parcelable.Creator<PlayLists> CREATOR = new Parcelable.Creator<PlayLists>() {
    public PlayLists createFromParcel(Parcel source) {
      return new PlayLists(source);
    }

    public PlayLists[] newArray(int size) {
      return new PlayLists[size];
    }
  };

  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    if (this != null) {
      PlayLists item = (PlayLists) obj;
      // Compares only ids through Long.equals, so two playlists with the same id are equal
      // regardless of other fields; a null id on the argument throws NullPointerException.
      return item.id.equals(this.id);
    } else
      return false;
  }


}
