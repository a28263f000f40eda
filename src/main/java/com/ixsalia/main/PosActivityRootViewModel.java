package com.ixsalia.main;

import com.jakewharton.rxrelay2.BehaviorRelay;

/**
 * 收银主界面的共享状态：主界面的各个模块（商品、购物车、结算、设置……）读写这里的状态，
 * 由 PosActivity 创建并交给各模块。
 */
public class PosActivityRootViewModel {

    /** 设置按钮上的红点 */
    public final BehaviorRelay<Boolean> settingsDotRelay = BehaviorRelay.createDefault(false);
    /** 结算界面是否显示 */
    public final BehaviorRelay<Boolean> settlementShowing = BehaviorRelay.createDefault(false);

    /**
     * 回到一张空单：收起结算界面。
     */
    public void resetStatus() {
        settlementShowing.accept(false);
    }
}
