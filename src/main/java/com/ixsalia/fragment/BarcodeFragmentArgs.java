/*
 * Reads orderNo and orderAmount from a navigation Bundle into a NavArgs holder whose only creator
 * is fromBundle. That method fills a single map with both keys, using "" or "0" when a key is
 * absent and throwing when a key is present with a null value. Getters, equality, hashing and
 * toString all work from that map.
 */
package com.ixsalia.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class BarcodeFragmentArgs  implements NavArgs {
  /**
   * Maps argument name to value. Once fromBundle returns, both keys are present with non-null
   * Strings.
   */
  private final HashMap arguments = new HashMap();
  @SuppressWarnings("unchecked")
  private BarcodeFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static com.ixsalia.fragment.BarcodeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    com.ixsalia.fragment.BarcodeFragmentArgs __result = new com.ixsalia.fragment.BarcodeFragmentArgs();
    // The class loader is set on the bundle before reading, so its contents are resolved through
    // this class's loader.
    bundle.setClassLoader(com.ixsalia.fragment.BarcodeFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("orderNo")) {
      String orderNo;
      orderNo = bundle.getString("orderNo");
      // Present-but-null is an error, not a default. The "" or "0" fallback below is used only
      // when the key does not exist.
      if (orderNo == null) {
        throw new IllegalArgumentException("Argument \"orderNo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("orderNo", orderNo);
    } else {
      __result.arguments.put("orderNo", "");
    }
    if (bundle.containsKey("orderAmount")) {
      String orderAmount;
      orderAmount = bundle.getString("orderAmount");
      if (orderAmount == null) {
        throw new IllegalArgumentException("Argument \"orderAmount\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("orderAmount", orderAmount);
    } else {
      __result.arguments.put("orderAmount", "0");
    }
    return __result;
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
    com.ixsalia.fragment.BarcodeFragmentArgs that = (com.ixsalia.fragment.BarcodeFragmentArgs) object;
    // Key presence is checked before the value, since get gives null for both an absent key and a
    // null value.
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
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    // Seed 1, multiplier 31 per value. With orderNo "" (hash 0) and orderAmount "0" (hash 48):
    // 31*1+0 = 31, then 31*31+48 = 1009.
    result = 31 * result + (getOrderNo() != null ? getOrderNo().hashCode() : 0);
    result = 31 * result + (getOrderAmount() != null ? getOrderAmount().hashCode() : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "BarcodeFragmentArgs{"
        + "orderNo=" + getOrderNo()
        + ", orderAmount=" + getOrderAmount()
        + "}";
  }
}
