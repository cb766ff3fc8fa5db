// Stand-in for the CurrencyPicker library's dialog: lists java.util.Currency's currencies by code and reports the one chosen (no flag images here, so the flag id is 0).
package com.mynameismidori.currencypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

public class CurrencyPicker extends DialogFragment {
    private CurrencyPickerListener listener;

    public static CurrencyPicker newInstance(String title) {
        CurrencyPicker picker = new CurrencyPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CurrencyPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lists every currency the JDK knows, sorted by code, instead of the library's own
        // currency data.
        final List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
        currencies.sort(Comparator.comparing(Currency::getCurrencyCode));
        String[] items = new String[currencies.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = currencies.get(i).getCurrencyCode() + " - " + currencies.get(i).getDisplayName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(items, (dialog, which) -> {
                    Currency c = currencies.get(which);
                    if (listener != null) {
                        listener.onSelectCurrency(c.getDisplayName(), c.getCurrencyCode(), c.getSymbol(), 0);
                    }
                })
                .create();
    }
}
