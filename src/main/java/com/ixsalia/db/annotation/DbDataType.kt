/*
 * Integer codes for the kinds of value a column holds; with no @IntDef attached, lint does not
 * restrict callers to these three.
 */
package com.ixsalia.db.annotation

@Retention(AnnotationRetention.SOURCE)
annotation class DbDataType {
    companion object {

        /**
         * 整数
         */
        internal const val INTEGER: Int = 0;

        /**
         * 浮点数
         */
        internal const val DOUBLE: Int = 1;

        /**
         * 时间戳
         */
        internal const val TIMESTAMP: Int = 2;
    }


}
