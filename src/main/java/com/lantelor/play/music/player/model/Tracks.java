/*
 * Models a single remote track with its text metadata, owner, stream and download links and
 * engagement counts, and passes it between Android components as a Parcelable. The Parcel
 * constructor reads back, field by field and in the same order, exactly what writeToParcel writes,
 * so both must be edited together. Natural ordering puts the most engaged tracks first, equality
 * depends only on id, and TracksComparator offers a separate title order.
 */
package com.lantelor.play.music.player.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tracks implements Parcelable, Comparable<Tracks> {


  public String id;
  public String created_at;
  public String user_id;
  public String duration;
  public boolean commentable;
  public String state;
  public String sharing;
  public String tag_list;
  public String permalink;
  public String description;
  public boolean streamable;
  public boolean downloadable;
  public String genre;
  public String release;
  public String purchase_url;
  public String label_id;
  public String isrc;
  public String video_url;
  public String track_type;
  public String key_signature;
  public String bmp;
  public String title;
  public String release_year;
  public String release_month;
  public String release_day;
  public String original_format;
  public String original_content_size;
  public String uri;
  public String permalink_url;
  public String artwork_url;
  public String waveform_url;
  public User user;
  public String stream_url;
  public String download_url;
  /**
   * The playback, favoriting and comment counts feed the score in compareTo; the download, like
   * and repost counts are only carried along.
   */
  public long playback_count;
  public long download_count;
  public long favoritings_count;
  public long comment_count;
  public long likes_count;
  public long reposts_count;

  public Tracks() {
  }

  @Override
  public int compareTo(Tracks another) {
    // The three longs are summed and divided by 3 in long arithmetic before widening to double, so
    // the remainder is dropped: counts 10, 5 and 1 give 16 / 3 = 5.0.
    double myscore = (this.comment_count + this.playback_count + this.favoritings_count) / 3;
    double thatscore = (another.comment_count + another.playback_count + another.favoritings_count) / 3;

    // Arguments are swapped relative to the usual order, so a higher score sorts earlier: a track
    // scoring 5.0 precedes one scoring 2.0 in Collections.sort.
    return Double.compare(thatscore, myscore);

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.created_at);
    dest.writeString(this.user_id);
    dest.writeString(this.duration);
    // Each boolean travels as one byte, 1 for true and 0 for false, and the constructor turns any
    // non-zero byte back into true.
    dest.writeByte((byte) (commentable ? 1 : 0));
    dest.writeString(this.state);
    dest.writeString(this.sharing);
    dest.writeString(this.tag_list);
    dest.writeString(this.permalink);
    dest.writeString(this.description);
    dest.writeByte((byte) (streamable ? 1 : 0));
    dest.writeByte((byte) (downloadable ? 1 : 0));
    dest.writeString(this.genre);
    dest.writeString(this.release);
    dest.writeString(this.purchase_url);
    dest.writeString(this.label_id);
    dest.writeString(this.isrc);
    dest.writeString(this.video_url);
    dest.writeString(this.track_type);
    dest.writeString(this.key_signature);
    dest.writeString(this.bmp);
    dest.writeString(this.title);
    dest.writeString(this.release_year);
    dest.writeString(this.release_month);
    dest.writeString(this.release_day);
    dest.writeString(this.original_format);
    dest.writeString(this.original_content_size);
    dest.writeString(this.uri);
    dest.writeString(this.permalink_url);
    dest.writeString(this.artwork_url);
    dest.writeString(this.waveform_url);
    // The nested User is written as a Parcelable together with its class name, which the
    // constructor resolves through User's class loader.
    dest.writeParcelable(this.user, flags);
    dest.writeString(this.stream_url);
    dest.writeString(this.download_url);
    dest.writeLong(this.playback_count);
    dest.writeLong(this.download_count);
    dest.writeLong(this.favoritings_count);
    dest.writeLong(this.comment_count);
    dest.writeLong(this.likes_count);
    dest.writeLong(this.reposts_count);
  }

  /**
   * Rebuilds a track from a Parcel produced by writeToParcel; any mismatch in order or type
   * between the two shifts every later value.
   */
  public Tracks(Parcel in) {
    this.id = in.readString();
    this.created_at = in.readString();
    this.user_id = in.readString();
    this.duration = in.readString();
    this.commentable = in.readByte() != 0;
    this.state = in.readString();
    this.sharing = in.readString();
    this.tag_list = in.readString();
    this.permalink = in.readString();
    this.description = in.readString();
    this.streamable = in.readByte() != 0;
    this.downloadable = in.readByte() != 0;
    this.genre = in.readString();
    this.release = in.readString();
    this.purchase_url = in.readString();
    this.label_id = in.readString();
    this.isrc = in.readString();
    this.video_url = in.readString();
    this.track_type = in.readString();
    this.key_signature = in.readString();
    this.bmp = in.readString();
    this.title = in.readString();
    this.release_year = in.readString();
    this.release_month = in.readString();
    this.release_day = in.readString();
    this.original_format = in.readString();
    this.original_content_size = in.readString();
    this.uri = in.readString();
    this.permalink_url = in.readString();
    this.artwork_url = in.readString();
    this.waveform_url = in.readString();
    this.user = in.readParcelable(User.class.getClassLoader());
    this.stream_url = in.readString();
    this.download_url = in.readString();
    this.playback_count = in.readLong();
    this.download_count = in.readLong();
    this.favoritings_count = in.readLong();
    this.comment_count = in.readLong();
    this.likes_count = in.readLong();
    this.reposts_count = in.readLong();
  }

  /**
   * Lets Android recreate Tracks instances, and arrays of them, from parcels, for example when a
   * list travels through an Intent or Bundle.
   */
  public static final Parcelable.Creator<Tracks> CREATOR = new Parcelable.Creator<Tracks>() {
    public Tracks createFromParcel(Parcel source) {
      return new Tracks(source);
    }

    public Tracks[] newArray(int size) {
      return new Tracks[size];
    }
  };

  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    if (this != null) {
      Tracks item = (Tracks) obj;
      // Two tracks are equal when their id strings match; a null id on the argument throws
      // NullPointerException.
      return item.id.equals(this.id);
    } else
      return false;
  }
}
