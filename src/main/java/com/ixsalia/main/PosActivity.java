/*
 * Runs the main till screen. onCreate creates one PosActivityRootViewModel and seeds its business
 * type from the shop preference. On a fresh start only, it adds every module fragment with that
 * shared model, because the fragment manager restores added fragments itself after recreation. It
 * also starts the upload thread pool and the ten-second timer, and onDestroy stops both. Key
 * presses go to the model's keyboard relay before normal dispatch, and the more-menu callbacks
 * mostly change the cart status or open another screen.
 */
package com.ixsalia.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.cloudservicefee.CloudServiceFeeActivity;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.diamond.R;
import com.ixsalia.login.view.LoginActivity;
import com.ixsalia.main.module.coupon.dy.PosActivityDyCouponFragment;
import com.ixsalia.main.module.productcart.PosActivityProductCartFragment;
import com.ixsalia.main.module.hardware.dualscreen.PosActivityDualscreenFragment;
import com.ixsalia.main.module.hardware.weight.PosActivityScaleFragment;
import com.ixsalia.main.module.misc.MoreMenuDialog;
import com.ixsalia.main.module.misc.PayTypeItemLayout;
import com.ixsalia.main.module.newopentable.PosActivityNewScanOrderFragment;
import com.ixsalia.main.module.newopentable.PosActivityNewOpenTableFragment;
import com.ixsalia.main.module.productcode.PosActivityProductCodeFragment;
import com.ixsalia.main.module.setting.PosActivitySettingFragment;
import com.ixsalia.main.module.settlement.PosActivitySettlementFragment;
import com.ixsalia.main.module.takeaway.PosActivityTakeAwayFragment;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.milestone.inputFeedback;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;
import com.landetia.sdk.CashBox;

/**
 * 收银主界面：登录后进入。界面上的各模块（PosActivity*Fragment）共享一个 PosActivityRootViewModel。
 */
public class PosActivity extends ActivityRoot implements PayTypeItemLayout {

    private PosActivityRootViewModel rootViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_main);
        // The same instance is passed to every fragment, so all modules read and write one shared
        // state.
        rootViewModel = new PosActivityRootViewModel();
        // businessType is a BehaviorRelay, so fragments that subscribe later still get this shop
        // type at once.
        rootViewModel.businessType.accept(RootApplication.getIxsaliaPreferenceManager().getShopType());
        // 购物车、商品编码面板（扫码枪/键盘输入的编码查商品加入购物车）与电子秤（重量显示、称重键），界面都在本页布局里
        if (savedInstanceState == null) {
            // Each module is added once per fresh start and none on recreation; the tags identify
            // the fragments in the manager.
            getSupportFragmentManager().beginTransaction()
                    .add(new PosActivityProductCartFragment(rootViewModel), "product_cart")
                    .add(new PosActivityProductCodeFragment(rootViewModel), "product_code")
                    .add(new PosActivityScaleFragment(rootViewModel), "scale")
                    // 设置按钮（红点）：打开设置中心
                    .add(new PosActivitySettingFragment(rootViewModel), "settings")
                    // 扫码点餐的新订单入口（角标为新订单数）：打开顾客扫码下的单
                    .add(new PosActivityNewScanOrderFragment(rootViewModel), PosActivityNewScanOrderFragment.TAG)
                    // 外卖入口（角标为待处理的外卖单数）：打开外卖订单页
                    .add(new PosActivityTakeAwayFragment(rootViewModel), PosActivityTakeAwayFragment.TAG)
                    // 第二块屏（客显）：设置里开了双屏且有第二块屏时，把购物车、金额、会员与广告显示给顾客
                    .add(new PosActivityDualscreenFragment(rootViewModel), "dual_screen")
                    // 抖音团购券：输入券码验券，券对应的商品加入购物车
                    .add(new PosActivityDyCouponFragment(rootViewModel), PosActivityDyCouponFragment.Companion.getTag())
                    // 开台：桌台列表（选桌、开台、点菜、并台、换台）与开台信息栏
                    .add(new PosActivityNewOpenTableFragment(rootViewModel), "new_open_table")
                    .commit();
            // 结算：点结算（或扫码后回车）时弹出结算框
            getSupportFragmentManager().beginTransaction()
                    .add(new PosActivitySettlementFragment(rootViewModel), "settlement")
                    .commit();
        }
        // 结算完成：本单结束，清空购物车，回到开单（退货、沽清等状态也回到开单）
        rootViewModel.uiEvents.settlementResult.subscribe(event -> rootViewModel.resetStatus());
        // 更多：全屏菜单（开钱箱、退货、沽清、交班、注销等），菜单项交回本页处理
        findViewById(R.id.pos_main_more).setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // The dialog gets this activity as its PayTypeItemLayout, so its menu items call back
            // into the on...Click methods below.
            new MoreMenuDialog(this, R.style.dialog_fullscreenTranslucent, this).show();
        });
        // 同步队列：把本地待上传的单据（结算单等）逐条发往服务器，收银界面开着时一直运行
        ThreadDbPoolManager.getInstance().startThreadPool();
        // 10 秒总定时器：支付状态查询、自动备份、服务器时间等
        TimeIntervalSingle.INSTANCE.interval();
    }

    @Override
    protected void onDestroy() {
        // Stops what onCreate started, before the activity itself is torn down.
        TimeIntervalSingle.INSTANCE.timerCancel();
        ThreadDbPoolManager.getInstance().stopThreadPool();
        super.onDestroy();
    }

    /**
     * 按键（含扫码枪输入）交给主界面各模块，由它们决定是否处理。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Guards key events delivered while rootViewModel is still unassigned.
        if (rootViewModel != null) {
            rootViewModel.keyboard.keyEvents.accept(event);
        }
        // Modules only observe the event. The usual dispatch still runs and decides the return
        // value, so a module reacting to a key does not consume it here.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 清空当前订单面板，回到商品页之前调用。
     */
    public void resetOrderPanel() {
        // resetStatus also sets status to 1, clears member, pay mark and pending-order state, and
        // re-enables the settle button.
        rootViewModel.resetStatus();
    }

    /**
     * 结算界面取消：收起结算，回到点单。
     */
    public void onSettlementCancel() {
        // Only hides settlement; the cart and member stay as they are.
        rootViewModel.settlementShowing.accept(false);
    }

    /**
     * 结算界面结束（快速结算的付款框交回收银台）：收起结算，同取消。
     */
    public void onSettlementFinish() {
        // Same effect as cancelling: the cart is kept.
        onSettlementCancel();
    }

    /**
     * 硬件检测窗口关闭：电子秤已开启但连接已断开时重新连上。
     */
    public void onHardwareMonitorClosed() {
        // Restarts only when the scale is switched on and its reading has stopped, so a live
        // connection is not opened twice.
        if (ScaleConnectionModel.isScaleOpen() && ScaleConnectionModel.INSTANCE.isReadDisposed()) {
            ScaleConnectionModel.startScale("onHardwareMonitorClosed");
        }
    }

    @Override
    public void onOpenCashClick() {
        // 钱箱接在收银机的 GPIO 上，脉冲 200 毫秒，不占界面线程
        new Thread(() -> new CashBox().open()).start();
    }

    @Override
    public void onCloudServiceClick() {
        startActivity(new Intent(this, CloudServiceFeeActivity.class));
    }

    /** 沽清：购物车进入沽清状态（状态 8），点商品行设沽清 */
    @Override
    public void onSellOffClick() {
        // Status 8 also makes isAddProductForbidden true, so no products can be added until the
        // status changes.
        rootViewModel.status.accept(8);
    }

    @Override
    public void onProductImageClick() {
        startActivity(new Intent(this, ProductPictureManagementActivity.class));
    }

    @Override
    public void onSaleReturnLongClick() {
        // 首版代码没有说明长按退货与点按有何不同，不做处理
    }

    /** 退货：购物车进入退货状态（状态 4），结算出退货单 */
    @Override
    public void onSaleReturnClick() {
        // status is the same relay as mode and orderType, so getOrderType turns false and the
        // combined order pricing reruns as a return.
        rootViewModel.status.accept(4);
    }

    /** 没有交班权限时菜单交回这里（有权限时菜单自己打开交班页） */
    @Override
    public void onShiftClick() {
        // Only shows the no-permission message; nothing else changes.
        ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_no_permission);
    }

    /** 菜单已清除登录状态，回到登录页 */
    @Override
    public void onLogoutClick() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish drops the till from the back stack, so going back from login does not return to
        // it.
        finish();
    }

    @Override
    public void onTechnicalSupportClick() {
        // 首版代码没有技术支持的页面或地址，不做处理
    }

    @Override
    public void onUserFeedbackClick() {
        startActivity(new Intent(this, inputFeedback.class));
    }
}
