/*
 * Holds one immutable weight value, which each parser class here stores through this constructor
 * and exposes through getWeight.
 */
package com.ixsalia.scales.result;

/**
 * 抽象的电子秤结果类
 **/
public abstract class WeightResult {

    //抽象电子秤包含的公用属性
    private final double weight;

    public WeightResult(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "Result{" +
                "weight=" + weight +
                '}';
    }
}
