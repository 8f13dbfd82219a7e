/*
 * Parcelable holder for a map's title, url, coordinates and zoom, all kept as strings as parsed
 * from the url.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import camera.MapDataCreator;

public final class MapData implements Parcelable {
  public static final Creator<MapData> CREATOR = new MapDataCreator(19);
  public String title;
  public String url;
  public String latitude;
  public String longitude;
  public String zoom;
  
  public MapData() {
  }
  
  public int describeContents() {
    return 0;
  }
  
  /**
   * Fields are written in a fixed order: title, url, latitude, longitude, zoom; the CREATOR must
   * read them back in that same order.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(title);
    out.writeString(url);
    out.writeString(latitude);
    out.writeString(longitude);
    out.writeString(zoom);
  }
}
