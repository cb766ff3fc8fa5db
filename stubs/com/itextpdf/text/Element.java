// Stand-in for iText's Element: hands on to OpenPDF's Element.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
