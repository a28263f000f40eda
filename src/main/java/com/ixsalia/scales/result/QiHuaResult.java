/*
 * Parses a comma-separated scale line by scanning fields from the end for the first one of nine or
 * more characters with kg after its first character. That field gives the weight only when it
 * starts with +, and 0 otherwise. If no field matches, the method throws IllegalArgumentException.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 启华电子秤解析
 **/
public class QiHuaResult extends WeightResult {

    public QiHuaResult(double weight) {
        super(weight);
    }

    public static QiHuaResult parse(@NonNull String line) throws IllegalArgumentException {
        String[] split = line.trim().split(",");
        for (int i = split.length - 1; i >= 0; i--) {
            String word = split[i];
            //只有以"+"开头的读数才取值，其余视为0
            if (word.length() >= 9 && (word.indexOf("kg")) > 0) {
                if (word.startsWith("-")) {
                    return new QiHuaResult(0);
                }
                if (word.startsWith("+")) {
                    // Example: +01.250kg loses the + and kg, leaving 01.250, which is 1.25.
                    double weightValue = Double.valueOf(word.replace("+","").replace("kg",""));
                    return new QiHuaResult(weightValue);
                }
                // Fields are not trimmed, so a field starting with a space also lands here as 0.
                return new QiHuaResult(0);
            }
        }
        throw new IllegalArgumentException("string not complete: " + line);
    }

    @Override
    public String toString() {
        return "QiHuaResult{" +
                "line='" + getWeight() +
                "'}";
    }
}
