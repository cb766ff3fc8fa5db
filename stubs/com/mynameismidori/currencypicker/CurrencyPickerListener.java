// Stand-in for the CurrencyPicker library's listener: hears the currency the user chose.
package com.mynameismidori.currencypicker;

public interface CurrencyPickerListener {
    void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID);
}
