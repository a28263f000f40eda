/*
 * Immutable record of a named extra amount with an income flag and an id. The shorter constructors
 * chain to the full one, defaulting income to true and id to 0.
 */
package com.ixsalia.models;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class ExtraDiscount {
    private final String name;
    private final double value;
    private final boolean income;
    private final long id;

    public ExtraDiscount(@NonNull String name, double value) {
        this(name, value, true);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public boolean isIncome() {
        return income;
    }

    /**
     * Example: new ExtraDiscount("Tip", 5.0, false) stores income false and id 0.
     */
    public ExtraDiscount(@NonNull String name, double value, boolean income) {
        this(name, value, income, 0);
    }

    public ExtraDiscount(@NonNull String name, double value, boolean income, long id) {
        this.name = name;
        this.value = value;
        this.income = income;
        this.id = id;
    }
}
