/*
 * Formats an amount as two-decimal ASCII text with a CR LF ending and writes it through the one
 * shared scale connection.
 */
package com.ixsalia.main.scale;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 结算时把应收金额送到计价秤的显示屏：金额保留两位小数，一行 ASCII 文本（CR LF 结尾），
 * 经 ScaleConnectionModel 的连接写给秤。
 */
public final class ScaleManager {

    private static final ScaleManager INSTANCE = new ScaleManager();

    private ScaleManager() {
    }

    public static ScaleManager getInstance() {
        return INSTANCE;
    }

    /** 秤不可写时不发送，返回 false */
    public boolean sendAmount(double amount) {
        return ScaleConnectionModel.INSTANCE.write(encodeAmount(amount));
    }

    /**
     * Locale.US keeps the decimal point a dot; for example 3.5 becomes the bytes of "3.50\r\n".
     */
    static byte[] encodeAmount(double amount) {
        return String.format(Locale.US, "%.2f\r\n", amount).getBytes(StandardCharsets.US_ASCII);
    }
}
