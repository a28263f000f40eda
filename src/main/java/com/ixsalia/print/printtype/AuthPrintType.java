package com.ixsalia.print.printtype;

import android.content.Context;

/**
 * The authorization slip (a manager's approval printed at the till).
 */
public class AuthPrintType extends PrintType {
    public AuthPrintType(Context context) {
        super(context, types("auth"));
    }
}
