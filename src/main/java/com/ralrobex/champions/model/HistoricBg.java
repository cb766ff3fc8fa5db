/*
 * Package-private holder whose public bg, time and quality fields stay zero until assigned.
 */
package com.ralrobex.champions.model;

class HistoricBg {
    public double bg;
    public int time;
    public int quality;

    public HistoricBg() {
    }

}
