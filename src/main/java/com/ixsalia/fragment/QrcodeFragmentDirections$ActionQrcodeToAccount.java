/*
 * Describes the navigation action R.id.action_qrcode_to_account with orderNo and orderAmount
 * arguments. The constructor stores both strings in a map. getArguments copies them into a new
 * Bundle under the keys AccountFragmentArgs.fromBundle reads. The action id is part of equals,
 * hashCode and toString alongside the two values.
 */
package com.ixsalia.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.ixsalia.payment.R;

import java.util.HashMap;

public class QrcodeFragmentDirections$ActionQrcodeToAccount implements NavDirections {
  private final HashMap arguments = new HashMap();
  @SuppressWarnings("unchecked")
  public QrcodeFragmentDirections$ActionQrcodeToAccount(@NonNull String orderNo, @NonNull String orderAmount) {
    // Nothing verifies the @NonNull parameters at run time, so a null is kept in the map as
    // passed.
    arguments.put("orderNo", orderNo);
    arguments.put("orderAmount", orderAmount);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getOrderAmount() {
    return (String) arguments.get("orderAmount");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getOrderNo() {
    return (String) arguments.get("orderNo");
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    QrcodeFragmentDirections$ActionQrcodeToAccount that = (QrcodeFragmentDirections$ActionQrcodeToAccount) object;
    // Presence first, because get returns null for a missing key and for a stored null alike.
    if (arguments.containsKey("orderNo") != that.arguments.containsKey("orderNo")) {
      return false;
    }
    if (getOrderNo() != null ? !getOrderNo().equals(that.getOrderNo()) : that.getOrderNo() != null) {
      return false;
    }
    if (arguments.containsKey("orderAmount") != that.arguments.containsKey("orderAmount")) {
      return false;
    }
    if (getOrderAmount() != null ? !getOrderAmount().equals(that.getOrderAmount()) : that.getOrderAmount() != null) {
      return false;
    }
    // Equality also requires the same action id, which hashCode includes too.
    if (getActionId() != that.getActionId()) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getOrderNo() != null ? getOrderNo().hashCode() : 0);
    result = 31 * result + (getOrderAmount() != null ? getOrderAmount().hashCode() : 0);
    // Completes 31*(31*(31+h(orderNo))+h(orderAmount))+actionId, with a null value hashing as 0.
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int getActionId() {
    return R.id.action_qrcode_to_account;
  }

  @SuppressWarnings("unchecked")
  @Override
  @NonNull
  public Bundle getArguments() {
    Bundle __result = new Bundle();
    // Both keys always reach the Bundle. A missing map entry yields "" for orderNo and "0" for
    // orderAmount, the defaults fromBundle uses on the Args side.
    if (arguments.containsKey("orderNo")) {
      String orderNo = (String) arguments.get("orderNo");
      __result.putString("orderNo", orderNo);
    } else {
      __result.putString("orderNo", "");
    }
    if (arguments.containsKey("orderAmount")) {
      String orderAmount = (String) arguments.get("orderAmount");
      __result.putString("orderAmount", orderAmount);
    } else {
      __result.putString("orderAmount", "0");
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "ActionQrcodeToAccount(actionId=" + getActionId() + "){"
        + "orderNo=" + getOrderNo()
        + ", orderAmount=" + getOrderAmount()
        + "}";
  }
}
