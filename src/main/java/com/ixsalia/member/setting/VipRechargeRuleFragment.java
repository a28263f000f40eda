/*
 * Member recharge settings screen. It shows a gift model chooser, a one-line summary of recharge
 * privilege entries and a toggle for defaulting member recharges to online payment. The view
 * holder is built in onViewCreated. refreshData then runs on every resume: it fills the summary
 * and reloads the stored toggle value into both flags. Toggling changes only the in-memory current
 * flag. save writes it to the database, sends a broadcast and updates the saved flag only when the
 * two flags differ. Gift model picks bypass this and are stored at once.
 */
package com.ixsalia.member.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.member.constant.RechargeGiftModel;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.member.setting.discount.RechargePrivilegeActivity;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LayoutLeftTextRightTextWithArrow;
import com.ixsalia.ui.container.LayoutLeftTextRightTextWithDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.ActivityStartClickListener;
import com.ixsalia.vip.R;

public class VipRechargeRuleFragment extends FragmentRoot implements SettingsSection {

    /**
     * Assigned in onViewCreated, which runs before onResume calls refreshData, so it is set
     * whenever refreshData reads it.
     */
    private RechargeRuleViews views;
    /**
     * Last value read from or written to the database; a difference from currentOnlinePayment
     * means an unsaved change.
     */
    private boolean savedOnlinePayment;
    private boolean currentOnlinePayment;

    private void refreshData() {
        String memberRegPrefix = "";
        // In vip mode 1 the summary stays empty, and the scheme row only shows a cannot-edit toast
        // (see RechargeRuleViews).
        if (RootApplication.getDbHelper().getVipMode() != 1) {
            MemberDao memberDao = new MemberDao(getActivity());
            // The Cursor is used after the DAO is closed and is closed separately once read.
            Cursor rechargePrivileges = memberDao.queryRechargePrivileges(0, 10);
            memberDao.close();

            StringBuilder promotionDetail = new StringBuilder();
            if (rechargePrivileges != null) {
                // Joins the first column of every row, each followed by ";", so rows "A" and "B"
                // build "A;B;".
                while (rechargePrivileges.moveToNext()) {
                    promotionDetail.append(rechargePrivileges.getString(0));
                    promotionDetail.append(";");
                }
                rechargePrivileges.close();
            }

            // Strips the trailing separator, so "A;B;" (last ";" at index 3) becomes "A;B". A lone
            // ";" has length 1 and becomes "".
            memberRegPrefix = promotionDetail.length() > 1 ? promotionDetail.deleteCharAt(promotionDetail.lastIndexOf(";")).toString() : "";
        }

        // Keeps a long joined summary on one line, cut with an ellipsis at the end.
        views.giftSchemeLayout.getRightTextView().setSingleLine();
        views.giftSchemeLayout.getRightTextView().setEllipsize(TextUtils.TruncateAt.END);
        views.giftSchemeLayout.getRightTextView().setText(memberRegPrefix + "");

        // Reloading on each resume discards any toggle change not yet saved and makes both flags
        // equal again.
        savedOnlinePayment = RootApplication.getDbHelper().isMemberRechargeDefaultOnlinePayment();
        currentOnlinePayment = savedOnlinePayment;
        views.defaultPaymentToggle.setChecked(currentOnlinePayment);
        // The listener is replaced on every resume rather than added again.
        views.defaultPaymentLayout.setOnClickListener(new ToggleClickListener(getActivity(), views.defaultPaymentToggle) {
            @Override
            protected void onAfterToggle(View viewParent, View btnToggle) {
                // Only a toggle button's checked state updates the current flag.
                if (btnToggle instanceof IconFontToggleButton) {
                    currentOnlinePayment = ((IconFontToggleButton) btnToggle).isChecked();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Reports readiness only when the toggle differs from the stored value.
        return isModified();
    }

    public boolean isModified() {
        return savedOnlinePayment != currentOnlinePayment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip_recharge_rule, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through the host activity, so these ids must be in the activity's
        // hierarchy.
        views = new RechargeRuleViews(getActivity());
    }

    @Override
    public void save() {
        // When nothing changed, the write and broadcast are skipped, but the success toast below
        // still shows.
        if (isModified()) {
            RootApplication.getDbHelper().setMemberRechargeDefaultOnlinePayment(currentOnlinePayment);
            // Lets any registered receiver react to the new default payment setting.
            getActivity().sendBroadcast(new Intent("change_member_recharge_default_online_payment"));
            // Brings the flags back in step so isModified turns false after saving.
            savedOnlinePayment = currentOnlinePayment;
        }
        ToastUtils.instance.showResource(R.string.pos_save_success);
    }

    @Override
    public void bindContainer(ActivityTitleBar actionBar) {
        save();
    }

    static class RechargeRuleViews {
        LayoutLeftTextRightTextWithDialog giftModelLayout;
        LayoutLeftTextRightTextWithArrow giftSchemeLayout;
        public LinearLayout defaultPaymentLayout;
        public IconFontToggleButton defaultPaymentToggle;

        public RechargeRuleViews(Activity rootView) {
            giftModelLayout = (LayoutLeftTextRightTextWithDialog) rootView.findViewById(R.id.layout_gift_model);
            giftSchemeLayout = (LayoutLeftTextRightTextWithArrow) rootView.findViewById(R.id.layout_gift_scheme);
            defaultPaymentLayout = (LinearLayout) rootView.findViewById(R.id.ll_member_recharge_default_payment);
            defaultPaymentToggle = (IconFontToggleButton) rootView.findViewById(R.id.ic_member_recharge_default_payment);
            // An empty stored gift model falls back to the first name in
            // RechargeGiftModel.nameResIds.
            String giftModel = AppConfiguration.ShopSettingsHolder().getGiftModel();
            if (!TextUtils.isEmpty(giftModel)) {
                giftModelLayout.setRightText(giftModel);
            } else {
                giftModelLayout.setRightText(rootView.getString(RechargeGiftModel.nameResIds[0]));
            }
            giftModelLayout.setItems(
                    CommonUtil.getStringList(rootView, RechargeGiftModel.nameResIds).toArray(new String[0]),
                    new LayoutLeftTextRightTextWithDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index, String text) {
                            // Stored as soon as it is picked; this change is not tracked by
                            // isModified or save.
                            AppConfiguration.ShopSettingsHolder().setGiftModel(text);
                        }
                    }
            );


            // Mode 1 matches refreshData leaving the summary empty: the click is tracked and then
            // refused with a toast.
            if (RootApplication.getDbHelper().getVipMode() == 1) {
                giftSchemeLayout.setOnClickListener(v -> {
                    TrackViewHelper.trackViewOnClick(v);
                    ToastUtils.instance.showResource(R.string.vip_setting_can_not_edit);
                });
            } else {
                // In other modes a click opens RechargePrivilegeActivity, where the summarised
                // entries are edited.
                giftSchemeLayout.setOnClickListener(new ActivityStartClickListener(rootView,RechargePrivilegeActivity.class));
            }
            // The scheme row is hidden entirely in the lite version.
            giftSchemeLayout.setVisibility(LQKVersion.isLite()?View.GONE:View.VISIBLE);
        }
    }
}
