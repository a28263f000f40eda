package com.ixsalia.db.text;

import java.text.Normalizer;

/**
 * The product search's query conversion (ProductQueryPanel, when the search conversion flag is on): the text is
 * brought to its plain form, so full-width letters and digits that a Chinese input method types (ＡＢＣ１２３) search
 * as their plain ones (ABC123). Nothing in the first commit says more of it; this plain form is a guess.
 */
public final class QueryConverter {

    private QueryConverter() {
    }

    public static String convert(String query) {
        return query == null ? null : Normalizer.normalize(query, Normalizer.Form.NFKC);
    }
}
