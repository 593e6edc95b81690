/*
 * Holds one playable entry, either a media-store audio row or a path-based source, and carries it
 * between Android components as a Parcelable. The type field picks the source: getURI builds a
 * content URI for type 401 and a path-plus-title URI otherwise, while getURL returns the path only
 * for type 400. Instances sort by trimmed, upper-cased title with path as tie-breaker, and
 * equality rests on id alone.
 */
package com.lantelor.play.music.player.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

public class Item implements Parcelable, Comparable<Item> {


  public static final Creator<Item> CREATOR = new Creator<Item>() {
    public Item createFromParcel(Parcel source) {
      return new Item(source);
    }

    public Item[] newArray(int size) {
      return new Item[size];
    }
  };
  /**
   * Defaults to 400, so a newly built item is treated as a path-based source by getURI and getURL
   * until type is changed.
   */
  public int type = 400;
  public String id, title;
  public int status, pos;
  public String path;
  public String size, artist, album;
  public long album_id, duration;

  public Tracks track;

  public Item() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
   * every later value.
   */
  public Item(Parcel data) {
    id = data.readString();

    title = data.readString();

    status = data.readInt();
    pos = data.readInt();

    path = data.readString();

    size = data.readString();
    artist = data.readString();

    album = data.readString();
    album_id = data.readLong();
    duration = data.readLong();
    type = data.readInt();
    track = data.readParcelable(Tracks.class.getClassLoader());
  }

  public Uri getURI() {
    // Type 401 items live in the device media store and are addressed by their id
    if (type == 401) {

      // The id must be a decimal number here, since Long.parseLong throws NumberFormatException
      // otherwise.
      return ContentUris
          .withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(this.id));
    } else {
      // Example: path "/music" and title "a.mp3" give "/music/a.mp3" where File.separator is "/".
      return Uri.parse(path + File.separator + title);
    }
  }

  public String getURL() {
    if (type == 400) {
      return path;
    }
    return null;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel data, int flag) {
    data.writeString(id);
    data.writeString(title);

    data.writeInt(status);
    data.writeInt(pos);

    data.writeString(path);
    data.writeString(size);
    data.writeString(artist);

    data.writeString(album);
    data.writeLong(album_id);
    data.writeLong(duration);
    data.writeInt(type);
    data.writeParcelable(track, flag);
  }

  public int compareTo(Item f) {
    // Comparison ignores case and surrounding spaces, so " abc" and "ABC" tie and fall through to
    // path order.
    int i = this.title.toUpperCase().trim().compareTo(f.title.toUpperCase().trim());
    if (i == 0) {
      return path.compareTo(f.path);
    }
    return i;
  }

  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    if (this != null) {
      Item item = (Item) obj;
      // Two items with the same id are equal whatever their titles, paths or types.
      return item.id.equals(this.id);
    } else
      return false;
  }

  public String toString() {
    return this.title != null ? (this.id + " " + this.title + " type " + this.type) : "no filename";
  }

}
