package app.pay

/**
 * The answer of an order-status query reaching the pay task: the server's reply ("" when none came,
 * "-1" when the request failed), the order number it is for, and the value the query carried.
 */
interface PayCallback {
    fun onResult(statusCode: String, orderNo: String, timeStamp: Long)
}
