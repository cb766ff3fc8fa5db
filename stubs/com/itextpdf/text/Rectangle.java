// Stand-in for iText's Rectangle: hands on to OpenPDF's Rectangle.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }
}
