/*
 * Holds two values of one type; GetObjectRequest uses it for a byte range.
 */
package oss.model;

/**
 * 容器，保存两个值
 */
public class Pair2<T> {

    private T first;
    private T second;

    public Pair2(T f, T s) {
        this.first = f;
        this.second = s;
    }

    public T getSecond() {
        return second;
    }

    public T getFirst() {
        return first;
    }

    @Override
    public String toString() {
        // (0, 99) prints "0-99"; a null member throws NullPointerException.
        return first.toString() + "-" + second.toString() ;
    }
}
