package com.ixsalia.member.verify;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsalia.db.entity.VipPasswordEntity;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.HttpUtil;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes a member's password (not in the first commit; written from its caller VipPasswordVerifyDialog's "forgot"):
 * a dialog where the shop types the member's new password and whether the member is asked for it; confirmed, the
 * settings go to the member service's member update for the member (id, card, phone, shop), and the callback gets
 * them once the server has taken them.
 */
public class AlipayLayout {
    private final Context context;

    public AlipayLayout(Context context) {
        this.context = context;
    }

    public void changePassword(VipPasswordEntity current, long memberId, String card, String phone, int shopId,
                               PasswordChangeCallback callback) {
        BaseDialog dialog = new BaseDialog(context, R.layout.dialog_vip_password_change);
        EditText passwordInput = dialog.findViewById(R.id.et_vip_password);
        CheckBox openCheck = dialog.findViewById(R.id.cb_vip_password_open);
        openCheck.setChecked(current == null || current.isOpen);
        dialog.findViewById(R.id.canal).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.sure).setOnClickListener(v -> {
            VipPasswordEntity changed = new VipPasswordEntity();
            changed.isOpen = openCheck.isChecked();
            changed.password = passwordInput.getText().toString().trim();
            if (changed.isOpen && changed.password.isEmpty()) {
                ToastUtils.INSTANCE.showResource(R.string.vip_password_empty);
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(memberId));
            params.put("card", card);
            params.put("phone", phone);
            params.put("shop_id", String.valueOf(shopId));
            params.put("vip_password", changed.toJson());
            Schedulers.io().scheduleDirect(() -> {
                String response = HttpUtil.post(ServerUrls.INSTANCE.memberUpdate(), context, params);
                Map<String, Object> result = response == null || response.isEmpty() ? new HashMap<>() : JsonUtils.parseJsonObject(response);
                boolean saved = "TRUE".equals(String.valueOf(result.get("result")));
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    if (saved) {
                        dialog.dismiss();
                        callback.onPasswordChanged(changed);
                    } else {
                        ToastUtils.INSTANCE.showResource(R.string.vip_password_change_failed);
                    }
                });
            });
        });
        dialog.show();
    }

    public interface PasswordChangeCallback {
        void onPasswordChanged(VipPasswordEntity vipPasswordEntity);
    }
}
