// Stand-in for iText's PdfWriter: hands on to OpenPDF's PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.lowagie.text.pdf.PdfDocument;
import java.io.OutputStream;

public class PdfWriter extends com.lowagie.text.pdf.PdfWriter {
    final Document document;

    private PdfWriter(PdfDocument pdf, OutputStream os, Document document) {
        super(pdf, os);
        this.document = document;
    }

    /**
     * Declares no DocumentException, unlike iText's getInstance, which does.
     */
    public static PdfWriter getInstance(Document document, OutputStream os) {
        PdfDocument pdf = new PdfDocument();
        document.addDocListener(pdf);
        PdfWriter writer = new PdfWriter(pdf, os, document);
        pdf.addWriter(writer);
        return writer;
    }
}
