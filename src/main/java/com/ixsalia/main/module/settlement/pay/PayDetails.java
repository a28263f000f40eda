/*
 * Collects optional details for one payment method, each wrapped in its own small type and left
 * null until its setter runs. isModified reads those nulls together with the enabled flag to tell
 * whether anything differs from an untouched instance.
 */
package com.ixsalia.main.module.settlement.pay;

import android.graphics.Bitmap;

/**
 * 支付详细信息主要包含各个支付方式的配置信息。
 * 例如：支付码，使用限制，凭证拍摄等信息。
 */
public class PayDetails {
    private PayCode code;
    private PayReference reference;
    private PayMemo memo;
    private PayImage image;
    private PayLimit limit;
    /**
     * Starts false, so a newly built instance already reports isModified as true until
     * setEnabled(true) is called while no detail is set.
     */
    private boolean enabled;

    /**
     * A new wrapper is stored even for a null argument, so any call makes isModified return true.
     */
    public void setCode(String code) {
        this.code = new PayCode(code);
    }

    public void setReference(String reference) {
        this.reference = new PayReference(reference);
    }

    public PayReference getReference() {
        return reference;
    }

    public PayImage getImage() {
        return image;
    }

    /**
     * A payment is considered modified if any detail has been set or it is not enabled.
     */
    public boolean isModified() {
        return code != null || reference != null || memo != null || image != null || limit != null || !enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取该支付方式的支付码。
     * @return {@code null} if no code has been set.
     */
    public PayCode getCode() {
        return code;
    }

    public PayLimit getLimit() {
        return limit;
    }

    public void setMemo(String memo) {
        this.memo = new PayMemo(memo);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * amount and accumulated go straight to a new PayLimit, and calling this again replaces the
     * earlier limit object instead of changing it.
     */
    public void setLimit(long amount, boolean accumulated) {
        this.limit = new PayLimit(amount, accumulated);
    }

    /**
     * Like the other setters, this replaces the PayImage with a new wrapper rather than changing
     * the existing one.
     */
    public void setImage(Bitmap bitmap) {
        this.image = new PayImage(bitmap);
    }


    public static class PayCode {
        PayCode(String code) {
        }
    }

    public static class PayReference {
        private String text;

        PayReference(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class PayMemo {
        public PayMemo(String memo) {
        }
    }

    public static class PayLimit {
        public PayLimit(long amount, boolean accumulated) {
        }
    }

    public static class PayImage {
        private Bitmap bitmap;

        public PayImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
