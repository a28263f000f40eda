/*
 * Reads the number before the first kg and returns null when kg is absent. It throws
 * IllegalArgumentException on an empty line, or on a line with kg that also contains --.
 */
package com.ixsalia.scales.result;

import androidx.annotation.NonNull;

/**
 * 解析“0.000 kg”格式的重量，去掉空格后取kg之前的数值
 **/
public class KgSuffixResult extends WeightResult {

  public KgSuffixResult(double weight) {
    super(weight);
  }

  public static KgSuffixResult parse(@NonNull String line) throws IllegalArgumentException {
    if (!"".equals(line)) {
      if(line.contains("kg")==true&&line.contains("--")){
        throw new IllegalArgumentException("超重");
      }else if (line.contains("kg")) {
        String four = line;
        // All spaces are removed, so " 1.250 kg" gives 1.250 and "1 250kg" gives 1250.
        String four_s = four.substring(0, four.indexOf("kg")).replace(" ","");
        return new KgSuffixResult(Double.valueOf(four_s));
      }
    }else {
      throw new IllegalArgumentException("string not complete: " + line);
    }
    return null;
  }
}
