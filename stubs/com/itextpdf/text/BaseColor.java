// Stand-in for iText's BaseColor: hands on to OpenPDF's colour type, java.awt.Color.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor BLUE = new BaseColor(0, 0, 255);
    public static final BaseColor GREEN = new BaseColor(0, 255, 0);
    public static final BaseColor MAGENTA = new BaseColor(255, 0, 255);

    public BaseColor(int argb) {
        super(argb, true);
    }

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
