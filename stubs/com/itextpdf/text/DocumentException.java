// Stand-in for iText's DocumentException: hands on to OpenPDF's DocumentException.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
    public DocumentException(Exception e) {
        super(e);
    }
}
