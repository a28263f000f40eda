/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing on every accepted value, null included.
 */
package com.ixsalia.main.module.coupon.dy

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (it: Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }

}
