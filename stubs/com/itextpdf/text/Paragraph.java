// Stand-in for iText's Paragraph: hands on to OpenPDF's Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {
    public Paragraph() {
    }

    public Paragraph(String string) {
        super(string);
    }

    public Paragraph(String string, Font font) {
        super(string, font);
    }
}
