/*
 * A Parcelable holder for four corner points stored as eight floats in x,y order. It is the same
 * layout the native frame detection fills and the warp call reads.
 */
package com.thegrizzlylabs.geniusscan.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Quadrangle implements Parcelable {

    /**
     * Always eight floats. getPoints returns this array itself, so a caller that changes it
     * changes this Quadrangle.
     */
    private final float[] points = new float[8];

    public Quadrangle(float point1X, float point1Y, float point2X, float point2Y, float point3X, float point3Y, float point4X, float point4Y) {
        points[0] = point1X;
        points[1] = point1Y;
        points[2] = point2X;
        points[3] = point2Y;
        points[4] = point3X;
        points[5] = point3Y;
        points[6] = point4X;
        points[7] = point4Y;
    }

    public float[] getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "((" + points[0] + "," + points[1] + ") ("  + points[2] + "," + points[3]
                + ") (" + points[4] + "," + points[5] + ") (" + points[6] + "," + points[7] + "))";
    }

    // ---- Parcelable --------------------------------------------------------------------------------

    private Quadrangle(Parcel in) {
        // Reads into the existing eight-element array; Android throws RuntimeException if the
        // parcelled array length differs.
        in.readFloatArray(points);
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the length followed by the values, which the private constructor reads back in
        // the same order.
        dest.writeFloatArray(points);
    }

    public static final Parcelable.Creator<Quadrangle> CREATOR = new Parcelable.Creator<Quadrangle>() {
        @Override
        public Quadrangle createFromParcel(Parcel in) {
            return new Quadrangle(in);
        }

        @Override
        public Quadrangle[] newArray(int size) {
            return new Quadrangle[size];
        }
    };

}
