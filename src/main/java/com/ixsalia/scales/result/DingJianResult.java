package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 顶尖秤解析
 **/
public class DingJianResult extends WeightResult {
    public DingJianResult(double weight) {
        super(weight);
    }

    private static final StringBuilder stringBuilder = new StringBuilder();

    /**
     * 只保留数字、小数点和负号
     */
    private static String getDigits(String line) {
        char[] chars = line.toCharArray();
        stringBuilder.delete(0, stringBuilder.length());
        for (char c : chars) {
                if ("0123456789.-".contains(c + "")) {
                    stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 是否包含数字
     */
    private static boolean containsDigits(String line) {
        char[] chars = line.toCharArray();
        for (char c : chars) {
            if ("0123456789.-".contains(c + "")) {
                return true;
            }
        }

        return false;
    }

    public static DingJianResult parse(@NonNull String line) throws IllegalArgumentException {
        String[] lines = line.trim().split("\\s+");
        for(int i = lines.length - 1; i >= 0; i--) {
            String[] split = lines[i].split("\u0003\u0004\0\u0001\u0002");
            for (int j = split.length - 1; j >= 0; j--) {
                String word = split[j];
                if (word.length() > 3 && containsDigits(word)) {
                    double weightValue = Double.parseDouble(getDigits(word));
                    return new DingJianResult((weightValue));
                }
            }
        }
        throw new IllegalArgumentException("string not complete: " + line);
    }

    @Override
    public String toString() {
        return "DingJianResult{" +
                "line='" + getWeight() +
                "'}";
    }
}
