/*
 * Extracts a weight from whitespace-separated tokens by taking the last token of nine or more
 * characters with kg after its first character. If there is no such token, it throws
 * IllegalArgumentException.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 友众衡秤解析
 **/
public class YouZhongHengResult extends WeightResult {

    public YouZhongHengResult(double weight) {
        super(weight);
    }

    public static YouZhongHengResult parse(@NonNull String line) throws IllegalArgumentException {
        String[] split = line.trim().split("\\s+");
        for (int i = split.length - 1; i >= 0; i--) {
            String word = split[i];
            //从末尾开始查找带kg单位的称重字段，含负号时视为0
            if (word.length() >= 9 && (word.indexOf("kg")) > 0) {
                // A minus sign anywhere in the token, not only at its start, maps the reading to
                // 0.
                if (word.contains("-")) {
                    return new YouZhongHengResult(0);
                }
                // Example: 0001.250kg gives 0001.250, which is 1.25.
                double weightValue = Double.valueOf(word.substring(0, word.indexOf("kg")));
                return new YouZhongHengResult(weightValue);
            }
        }
        throw new IllegalArgumentException("string not complete: " + line);
    }

    @Override
    public String toString() {
        return "YouZhongHengResult{" +
                "line='" + getWeight() +
                "'}";
    }
}
