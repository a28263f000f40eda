/*
 * Gson type token carrying the element type for parsing a list of payment plans.
 */
package com.ixsalia.thirdpay

import com.google.gson.reflect.TypeToken

class PaymentPlanListType : TypeToken<ArrayList<PaymentPlan>>() {
}
