/*
 * Holds the outcome of one unit operation: a type code, a success flag, a message and an optional
 * unit entity. Two instances are equal only when all four fields match. The hash mixes the same
 * fields, so it stays consistent with equals. A nested source-only annotation tags the type
 * parameter.
 */
package com.ixsalia.unit

import com.ixsalia.db.entity.ProductUnitEntity

/**
 * description : 单位操作结果, 可能是单位操作结果, 也可能是单位的关联关系操作结果
 */
class ProductUnitOperationEntity(
        @ProductUnitOperationEntity.ProductUnitOperationType
        val type:Int,
        val result:Boolean,
        val msg:String,
        val productUnitEntity:ProductUnitEntity?,
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProductUnitOperationEntity

        if (type != other.type) return false
        if (result != other.result) return false
        if (msg != other.msg) return false
        if (productUnitEntity != other.productUnitEntity) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = type
        // The flag becomes 1 or 0 and is mixed with a factor of 31, so type=2 and result=true
        // gives 2*31+1=63.
        result1 = 31 * result1 + (if (result) 1 else 0)
        result1 = 31 * result1 + msg.hashCode()
        // A null entity adds 0.
        result1 = 31 * result1 + (productUnitEntity?.hashCode() ?: 0)
        return result1
    }


    override fun toString(): String {
        return "ProductUnitOperationEntity(type=$type, result=$result, msg=$msg, productUnitEntity=$productUnitEntity)"
    }

    /**
     * Source retention means the type tag leaves no trace at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ProductUnitOperationType{
        companion object{}
    }
}
