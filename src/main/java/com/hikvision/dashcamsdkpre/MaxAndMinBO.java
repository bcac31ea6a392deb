/*
 * Holds an integer range parsed from a two-element JSON array and carries it through a Parcel as
 * min then max.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 范围值 [最小值, 最大值]
 * 由JSON数组解析成实例对象的类
 */
public class MaxAndMinBO implements Parcelable, Serializable {

    /**
     * 范围最大值
     */
    private int mMax;
    /**
     * 范围最小值
     */
    private int mMin;

    public MaxAndMinBO() {
        super();
    }

    protected MaxAndMinBO(Parcel in) {
        mMin = in.readInt();
        mMax = in.readInt();
    }

    /**
     * 获取范围最大值
     */
    public int getMax() {
        return mMax;
    }

    /**
     * 获取范围最小值
     */
    public int getMin() {
        return mMin;
    }

    public void readFromParcel(Parcel in) {
        mMin = in.readInt();
        mMax = in.readInt();
    }

    /**
     * Index 0 is the minimum and index 1 the maximum. A missing or non-numeric entry becomes 0, so
     * [5] gives min 5 and max 0. A null array changes nothing.
     */
    public void resolve(JSONArray objectResult) {

        if (null != objectResult) {
            mMin = objectResult.optInt(0);
            mMax = objectResult.optInt(1);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Minimum first, then maximum; the constructor and readFromParcel read in the same order
        // even though the fields are declared the other way round.
        dest.writeInt(mMin);
        dest.writeInt(mMax);
    }

    public static final Creator<MaxAndMinBO> CREATOR = new MaxAndMinCreator();

    @Override
    public int describeContents() {
        return 0;
    }
}
