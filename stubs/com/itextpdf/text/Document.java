// Stand-in for iText's Document: hands on to OpenPDF's Document.
package com.itextpdf.text;

import com.lowagie.text.DocListener;

public class Document extends com.lowagie.text.Document {
    // The PdfDocument listening to this document; it counts the pages.
    private com.lowagie.text.Document pdf;

    public Document() {
    }

    public Document(Rectangle pageSize) {
        super(pageSize);
    }

    @Override
    public void addDocListener(DocListener listener) {
        // OpenPDF's DocumentException is unchecked, so wrapping it keeps iText-style catches of
        // this package's DocumentException working.
        super.addDocListener(listener);
        if (listener instanceof com.lowagie.text.Document) {
            pdf = (com.lowagie.text.Document) listener;
        }
    }

    @Override
    public int getPageNumber() {
        return pdf != null ? pdf.getPageNumber() : super.getPageNumber();
    }

    @Override
    public boolean add(com.lowagie.text.Element element) {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
