/*
 * Generic trade record with read-only getters, created through the nested Builder because both
 * constructors are private. The caller chains setters on a Builder and calls build, which copies
 * the builder's current fields into a new record. The title doubles as the order number through
 * getOrderNo. The builder setters return a raw Builder and build returns a raw TradeRecord, so a
 * typed result comes from an unchecked assignment.
 */
package com.ixsalia.db.entity;

public class TradeRecord<T> {

    private String title;
    private String remark;
    private long createTime;
    private long updateTime;
    private int type;
    private long status;
    private T value;

    /** The order number, which is the record's title. */
    public String getOrderNo() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public T getValue() {
        return value;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getRemark() {
        return remark;
    }

    private TradeRecord() {
    }

    private TradeRecord(Builder builder) {
        this.title = builder.title;
        this.remark = builder.remark;
        this.createTime = builder.createTime;
        this.updateTime = builder.updateTime;
        this.type = builder.type;
        // The builder keeps status as int; it is widened to long here.
        this.status = builder.status;
        // The constructor takes a raw Builder, so value is read as Object and this cast is
        // unchecked, with no runtime type check.
        this.value = (T) builder.value;
    }

    /**
     * This T is separate from the record's T; the two are only linked by the unchecked cast in the
     * private constructor.
     */
    public static class Builder<T> {
        private String title;
        private String remark;
        private long createTime;
        private long updateTime;
        private T value;
        private int type;
        private int status;

        /**
         * Returning raw Builder drops the type argument, so a chain that calls setValue after this
         * accepts any Object.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }


        public Builder setValue(T value) {
            this.value = value;
            return this;
        }

        /**
         * Takes int while the record exposes status as long.
         */
        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public TradeRecord build() {
            // Fields are copied when this is called, so later setter calls on the same builder do
            // not change records already built.
            return new TradeRecord(this);
        }
    }

}
