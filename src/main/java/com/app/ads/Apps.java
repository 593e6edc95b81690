/*
 * Describes one advertised app and can be passed between components as a Parcelable. It carries
 * eight text fields and four string lists: screenshots, language codes, and per-language names and
 * descriptions. The Parcel constructor reads the fields back in the same order that writeToParcel
 * writes them. Equality and hashing look only at the package.
 */
package com.app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One advertised app of the ads feed. Apps with the same package are equal.
 */
public class Apps implements Parcelable {

	public String name;
	public String description;
	public String pkg;
	public String link;
	public String type;
	public String banner;
	public String adBanner;
	public String logoLink;
	public ArrayList<String> screenShots;
	public ArrayList<String> langCodes;
	public ArrayList<String> langAppNames;
	public ArrayList<String> langAppDescs;

	public Apps() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Any reordering or extra
	 * field must be made on both sides, or values land in the wrong fields.
	 */
	protected Apps(Parcel in) {
		name = in.readString();
		description = in.readString();
		pkg = in.readString();
		link = in.readString();
		type = in.readString();
		banner = in.readString();
		adBanner = in.readString();
		logoLink = in.readString();
		screenShots = in.createStringArrayList();
		langCodes = in.createStringArrayList();
		langAppNames = in.createStringArrayList();
		langAppDescs = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(pkg);
		dest.writeString(link);
		dest.writeString(type);
		dest.writeString(banner);
		dest.writeString(adBanner);
		dest.writeString(logoLink);
		dest.writeStringList(screenShots);
		dest.writeStringList(langCodes);
		dest.writeStringList(langAppNames);
		dest.writeStringList(langAppDescs);
	}

	public static final Parcelable.Creator<Apps> CREATOR = new Parcelable.Creator<Apps>() {
		public Apps createFromParcel(Parcel source) {
			return new Apps(source);
		}

		public Apps[] newArray(int size) {
			return new Apps[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Apps))
			return false;
		String other = ((Apps) obj).pkg;
		return pkg == null ? other == null : pkg.equals(other);
	}

	@Override
	public int hashCode() {
		// This uses the same single field as equals, so equal objects always hash alike. That
		// keeps HashSet and HashMap lookups consistent.
		return pkg == null ? 0 : pkg.hashCode();
	}
}
