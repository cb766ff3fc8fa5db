// Stand-in for iText's Phrase: hands on to OpenPDF's Phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase implements Element {
    public Phrase(String string, Font font) {
        super(string, font);
    }
}
