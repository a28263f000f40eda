/*
 * Shows a code-entry overlay driven by hardware key events from the root view model, and turns a
 * finished code into a quick-pay request or a product added to the cart. onAttach finds the
 * overlay views in the activity and restricts the text field to the characters in the qrcodeChar
 * resource. onStart subscribes to the hide button and the key event stream, and onStop clears
 * those subscriptions, so key handling runs only while the fragment is started. Accepted
 * characters build up behind an order prompt. Enter submits the trailing code, Delete edits it,
 * and Escape hides the overlay; while the overlay is hidden, Enter and Delete act on the cart
 * instead.
 */
package com.ixsalia.main.module.productcode;
import io.reactivex.disposables.CompositeDisposable;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.PosControl;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.PayHelper;

import io.reactivex.functions.Consumer;

public class PosActivityProductCodeFragment extends FragmentRoot {
    /**
     * Holds the subscriptions made in subscribeKeyEvents. clear() disposes them but leaves the
     * container usable, so the next onStart can add fresh subscriptions without duplicates.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    ProductCodeHolder viewHolder;
    PosActivityRootViewModel viewModel;
    Handler handler = new Handler();
    /**
     * Shift state carried from one key event to the next. StringUtils.isShiftKey updates it on
     * every event, and it is reset after each accepted character is released.
     */
    boolean composing = false;
    /**
     * A single Runnable instance, so that removeCallbacks on a new keystroke can cancel the
     * delayed hide posted after a failed lookup.
     */
    Runnable hideRunnable = this::hideCodeView;

    public PosActivityProductCodeFragment(PosActivityRootViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Runs only when the overlay is not already visible, so a code being typed is not wiped by
     * each new keystroke.
     */
    private void showOrderHint() {
        if (!isCodeViewShowing()) {
            viewHolder.views.layout.setVisibility(View.VISIBLE);
            viewHolder.views.codeText.setText(getString(R.string.pos_product_code_order));
        }
    }

    private void clearDisposables() {
        disposables.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The holder looks its views up in the activity, so it must exist before initKeyListener
        // here and before subscribeKeyEvents in onStart.
        viewHolder = new ProductCodeHolder(activity);

        initKeyListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        subscribeKeyEvents();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearDisposables();
    }

    /**
     * Walks backward from the end of the text while each character is in qrcodeChar, and returns
     * that longest accepted suffix. It returns null when the text is empty or its last character
     * is not accepted. For example, if the prompt ends in a non-accepted character and three
     * accepted characters follow it, the loop stops at the prompt and returns those three.
     */
    private CharSequence getTrailingCode() {
        if (null == viewHolder.views.codeText) {
            return null;
        }
        CharSequence codeText = viewHolder.views.codeText.getText();

        int start = codeText.length();
        for (int i = codeText.length() - 1; i >= 0; i--) {
            char currentChar = codeText.charAt(i);
            if (!getString(R.string.qrcodeChar).contains(currentChar + "")) {
                break;
            }
            start = i;
        }

        // start still equals the length when the last character was rejected, so no suffix exists.
        if (codeText.length() > start) {
            return codeText.subSequence(start, codeText.length());
        } else {
            return null;
        }

    }

    private void hideCodeView() {
        if (viewHolder.views.layout.getVisibility() != View.GONE) {
            viewHolder.views.layout.setVisibility(View.GONE);
        }
    }

    private boolean isCodeViewShowing() {
        return viewHolder.views.layout.getVisibility() == View.VISIBLE;
    }

    /**
     * The key listener limits typed characters to qrcodeChar and reports a password input type.
     * The accepted characters are read from the activity each time the listener asks for them.
     */
    private void initKeyListener() {
        viewHolder.views.codeText.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return getActivity().getString(R.string.qrcodeChar).toCharArray();
            }
        });
    }

    private void subscribeKeyEvents() {
        // Tapping the hide action closes the overlay without submitting anything.
        disposables.add(com.jakewharton.rxbinding2.view.RxView.clicks(viewHolder.views.hideAction).subscribe((Consumer<Object>) ignored -> hideCodeView()));
        disposables.add(viewModel.keyboard.keyEvents.subscribe((Consumer<KeyEvent>) event -> {
            // without product codes (or with code input disabled) no product is looked up by code
            boolean productLookupDisabled = !(AppConfiguration.getInstance().isProductCodeEnabled() && !viewModel.productCodeInputDisabled.getValue());
            // Events are dropped only when product lookup is disabled and scan-pay is off. With
            // scan-pay on, codes are still collected so that Enter can detect a payment code.
            boolean isInputMethodMode = !viewModel.scanPayEnabled.getValue();
            if (productLookupDisabled && isInputMethodMode) {
                return;
            }
            // Shift state is updated before the key is translated, so a shifted key maps to its
            // shifted character.
            composing = StringUtils.isShiftKey(event, composing);
            char keyChar = StringUtils.keyEventToChar(event, composing);
            if (getString(R.string.qrcodeChar).contains(keyChar + "")) {
                // Both the down and the up action of a key reach this branch, but only the up
                // action appends, so each key press adds one character.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    showOrderHint();
                    composing = false;
                    boolean shouldAppend = false;
                    if (viewHolder.views.codeText.getText().length() == 0) {
                        viewHolder.views.codeText.setText(getString(R.string.pos_product_code_order));
                        shouldAppend = true;
                    } else {
                        // A null suffix means the text ends in a non-code character, such as the
                        // no-product message. The text is reset to the prompt, and the pending
                        // hide is cancelled so the new entry is not closed by the earlier 3-second
                        // timer.
                        CharSequence trailingCode = getTrailingCode();
                        if (trailingCode == null) {
                            viewHolder.views.codeText.setText(getString(R.string.pos_product_code_order));
                            shouldAppend = true;
                            handler.removeCallbacks(hideRunnable);
                        } else if (trailingCode.length() < 10000) {
                            shouldAppend = true;
                        }
                    }

                    if (shouldAppend) {
                        viewHolder.views.codeText.append(keyChar + "");
                        System.out.println(viewHolder.views.codeText.getText() + "");
                    }
                }
            } else if (CommonUtil.isEnterKey(event.getKeyCode())) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Quick pay takes priority: scan-pay must be enabled, detectAuthCodeType must
                    // classify the code as positive, and PosControl.isShowRapid must be true.
                    // Otherwise, with lookup disabled the overlay just closes; with lookup enabled
                    // the code is looked up in the database.
                    if (isCodeViewShowing()) {
                        CharSequence trailingCode = getTrailingCode();
                        if (trailingCode != null) {
                            String code = trailingCode.toString();
                            if (!TextUtils.isEmpty(code)
                                    && viewModel.scanPayEnabled.getValue()
                                    && PayHelper.instance.detectAuthCodeType(code) > 0 && PosControl.isShowRapid()) {
                                viewModel.scannedPayCode.accept(code);
                                viewModel.events.quickPayRequested.accept(new Object());
                                hideCodeView();
                            } else if (productLookupDisabled) {
                                hideCodeView();
                                return;
                            } else {
                                ChargeRecordDb helper = new ChargeRecordDb(getActivity());
                                ProductEntity product = helper.getProductByCode(code);

                                // If no product matches, the code is replaced by a message and the
                                // overlay hides after 3000 ms, unless a new code character arrives
                                // first.
                                if (product == null) {
                                    viewHolder.views.codeText.setText(R.string.pos_product_code_no_product);
                                    handler.postDelayed(hideRunnable, 3000);
                                } else {
                                    hideCodeView();
                                    viewModel.cart.addProduct(product);
                                }
                            }
                        } else {
                            hideCodeView();
                        }
                    } else {
                        // Enter with the overlay hidden asks for settlement, but only when the
                        // cart has at least one item.
                        if (viewModel.cart.items.getList().size() > 0) {
                            viewModel.events.settleRequested.accept(new Object());
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (isCodeViewShowing()) {
                        CharSequence trailingCode = getTrailingCode();
                        if (trailingCode != null) {
                            // Deleting the only code character would leave just the prompt, so the
                            // overlay is hidden instead. Otherwise the last character of the whole
                            // text is dropped.
                            if (trailingCode.length() <= 1) {
                                hideCodeView();
                            } else {
                                CharSequence codeText = viewHolder.views.codeText.getText();
                                viewHolder.views.codeText.setText(codeText.subSequence(0, codeText.length() - 1));
                            }
                        } else {
                            hideCodeView();
                        }
                    } else {
                        // Delete with the overlay hidden removes the selected cart item when the
                        // cart is not empty.
                        if (viewModel.cart.items.getList().size() > 0) {
                            viewModel.cart.deleteSelectedItem(getActivity());
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                // There is no action check here, so both the down and the up event hide the
                // overlay.
                hideCodeView();
            }
        }));

    }

    /**
     * Resolves the overlay from the activity through product_code_show_l. That view must be a
     * RelativeLayout, because ProductCodeViews casts it to one.
     */
    static class ProductCodeHolder {

        static final class ProductCodeViews {

            RelativeLayout layout;
            TextView codeText;
            View hideAction;

            ProductCodeViews(View layout) {
                this.layout = (RelativeLayout) layout;
                codeText = (TextView) layout.findViewById(com.ixsalia.diamond.R.id.product_code_show_text);
                hideAction = layout.findViewById(com.ixsalia.diamond.R.id.hide_product_code_action);
            }

        }

        PosActivityProductCodeFragment.ProductCodeHolder.ProductCodeViews views;

        public ProductCodeHolder(Activity activity) {
            views = new PosActivityProductCodeFragment.ProductCodeHolder.ProductCodeViews(activity.findViewById(com.ixsalia.diamond.R.id.product_code_show_l));
        }

    }

}
