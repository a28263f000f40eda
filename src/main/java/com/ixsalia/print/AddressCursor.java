package com.ixsalia.print;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Hands out the addresses of a probe one after another; null once all are used. */
class AddressCursor {
    private final List<Long> addresses;
    private int next;

    AddressCursor(Collection<Long> addresses) {
        this.addresses = new ArrayList<>(addresses);
    }

    synchronized Long next() {
        return next < addresses.size() ? addresses.get(next++) : null;
    }
}
