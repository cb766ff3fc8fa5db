// Stand-in for MPAndroidChart's Entry: one point (x, y) with an optional icon drawn at it.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float mX;
    protected float mY;
    private Drawable mIcon;

    public Entry(float x, float y) { mX = x; mY = y; }
    public Entry(float x, float y, Drawable icon) { this(x, y); mIcon = icon; }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public Drawable getIcon() { return mIcon; }
}
