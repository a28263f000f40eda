/*
 * Loads tax records by creating a new ProductExtLoader on the application context for each call
 * and returning its active types, passing the flag straight through.
 */
package com.ixsalia.db.calc;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.entity.TaxRecord;
import com.ixsalia.db.productext.ProductExtLoader;

import java.util.ArrayList;

public class TaxEntityLoader {

    public static ArrayList<TaxRecord> loadTaxList(boolean byOpenCloseFlag) {
        return new ProductExtLoader(DbApplication.Companion.getContext()).listActiveTypes(byOpenCloseFlag);
    }
}
