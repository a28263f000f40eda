package com.ixsalia.main;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.diamond.R;
import com.ixsalia.main.module.productcart.PosActivityProductCartFragment;
import com.ixsalia.main.module.hardware.weight.PosActivityScaleFragment;
import com.ixsalia.main.module.productcode.PosActivityProductCodeFragment;
import com.ixsalia.main.module.settlement.PosActivitySettlementFragment;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.ui.ActivityRoot;

/**
 * 收银主界面：登录后进入。界面上的各模块（PosActivity*Fragment）共享一个 PosActivityRootViewModel。
 */
public class PosActivity extends ActivityRoot {

    private PosActivityRootViewModel rootViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_main);
        rootViewModel = new PosActivityRootViewModel();
        rootViewModel.businessType.accept(RootApplication.getIxsaliaPreferenceManager().getShopType());
        // 购物车、商品编码面板（扫码枪/键盘输入的编码查商品加入购物车）与电子秤（重量显示、称重键），界面都在本页布局里
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new PosActivityProductCartFragment(rootViewModel), "product_cart")
                    .add(new PosActivityProductCodeFragment(rootViewModel), "product_code")
                    .add(new PosActivityScaleFragment(rootViewModel), "scale")
                    .commit();
            // 结算：点结算（或扫码后回车）时弹出结算框
            getSupportFragmentManager().beginTransaction()
                    .add(new PosActivitySettlementFragment(rootViewModel), "settlement")
                    .commit();
        }
        // 同步队列：把本地待上传的单据（结算单等）逐条发往服务器，收银界面开着时一直运行
        ThreadDbPoolManager.getInstance().startThreadPool();
        // 10 秒总定时器：支付状态查询、自动备份、服务器时间等
        TimeIntervalSingle.INSTANCE.interval();
    }

    @Override
    protected void onDestroy() {
        TimeIntervalSingle.INSTANCE.timerCancel();
        ThreadDbPoolManager.getInstance().stopThreadPool();
        super.onDestroy();
    }

    /**
     * 按键（含扫码枪输入）交给主界面各模块，由它们决定是否处理。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (rootViewModel != null) {
            rootViewModel.keyboard.keyEvents.accept(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 清空当前订单面板，回到商品页之前调用。
     */
    public void resetOrderPanel() {
        rootViewModel.resetStatus();
    }

    /**
     * 结算界面取消：收起结算，回到点单。
     */
    public void onSettlementCancel() {
        rootViewModel.settlementShowing.accept(false);
    }

    /**
     * 硬件检测窗口关闭：电子秤已开启但连接已断开时重新连上。
     */
    public void onHardwareMonitorClosed() {
        if (ScaleConnectionModel.isScaleOpen() && ScaleConnectionModel.INSTANCE.isReadDisposed()) {
            ScaleConnectionModel.startScale("onHardwareMonitorClosed");
        }
    }
}
