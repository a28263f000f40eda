/*
 * Android fragment for a three-step shop registration screen keyed by a phone number, serving as
 * the view side of a RegisterPresenter. onCreateView inflates the layout and replaces any earlier
 * presenter with a new RegisterPresenterImpl bound to this fragment. It then binds views, wires
 * the register button and text watcher, hooks up the on-screen keypad, and focuses the phone field
 * with the system soft keyboard suppressed. The register button passes the typed number to the
 * presenter. The RegisterView methods below toggle the busy state and switch which step panel and
 * step indicators are shown. The keypad fills the field by dispatching key events through the
 * activity rather than editing the text directly.
 */
package com.ixsalia.pos.industry.weiorder.advertisement;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class AdvertisementRegisteredShopFragment extends FragmentRoot implements RegisterView{
    private TextView registeredMsg;
    private View registeredLayout;
    private View registeredLabel;
    private RegisterPresenter presenter;
    private View progressView;
    private View loadView;
    private View topView;
    private AutoCompleteTextView phoneInput;
    private TextView stepTwoText;
    private TextView stepThreeText;
    private TextView lineStep1Text;
    private TextView lineStep2Text;
    private View stepOneView;
    private View stepSecondView;
    private View stepThirdView;
    private ImageView qrCodeImage;
    private TextView step2OneText;
    private TextView step2TwoText;
    private View keyboardView;

    /**
     * Typing comes from the on-screen keypad, so the soft keyboard is disabled. The field takes
     * focus so that key events dispatched through the activity reach it.
     */
    private void focusInput() {
        SoftInputUtils.INSTANCE.disableSoftInput(getActivity().getWindow(), phoneInput);
        phoneInput.requestFocus();
    }

    /**
     * Treats each child of keyboard_body as a row ViewGroup of keys, so a non-group child there
     * would throw ClassCastException. Only tagged keys get the listener, because keyClickListener
     * reads the key code from the tag; untagged children stay inert.
     */
    private void bindKeyboardKeys() {
        ViewGroup keyboardBody = keyboardView.findViewById(R.id.keyboard_body);
        int rows = keyboardBody.getChildCount();
        for (int i = 0; i < rows; i++) {
            ViewGroup currentRow = (ViewGroup) keyboardBody.getChildAt(i);
            for (int keyIndex = 0; keyIndex < currentRow.getChildCount(); keyIndex++) {
                View key = currentRow.getChildAt(keyIndex);
                if (key.getTag() != null) {
                    key.setOnClickListener(keyClickListener);
                }
            }
        }
    }

    /**
     * Must run before setupListeners and bindKeyboardKeys, which dereference these fields.
     * stepOneText stays local because no step method ever toggles it.
     */
    private void bindViews(View rootView) {
        registeredLayout = ViewUtils.findView(rootView, R.id.l_Registered);
        registeredLabel = ViewUtils.findView(rootView, R.id.tvRegisteredLable);
        progressView = ViewUtils.findView(rootView, com.ixsalia.db.R.id.ivProgress);
        loadView = ViewUtils.findView(rootView, R.id.ivLoad);
        registeredMsg = (TextView) ViewUtils.findView(rootView, R.id.tvRegisteredMsg);
        phoneInput = (AutoCompleteTextView) ViewUtils.findView(rootView, R.id.et_processing_mobile);
        topView = ViewUtils.findView(rootView, com.ixsalia.db.R.id.top);
        TextView stepOneText = (TextView) ViewUtils.findView(rootView, R.id.tvStep1);
        stepTwoText = (TextView) ViewUtils.findView(rootView, R.id.tvStep2);
        stepThreeText = (TextView) ViewUtils.findView(rootView, R.id.tvStep3);

        stepOneView = ViewUtils.findView(rootView, R.id.stepOne);
        stepSecondView = ViewUtils.findView(rootView, R.id.stepSecond);
        stepThirdView = ViewUtils.findView(rootView, R.id.stepThird);
        lineStep1Text = (TextView) ViewUtils.findView(rootView, R.id.tvLineStep1);
        lineStep2Text = (TextView) ViewUtils.findView(rootView, R.id.tvLineStep2);
        step2OneText = (TextView) ViewUtils.findView(rootView, R.id.tv_step2_one);
        step2TwoText = (TextView) ViewUtils.findView(rootView, R.id.tv_step2_two);
        qrCodeImage = (ImageView) ViewUtils.findView(rootView, R.id.pos_advertisement_code);
        keyboardView = ViewUtils.findView(rootView, R.id.v_Key);
    }


    /**
     * The register label starts selected; its activated state then follows whether the phone field
     * holds non-blank text.
     */
    private void setupListeners() {
        registeredLabel.setSelected(true);
        registeredLayout.setOnClickListener(v->{
            TrackViewHelper.trackViewOnClick(v);
            // A blank number only shows a toast, and the presenter is never called.
            if (StringUtils.isBlank(phoneInput.getText().toString())) {
                ToastUtils.INSTANCE.showResource(R.string.pos_takeaway_mobile_can_not_empty);
                return;
            }
            presenter.register(phoneInput.getText().toString());
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                registeredLabel.setActivated(!StringUtils.isBlank(s.toString()));
            }
        });
    }

    // Keys of the on-screen keypad carry their key code in the tag
    private View.OnClickListener keyClickListener = v->{
        TrackViewHelper.trackViewOnClick(v);
        // The tag is never null here, because bindKeyboardKeys attaches this listener only to
        // tagged keys.
        int keyCode = CommonUtil.parseKeyCode(v.getTag().toString());
        // Only an ACTION_DOWN event is dispatched for each tap, and no matching ACTION_UP follows.
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    };

    @Override
    public void hideLoading() {
        loadView.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        // Clicks stay disabled while busy so that register cannot fire twice; hideProgress turns
        // them back on.
        registeredLayout.setClickable(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        // The pivot is in absolute pixels at the label's centre, using integer division; a label
        // 201 px wide pivots at x = 100. The label grows to 1.5x while fading to 0 over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, registeredLabel.getWidth() / 2, registeredLabel.getHeight() / 2);
        scaleAnimation.setDuration(500);
        // With false, the scale and alpha animations each keep their own interpolator rather than
        // sharing one.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        registeredLabel.startAnimation(animationSet);

        registeredLabel.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Clears the animation started in showProgress, swaps the spinner back to the label, and
        // hides any registration message.
        registeredLabel.clearAnimation();
        progressView.setVisibility(View.GONE);
        registeredMsg.setVisibility(View.GONE);
        registeredLabel.setVisibility(View.VISIBLE);
        registeredLayout.setClickable(true);
    }

    /**
     * Step two and three labels and both connector lines are disabled, and only the first panel is
     * shown.
     */
    @Override
    public void showStepOne() {
        stepThreeText.setEnabled(false);
        stepTwoText.setEnabled(false);
        lineStep1Text.setEnabled(false);
        lineStep2Text.setEnabled(false);
        stepOneView.setVisibility(View.VISIBLE);
        stepSecondView.setVisibility(View.GONE);
        stepThirdView.setVisibility(View.GONE);
    }

    /**
     * Enables every step indicator and shows the third panel with a 250-size QR code built from
     * ShopQrContent.
     */
    @Override
    public void showQrCode() {
        stepTwoText.setEnabled(true);
        lineStep1Text.setEnabled(true);
        stepThreeText.setEnabled(true);
        lineStep2Text.setEnabled(true);
        stepOneView.setVisibility(View.GONE);
        stepSecondView.setVisibility(View.GONE);
        stepThirdView.setVisibility(View.VISIBLE);
        try {
            Bitmap bitmap = QrCodeHelper.INSTANCE.encodeQrCode(ShopQrContent.Companion.getContent(), 250);
            qrCodeImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the two instruction lines from HTML-formatted string resources. It enables step two
     * and the first connector only, and shows the second panel.
     */
    @Override
    public void showStepTwo() {
        step2OneText.setText(Html.fromHtml(getString(R.string.scan_code_step_one)));
        step2TwoText.setText(Html.fromHtml(getString(R.string.registration_activation)));
        stepTwoText.setEnabled(true);
        lineStep1Text.setEnabled(true);
        stepThreeText.setEnabled(false);
        lineStep2Text.setEnabled(false);
        stepOneView.setVisibility(View.GONE);
        stepSecondView.setVisibility(View.VISIBLE);
        stepThirdView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.advertisement_register_shop_fragment, null);
        // When the view is recreated, the old presenter is released so that two presenters are not
        // left alive against this view.
        if (presenter != null) {
            presenter.release();
        }
        presenter = new RegisterPresenterImpl(this);
        presenter.setAutoRefresh(false);
        bindViews(root);
        setupListeners();
        bindKeyboardKeys();
        focusInput();
        return root;
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the superclass teardown.
        presenter.release();
        super.onDestroy();
    }
}
