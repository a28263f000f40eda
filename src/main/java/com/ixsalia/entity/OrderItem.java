/*
 * Holds one order entry's type, code, name and remark as read-only values. The only way to create
 * one is the nested Builder: its setters each return the builder so calls can be chained, and
 * build copies the collected fields into a new instance.
 */
package com.ixsalia.entity;

public class OrderItem {
    private int type;
    private int code;
    private String name;
    private String remark;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    /**
     * Private, so every instance comes from Builder.build. Fields are copied once here, so later
     * changes to the same builder do not reach an item already built.
     */
    private OrderItem(Builder builder) {
        type = builder.type;
        code = builder.code;
        name = builder.name;
        remark = builder.remark;
    }

    public static final class Builder {
        private int type;
        private int code;
        private String name;
        private String remark;

        public Builder() {
        }

        public Builder withCode(int val) {
            code = val;
            return this;
        }

        public Builder withType(int val) {
            type = val;
            return this;
        }

        public Builder withName(String val) {
            name = val;
            return this;
        }

        public Builder withRemark(String val) {
            remark = val;
            return this;
        }

        public OrderItem build() {
            return new OrderItem(this);
        }
    }
}
