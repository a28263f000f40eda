package com.ixsalia.member.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.member.setting.rank.MemberRankPresenter;
import com.ixsalia.member.setting.rank.MemberRankPresenterImpl;
import com.ixsalia.member.setting.rank.MemberRankView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import java.util.ArrayList;

/**
 * One member level of the level settings page: a new level after the last one (enterType 0) or the level
 * tapped (enterType 1, gradeData). position_in_list, the row's place under the list's header, is the level's
 * place among the shop's levels. Its name, discount and amount go through the member rank presenter, which
 * checks them against the other levels and saves them.
 */
public class CreateVipGradeAndGradeDetailActivity extends ActivityRoot implements MemberRankView {
    private EditText nameText;
    private EditText discountText;
    private EditText amountText;
    private MemberRankPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_create_vip_grade);
        Bundle extras = getIntent().getExtras();
        boolean creating = extras.getInt("enterType") == 0;
        setTitleTextView(R.string.member_rank_title);
        nameText = findViewById(R.id.vip_grade_name);
        discountText = findViewById(R.id.vip_grade_discount);
        amountText = findViewById(R.id.vip_grade_amount);

        ArrayList<MemberRank> ranks = new ArrayList<>(MemberSettings.getInstance().getAllLevels());
        int index = extras.getInt("position_in_list") - 1;
        if (creating) {
            // Levels after the first three carry their number as their id.
            int number = extras.getInt("last_level") + 1;
            ranks.add(index, new MemberRank(number, number, 0, 100, ""));
        } else {
            ranks.set(index, (MemberRank) extras.getSerializable("gradeData"));
        }
        presenter = new MemberRankPresenterImpl(this, this);
        presenter.loadRanks(index, ranks);

        MemberRank rank = ranks.get(index);
        nameText.setText(rank.getRankName());
        discountText.setText(NumberFormatter.instance.trimTrailingZeros(rank.getRankDiscount()));
        amountText.setText(NumberFormatter.instance.trimTrailingZeros(rank.getRankAmount()));
        nameText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.changeName(s.toString());
            }
        });
        discountText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.changeDiscount(s.toString());
            }
        });
        amountText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                presenter.changeAmount(s.toString());
            }
        });
        setTitleTextViewRight(R.string.save, v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (!isFinishing()) {
                presenter.save();
            }
        });
    }

    @Override
    public void onBackPressed() {
        presenter.back();
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void showError(String msg) {
        ToastUtils.instance.showText(msg);
    }

    /** Leaving with edits leaves them unsaved, as the back button asks. */
    @Override
    public void confirmExit(ArrayList<MemberRank> result) {
        finish();
    }

    /** The fields show what the clerk types; the presenter's echoes need no other place. */
    @Override
    public void showDiscount(double discount) {
    }

    @Override
    public void showName(String name) {
    }

    @Override
    public void showAmount(double amount) {
    }

    @Override
    public void finishWithResult(ArrayList<MemberRank> result) {
        setResult(RESULT_OK, new Intent().putExtra("extra_data", result));
        finish();
    }

    @Override
    public boolean validate() {
        if (TextUtils.isEmpty(nameText.getText().toString())) {
            showError(getString(R.string.member_rank_name_not_null));
            return false;
        }
        if (TextUtils.isEmpty(discountText.getText().toString())) {
            showError(getString(R.string.member_discount_not_null));
            return false;
        }
        if (TextUtils.isEmpty(amountText.getText().toString())) {
            showError(getString(R.string.member_amount_not_null));
            return false;
        }
        return true;
    }
}
