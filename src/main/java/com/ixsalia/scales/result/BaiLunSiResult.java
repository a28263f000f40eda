/*
 * Extracts a weight from one scale text line by scanning its whitespace-separated tokens from the
 * end for the first one at least nine characters long with a k after its first character. That
 * token yields the weight, and if no token matches the method throws IllegalArgumentException.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 百伦斯秤解析
 **/
public class BaiLunSiResult extends WeightResult {

    public BaiLunSiResult(double weight) {
        super(weight);
    }

    public static BaiLunSiResult parse(@NonNull String line) throws IllegalArgumentException {
        String[] split = line.trim().split("\\s+");
        for (int i = split.length - 1; i >= 0; i--) {
            String word = split[i];
            //从末尾开始查找带k单位的称重字段，含负号时视为0
            if (word.length() >= 9 && (word.indexOf("k")) > 0) {
                if (word.contains("-")) {
                    return new BaiLunSiResult(0);
                }
                // Example: in 001.250kg the k is at index 5, so 001.250 parses to 1.25.
                double weightValue = Double.valueOf(word.substring(0, word.indexOf("k")));
                return new BaiLunSiResult(weightValue);
            }
        }
        throw new IllegalArgumentException("string not complete: " + line);
    }

    @Override
    public String toString() {
        return "BaiLunSiResult{" +
                "line='" + getWeight() +
                "'}";
    }
}
