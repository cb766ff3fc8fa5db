// Stand-in for iText's Font: hands on to OpenPDF's Font.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
    /**
     * Holds only Times Roman, unlike iText, which also has Courier and Helvetica.
     */
    public enum FontFamily {
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size) {
        super(family.family, size);
    }

    public Font(FontFamily family, float size, int style) {
        super(family.family, size, style);
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.family, size, style, color);
    }
}
