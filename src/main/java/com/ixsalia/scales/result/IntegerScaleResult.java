/*
 * Turns an integer reading into a weight by moving the decimal point a caller-given number of
 * places, and rethrows parse failures as IllegalArgumentException with the original cause
 * attached.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 整型电子秤解析器
 * 按外部传入的小数位数把整数读数换算成double
 **/
public class IntegerScaleResult extends WeightResult {

    public IntegerScaleResult(double weight) {
        super(weight);
    }


    private static final String label = "e";

    public static IntegerScaleResult parseScaled(@NonNull String line, double decimalDigits) throws IllegalArgumentException {
        try{
            Integer intValue = Integer.parseInt(line);
            double weightValue;
            // Example: 1837 with decimalDigits 3 gives 1837 / 1000 = 1.837. The line is not
            // trimmed, so surrounding spaces or a decimal point make parseInt fail.
            weightValue = intValue /Math.pow(10,decimalDigits);//获取实际值
            return new IntegerScaleResult(weightValue);
        }catch (NumberFormatException e){
            IllegalArgumentException exception = new IllegalArgumentException("malformation: " + line);
            exception.initCause(e);
            throw exception;
        }

    }

    @Override
    public String toString() {
        return String.format(label + " 重量:%f", getWeight());
    }
}
