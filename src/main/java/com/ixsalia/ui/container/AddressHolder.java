/*
 * Binds a layout's province, city and district text views and shows either a chosen place name or
 * a placeholder in each. Each setter chooses between two states: an empty or null value shows a
 * placeholder string in the info text colour, and any other value is shown as given in the edit
 * text colour, so a blank field reads as a hint. The holder must be bound with bindViews before
 * any setter runs, because the colours, strings and target views all come from the bound root.
 */
package com.ixsalia.ui.container;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import app.theme.ThemeHelper;

public class AddressHolder extends ViewBinder<LinearLayout> {
    public ViewBinder<TextView> province = new ViewBinder<>(R.id.tv_province);
    public ViewBinder<TextView> city = new ViewBinder<>(R.id.tv_city);
    public ViewBinder<TextView> district = new ViewBinder<>(R.id.tv_district);

    public AddressHolder(int layoutId) {
        super(layoutId);
    }

    public void setCity(String cityStr) {
        if (TextUtils.isEmpty(cityStr)) {
            city.getView().setTextColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.info_text_color));
            city.getView().setText(getContext().getString(R.string.city));
        } else {
            city.getView().setTextColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.edit_text_color));
            city.getView().setText(cityStr);
        }
    }

    public void setDistrict(String str) {
        if (TextUtils.isEmpty(str)) {
            district.getView().setTextColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.info_text_color));
            district.getView().setText(getContext().getString(R.string.district));
        } else {
            district.getView().setTextColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.edit_text_color));
            district.getView().setText(str);
        }
    }

    public void setProvince(String str) {
        if (TextUtils.isEmpty(str)) {
            province.getView().setTextColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.info_text_color));
            // The empty-province placeholder has two variants, chosen by the is_evako boolean
            // resource, so the resources of the build decide which string appears.
            if (getContext().getResources().getBoolean(R.bool.is_evako)){
                province.getView().setText(getContext().getString(R.string.province_default));
            }else {
                province.getView().setText(getContext().getString(R.string.province));
            }
        } else {
            province.getView().setTextColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(), R.color.edit_text_color));
            province.getView().setText(str);
        }
    }

}
