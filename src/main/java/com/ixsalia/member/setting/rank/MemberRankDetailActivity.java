/*
 * Edits one member rank out of a list of three. onCreate reads the rank index and the full
 * serialized rank list from the intent and hands both to MemberRankPresenterImpl. It then fills
 * the form and a summary block that shows all three ranks. Each text watcher forwards edits to the
 * presenter, which updates its list in place and calls back showName, showDiscount or showAmount
 * to refresh the edited rank's row in the summary. Save and back both go through the presenter,
 * which ends in finishWithResult with the edited list, a save-or-discard dialog, or a plain
 * finish.
 */
package com.ixsalia.member.setting.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftEditUnitHolder;
import com.ixsalia.ui.container.MemberRankHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;
import com.ixsalia.vip.R;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员等级设置详情页
 *
 */
@Deprecated
public class MemberRankDetailActivity extends ActivityRoot implements MemberRankView {
    MemberRankViews contentViews;
    ActivityTitleBar titleBar;
    /**
     * Position in ranks of the rank being edited; the values 0, 1 and 2 decide which summary row,
     * text color and icon belong to it.
     */
    private int rankIndex;
    /**
     * The list from the intent, handed to the presenter as the same list object; bindData reads
     * indexes 0, 1 and 2 directly, so it must hold at least three ranks.
     */
    private ArrayList<MemberRank> ranks;
    private MemberRankPresenter presenter;
    /**
     * When true, the form and the summary show 100 minus the stored discount as a percentage;
     * otherwise the stored value is shown as is in the field and divided by ten in the summary.
     */
    private boolean discountConversion;

    /**
     * Used when the shop has members disabled: the amount row is removed from the layout and both
     * upgrade amounts are hidden while keeping their space.
     */
    private void hideRankViews() {
        contentViews.amountLayout.getView().setVisibility(View.GONE);
        contentViews.memberRankLayout.firstUpgradeAmount.getView().setVisibility(View.INVISIBLE);
        contentViews.memberRankLayout.secondUpgradeAmount.getView().setVisibility(View.INVISIBLE);
    }

    private void bindData() {
        boolean isMemberEnabled = AppConfiguration.getShopSettings().isMemberEnabled();
        if (isMemberEnabled) {
            // Shows the amount row for every rank except rank 0 and reveals both upgrade amounts.
            this.updateVisibility();
        } else {
            this.hideRankViews();
        }
        // Set here, before the getDiscountText calls below, because formatDiscount reads this
        // field.
        discountConversion = getResources().getBoolean(R.bool.is_DiscountConvertion);
        //等级所需金额
        String rankAmount = NumberFormatter.instance.formatDouble(ranks.get(rankIndex).getRankAmount());

        //等级名称
        contentViews.rankNameLayout.editText.getView().setText(ranks.get(rankIndex).getRankName());

        //等级折扣
        double discount = ranks.get(rankIndex).getRankDiscount();
        EditText editText = contentViews.discountLayout.editText.getView();
        // The field holds what the user types: in conversion mode a stored 85 appears as 15, and
        // changeDiscount turns a typed 15 back into 85.
        if (discountConversion) {
            editText.setText(100 - discount + "");
        } else {
            editText.setText(discount + "");
        }
        contentViews.amountLayout.editText.getView().setText(rankAmount);

        //==============================================//
        //==============会员等级规则信息================//
        //==============================================//

        contentViews.memberRankLayout.silverMemberText.getView().setText(ranks.get(0).getRankName());
        String silverDiscountText;
        silverDiscountText = getDiscountText(ranks, 0);
        contentViews.memberRankLayout.silverDiscountText.getView().setText(silverDiscountText);

        contentViews.memberRankLayout.goldMemberText.getView().setText(ranks.get(1).getRankName());
        String goldDiscountText;
        goldDiscountText = getDiscountText(ranks, 1);
        contentViews.memberRankLayout.goldDiscountText.getView().setText(goldDiscountText);

        contentViews.memberRankLayout.diamondMemberText.getView().setText(ranks.get(2).getRankName());
        String diamondDiscountText;
        diamondDiscountText = getDiscountText(ranks, 2);
        contentViews.memberRankLayout.diamondDiscountText.getView().setText(diamondDiscountText);
        // Only ranks 1 and 2 have upgrade amounts, matching the amount row that updateVisibility
        // hides for rank 0.
        contentViews.memberRankLayout.firstUpgradeAmount.getView().setText(String.format(getString(R.string.member_amount), ranks.get(1).getRankAmount()));
        contentViews.memberRankLayout.secondUpgradeAmount.getView().setText(String.format(getString(R.string.member_amount), ranks.get(2).getRankAmount()));

        // Highlights the edited rank: each label of that rank gets edit_text_color and the others
        // enable_text_color; firstUpgradeAmount belongs to rank 1 and secondUpgradeAmount to rank
        // 2.
        contentViews.memberRankLayout.silverMemberText.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 0 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.goldMemberText.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 1 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.diamondMemberText.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 2 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.silverDiscountText.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 0 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.goldDiscountText.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 1 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.diamondDiscountText.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 2 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.firstUpgradeAmount.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 1 ? R.color.edit_text_color : R.color.enable_text_color));
        contentViews.memberRankLayout.secondUpgradeAmount.getView().setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), rankIndex == 2 ? R.color.edit_text_color : R.color.enable_text_color));
        // The edited rank shows its own icon and the other two the default one; an index outside 0
        // to 2 leaves all three on the default.
        contentViews.memberRankLayout.silverIcon.getView().setImageResource(rankIndex == 0 ? R.drawable.member_silver : R.drawable.member_default);
        contentViews.memberRankLayout.goldIcon.getView().setImageResource(rankIndex == 1 ? R.drawable.member_gold : R.drawable.member_default);
        contentViews.memberRankLayout.diamondIcon.getView().setImageResource(rankIndex == 2 ? R.drawable.member_diamond : R.drawable.member_default);
    }

    private void setupViews() {
        // 进来就获取焦点
        contentViews.memberRankLayout.getView().setFocusable(true);
        // Focus goes to the non-editable summary block, so none of the edit fields takes it when
        // the page opens.
        contentViews.memberRankLayout.getView().setFocusableInTouchMode(true);
        contentViews.memberRankLayout.getView().requestFocus();


        titleBar.titleText.setText(getString(R.string.member_rank_title));
        // helpButton2 serves as the save button wired in setListeners; the other help button is
        // hidden.
        titleBar.helpButton2.setVisibility(View.VISIBLE);
        titleBar.helpButton2.setText(getString(R.string.member_rank_save));
        titleBar.helpButton.setVisibility(View.GONE);


        this.contentViews.rankNameLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_up_click);
        this.contentViews.discountLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_unupdown_click);
        this.contentViews.amountLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_down_click);

        this.contentViews.memberRankLayout.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_only_click);

        //设置标题文字
        contentViews.rankNameLayout.leftText.getView().setText(getString(R.string.member_rank_name));
        contentViews.discountLayout.leftText.getView().setText(getString(R.string.member_rank_discount));
        contentViews.discountLayout.unitText.getView().setText("%");
        contentViews.amountLayout.leftText.getView().setText(this.getString(R.string.member_rank_amount));
        contentViews.amountLayout.unitText.getView().setText(getString(R.string.member_total_amount_unit));
        //设置输入框输入约束
        contentViews.rankNameLayout.editText.getView().setFilters(InputFilterUtil.nameFilters());
        contentViews.discountLayout.editText.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        contentViews.discountLayout.editText.getView().setFilters(InputFilterUtil.decimalFilters(3, 2));
        contentViews.amountLayout.editText.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        contentViews.amountLayout.editText.getView().setFilters(InputFilterUtil.numberFilters(99));
    }

    private void updateVisibility() {
        // Rank 0 has no upgrade amount, so its amount row is removed; every other rank shows it.
        if (rankIndex == 0) {
            this.contentViews.amountLayout.getView().setVisibility(View.GONE);
        } else {
            this.contentViews.amountLayout.getView().setVisibility(View.VISIBLE);
        }

        contentViews.memberRankLayout.firstUpgradeAmount.getView().setVisibility(View.VISIBLE);
        contentViews.memberRankLayout.secondUpgradeAmount.getView().setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        // Each watcher fires on every change, so the presenter's list and the summary follow the
        // fields as the user types; an emptied field is ignored by the presenter and keeps the
        // last value.
        this.contentViews.rankNameLayout.editText.getView().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.changeName(s.toString());
            }
        });
        this.contentViews.discountLayout.editText.getView().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.changeDiscount(s.toString());
            }
        });
        this.contentViews.amountLayout.editText.getView().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.changeAmount(s.toString());
            }
        });
        /*
		 * 保存会员等级
		 */
        titleBar.helpButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // A successful save has already called finishWithResult, so a repeated tap while
                // finishing does not save again.
                if (!isFinishing()) {
                    presenter.save();
                }
            }
        });
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The presenter decides whether to close at once or ask about unsaved changes.
                presenter.back();
            }
        });
    }

    @Override
    public boolean validate() {
        // Checks name, discount and amount in that order and stops at the first empty field with
        // its own message; the amount field is checked even when hidden for rank 0, and bindData
        // fills it for every rank.
        if (TextUtils.isEmpty(contentViews.rankNameLayout.editText.getView().getText().toString())) {
            this.showError(getString(R.string.member_rank_name_not_null));
            return false;
        }
        if (TextUtils.isEmpty(contentViews.discountLayout.editText.getView().getText().toString())) {
            this.showError(getString(R.string.member_discount_not_null));
            return false;
        }
        if (TextUtils.isEmpty(contentViews.amountLayout.editText.getView().getText().toString())) {
            this.showError(getString(R.string.member_amount_not_null));
            return false;
        }
        return true;
    }

    @Override
    public void showDiscount(double discount) {
        // Receives the stored value, already converted by the presenter, and uses the same form as
        // getDiscountText: 85 gives 8.5 plus the unit, or 15% in conversion mode. An index outside
        // 0 to 2 changes nothing.
        String discountText = formatDiscount(discount);
        switch (rankIndex) {
            case 0:
                contentViews.memberRankLayout.silverDiscountText.getView().setText(discountText);
                break;
            case 1:
                contentViews.memberRankLayout.goldDiscountText.getView().setText(discountText);
                break;
            case 2:
                contentViews.memberRankLayout.diamondDiscountText.getView().setText(discountText);
                break;
        }
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.instance.showToast(this, errorMsg);
    }

    @Override
    public void confirmExit(final ArrayList<MemberRank> result) {
        // Confirm discards the edits and finishes without a result; cancel runs the full save,
        // which on a validation error shows the message and keeps the page open.
        ConfirmDialog saveDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onExtra() {

            }

            @Override
            public void onCancel() {
                presenter.save();
            }
        });
        saveDialog.setTitle(this.getString(R.string.pos_quit_save_hint_dialog_title));
        saveDialog.setLinkedMessage((CharSequence) this.getString(R.string.pos_quit_save_hint_dialog_msg));
        saveDialog.setRightButtonText((CharSequence) this.getString(R.string.pos_quit_save_hint_dialog_sure));
        saveDialog.setButtonLabel(this.getString(R.string.pos_quit_save_hint_dialog_cancel));
        saveDialog.show();
    }

    @Override
    public void finishWithResult(ArrayList<MemberRank> result) {
        Intent intent = new Intent();
        // Same key the list was read from in onCreate, so the caller gets the edited list back
        // with RESULT_OK.
        intent.putExtra("extra_data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same unsaved-changes path as the title-bar back button.
        presenter.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which MemberRankViews.create calls on the next line.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        contentViews = MemberRankViews.create(this);
        titleBar = ActivityTitleBar.attachToActivity(this);

        // Defaults to -1 when absent; callers must pass 0 to 2, since bindData reads ranks by this
        // index.
        rankIndex = this.getIntent().getIntExtra("extra_id", -1);//等级序号
        ranks = (ArrayList<MemberRank>) this.getIntent().getSerializableExtra("extra_data");//所有会员等级信息

        // The presenter keeps this same list, so its edits are what finishWithResult later
        // returns.
        presenter = new MemberRankPresenterImpl(this, this);
        presenter.loadRanks(rankIndex, ranks);

        // Views are set up and filled before the listeners are added, so the setText calls in
        // bindData do not reach the presenter through the watchers.
        setupViews();
        bindData();
        setListeners();
    }

    @Override
    public void showName(String name) {
        // Refreshes only the edited rank's name in the summary; an index outside 0 to 2 changes
        // nothing.
        switch (rankIndex) {
            case 0:
                contentViews.memberRankLayout.silverMemberText.getView().setText(name);
                break;
            case 1:
                contentViews.memberRankLayout.goldMemberText.getView().setText(name);
                break;
            case 2:
                contentViews.memberRankLayout.diamondMemberText.getView().setText(name);
                break;
        }
    }

    @NonNull
    private String getDiscountText(List<MemberRank> ranks, int rankInt) {
        return formatDiscount(ranks.get(rankInt).getRankDiscount());
    }

    @NonNull
    private String formatDiscount(double discount) {

        String strDiscount;
        if (discountConversion) {
            strDiscount = NumberFormatter.instance.trimTrailingZeros(100 - discount) + "%";
        } else {
            strDiscount = NumberFormatter.instance.trimTrailingZeros(discount / 10d) + getString(R.string.member_discount_unit);
        }
        return strDiscount;
    }

    @Override
    public void showAmount(double amount) {
        // Formats the amount with grouping; rank 0 has no upgrade label, so its amount changes
        // show nothing.
        String showAmount = NumberFormatter.instance.formatObjectGrouped(null, amount, true, true);
        switch (rankIndex) {
            case 0:
                break;
            case 1:
                contentViews.memberRankLayout.firstUpgradeAmount.getView().setText(String.format(getString(R.string.member_amount), showAmount));
                break;
            case 2:
                contentViews.memberRankLayout.secondUpgradeAmount.getView().setText(String.format(getString(R.string.member_amount), showAmount));
                break;
        }
    }

    /**
     * Holds the form's three input rows and the summary block, each looked up by its id in
     * activity_member_rank.
     */
    public static class MemberRankViews extends ViewBinder<ViewGroup> {
        public static final int LAYOUT_ID = R.layout.activity_member_rank;
        public LeftEditHolder rankNameLayout = new LeftEditHolder(R.id.layoutRankName);
        public LeftEditUnitHolder discountLayout = new LeftEditUnitHolder(R.id.layoutDiscount);
        public LeftEditUnitHolder amountLayout = new LeftEditUnitHolder(R.id.layoutAmount);
        public MemberRankHolder memberRankLayout = new MemberRankHolder(R.id.layoutMemberRank);

        public MemberRankViews(int layoutId) {
            super(layoutId);
        }

        /**
         * Inflates the layout, makes it the activity's content, then binds each holder against
         * that root view.
         */
        public static MemberRankViews create(Activity activity) {
            View rootView = LayoutInflater.from(activity).inflate(LAYOUT_ID, null);
            activity.setContentView(rootView);
            MemberRankViews result = new MemberRankViews(android.R.id.content);
            result.bindViews(rootView);
            return result;
        }
    }
}
