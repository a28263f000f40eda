/*
 * Converts a reading to a weight by dividing it by 1000, and rejects input shorter than four
 * characters after trimming.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 千丰秤解析：1837（即1.837kg）
 **/
public class QianFengResult extends WeightResult {

    public QianFengResult(double weight) {
        super(weight);
    }

    public static QianFengResult parse(@NonNull String line) throws IllegalArgumentException {
        if (line.trim().length() >= 4) {
            // Example: 1837 gives 1.837, while 837 is rejected above even though it is numeric.
            return new QianFengResult(Double.valueOf(line) / 1000.0);
        }
        throw new IllegalArgumentException("string not complete: " + line);
    }

    @Override
    public String toString() {
        return "QianFengResult{" +
                "line='" + getWeight() +
                "'}";
    }
}
