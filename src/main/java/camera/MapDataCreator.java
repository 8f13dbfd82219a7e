package camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvetra.android.alphalibrary.fragment.MapData;

/**
 * Parcel creator for MapData: reads title, url, latitude, longitude and zoom back in the order
 * MapData.writeToParcel writes them. The kind given at construction names the parcelable this
 * creator serves (19 = MapData).
 */
public final class MapDataCreator implements Parcelable.Creator<MapData> {
    public final int kind;

    public MapDataCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public MapData createFromParcel(Parcel in) {
        MapData mapData = new MapData();
        mapData.title = in.readString();
        mapData.url = in.readString();
        mapData.latitude = in.readString();
        mapData.longitude = in.readString();
        mapData.zoom = in.readString();
        return mapData;
    }

    @Override
    public MapData[] newArray(int size) {
        return new MapData[size];
    }
}
