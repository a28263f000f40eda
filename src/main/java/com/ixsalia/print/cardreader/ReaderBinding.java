/*
 * Pairs a reader's DeviceInfo with the card usage chosen for it. It is the unit
 * CardReaderBindingStore persists and the controller and manager exchange.
 */
package com.ixsalia.print.cardreader;

import java.io.Serializable;

import com.ixsalia.print.model.type.usb.device.DeviceInfo;

public class ReaderBinding implements Serializable {

    private static final long serialVersionUID = 1L;

    private DeviceInfo mInfo;

    private CardUsage mUsage;

    public ReaderBinding(DeviceInfo base, CardUsage usage) {
        mInfo = base;
        mUsage = usage;
    }

    /**
     * Takes the other binding's reader and usage references, so both bindings share the same
     * objects.
     */
    public void copy(ReaderBinding binding) {
        this.mInfo = binding.getReader();
        this.mUsage = binding.getUsage();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o instanceof ReaderBinding) {
            if (o == this)
                return true;

            ReaderBinding other = (ReaderBinding) o;
            // Equal only when the readers are equal by DeviceInfo.equals and the usage codes
            // match.
            return other.mInfo.equals(this.mInfo) && other.mUsage.equals(this.mUsage);
        }

        return false;
    }

    public DeviceInfo getReader() {
        return mInfo;
    }

    public CardUsage getUsage() {
        return mUsage;
    }

    public void setUsage(CardUsage usage) {
        this.mUsage = usage;
    }

}
