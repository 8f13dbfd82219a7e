/*
 * Map fragment that centres a Google map on a point parsed from a map url. parseMapData turns the
 * url's query parameters into a MapData, which is kept in mapData and carried across recreation as
 * a Parcelable under "map_data". onActivityCreated sets the activity title from mapData and
 * requests the map asynchronously. onMapReady then moves the camera, so mapData must be set before
 * onActivityCreated runs.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomMapFragment extends com.google.android.gms.maps.SupportMapFragment
    implements com.google.android.gms.maps.OnMapReadyCallback {

  public MapData mapData;
  
  public CustomMapFragment() {
    String[] locationPermissions = WolframAlphaBaseApplication.LOCATION_PERMISSIONS;
  }
  
  /**
   * Everything after the first '?' is URL-decoded and split on '&' and '='. If there is no '?',
   * indexOf gives -1 and the whole url is parsed. Example: "...?cp=47.6~-122.3&lvl=12" yields
   * latitude "47.6", longitude "-122.3" and zoom "12", and "ll=47.6,-122.3" gives the same point.
   * A later key overwrites an earlier one.
   */
  public static MapData parseMapData(String title, String url) {
    MapData mapData = new MapData();
    mapData.title = title;
    mapData.url = url;
    
    String query;
    String query2 = url.substring(url.indexOf('?') + 1);
    try {
      query = URLDecoder.decode(query2, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      Log.e("ExampleApp", "MapData", ex);
      query = query2;
    }
    String[] params = query.split("&");
    
    for (String param : params) {
      String[] kv = param.split("=");
      // Only parameters with exactly one '=' count; "z" alone or "a=b=c" are skipped.
      if (kv.length == 2) {
        int kvType = -1;
        // Unknown keys leave kvType at -1 and match no case below.
        switch (kv[0]) {
          case "z":
            kvType = 0;
            break;
          case "cp":
            kvType = 1;
            break;
          case "ll":
            kvType = 2;
            break;
          case "lvl":
            kvType = 3;
            break;
        }
        switch (kvType) {
          case 0: // "z"
          case 3: // "lvl"
            mapData.zoom = kv[1];
            break;
          case 1: // "cp"
            kv = kv[1].split("~");
            mapData.latitude = kv[0];
            mapData.longitude = kv[1];
            break;
          case 2: // "ll"
            kv = kv[1].split(",");
            mapData.latitude = kv[0];
            mapData.longitude = kv[1];
            break;
        }
      }
    }
    
    return mapData;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Restores the map data saved in onSaveInstanceState when the fragment is recreated.
    if (savedInstanceState != null && savedInstanceState.containsKey("map_data")) {
      mapData = savedInstanceState.getParcelable("map_data");
    }
  }

  @Override
  public final void onPrepareOptionsMenu(Menu menu) {
    // Menu items are prepared only when the hosting activity does not ask to hide them.
    if (getActivity() != null && !((WolframAlphaActivity) getActivity()).shouldHideMenuItems()) {
      WolframAlphaActivity.prepareMenu(menu);
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // The current mapData, which may be null, is written under the key that onCreate reads.
    outState.putParcelable("map_data", mapData);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
    // mapData must already be non-null here, because its title is read directly.
    WolframAlphaActivity.setActivityTitle(mapData.title, activity);
    // Deliver the map now if it is ready, otherwise queue this callback
    getMapAsync(this);
  }

  /**
   * Centres the map on the parsed point, at the parsed zoom when the url gave one.
   */
  @Override
  public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
    // Without both coordinates the map keeps its default camera.
    if (mapData.latitude == null || mapData.longitude == null) {
      return;
    }
    com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(
        Double.parseDouble(mapData.latitude), Double.parseDouble(mapData.longitude));
    // A url without "z" or "lvl" keeps the map's current zoom level.
    float zoom = mapData.zoom != null ? Float.parseFloat(mapData.zoom) : map.getCameraPosition().zoom;
    map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(point, zoom));
  }
}
