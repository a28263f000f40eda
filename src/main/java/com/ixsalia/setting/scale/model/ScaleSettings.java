/*
 * Holds a scale's connection and reading settings as public mutable fields, with value-style
 * equality and copying across all eleven fields. It extends java.util.Observable, but nothing here
 * notifies observers.
 */
package com.ixsalia.setting.scale.model;

import com.ixsalia.util.objects.ObjectEquality;

import java.util.Observable;

public class ScaleSettings extends Observable {
    public boolean enabled;
    public boolean useSerial;
    public int baudRate;
    public String name = "";
    public String address = "";
    public boolean keepAlive;
    public double weightUnitFactor;
    public boolean stable;

    public String port = "";
    public String model = "";

    public boolean autoConnect;


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (!(o instanceof ScaleSettings)) {
            return false;
        }
        final ScaleSettings that = (ScaleSettings) o;

        // Compares the fields one by one. weightUnitFactor uses double ==, so a NaN factor makes
        // an instance unequal even to itself, while 0.0 and -0.0 count as equal.
        return this.enabled == that.enabled
                && this.useSerial == that.useSerial
                && this.autoConnect == that.autoConnect
                && ObjectEquality.areEqual(this.port, that.port)
                && ObjectEquality.areEqual(this.model, that.model)
                && this.baudRate == that.baudRate
                && this.keepAlive == that.keepAlive
                && this.weightUnitFactor == that.weightUnitFactor
                && this.stable == that.stable
                && ObjectEquality.areEqual(this.name, that.name)
                && ObjectEquality.areEqual(this.address, that.address);
    }

    @Override
    public ScaleSettings clone() {
        // Builds a fresh instance instead of calling Object.clone, so observers registered on this
        // object are not carried over to the copy. The strings are shared references.
        final ScaleSettings copy = new ScaleSettings();
        copy.enabled = this.enabled;
        copy.useSerial = this.useSerial;
        copy.baudRate = this.baudRate;
        copy.name = this.name;
        copy.address = this.address;
        copy.keepAlive = this.keepAlive;
        copy.weightUnitFactor = this.weightUnitFactor;
        copy.stable = this.stable;
        copy.autoConnect = this.autoConnect;
        copy.port = this.port;
        copy.model = this.model;
        return copy;
    }
}
