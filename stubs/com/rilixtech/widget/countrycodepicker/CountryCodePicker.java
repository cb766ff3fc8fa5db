// Stand-in for the CountryCodePicker library's view: shows the chosen country and its calling code; a tap opens a list to choose from (names from java.util.Locale, calling codes from a small table).
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {
    /** ISO country code and calling code pairs; the first country of a shared code is chosen for it. */
    private static final String[] TABLE = ("US1 CA1 RU7 KZ7 EG20 ZA27 GR30 NL31 BE32 FR33 ES34 HU36 IT39 RO40 CH41 AT43 GB44 DK45"
            + " SE46 NO47 PL48 DE49 PE51 MX52 AR54 BR55 CL56 CO57 VE58 MY60 AU61 ID62 PH63 NZ64 SG65 TH66 JP81 KR82"
            + " VN84 CN86 TR90 IN91 PK92 AF93 LK94 IR98 MA212 DZ213 TN216 GH233 NG234 ET251 KE254 TZ255 UG256 PT351"
            + " LU352 IE353 IS354 MT356 CY357 FI358 BG359 LT370 LV371 EE372 BY375 UA380 RS381 HR385 SI386 CZ420"
            + " SK421 HK852 BD880 TW886 LB961 JO962 SA966 AE971 IL972 QA974 NP977").split(" ");

    private int selected;
    private boolean fullName;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            String[] items = new String[TABLE.length];
            for (int i = 0; i < TABLE.length; i++) {
                items[i] = nameAt(i) + " (+" + codeAt(i) + ")";
            }
            new AlertDialog.Builder(getContext())
                    .setItems(items, (dialog, which) -> select(which))
                    .show();
        });
        select(defaultIndex());
    }

    public void showFullName(boolean show) {
        fullName = show;
        select(selected);
    }

    /** The calling code of the device's country, or of the first table entry when it is not listed. */
    public String getDefaultCountryCode() {
        return codeAt(defaultIndex());
    }

    /** Chooses the first country with this calling code; an unknown code leaves the choice as it is. */
    public void setCountryForPhoneCode(int code) {
        for (int i = 0; i < TABLE.length; i++) {
            if (codeAt(i).equals(String.valueOf(code))) {
                select(i);
                return;
            }
        }
    }

    public String getSelectedCountryName() {
        return nameAt(selected);
    }

    public String getSelectedCountryCode() {
        return codeAt(selected);
    }

    private void select(int index) {
        selected = index;
        setText(fullName ? nameAt(index) + " (+" + codeAt(index) + ")" : "+" + codeAt(index));
    }

    private static int defaultIndex() {
        String iso = Locale.getDefault().getCountry();
        for (int i = 0; i < TABLE.length; i++) {
            if (!iso.isEmpty() && TABLE[i].startsWith(iso)) {
                return i;
            }
        }
        return 0;
    }

    private static String nameAt(int i) {
        return new Locale("", TABLE[i].substring(0, 2)).getDisplayCountry();
    }

    private static String codeAt(int i) {
        return TABLE[i].substring(2);
    }
}
