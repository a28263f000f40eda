/*
 * Restricts decimal entry in an Android text field by checking each edit against the text it would
 * produce: at most decimalDigits digits may follow the first dot, and a fraction of exactly that
 * length must end in 0 or 5.
 */
package com.ixsalia.main.paytype;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class DecimalInputFilter implements InputFilter {
    boolean allowEmptyInput, allowEmpty;
    int decimalDigits;
    boolean filterEnabled;

    public DecimalInputFilter(boolean allowEmpty, int decimalDigits, boolean filterEnabled, boolean allowEmptyInput) {
        this.allowEmpty = allowEmpty;
        this.decimalDigits = decimalDigits;
        this.filterEnabled = filterEnabled;
        this.allowEmptyInput = allowEmptyInput;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null keeps the edit as typed; returning an empty string drops it.
        if (!filterEnabled)
            return null;
        if (allowEmpty && allowEmptyInput)
            return null;
        String str = TextUtils.concat(dest.subSequence(0, dstart), source,
                dest.subSequence(dend, dest.length())).toString();
        int index = str.indexOf(".");
        if (index != -1) {
            if (str.length() - 1 - index > decimalDigits) {
                return "";
            }
            // With decimalDigits 2, typing 3 after "1.2" gives "1.23" (4-1-1 = 2) and is refused,
            // "1.25" is kept, and "1.255" is already refused above.
            if (str.length() - 1 - index == decimalDigits) {
                char c = str.charAt(str.length() - 1);
                if (c != '0' && c != '5') {
                    return "";
                }
            }
        }
        return null;
    }

}
