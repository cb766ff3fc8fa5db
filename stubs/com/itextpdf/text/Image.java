// Stand-in for iText's Image: hands on to OpenPDF's Image.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image implements Element {
    // Public: OpenPDF copies an image through this constructor by reflection.
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new DocumentException(e);
        }
    }

    // OpenPDF never stretches an image to a fixed cell height, which is what false asks for.
    public void setScaleToFitHeight(boolean scaleToFitHeight) {
    }
}
