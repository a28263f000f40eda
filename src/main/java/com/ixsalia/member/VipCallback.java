/*
 * Callback receiving a loaded VIP entity and, separately, an array of amounts.
 */
package com.ixsalia.member;

import com.ixsalia.db.entity.VipEntity;

public interface VipCallback {
     void onVipLoaded(VipEntity vipEntity);
     void onAmountsLoaded(Double[] amounts);
}
