/*
 * Hosts two style-setting pages, the product area and the shopping cart area, in one fragment
 * container, and switches between them when their side tabs are clicked. current, currentFragment
 * and currentView track the shown page, its fragment and its highlighted tab, and they change only
 * after a swap has actually been queued. Before a page is left by tab, back key or title-bar back,
 * a page that is a SettingsSection and reports isReady brings up a confirmation dialog. Confirming
 * saves; cancelling goes on without saving. The title bar's right button is relabelled as save and
 * hands the title bar to the current section. onCreate builds the views, wires the listeners and
 * then opens the product area page.
 */
package com.ixsalia.setting.productsyle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsalia.db.R;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentActivityRoot;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.log.Logger2;

public class ProductPageStyleSettingActivity extends FragmentActivityRoot {

    private static final String TAG = ProductPageStyleSettingActivity.class.getSimpleName();
    /**
     * These are page ids. FRAGMENT_NONE means nothing has been shown yet, so the first swap never
     * prompts. EXIT is negative, so showExitingDialog can tell it apart from the page ids, which
     * are all positive.
     */
    private static final int FRAGMENT_NONE = 0;
    private static final int FRAGMENT_PRODUCT_AREA_STYLE = 1;
    private static final int FRAGMENT_SHOPPING_CAR_AREA_STYLE = 2;
    private static final int EXIT = -1;

    FragmentManager fragmentManager;
    ContentViews content;
    ActivityTitleBar titleBar;
    View currentView;

    /**
     * Starts at FRAGMENT_NONE, so the first replaceFragment call from onCreate takes the branch
     * that does not prompt.
     */
    int current = FRAGMENT_NONE;
    Fragment currentFragment = null;

    private void replaceFragment(int id) {
        replaceFragment(id, true);
    }

    /**
     * Passing false for checkSelfIsReady skips the unsaved-changes prompt. showExitingDialog's
     * cancel path uses this, so the dialog does not reopen after the user has already chosen to
     * discard.
     */
    private void replaceFragment(int id, boolean checkSelfIsReady) {
        // Clicking the tab of the page already shown does nothing, so its fragment and edits are
        // kept.
        if (id == current) {
            return;
        }

        FragmentRoot fragment = null;
        switch (id) {
            case FRAGMENT_PRODUCT_AREA_STYLE:
                fragment = new ProductAreaStyleFragment();

                break;
            case FRAGMENT_SHOPPING_CAR_AREA_STYLE:
                fragment = new ShoppingCartAreaStyleFragment();
                break;
            default:
                break;
        }

        // Reached only for an id other than the two page ids.
        if (fragment == null) {
            Logger2.INSTANCE.log(TAG, "create fragment failed?");
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        boolean doChange = false;
        // The branch depends on the page being left, not on the page requested.
        switch (current) {
            case FRAGMENT_NONE:
                ft.replace(content.fragmentContainer.getId(), fragment);
                doChange = true;
                break;
            case FRAGMENT_PRODUCT_AREA_STYLE:
            case FRAGMENT_SHOPPING_CAR_AREA_STYLE:
                // Example: on the cart page with a changed text size, tapping the product area tab
                // shows the dialog instead of swapping. current stays 2 until the user answers.
                if (checkSelfIsReady
                        && currentFragment instanceof SettingsSection
                        && ((SettingsSection) currentFragment).isReady()
                ) {
                    showExitingDialog((SettingsSection) currentFragment, id);
                } else {
                    ft.replace(content.fragmentContainer.getId(), fragment);
                    doChange = true;
                }

                break;
            default:
                Logger2.INSTANCE.log(TAG, "Wrong argument: %d", id);
        }
        // Also committed when the dialog branch queued nothing; in that case no fragment changes.
        ft.commit();
        // State and tab highlight move only when a replace was queued, so while the dialog is open
        // the old tab stays selected.
        if (doChange) {
            current = id;
            currentFragment = fragment;
            if (currentView != null) {
                currentView.setSelected(false);
            }
            // No default case is needed, because an unknown id has already returned at the
            // null-fragment check.
            switch (id) {
                case FRAGMENT_PRODUCT_AREA_STYLE:
                    currentView = content.productAreaView;
                    break;
                case FRAGMENT_SHOPPING_CAR_AREA_STYLE:
                    currentView = content.shoppingCartAreaView;
                    break;
            }
            currentView.setSelected(true);
        }
    }

    /**
     * target is either a page id to switch to or EXIT to close the activity.
     */
    private void showExitingDialog(final SettingsSection fragment, final int target) {
        final ConfirmDialog d = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // This listener neither switches pages nor finishes the activity itself. What
                // follows the save depends on the section's own save.
                fragment.save();
            }

            @Override
            public void onClose() {
                // do nothing
            }

            @Override
            public void onCancel() {
                // Cancel discards the edits. A page id is positive, so it switches pages without
                // asking again. EXIT closes the activity.
                if (target > 0) {
                    replaceFragment(target, false);
                } else if (target == EXIT) {
                    finish();
                } else {
                    Logger2.INSTANCE.log(TAG, "wrong argument %d", target);
                }
            }
        });
        d.setTitleText(getString(R.string.pos_quit_save_hint_dialog_title));
        d.setMessage((CharSequence) getString(R.string.pos_quit_save_hint_dialog_msg));
        d.setConfirmText((CharSequence) getString(R.string.pos_quit_save_hint_dialog_sure));
        d.setCancelText(getString(R.string.pos_quit_save_hint_dialog_cancel));
        d.show();
    }

    @Override
    public void onBackPressed() {
        // Only a shown section with pending changes (isReady) gets the prompt. In every other case
        // the activity closes at once.
        if (current != FRAGMENT_NONE && currentFragment != null) {
            if (currentFragment instanceof SettingsSection && ((SettingsSection) currentFragment).isReady()) {
                showExitingDialog((SettingsSection) currentFragment, EXIT);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before ContentViews.create sets the content view, because Android requires
        // window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        content = ContentViews.create(this);
        titleBar = ActivityTitleBar.attachToActivity(this);
        CommonUtil.initActivity(this);

        fragmentManager = getSupportFragmentManager();

        setupViews();
        setListeners();

        // Opened last because replaceFragment needs fragmentManager and content, both assigned
        // above. current is still FRAGMENT_NONE, so no prompt appears.
        replaceFragment(FRAGMENT_PRODUCT_AREA_STYLE);
    }

    public void setListeners() {
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The title-bar back button takes the same prompt-before-leaving path as the
                // system back key.
                onBackPressed();
            }
        });
        titleBar.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });

        content.productAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                replaceFragment(FRAGMENT_PRODUCT_AREA_STYLE);
            }
        });

        content.shoppingCartAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                replaceFragment(FRAGMENT_SHOPPING_CAR_AREA_STYLE);
            }
        });
    }

    public void setupViews() {
        titleBar.titleText.setText(getString(com.ixsalia.diamond.R.string.click_on_billing_settings));

        // The help button is reused as the save button and is made visible with the save label.
        titleBar.helpButton.setText(getString(R.string.save));
        titleBar.helpButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the title bar to the current section through bindContainer. For
     * ShoppingCartAreaStyleFragment this writes the changed settings without closing the activity.
     * It does nothing while the current fragment is not a SettingsSection.
     */
    private void save() {
        if (currentFragment instanceof SettingsSection) {
            ((SettingsSection) currentFragment).bindContainer(titleBar);
        }
    }

    /**
     * Holds the three views looked up once from the inflated page layout.
     */
    public static class ContentViews {
        public ViewGroup productAreaView;
        public ViewGroup shoppingCartAreaView;
        public ViewGroup fragmentContainer;

        public ContentViews(View view) {
            productAreaView = ViewUtils.findView(view, com.ixsalia.diamond.R.id.ll_product_area_style);
            shoppingCartAreaView = ViewUtils.findView(view, com.ixsalia.diamond.R.id.ll_shopping_cart_area_style);
            fragmentContainer = ViewUtils.findView(view, com.ixsalia.diamond.R.id.fragment_container);
        }

        public static ContentViews create(Activity activity) {
            // Inflated with no parent and then set as the activity's whole content view.
            View view = LayoutInflater.from(activity).inflate(com.ixsalia.diamond.R.layout.activity_product_page_style_setting, null);
            activity.setContentView(view);

            return new ContentViews(view);
        }
    }
}
