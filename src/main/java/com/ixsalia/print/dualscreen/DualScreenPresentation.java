/*
 * Drives a second display that faces the customer, showing the store logo and name, transaction
 * amounts, member details, payment QR codes and a rotating advert area. DualScreenPresentation
 * inflates PresentationViews and hands it to AdvertController as its DisplayView, so the
 * presentation's own methods and the controller write to the same widgets. AdvertController runs
 * the rotation by posting a self-rescheduling RotateTask on a Handler. The task reads
 * PresentationViews.productsShown to choose between default and downloaded advert files.
 * PresentationViews.setProductsVisible calls back into the controller through the static
 * getInstance(), so the presentation and its controller must exist before product visibility
 * changes. onStop pauses a running rotation and onStart resumes it.
 */
package com.ixsalia.print.dualscreen;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.infrastructure.R;
import com.ixsalia.print.dualscreen.proxy.DualScreenManager;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.BitmapUtils;
import com.ixsalia.util.helpers.NumberFormatUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ZeroChecker;
import com.ixsalia.util.numeral.SystemPropertyReader;
import app.pay.config.AppConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 自定义的Presentation
 *
 */
@TargetApi(17)
public class DualScreenPresentation extends Presentation {
    /**
     * Also used as the log tag by the nested controller and view classes.
     */
    private static final String TAG = DualScreenPresentation.class.getSimpleName();
    /**
     * Lets static callers, including PresentationViews.setProductsVisible, reach the most recently
     * constructed presentation without keeping it alive.
     */
    @Nullable
    private static WeakReference<DualScreenPresentation> instance = null;

    /**
     * 获取当前的DualScreenPresentation实例
     */
    @Nullable
    public static DualScreenPresentation getInstance() {
        // Returns null before any presentation has been constructed, and also after the referenced
        // one has been garbage collected.
        if (null == instance){
            return null;
        } else {
            return instance.get();
        }
    }

    /**
     * Public and shared: the controller receives this same object as its DisplayView, so both
     * write to one set of widgets.
     */
    public final PresentationViews views;
    private final AdvertController controller;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only when onStop interrupts a running rotation, so that onStart restarts just the
     * rotations a stop cut short.
     */
    private boolean rotationPaused = false;

    @TargetApi(17)
    public DualScreenPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        // Presentation builds its resources for the target display, so this density belongs to the
        // second screen and is stored in the database helper.
        DisplayMetrics outerMetrics = getResources().getDisplayMetrics();
        RootApplication.getDbHelper().setDensity(outerMetrics.density);
        // The instance is published before views and controller exist, so
        // getInstance().getController() returns null until the controller assignment below has
        // run.
        instance = new WeakReference<>(this);
        views = PresentationViews.inflate(LayoutInflater.from(getContext()));
        // When the "persist.sys.model" system property equals "S21", the root view gets fixed 480
        // by 272 layout params; the "unknown" fallback never matches, so other devices use the
        // default content-view params.
        if ("S21".equals(SystemPropertyReader.instance.getProperty("persist.sys.model", "unknown"))) {
            setContentView(views.rootView, new ViewGroup.LayoutParams(480, 272));
        } else {
            setContentView(views.rootView);
        }
        // The controller is given the views object, so its DisplayView calls land on the widgets
        // just set as content.
        controller = new AdvertController(getContext(),views);
        bindTexts();
    }


    @TargetApi(17)
    private void bindTexts() {
        // Clears the amount label, loads the discount and point-deduction captions from resources
        // and forces both right-hand value texts to the main black colour.
        views.amountLabelView.setText("");
        views.discountContainer.leftText.getView().setText(getContext().getString(R.string.print_content_discount));
        views.deductionContainer.leftText.getView().setText(getContext().getString(R.string.print_content_point_deduction));
        views.deductionContainer.rightText.getView().setTextColor(getResources().getColor(R.color.text_main_black));
        views.discountContainer.rightText.getView().setTextColor(getResources().getColor(R.color.text_main_black));
    }

    public AdvertController getController() {
        return controller;
    }

    /**
     * 显示店铺Logo
     * <br/><br/>
     * 无参数
     */
    public void showStoreLogo(){
        // A new PreferenceManager2 is opened on each call and closed at the end, whichever branch
        // ran.
        PreferenceManager2 preferenceManager2 = new PreferenceManager2(RootApplication.getInstance2());
        String logoUrl = preferenceManager2.getLogoUrl();
        // An empty logo URL leaves the logo view as it was; an empty resolved local path falls
        // back to the bundled pos_logo drawable.
        if (!TextUtils.isEmpty(logoUrl)) {
            String logoPath = AdvertFileSet.create(logoUrl).getPath();
            if (!TextUtils.isEmpty(logoPath)) {
                views.storeLogoView.setImageURI(Uri.parse(logoPath));
            } else {
                views.storeLogoView.setImageResource(R.drawable.pos_logo);
            }
        }

        preferenceManager2.close();
    }

    /**
     * 显示店铺名称
     * <br/><br/>
     * 无参数
     */
    public void showStoreName(){
        // Opens a ShopDao per call; a missing shop row or an empty name both fall back to the app
        // name string.
        ShopDao shopDao = new ShopDao(RootApplication.getInstance2());
        ShopDao.ShopData shopData = shopDao.findShopData();
        if (null != shopData && !TextUtils.isEmpty(shopData.name)) {
            views.storeNameView.setText(shopData.name);
        } else {
            views.storeNameView.setText(R.string.app_name);
        }
        shopDao.close();
    }

    /** 刷新屏上的店铺内容（Logo） */
    public void refreshContent() {
        showStoreLogo();
    }

    /** 在第二块屏上显示（已显示时不变） */
    public void displayContent() {
        // The isShowing guard makes repeated calls no-ops instead of showing the presentation
        // again.
        if (!isShowing()) {
            show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only when a stop paused the loop, nothing has restarted it since (rotating is
        // still false), and a task exists. Posting without delay rotates at once instead of
        // waiting a full interval.
        if (rotationPaused && !controller.rotating && null != controller.rotateTask) {
            controller.rotating = true;
            controller.handler.post(controller.rotateTask);
        }
        // Reset unconditionally so a later start with no preceding stop never resumes anything.
        rotationPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear() disposes the held subscriptions but leaves the container usable for later
        // additions.
        disposables.clear();
        // Only a running rotation is marked paused; stopRotation removes its pending posts.
        if (controller.rotating) {
            controller.stopRotation();
            rotationPaused = true;
        }
    }

    public void showMemberInfo(VipEntity card, Double memberBalance){
        // Both a non-null card and the show-member setting are required; otherwise the member
        // block is hidden even when a card is passed.
        if (card != null && RootApplication.getDbHelper().isDualScreenShowMember()) {
            views.bindMember(card,memberBalance);
            views.setMemberVisible(true);
        } else {
            views.setMemberVisible(false);
        }
    }

    public void showDiscount(double transDiscountPrice) {
        // The absolute value is shown, so a discount of -3.5 and one of 3.5 both display as the
        // money symbol followed by the formatted 3.5.
        transDiscountPrice = Math.abs(transDiscountPrice);
        String discountPriceText = RootApplication.getMoneySymbol() + NumberFormatUtils.instance.formatDefault(transDiscountPrice);
        views.setDiscountAmountText(discountPriceText);

        // The text is written before the visibility choice, so a hidden row still holds the latest
        // formatted value; an amount near zero hides the row.
        if (ZeroChecker.instance.isNearZero(transDiscountPrice)) {
            views.setDiscountVisible(false);
        } else {
            views.setDiscountVisible(true);
        }
    }

    public void showDeduction(double transDeductionPrice) {
        // Same pattern as showDiscount: absolute value, text always written, row hidden when near
        // zero.
        transDeductionPrice = Math.abs(transDeductionPrice);
        String deductionPriceText = RootApplication.getMoneySymbol() + NumberFormatUtils.instance.formatDefault(transDeductionPrice);
        views.setDeductionText(deductionPriceText);

        if (ZeroChecker.instance.isNearZero(transDeductionPrice)) {
            views.setDeductionVisible(false);
        } else {
            views.setDeductionVisible(true);
        }
    }

    public void showFinishBanner(boolean visible){
        // The background resource is reapplied on every call, whether the banner is being shown or
        // hidden.
        views.finishBanner.setVisibility(visible ? View.VISIBLE : View.GONE);

        views.finishBanner.setBackgroundResource(R.drawable.pos_activity_submit_finish_background);
    }

    public void showProducts(boolean visible){
        // Products are shown only when the caller asks for them and the dual-screen products
        // setting is on.
        if (!visible || !RootApplication.getDbHelper().isDualScreenShowProducts()) {
            views.setProductsVisible(false);
        } else {
            views.setProductsVisible(true);
        }
    }


    public void showAmount(double realAmount) {
        // Negative amounts are displayed without their sign.
        realAmount = Math.abs(realAmount);
        String amountText = RootApplication.getMoneySymbol() + NumberFormatUtils.instance.formatDefault(realAmount);
        views.setAmountText(amountText);
    }


    public void setMemberVisible(boolean visible){
        // Applies the same setting gate as showMemberInfo but only toggles visibility, leaving the
        // bound member text untouched.
        if (!visible || !RootApplication.getDbHelper().isDualScreenShowMember()) {
            views.setMemberVisible(false);
        } else {
            views.setMemberVisible(visible);
        }
    }
    public void showDiscountRate(double transDiscountRate) {
        transDiscountRate = Math.abs(transDiscountRate);

        // With the hide-rate setting on, only the caption is shown; otherwise the rounded
        // percentage is appended, e.g. -12.6 becomes 12.6, rounds to 13 and gives the caption
        // followed by "13%".
        if(AppConfig.getSettings().isHideDiscountRate()) {
            views.setDiscountText(getContext().getString(R.string.print_content_discount));
        }else {

            String discountText = getContext().getString(R.string.print_content_discount) + (int) Math.round(transDiscountRate) + "%";
            views.setDiscountText(discountText);
        }
    }

    public void showCashChange(double change) {
        // Change keeps its sign when formatted; an amount near zero hides the view and leaves its
        // previous text in place.
        if (ZeroChecker.instance.isNearZero(change)) {
            views.setChangeVisible(false);
        } else {
            views.setChangeVisible(true);
            String changeText = getContext().getString(R.string.print_content_cash_change) + " " + RootApplication.getMoneySymbol() + NumberFormatUtils.instance.formatDefault(change);
            views.setChangeText(changeText);
        }
    }


    /**
     * Owns the advert area's state and rotation loop and touches widgets only through DisplayView.
     * Its Handler is bound to the looper of the thread that constructs it, so RotateTask runs on
     * that thread.
     */
    public static class AdvertController {
        /**
         * Package-private so the presentation's onStart can re-post the same task after a pause.
         */
        RotateTask rotateTask;
        private Context context;
        private final DisplayView view;
        @Nullable
        private AdvertFileSet advertFiles;
        /**
         * Both start at -1 so the first rotation shows file 0. index tracks the default-file
         * sequence and alternateIndex the downloaded-file sequence, so each list keeps its own
         * position when the choice of list changes.
         */
        private int index = -1;
        private int alternateIndex = -1;
        private boolean rotating = false;
        private Handler handler = null;
        //first是广告地址，second是广告类型（1为图片，2为视频）
        private Pair<String, Integer> advertInfo = new Pair<>("", 0);
        private String defaultAdvertUrl ="";

        public AdvertController(Context context, DisplayView view) {
            this.context = context;
            this.view = view;
            this.handler = new Handler();
        }

        private void showAdvert() {
            // Hides the left panel and hint, flips the left switcher to child 0 and the main
            // switcher to child 2, then loads an image for type 1 or a video for type 2; any other
            // type leaves the current content.
            view.showLeftPanel(false);
            view.setHintVisible(false);
            view.showLeftPage(true);
            view.showFinishPage(true);

            if (advertInfo.second == 1) {
                view.setAdvertUrl(advertInfo.first);
            } else if (advertInfo.second == 2) {
                view.setVideoUrl2(advertInfo.first);
            }
        }


        public void showUnionQrCode(Drawable qrDrawable, SpannableStringBuilder actualPayText) {
            // The QR methods share one sequence: show the left panel, put the code in the lower
            // image, show the hint with a method-specific string and show the amount text.
            view.showLeftPanel(true);
            view.setLowerDrawable(qrDrawable);
            view.setHintVisible(true);
            view.setHintText(context.getString(R.string.dual_screen_union_qrcode_hint));
            view.setActualPayText(actualPayText);
        }

        public void stopRotation() {
            // Only pending posts are removed; rotateTask is kept so onStart can post it again.
            if (null != rotateTask) {
                handler.removeCallbacks(rotateTask);
            }
            rotating = false;
        }

        /**
         * Each run rotates once and then re-posts itself using the interval setting read at that
         * moment, so a changed interval applies from the next cycle; a null file set ends the loop
         * without re-posting.
         */
        private class RotateTask implements Runnable {
            @Override
            public void run() {
                if (null == advertFiles){
                    return;
                }
                rotateAdvert();

                int intervalSeconds = RootApplication.getDbHelper().getAdvertIntervalSeconds();
                // For example, an interval setting of 5 gives a 5000 ms delay before the next
                // rotation.
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(intervalSeconds));
            }
        }

        private File getNextAdvertFile(boolean usingDownloadedAd,boolean productsShown) {
            // Uses the same list rule as getIndex and returns the file one past the current
            // position of that list.
            if (productsShown || !usingDownloadedAd) {
                return advertFiles.getDefaultFile(getIndex(productsShown, usingDownloadedAd) + 1);
            } else {
                return advertFiles.getFile(getIndex(productsShown, usingDownloadedAd) + 1);
            }
        }

        /**
         * 图片开始轮播，轮播的图片和地址由传入的advertUrl决定
         * @param advertUrl 轮播图片的地址信息
         * @param initialIntervalMillis 多少时间后开始第一次轮播
         * @param loopIntervalMillis 循环轮播的间隔（未使用，间隔由系统设置决定）
         */
        public void startRotation(String advertUrl, long initialIntervalMillis, long loopIntervalMillis) {
            // When the dual-screen setting is off, nothing is scheduled, and a rotation that is
            // already running is left untouched.
            if (!AppConfiguration.getShopSettingsHolder().isDualScreenEnabled()) {
                return;
            }

            // Stopping first means the old task's pending posts are removed before a new task is
            // posted, so two loops are not left running.
            if (rotating) {
                stopRotation();
            }

            // Replaces the file set but not the positions; rotateAdvert wraps to 0 when an old
            // position is past the new set's count.
            advertFiles = AdvertFileSet.create(advertUrl);

            // A fresh task object on each start; the loop interval argument is not passed to it.
            rotateTask = new RotateTask();
            handler.postDelayed(rotateTask, initialIntervalMillis);

            rotating = true;
        }

        /**
         * 图片开始轮播，轮播的图片由传入的advertUrl决定，轮播时间由系统设置中的广告轮播时间决定
         * @param advertUrl 轮播图片的地址信息
         */
        public void startAdvert(String advertUrl) {
            // Passes a zero initial delay, so the first rotation runs as soon as the handler
            // reaches it.
            int intervalSeconds = RootApplication.getDbHelper().getAdvertIntervalSeconds();
            startRotation(advertUrl, 0, TimeUnit.SECONDS.toMillis(intervalSeconds));
        }


        /**
         * 判断完需要显示的图片和图片的个数
         * @param productsShown 是否有展示的商品
         * @return 图片的个数和是否使用已下载的广告
         */
        private Pair<Integer, Boolean> getDisplayPair(boolean productsShown) {
            // Products shown always selects the default files. Otherwise downloaded files win when
            // any exist: 3 downloaded gives (3, true); 0 downloaded with 2 defaults gives (2,
            // false). Requires advertFiles to be non-null.
            boolean usingDownloadedAd;
            int pictureCount;


            if (productsShown) {
                usingDownloadedAd = false;
                pictureCount = advertFiles.getDefaultCount();
            } else {
                if (advertFiles.getDownloadedCount() == 0) {
                    // 没有已下载的广告，就使用默认广告
                    pictureCount = advertFiles.getDefaultCount();
                    usingDownloadedAd = false;
                } else {
                    // 有已下载的广告，就从已下载过的图片里加载广告
                    pictureCount = advertFiles.getDownloadedCount();
                    usingDownloadedAd = true;
                }
            }

            return Pair.create(pictureCount, usingDownloadedAd);
        }

        /**
         * 显示默认轮播图片
         */
        public void showDefaultAdvert() {
            // Unlike showAdvert, the left switcher is not reset. An empty default URL uses the
            // bundled default advert drawable; otherwise the URL is loaded as an image.
            view.showLeftPanel(false);
            view.setHintVisible(false);
            view.showFinishPage(true);

            if (TextUtils.isEmpty(defaultAdvertUrl)) {
                view.setAdvertResource(R.drawable.ic_advert_default);
            } else {
                view.setAdvertUrl(defaultAdvertUrl);
            }
        }

        public void showWechatQrCode(Drawable drawable, SpannableStringBuilder actualPayText) {
            // Same as the other QR methods, plus a call to showMainPage(false), which flips the
            // main switcher only on true.
            view.showMainPage(false);
            view.showLeftPanel(true);
            view.setHintVisible(true);
            view.setLowerDrawable(drawable);
            view.setHintText(context.getString(R.string.dual_screen_wechat_qrcode_hint));
            view.setActualPayText(actualPayText);
        }

        // 隐藏二维码
        public void hideQrCode() {
            // Hiding the left panel also hides the products list if showLeftPanel(true) had shown
            // it automatically.
            view.showLeftPanel(false);
            view.showLeftPage(true);
        }

        /**
         * 轮播广告图片
         */
        public void rotateAdvert() {
            // Returns without touching the views or the positions until a file set exists.
            if (null == advertFiles ) {
                return;
            }

            boolean productsShown = view.isProductsShown();
            Pair<Integer, Boolean> displayPair = getDisplayPair(productsShown);
            final int pictureCount = displayPair.first;
            // With nothing to show, the player is hidden, the empty text is shown and the
            // positions stay unchanged.
            if (0 == pictureCount){
                view.setPlayerVisibility(View.GONE);
                view.setEmptyVisibility(View.VISIBLE);
                return;
            }
            view.setPlayerVisibility(View.VISIBLE);
            view.setEmptyVisibility(View.GONE);
            // The list is re-chosen on every call, so a change in productsShown switches both the
            // file list and which position is advanced.
            final int nextIndex = getIndex(productsShown, displayPair.second) + 1;

            // Example with 3 files: position 2 gives next 3, which is at least 3, so file 0 loads
            // and the position becomes 0. Position -1 gives next 0, so the else branch loads file
            // 0 and stores 0.
            if (nextIndex >= pictureCount) { // 如果到头了
                final File adFile = getCurrentAdvertFile(displayPair.second,productsShown);
                loadAdvertFile(adFile);
                setIndex(0, displayPair.second, productsShown);
            } else {
                final File adFile = getNextAdvertFile(displayPair.second,productsShown);
                loadAdvertFile(adFile);
                setIndex(nextIndex, displayPair.second, productsShown);
            }
        }

        public void showMainPageOnly() {
            // Flips the main switcher to child 0 only after the left panel and hint have been
            // hidden.
            view.showLeftPanel(false);
            view.setHintVisible(false);
            view.showMainPage(true);
        }

        public void showEcnyQrCode(Drawable drawable, SpannableStringBuilder actualPayText) {
            view.showLeftPanel(true);
            view.setLowerDrawable(drawable);
            view.setHintVisible(true);
            view.setHintText(context.getString(R.string.dual_screen_ecny_qrcode_hint));
            view.setActualPayText(actualPayText);
        }

        public void showLetianchengQrCode(Drawable drawable, SpannableStringBuilder actualPayText) {
            view.showLeftPanel(true);
            view.setLowerDrawable(drawable);
            view.setHintVisible(true);
            view.setHintText(context.getString(R.string.dual_screen_letiancheng_qrcode_hint));
            view.setActualPayText(actualPayText);
        }

        public void setLogoUri(String uri) {
            view.setLogoUri(uri);
        }

        public void showWechatScanGuide(boolean forQrCode) {
            // true shows the WeChat guide image on main switcher child 1. false chooses the main
            // page when dual screen is off, the default advert when no advert path is recorded,
            // and the recorded advert otherwise.
            if (forQrCode) {
                view.showMainPage(false);
                view.showUpperPage(true);
                view.setUpperDrawable(context.getResources().getDrawable(R.drawable.wechat_scan_pay_guide));
            } else { // 此处显示广告
                if(!AppConfiguration.getShopSettingsHolder().isDualScreenEnabled()) {
                    showMainPageOnly();
                }else if(TextUtils.isEmpty(advertInfo.first)){
                    showDefaultAdvert();
                }else {
                    com.ixsalia.util.log.Logger2.debug(TAG, (Object)("showAlipayScanHint showAdvertImagerun() called" + advertInfo));
                    showAdvert();
                }
            }
        }

        public void showAlipayQrCode(Drawable drawable, SpannableStringBuilder actualPayText) {
            view.showLeftPanel(true);
            view.setLowerDrawable(drawable);
            view.setHintVisible(true);
            view.setHintText(context.getString(R.string.dual_screen_alipay_qrcode_hint));
            view.setActualPayText(actualPayText);
        }

        public void showAlipayScanGuide(boolean forQrCode) {
            // Same decision as showWechatScanGuide, with the Alipay guide image.
            if (forQrCode) {
                view.showMainPage(false);
                view.showUpperPage(true);
                view.setUpperDrawable(context.getResources().getDrawable(R.drawable.alipay_scan_pay_guide));
            } else { // 此处显示广告
                if(!AppConfiguration.getShopSettingsHolder().isDualScreenEnabled()) {
                   showMainPageOnly();
                }else if(TextUtils.isEmpty(advertInfo.first)) {
                    showDefaultAdvert();
                } else {
                    com.ixsalia.util.log.Logger2.debug(TAG, (Object)("showAlipayScanHint showAdvertImagerun() called" + advertInfo));
                    showAdvert();
                }
            }
        }

        private int getIndex(boolean productsShown, Boolean usingDownloadedAd) {
            // The default-file position is used whenever products are shown, whatever the flag
            // says. The Boolean is unboxed, so callers pass the value from getDisplayPair, which
            // is never null.
            if (productsShown || !usingDownloadedAd) {
                return index;
            } else {
                return alternateIndex;
            }
        }

        private void setIndex(int value, Boolean usingDownloadedAd, boolean productsShown) {
            // Writes whichever position getIndex would read for the same arguments.
            if (productsShown || !usingDownloadedAd) {
                index = value;
            } else {
                alternateIndex = value;
            }
        }

        private File getCurrentAdvertFile(boolean usingDownloadedAd,boolean productsShown) {
            // Always the first file of the chosen list; rotateAdvert uses it when the sequence
            // wraps.
            if (productsShown || !usingDownloadedAd) {
                return advertFiles.getDefaultFile(0);
            } else {
                return advertFiles.getFile(0);
            }
        }

        private void loadAdvertFile(File reusableFile) {
            // Any decode or load failure is swallowed and the player keeps its previous drawable,
            // while rotateAdvert still advances the position.
            try {
                Bitmap bitmap = BitmapUtils.instance.decodeFile(reusableFile);

                view.setPlayerDrawable(new BitmapDrawable(context.getResources(),bitmap));
            } catch (Exception e) {
                // 图片加载失败时忽略
            }
        }

        /** 准备显示广告：停下正在进行的轮播，广告不被轮播的图片盖住 */
        public void prepareAdvert() {
            // Only the loop stops; the file set and positions are kept for a later start.
            stopRotation();
        }

        /** 不显示广告：只显示主页面 */
        public void hideAdvert() {
            showMainPageOnly();
        }

        /** 显示店铺名称 */
        public void showShopName(String shopName) {
            view.setStoreName(shopName);
        }

        /** 屏显默认广告图片的地址 */
        public void setDefaultAdvertUrl(String defaultAdvertUrl) {
            this.defaultAdvertUrl = defaultAdvertUrl;
        }

    /**
     * 显示广告
     * @param path 广告地址
     * @param type 广告类型（1为图片，2为视频）
     */
        public void showAdvertWithType(final String path, int type) {
            // advertInfo is recorded on the calling thread before the UI work is posted through
            // ThreadUtil, so a scan-guide call made meanwhile already sees the new path and type.
            advertInfo = Pair.create(path,type);
            ThreadUtil.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    com.ixsalia.util.log.Logger2.debug(TAG, (Object)("showAdvertImagerun() called" + path));
                    showAdvert();
                }
            });
        }

        public void showAdvertDrawable(Drawable drawable) {
            // Flips to main switcher child 2 and shows the drawable in the advert image, hiding
            // the video view.
            view.showFinishPage(true);
            view.setAdvertDrawable(drawable);
        }


        /**
         * Everything the controller does to the screen goes through this interface. showMainPage,
         * showFinishPage and showLeftPage act only when passed true.
         */
        interface DisplayView {
            void setEmptyVisibility(int visibility);

            void setAdvertDrawable(Drawable drawable);

            void setActualPayText(SpannableStringBuilder actualPayText);

            void setVideoUrl2(String videoUrl);

            void showFinishPage(boolean boo);

            boolean isProductsShown();

            void setPlayerVisibility(int visibility);

            void setPlayerDrawable(Drawable advertDrawable);

            void setLogoUri(String logoUri);

            void showLeftPage(boolean boo);

            void setAdvertResource(int resId);

            void setLowerDrawable(Drawable drawable);

            void setHintText(String hintText);

            void showUpperPage(boolean boo);

            void setUpperDrawable(Drawable drawable);

            void setAdvertUrl(String advertUrl);

            void showLeftPanel(boolean showFlipper);

            void showMainPage(boolean boo);

            void setHintVisible(boolean visible);

            void setStoreName(String storeName);
        }
    }

    /**
     * Looks up each widget once from the inflated layout. The main switcher shows child 0 for the
     * main page, 1 for the upper guide page and 2 for the advert page; the left switcher uses
     * child 0 normally and child 1 for the QR panel.
     */
    public static class PresentationViews implements AdvertController.DisplayView {

        static final int LAYOUT_RES = R.layout.layout_dual_screen_presentation;

        public ImageView storeLogoView;
        public TextView storeNameView;
        public ViewGroup productsLayout;
        public ListView listView;

        /**
         * Each holder knows its layout id and is bound to views by bindContainer in the
         * constructor.
         */
        public LeftRightTextHolder discountContainer = new LeftRightTextHolder(R.id.layout_discount);
        public LeftRightTextHolder deductionContainer = new LeftRightTextHolder(R.id.layout_deduction);

        public TextView amountLabelView;
        public TextView amountView;
        public TextView totalQtyView;
        public TextView changeView;


        public View finishBanner;
        public ImageView playerView;
        public TextView emptyView;

        public ViewFlipper switcher;
        public ViewFlipper switcherLeft;
        public TextView hintView;
        public ImageView lowerImage;
        public ImageView upperImage;
        public TextView actualPayView;
        public ImageView advertImage;

        // Member
        private final View memberLayout;
        public TextView memberCardNoView;
        public TextView memberCardNameView;
        public TextView memberCardPointView;
        public TextView memberCardBalanceView;
        public TextView memberLevelView;
        public VideoView videoView;
        /**
         * Starts true. setProductsVisible(true) sets it false and setProductsVisible(false) sets
         * it true, and while it is true the controller rotates default files only. showLeftPanel
         * changes the products layout without updating it.
         */
        public boolean productsShown = true;
        /** 左侧面板显示时自动显示了商品列表 */
        boolean productsAutoShown = false;

        public PresentationViews(View rootView) {
            // Assigned first because bindContainer reads this field during the lookups below.
            this.rootView = rootView;
            storeNameView = ViewUtils.findView(rootView, R.id.storeName);
            storeLogoView = ViewUtils.findView(rootView, R.id.storeLogo);
            productsLayout = ViewUtils.findView(rootView, R.id.layout_products);
            listView = ViewUtils.findView(rootView, R.id.lv);

            bindContainer(discountContainer);
            bindContainer(deductionContainer);

            ViewGroup amountLayout = ViewUtils.findView(rootView, R.id.layout_amount);
            amountLabelView = ViewUtils.findView(rootView, R.id.tv_amount_label);
            amountView = ViewUtils.findView(rootView, R.id.tv_amount);
            totalQtyView = ViewUtils.findView(rootView, R.id.tv_total_qty);
            changeView = ViewUtils.findView(rootView, R.id.tv_change);
            finishBanner = ViewUtils.findView(rootView, R.id.finish_banner);
            playerView = ViewUtils.findView(rootView, R.id.iv_player);
            emptyView = ViewUtils.findView(rootView, R.id.tv_empty);
            switcher = ViewUtils.findView(rootView, R.id.switcher);
            switcherLeft = ViewUtils.findView(rootView, R.id.switcherLeft);
            hintView = ViewUtils.findView(rootView, R.id.tv_hint);
            lowerImage = ViewUtils.findView(rootView, R.id.iv_lower);
            upperImage = ViewUtils.findView(rootView, R.id.iv_upper);
            actualPayView = ViewUtils.findView(rootView, R.id.tv_actual_pay);
            advertImage = ViewUtils.findView(rootView, R.id.iv);

            //会员
            memberLayout = ViewUtils.findView(rootView, R.id.layout_member);
            memberCardNoView = ViewUtils.findView(memberLayout, R.id.tvMemberCardNo);
            memberCardNameView = ViewUtils.findView(memberLayout, R.id.tvMemberCardName);
            memberCardPointView = ViewUtils.findView(memberLayout, R.id.tvMemberCardPoint);
            memberCardBalanceView = ViewUtils.findView(memberLayout, R.id.tvMemberCardBalance);
            memberLevelView = ViewUtils.findView(memberLayout, R.id.tvMemberLevel);
            videoView=ViewUtils.findView(rootView,R.id.video_view);
            bindPlayerListeners();
        }

        public View rootView;
        private void bindPlayerListeners() {
            videoView.setOnCompletionListener(mp -> {
                com.ixsalia.util.log.Logger2.debug(TAG, (Object)("onCompletion() called with: mp = [" + mp + "]"));
            });
            // Returning false leaves the error to VideoView's own handling after logging it.
            videoView.setOnErrorListener((mp, what, extra) -> {
                com.ixsalia.util.log.Logger2.debug(TAG, (Object)("onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]"));
                return false;
            });
            videoView.setOnPreparedListener(mp -> {
                // Video adverts always play muted, with both channels set to zero volume.
                mp.setVolume(0f, 0f);
            });
        }

        @Override
        public void setAdvertResource(int resId) {
            // Switches the advert area to the image view before Glide loads the resource into it.
            showImage();
            Context context = advertImage.getContext();
            com.bumptech.glide.Glide.with(context)
                    .load(resId)
                    .into(advertImage);
        }

        @Override
        public void showMainPage(boolean boo) {
            // false does nothing; the switcher keeps its current child.
            if (boo) {
                switcher.setDisplayedChild(0);
            }
        }

        @Override
        public void setHintVisible(boolean visible) {
            hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setDeductionText(String str) {
            deductionContainer.rightText.getView().setText(str);
        }

        public void setDiscountText(String text) {
            discountContainer.leftText.getView().setText(text);
        }

        public void setDiscountAmountText(String text) {
            discountContainer.rightText.getView().setText(text);
        }


        public void setMemberVisible(boolean visible) {
            if(visible){
                // Showing the member block also forces the products layout visible through
                // setProductsVisible, which can trigger an advert rotation.
                if(productsLayout.getVisibility()!=View.VISIBLE){
                    setProductsVisible(true);
                }
                memberLayout.setVisibility(View.VISIBLE);
            }else{
                memberLayout.setVisibility(View.GONE);
            }
        }

        public void setProductsVisible(boolean visible) {
            // The flag flips only on a real change, so the controller re-chooses its list once per
            // transition. Example: with products hidden (flag true), showing them sets the flag
            // false, and the next rotation may use downloaded files. getInstance() must return a
            // live presentation with its controller set.
            if (visible) {
                productsLayout.setVisibility(View.VISIBLE);
                playerView.setScaleType(ImageView.ScaleType.FIT_XY);
                if ((productsShown)) {
                    productsShown = false;
                    DualScreenPresentation.getInstance().getController().rotateAdvert();
                }
            } else {
                productsLayout.setVisibility(View.GONE);
                playerView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!productsShown) {
                    productsShown = true;
                    DualScreenPresentation.getInstance().getController().rotateAdvert();
                }
            }
        }

        @Override
        public void setPlayerDrawable(Drawable advertDrawable) {
            playerView.setImageDrawable(advertDrawable);
        }

        @Override
        public void setAdvertDrawable(Drawable advertDrawable) {
            showImage();
            advertImage.setImageDrawable(advertDrawable);
        }

        public void setAmountText(String str) {
            amountView.setText(str);
        }

        public void setChangeText(String str) {
            changeView.setText(str);
        }

        public void setDeductionVisible(boolean visible) {
            deductionContainer.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setChangeVisible(boolean visible) {
            changeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setDiscountVisible(boolean visible) {
            discountContainer.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private void bindContainer(ViewBinder viewBinder) {
            // Finds the holder's layout under rootView by its id and lets the holder bind its
            // child views.
            viewBinder.bindViews(ViewUtils.findView(rootView, viewBinder.getLayoutId()));
        }

        private void showVideo() {
            // INVISIBLE keeps the hidden view's layout space. The checks skip setting a visibility
            // the view already has.
            if (advertImage.getVisibility() != View.INVISIBLE) {
                advertImage.setVisibility(View.INVISIBLE);
            }
            if (videoView.getVisibility() != View.VISIBLE) {
                videoView.setVisibility(View.VISIBLE);
            }
        }

        private void showImage() {
            if (advertImage.getVisibility() != View.VISIBLE) {
                advertImage.setVisibility(View.VISIBLE);
            }
            if (videoView.getVisibility() != View.INVISIBLE) {
                videoView.setVisibility(View.INVISIBLE);
            }
        }


        public static PresentationViews inflate(LayoutInflater inflater) {
            // With a null parent the layout_ attributes of the XML root are not applied;
            // setContentView supplies the root's layout params instead.
            View rootView = inflater.inflate(LAYOUT_RES, null);
            return new PresentationViews(rootView);
        }

        @Override
        public void setAdvertUrl(String advertUrl) {
            showImage();
            Context context = advertImage.getContext();
            // Switches to the image view and loads the URL with Glide.
            com.bumptech.glide.Glide.with(context)
                    .load(advertUrl)
                    .into(advertImage);
        }

        @Override
        public void setUpperDrawable(Drawable drawable) {
            upperImage.setImageDrawable(drawable);
        }

        @Override
        public void showLeftPanel(boolean showFlipper) {
            // true shows left switcher child 1 with the lower image; false hides only the lower
            // image. The two later branches show the products layout when it was gone and hide it
            // again only if this method showed it.
            if (showFlipper) {
                switcherLeft.setDisplayedChild(1);
                lowerImage.setVisibility(View.VISIBLE);
                upperImage.setVisibility(View.GONE);
            } else {
                lowerImage.setVisibility(View.GONE);
            }
            if (showFlipper && productsLayout.getVisibility() == View.GONE) {
                productsLayout.setVisibility(View.VISIBLE);
                playerView.setScaleType(ImageView.ScaleType.FIT_XY);
                productsAutoShown = true;
            }
            if (!showFlipper && productsAutoShown) {
                productsAutoShown = false;
                productsLayout.setVisibility(View.GONE);
                playerView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        @Override
        public void setPlayerVisibility(int gone) {
            playerView.setVisibility(gone);
        }

        @Override
        public void setLowerDrawable(Drawable drawable) {
            lowerImage.setImageDrawable(drawable);
        }

        @Override
        public void setEmptyVisibility(int visible) {
            emptyView.setVisibility(visible);
        }

        @Override
        public void setLogoUri(String logoUri) {
            // An empty URI leaves the current logo in place.
            if (!TextUtils.isEmpty(logoUri)) {
                storeLogoView.setImageURI(Uri.parse(logoUri));
            }
        }

        @Override
        public void setStoreName(String storeName) {
            storeNameView.setText(storeName);
        }

        @Override
        public void setHintText(String hintText) {
            hintView.setText(hintText);
        }

        @Override
        public void showFinishPage(boolean boo) {
            if (boo) {
                switcher.setDisplayedChild(2);
            }
        }

        @Override
        public void showUpperPage(boolean boo) {
            // true moves the main switcher to child 1 with only the upper image visible, hiding
            // the lower image, pay text and hint.
            if (boo) {
                switcher.setDisplayedChild(1);
                upperImage.setVisibility(View.VISIBLE);
                lowerImage.setVisibility(View.GONE);
                actualPayView.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            } else {
                upperImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void setActualPayText(SpannableStringBuilder actualPayText) {
            // The pay text is made visible on each call, undoing showUpperPage hiding it.
            actualPayView.setVisibility(View.VISIBLE);
            actualPayView.setText(actualPayText);
        }

        @Override
        public void showLeftPage(boolean boo) {
            if (boo) {
                switcherLeft.setDisplayedChild(0);
            }
        }

        @Override
        public void setVideoUrl2(String localProxyUrl) {
            // Pauses any video already playing, then plays the path after
            // DualScreenManager.toProxyUrl converts it.
            if (videoView != null) {
                showVideo();
                com.ixsalia.util.log.Logger2.debug(TAG, (Object)("setVideoUrl() called with: proxyUrl = [" + localProxyUrl + "]"));
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                DualScreenManager dualScreenManager = RootApplication.getDualScreenManager(RootApplication.getInstance2());
                videoView.setVideoPath(dualScreenManager.toProxyUrl(localProxyUrl));
                videoView.start();
            }
        }

        @Override
        public boolean isProductsShown() {
            return productsShown;
        }


        public void bindMember(VipEntity member, Double rechargeRateDouble) {
            // A null member leaves every member view with its previous text. Phone and card
            // numbers have their middles masked, and the name's first character is masked when
            // CommonUtil.isNameMasked is true.
            if(member!=null) {
                String phone = StringUtils.maskMiddle(member.phone, "******");
                String card = StringUtils.maskMiddle(member.card, "******");
                memberCardNoView.setText(String.format("%s:%s", rootView.getContext().getString(R.string.textMemberCardNO), card));
                if(CommonUtil.isNameMasked(rootView.getContext())) {
                    String maskedName = StringUtils.replaceFirstChar(member.name, "*");
                    memberCardNameView.setText(String.format("%s:%s", maskedName, phone));
                } else {
                    memberCardNameView.setText(String.format("%s:%s", member.name, phone));
                }

                memberCardBalanceView.setVisibility(View.VISIBLE);
                // The balance comes from the member entity.
                String balance = NumberFormatter.instance.formatObject(rootView.getContext(), member.balance, true);
                memberCardBalanceView.setText(String.format("%s:%s", rootView.getContext().getString(R.string.textMemberCardBalance), balance));

                if(AppConfiguration.getShopSettingsHolder().isMemberPointVisible()) {
                    memberCardPointView.setVisibility(View.VISIBLE);
                    memberCardPointView.setText(String.format("%s:%s", rootView.getContext().getString(R.string.textMemberCardPoint), member.point));
                } else {
                    // INVISIBLE keeps the point row's space, so the layout does not shift when
                    // points are hidden.
                    memberCardPointView.setVisibility(View.INVISIBLE);
                }
                memberLevelView.setText(member.levelName);
            }
        }
    }


}
