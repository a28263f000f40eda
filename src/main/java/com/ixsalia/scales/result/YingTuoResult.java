/*
 * Parses a trimmed numeric reading and divides it by 1000.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 盈拓电子秤解析：读数除以1000得到重量
 **/
public class YingTuoResult extends WeightResult {

    public YingTuoResult(double weight) {
        super(weight);
    }


    public static YingTuoResult parse(@NonNull String line) throws IllegalArgumentException {
        line = line.trim();
        // Example: 2500 gives 2.5. An empty or non-numeric line throws NumberFormatException,
        // which is an IllegalArgumentException.
        return new YingTuoResult(Double.valueOf(line) / 1000.0d);

    }

    @Override
    public String toString() {
        return "YingTuoResult{" +
                "line='" + getWeight() +
                "'}";
    }
}
