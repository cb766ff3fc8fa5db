package com.ralrobex.champions.utility;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes CSV records: write adds a field to the current record, endRecord ends the line. A field
 * holding the delimiter, a quote or a line break is quoted, with quotes doubled.
 */
public class CsvWriter {

    private final Writer writer;
    private final char delimiter;
    private boolean firstField = true;

    public CsvWriter(Writer writer, char delimiter) {
        this.writer = writer;
        this.delimiter = delimiter;
    }

    public void write(String field) throws IOException {
        if (field == null) {
            field = "";
        }
        if (!firstField) {
            writer.write(delimiter);
        }
        if (field.indexOf(delimiter) >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) {
            field = "\"" + field.replace("\"", "\"\"") + "\"";
        }
        writer.write(field);
        firstField = false;
    }

    public void endRecord() throws IOException {
        writer.write("\r\n");
        firstField = true;
    }

    public void close() throws IOException {
        writer.close();
    }
}
