/*
 * Models a product unit type as an id and a display name, and builds the default six unit types
 * with names read from the app's string resources. The nested ProductUnit annotation lists
 * category strings that lint checks. Equality and hashing use both id and name, so two entries
 * with the same id but names from different locales are not equal.
 */
package com.ixsalia.db.entity

import androidx.annotation.StringDef
import com.ixsalia.db.DbApplication
import com.ixsalia.db.R

class ProductUnitTypeEntity(val id: Int, val name: String) {
    @StringDef(
        ProductUnit.PRODUCT_WEIGHT,
        ProductUnit.PRODUCT_QUANTITY,
        ProductUnit.PRODUCT_VOLUME,
        ProductUnit.PRODUCT_MEASURE
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class ProductUnit {

        companion object {
            //重量
            const val PRODUCT_WEIGHT: String = "PRODUCT_WEIGHT"

            //数量
            const val PRODUCT_QUANTITY: String = "PRODUCT_QUANTITY"

            //容量
            const val PRODUCT_VOLUME: String = "PRODUCT_VOLUME"

            //度量
            const val PRODUCT_MEASURE: String = "PRODUCT_MEASURE"
        }
    }

    companion object {
        /**
         * Needs DbApplication.getApplication() to be non-null, or the !! throws
         * NullPointerException. Names are read on each call, so they follow the current locale,
         * and each call returns a new list that callers may change.
         */
        fun getDefaultUnitTypes(): ArrayList<ProductUnitTypeEntity> {
            return arrayOf(
                ProductUnitTypeEntity(
                    254,
                    DbApplication.getApplication()!!.getString(R.string.unit_of_weight)
                ),
                ProductUnitTypeEntity(
                    330,
                    DbApplication.getApplication()!!.getString(R.string.single_unit)
                ),
                ProductUnitTypeEntity(
                    331,
                    DbApplication.getApplication()!!.getString(R.string.volume_unit)
                ),
                ProductUnitTypeEntity(
                    332,
                    DbApplication.getApplication()!!.getString(R.string.quantity_unit)
                ),
                ProductUnitTypeEntity(
                    333,
                    DbApplication.getApplication()!!.getString(R.string.special_unit)
                ),
                ProductUnitTypeEntity(
                    334,
                    DbApplication.getApplication()!!.getString(R.string.combo_unit)
                ),
            ).toCollection(ArrayList())
        }
    }

    /**
     * True for the same instance, or for another ProductUnitTypeEntity whose id and name both
     * match; && binds tighter than ||.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is ProductUnitTypeEntity
                && this.id == other.id
                && this.name == other.name
    }

    override fun hashCode(): Int {
        // Example: id 254 gives 254 * 31 = 7874, plus the name's hash; any Int overflow wraps.
        return id * 31 + name.hashCode()
    }

    override fun toString(): String {
        return "ProductUnitTypeEntity(id=$id, name=$name)"
    }

}
