// Stand-in for iText's Chunk: hands on to OpenPDF's Chunk.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk implements Element {
    public Chunk(String content, Font font) {
        super(content, font);
    }

    public Chunk(Image image, float offsetX, float offsetY, boolean changeLeading) {
        super(image, offsetX, offsetY, changeLeading);
    }
}
