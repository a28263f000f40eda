/*
 * Lets the user pick one of two attribute pricing rules, 'include' (value 0) or 'exclude' (value
 * 1), and save the choice. The activity owns the views and a nested controller that keeps its
 * state in relays: selectedType holds the current rule, saveMessages carries text to show as
 * toasts, and saveSuccess signals that the screen can close. Clicks on the two sections call
 * selectType, which pushes a new rule into selectedType, and the bound streams mark the matching
 * section as selected. Creation must run in a fixed order: inflate the views, build the
 * controller, wire clicks, bind the streams, then load the stored rule.
 */
package com.ixsalia.product;
import io.reactivex.disposables.CompositeDisposable;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.product.ShopProvider;
import com.ixsalia.product.attributerule.AttributeSettingSaver;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;

import app.rx.functions.RxFunctions;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import io.reactivex.annotations.NonNull;

/**
 * 商品属性定费规则
 */
public class ProductAttributeRuleSettingActivity extends ActivityRoot {
    /**
     * Holds every subscription made in bindStreams, so onDestroy can drop them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RuleSettingController controller;
    ActivityTitleBar titleBar;
    RuleSettingViews ruleViews;

    private RuleSettingController createController() {
        return new RuleSettingController(getResources());
    }

    private void loadRules() {
        controller.load();
    }

    /**
     * Subscribes the views to the controller's relays; it must run before loadRules, so a load
     * error sent through the publish-only saveMessages relay is not lost.
     */
    private void bindStreams() {
        // Maps the rule to 'include is selected': value 0 gives true and value 1 gives false.
        // Because selectedType is a BehaviorRelay, a late subscriber still gets the current rule.
        final Observable<Boolean> includeFlags = controller.selectedType.map(
                new Function<AttributePriceRuleSetting, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull AttributePriceRuleSetting type) throws Exception {
                        return type.getValue() == 0;
                    }
                });
        // The exclude flag is always the inverse of the include flag, so exactly one section shows
        // as selected.
        final Observable<Boolean> excludeFlags = includeFlags.map(RxFunctions.negate());

        disposables.add(includeFlags
                .subscribe(RxView.selected(ruleViews.includeSection.layout))
        );

        disposables.add(excludeFlags
                .subscribe(RxView.selected(ruleViews.excludeSection.layout))
        );

        // Load errors, save errors and the success text all arrive here as toasts.
        disposables.add(controller.saveMessages.subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s) throws Exception {
                ToastUtils.INSTANCE.showText(s);
            }
        }));

        // A successful save closes the screen; the controller emits the success message first, so
        // its toast is requested before finish.
        disposables.add(controller.saveSuccess.subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object object) throws Exception {
                finish();
            }
        }));
    }

    private void save() {
        controller.save();
    }

    private void setupViews() {
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
        // The help button is hidden, and the second title button is reused as Save.
        titleBar.titleText.setText(com.ixsalia.diamond.R.string.attribute_price_rule_setting_label);
        titleBar.helpButton.setVisibility(View.GONE);

        titleBar.helpButton2.setText(com.ixsalia.db.R.string.save);
        titleBar.helpButton2.setVisibility(View.VISIBLE);
        titleBar.helpButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });

        ruleViews.includeSection.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Index 0 is the include rule; it must match the value that includeFlags treats as
                // selected.
                controller.selectType(0);
            }
        });

        ruleViews.excludeSection.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                controller.selectType(1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content view is set, and inflateInto
        // sets the content on the next line.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        ruleViews = RuleSettingViews.inflateInto(getWindow());
        titleBar = ActivityTitleBar.attachToActivity(getActivity());
        CommonUtil.setupActivity(this);

        controller = createController();

        setupViews();
        bindStreams();
        loadRules();
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops the relays from showing toasts or calling finish on a destroyed
        // activity.
        disposables.clear();
        super.onDestroy();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ProductAttributeRuleSettingActivity.class);
    }

    private static class RuleSettingViews {
        View rootView;
        IncludeSection includeSection;
        ExcludeSection excludeSection;

        public RuleSettingViews(View rootView) {
            this.rootView = rootView;
            // Each section wraps the LinearLayout whose selected state the streams toggle and
            // whose clicks change the rule.
            includeSection = new IncludeSection((LinearLayout) rootView.findViewById(com.ixsalia.diamond.R.id.layout_include));
            excludeSection = new ExcludeSection((LinearLayout) rootView.findViewById(com.ixsalia.diamond.R.id.layout_exclude));

        }

        static class IncludeSection {
            LinearLayout layout;

            public IncludeSection(LinearLayout layout) {
                this.layout = layout;
                TextView labelText = (TextView) layout.findViewById(com.ixsalia.diamond.R.id.tv_label_include);
                ImageView selectedImage = (ImageView) layout.findViewById(com.ixsalia.diamond.R.id.iv_include);
            }
        }

        static class ExcludeSection {
            LinearLayout layout;

            public ExcludeSection(LinearLayout layout) {
                this.layout = layout;
                TextView labelText = (TextView) layout.findViewById(com.ixsalia.diamond.R.id.tv_label_exclude);
                ImageView selectedImage = (ImageView) layout.findViewById(com.ixsalia.diamond.R.id.iv_exclude);
            }
        }

        public static RuleSettingViews inflate(LayoutInflater inflater) {
            View rootView = inflater.inflate(com.ixsalia.diamond.R.layout.activity_product_attribute_rule_setting, null);
            return new RuleSettingViews(rootView);
        }

        /**
         * Inflates with no parent and installs the root as the window's whole content view.
         */
        public static RuleSettingViews inflateInto(Window window) {
            LayoutInflater inflater = window.getLayoutInflater();
            RuleSettingViews views = inflate(inflater);
            window.setContentView(views.rootView);
            return views;
        }
    }

    /**
     * Keeps the rule state apart from the views; the activity reads only its relays.
     */
    private static class RuleSettingController {
        private final Resources resources;

        /**
         * Stays empty until load emits, so getValue returns null before then.
         */
        BehaviorRelay<AttributePriceRuleSetting> selectedType = BehaviorRelay.create();
        PublishRelay<String> saveMessages = PublishRelay.create();
        PublishRelay<Object> saveSuccess = PublishRelay.create();

        RuleSettingController(Resources resources) {
            this.resources = resources;
        }

        /**
         * Sends the current rule to the saver. On success it emits the success string and then the
         * success signal; on failure it emits the exception message, or toString when the message
         * is null.
         */
        void save() {
            new AttributeSettingSaver()
                    .execute2(new AttributeSettingSaver.AttributeSettingRequest(selectedType.getValue()))
                    .subscribe(new Consumer<AttributeSettingSaver.AttributeSettingResult>() {
                        @Override
                        public void accept(@NonNull AttributeSettingSaver.AttributeSettingResult result) throws Exception {
                            saveMessages.accept(resources.getString(com.ixsalia.diamond.R.string.successfully_saved));
                            saveSuccess.accept(new Object());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            saveMessages.accept(e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    });
        }

        /**
         * Reads the stored rule through ShopProvider and feeds the mapped value straight into
         * selectedType. Errors go out through saveMessages, so they also appear as toasts.
         */
        void load() {
            new ShopProvider()
                    .create(new ShopProvider.ProviderKey())
                    .map(new Function<ShopProvider.ShopHolder, AttributePriceRuleSetting>() {
                        @Override
                        public AttributePriceRuleSetting apply(@NonNull ShopProvider.ShopHolder shopHolder) throws Exception {
                            return shopHolder.getShop();
                        }
                    })
                    .subscribe(selectedType, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            saveMessages.accept(e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    });
        }

        /**
         * Only pushes a new rule when the index differs, so tapping the section that is already
         * selected emits nothing. This needs load to have emitted first, because getValue is null
         * until then.
         */
        void selectType(int type) {
            if (type != selectedType.getValue().getValue()) {
                selectedType.accept(new AttributePriceRuleSetting(type));
            }
        }
    }
}
