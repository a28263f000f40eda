/*
 * A marker annotation that is kept only in source, so compiled classes never carry it.
 */
package com.ixsalia.report.models.cashsummaryreport

@Retention(AnnotationRetention.SOURCE)
annotation class OrderTypeTag {
    companion object {}
}
