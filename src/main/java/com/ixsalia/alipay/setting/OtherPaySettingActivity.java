/*
 * Lets the user pick one Alipay payment mode among barcode, QR code and account, and toggle three
 * coupon types, then save or discard. Clicks go to PaySettingPresenter, which updates its flags
 * and calls back this activity's PaySettingView setters to show or hide each item's selection
 * marker and note, while slide and fade animations run on the notes and items as the mode changes.
 * Saving stores the coupon flags through the presenter, and leaving with unsaved changes opens a
 * confirmation dialog. onCreate must bind the views before the listeners and load run, since both
 * reach views through getView.
 */
package com.ixsalia.alipay.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.payment.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.product.Mall;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.container.AbstractActivity;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * 支付-其他支付方式设置
 *
 */
public class OtherPaySettingActivity extends AbstractActivity implements PaySettingView {

    /**
     * The id names the container inside pos_other_pay_setting_activity that onCreate passes to
     * bindViews.
     */
    private OtherPayLayout layout = new OtherPayLayout(R.id.linerlayout_alipay_content);
    /**
     * Created with this activity as both context and view, so presenter callbacks land in the
     * setters below.
     */
    private PaySettingPresenter presenter = new PaySettingPresenter(this, this);
    /**
     * Replaced with a new dialog each time the exit prompt is shown.
     */
    private ConfirmDialog dialog;

    /**
     * Answers the unsaved-changes prompt: onConfirm leaves without saving, and onCancel saves the
     * coupon flags first and then leaves.
     */
    ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {

        @Override
        public void onConfirm() {
            finish();
        }

        @Override
        public void onCancel() {

            presenter.save();
            finish();
        }

        @Override
        public void onExtra() {

        }
    };

    /**
     * hasChanges compares the presenter's current flags with the ones recorded at load, so a
     * coupon toggled twice counts as unchanged; e.g. Meituan loads as true, two taps make it true
     * again, and finish runs with no prompt. In the dialog branch finish runs only after the user
     * answers through confirmListener.
     */
    private void confirmExit() {
        // 如果有变动，则弹出提示，提醒是否退出
        if(presenter.hasChanges()) {
            System.out.println("change");
            dialog = new ConfirmDialog(this, 1, confirmListener);
            dialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
            dialog.setLinkedMessage((CharSequence) getString(R.string.pos_quit_save_hint_dialog_msg));
            dialog.setRightButtonText((CharSequence) getString(R.string.pos_quit_save_hint_dialog_sure));
            dialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean beforeCloseActivity() {
        confirmExit();
        return true;
    }

    /**
     * Gives each of the six items its icon and caption; the items bind the same child ids, so
     * these calls are what tell them apart on screen.
     */
    private void initItems() {
        layout.barcodeLayout.topImage.getView().setImageResource(R.drawable.pos_pay_alipay_barcode);
        layout.qrcodeLayout.topImage.getView().setImageResource(R.drawable.pos_pay_alipay_qrcode);
        layout.accountLayout.topImage.getView().setImageResource(R.drawable.pos_pay_account);

        layout.meituanLayout.topImage.getView().setImageResource(R.drawable.pos_pay_meituan);
        layout.dzdpLayout.topImage.getView().setImageResource(R.drawable.pos_pay_dzdp);
        layout.dpLayout.topImage.getView().setImageResource(R.drawable.pos_pay_dp);

        setViewText(layout.barcodeLayout.bottomText.getView(), getString(R.string.pos_alipay_barcode_title));
        setViewText(layout.qrcodeLayout.bottomText.getView(), getString(R.string.pos_alipay_qrcode_title));
        setViewText(layout.accountLayout.bottomText.getView(), getString(R.string.pos_alipay_account_title));

        setViewText(layout.meituanLayout.bottomText.getView(), getString(R.string.pos_pay_type_alipay_meituan_coupons));
        setViewText(layout.dzdpLayout.bottomText.getView(), getString(R.string.pos_pay_type_alipay_dzdp_coupons));
        setViewText(layout.dpLayout.bottomText.getView(), getString(R.string.pos_pay_type_alipay_dp_coupons));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView and setFeatureInt after it, as the
        // Window API requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pos_other_pay_setting_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title);
        setTitleTextView(R.string.pos_pay_type);
        // The right title button saves at once through saveListener, without the unsaved-changes
        // prompt.
        setTitleTextViewRight(R.string.auth_submitButton, saveListener);
        // Must run before initItems, setListeners and load, each of which reaches views through
        // getView.
        layout.bindViews(findViewById(layout.getLayoutId()));
        initItems();
        setListeners();
        // Reads the three coupon flags, records them as the baseline for hasChanges and shows
        // their markers.
        presenter.load();
    }

    /**
     * Saves, shows a success toast and closes without going through confirmExit.
     */
    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);

            presenter.save();
            ToastUtils.instance.showResource(R.string.pos_save_success);
            finish();
        }
    };

    /**
     * Each mode handler starts its animations before it tells the presenter, because the
     * presenter's callbacks change the note visibility that those branches test.
     */
    private void setListeners() {
        // 添加购买扫描枪监听
        layout.buyScannerButton.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // Starts the Mall activity with a url extra built from ServerUrls, with
                // "&language=" and the current language appended.
                Intent intent = new Intent(OtherPaySettingActivity.this, Mall.class);
                intent.putExtra("url", ServerUrls.instance.mallDetail8() + "&language=" + CommonUtil.getLanguage(OtherPaySettingActivity.this));
                startActivity(intent);
            }
        });

        layout.barcodeLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // 如果二维码显示，则执行退出，显示条码动画
                if(layout.qrcodeNote.getView().getVisibility() == View.VISIBLE) {
                    animateRightExit(layout.qrcodeNote.getView());
                    animateShow(layout.qrcodeLayout.getView());
                    animateEnter(layout.barcodeNote.getView());
                }
                if(layout.accountNote.getView().getVisibility() == View.VISIBLE) {
                    animateRightExit(layout.accountNote.getView());
                    animateShow(layout.qrcodeLayout.getView());
                    animateShow(layout.accountLayout.getView());
                    animateEnter(layout.barcodeNote.getView());
                }
                // Clears QR code and account in the presenter, whose callbacks then leave only the
                // barcode marker and note visible.
                presenter.setBarcodeSelected(true);
            }
        });

        layout.qrcodeLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // 如果条码文字显示，则执行退出，显示二维码动画
                if(layout.barcodeNote.getView().getVisibility() == View.VISIBLE) {
                    animateExit(layout.barcodeNote.getView());
                    animateHide(layout.qrcodeLayout.getView());
                    animateRightEnter(layout.qrcodeNote.getView());
                }
                // Coming from account, the account note slides out to the right and the account
                // item is shown again before the QR note enters.
                if(layout.accountNote.getView().getVisibility() == View.VISIBLE) {
                    animateRightExit(layout.accountNote.getView());
                    animateShow(layout.accountLayout.getView());
                    animateEnter(layout.qrcodeNote.getView());
                }
                presenter.setQrcodeSelected(true);
            }
        });

        layout.accountLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // Switching to account from QR code: the QR note exits and the account item plays
                // the hide animation as the account note enters from the right.
                if(layout.qrcodeNote.getView().getVisibility() == View.VISIBLE) {
                    animateExit(layout.qrcodeNote.getView());
                    animateHide(layout.accountLayout.getView());
                    animateRightEnter(layout.accountNote.getView());
                }
                // Coming from barcode, the QR and account items both play the hide animation
                // before the account note enters.
                if(layout.barcodeNote.getView().getVisibility() == View.VISIBLE) {
                    animateExit(layout.barcodeNote.getView());
                    animateHide(layout.qrcodeLayout.getView());
                    animateHide(layout.accountLayout.getView());
                    animateRightEnter(layout.accountNote.getView());
                }
                presenter.setAccountSelected(true);
            }
        });

        layout.meituanLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                PreferenceManager2 manager = new PreferenceManager2(OtherPaySettingActivity.this);
                manager.getMeituanEnabled();
                manager.close();
                // Toggles from the presenter's public flag rather than from the screen, so the
                // marker and the value that save writes follow the same flag; nothing is stored
                // until save.
                if(presenter.meituanSelected) {
                    presenter.setMeituanSelected(false);
                } else {
                    presenter.setMeituanSelected(true);
                }
            }
        });

        layout.dzdpLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                PreferenceManager2 manager = new PreferenceManager2(OtherPaySettingActivity.this);
                manager.getDzdpEnabled();
                manager.close();
                if(presenter.dzdpSelected) {
                    presenter.setDzdpSelected(false);
                } else {
                    presenter.setDzdpSelected(true);
                }
            }
        });

        layout.dpLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // The dp coupon toggles the same way and, like the other coupons, is independent
                // of the barcode, QR code and account choice.
                if(presenter.dpSelected) {
                    presenter.setDpSelected(false);
                } else {
                    presenter.setDpSelected(true);
                }
            }
        });
    }

    @Override
    public void setQrcodeSelected(boolean flag) {
        if(flag) {
            layout.qrcodeLayout.selectedView.getView().setVisibility(View.VISIBLE);
            layout.qrcodeNote.getView().setVisibility(View.VISIBLE);
        } else {
            layout.qrcodeLayout.selectedView.getView().setVisibility(View.GONE);
            layout.qrcodeNote.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setBarcodeSelected(boolean selected) {
        // The barcode note's visibility is what the click handlers test to choose their animation,
        // so it has to follow the selection.
        if(selected) {
            layout.barcodeLayout.selectedView.getView().setVisibility(View.VISIBLE);
            layout.barcodeNote.getView().setVisibility(View.VISIBLE);
        } else {
            layout.barcodeLayout.selectedView.getView().setVisibility(View.GONE);
            layout.barcodeNote.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setAccountSelected(boolean selected) {
        if(selected) {
            layout.accountLayout.selectedView.getView().setVisibility(View.VISIBLE);
            layout.accountNote.getView().setVisibility(View.VISIBLE);
        } else {
            layout.accountLayout.selectedView.getView().setVisibility(View.GONE);
            layout.accountNote.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setMeituanSelected(boolean selected) {
        if(selected) {
            layout.meituanLayout.selectedView.getView().setVisibility(View.VISIBLE);
        } else {
            layout.meituanLayout.selectedView.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setDzdpSelected(boolean selected) {
        if(selected) {
            layout.dzdpLayout.selectedView.getView().setVisibility(View.VISIBLE);
        } else {
            layout.dzdpLayout.selectedView.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void setDpSelected(boolean selected) {
        if(selected) {
            layout.dpLayout.selectedView.getView().setVisibility(View.VISIBLE);
        } else {
            layout.dpLayout.selectedView.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Each of the six helpers loads a new animation from resources and starts it on the view; none
     * of them changes visibility, which the setters handle.
     */
    private void animateEnter(View view) {
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.call_send_view_enter);
        view.startAnimation(enter);
    }

    private void animateExit(View view) {
        Animation exit = AnimationUtils.loadAnimation(this, R.anim.call_send_view_exit);
        view.startAnimation(exit);
    }

    private void animateRightEnter(View view) {
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.call_send_view_right_enter);
        view.startAnimation(enter);
    }

    private void animateRightExit(View view) {
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.call_send_view_right_exit);
        view.startAnimation(enter);
    }

    /**
     * Show and hide are applied to whole pay-type items, while the enter and exit helpers are
     * applied to notes.
     */
    private void animateShow(View view) {
        Animation show = AnimationUtils.loadAnimation(this, R.anim.relativelayout_show_animation);
        view.startAnimation(show);
    }

    private void animateHide(View view) {
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.relativelayout_hide_animation);
        view.startAnimation(hide);
    }
}
