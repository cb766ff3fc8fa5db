// Stand-in for iText's PdfPageEventHelper: hands on to OpenPDF's PdfPageEventHelper.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper extends com.lowagie.text.pdf.PdfPageEventHelper {
    @Override
    public void onStartPage(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
        // Needs this stub's PdfWriter, since any other writer makes the cast throw.
        onStartPage((PdfWriter) writer, ((PdfWriter) writer).document);
    }

    @Override
    public void onEndPage(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
        onEndPage((PdfWriter) writer, ((PdfWriter) writer).document);
    }

    public void onStartPage(PdfWriter writer, Document document) {
    }

    public void onEndPage(PdfWriter writer, Document document) {
    }
}
