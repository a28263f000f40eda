package com.ixsalia.pos.industry.weiorder.auth;

import java.util.Objects;

/**
 * The shop's takeaway payment authorisation: the authorisation id, the QR code that the customer
 * scans, and its switches. Presenters keep an edited copy and a saved one (clone) and compare them
 * (equals) to find unsaved changes.
 */
public class AuthInfo implements Cloneable {
    public String authId;
    public String qrCodeUrl;
    public boolean enabled;
    public boolean verified;
    public boolean scanEnabled;
    public boolean arrivalPay;

    @Override
    public AuthInfo clone() {
        AuthInfo copy = new AuthInfo();
        copy.authId = authId;
        copy.qrCodeUrl = qrCodeUrl;
        copy.enabled = enabled;
        copy.verified = verified;
        copy.scanEnabled = scanEnabled;
        copy.arrivalPay = arrivalPay;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AuthInfo)) {
            return false;
        }
        AuthInfo that = (AuthInfo) o;
        return enabled == that.enabled && verified == that.verified && scanEnabled == that.scanEnabled
                && arrivalPay == that.arrivalPay && Objects.equals(authId, that.authId)
                && Objects.equals(qrCodeUrl, that.qrCodeUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authId, qrCodeUrl, enabled, verified, scanEnabled, arrivalPay);
    }
}
