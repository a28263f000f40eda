/*
 * Receives member-data results: one member, a map of error messages, or a failure.
 */
package com.ixsalia.pos;

import com.ixsalia.db.entity.VipEntity;

import java.util.HashMap;

/**
 * 会员数据回调
 */
public interface VipDataCallback {
    void onVipLoaded(VipEntity vip);

    void onVipDataLoaded(HashMap<String, String> errorMsg);

    void onError();
}
