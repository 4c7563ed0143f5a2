package com.renvetro.cam_coach_v2.platform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Key/value bundle of the camera's status strings
 */
public class DataBundle implements Parcelable {

    /** values by key */
    private final HashMap<String, String> map = new HashMap<String, String>();

    /** Parcelable creator */
    public static final Parcelable.Creator<DataBundle> CREATOR = new Parcelable.Creator<DataBundle>() {
        @Override
        public DataBundle createFromParcel(Parcel in) {
            DataBundle ret = new DataBundle();
            in.readMap(ret.map, DataBundle.class.getClassLoader());
            return ret;
        }

        @Override
        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    /**
     * Put a value
     * @param key
     * @param value
     */
    public void put(String key, String value) {
        map.put(key, value);
    }

    /**
     * Copy every value of data into this bundle
     * @param data
     */
    public void putAll(DataBundle data) {
        map.putAll(data.map);
    }

    /**
     * @param key
     * @return value, or null without the key
     */
    public String getString(String key) {
        return map.get(key);
    }

    /**
     * @param key
     * @return true only for the value "true"
     */
    public boolean getBool(String key) {
        return Boolean.parseBoolean(map.get(key));
    }

    /**
     * @param key
     * @return the value as a number, 0 without the key or a number
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(map.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataBundle && map.equals(((DataBundle) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }
}
