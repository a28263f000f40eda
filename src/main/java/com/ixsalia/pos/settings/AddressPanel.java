package com.ixsalia.pos.settings;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.ViewBinder;

/**
 * The address step of the initial settings screen: province, city and district rows (each opens
 * its picker and shows the picked name) and the detailed address input.
 */
public class AddressPanel extends ViewBinder<ViewGroup> {
    public RegionRows regionRows = new RegionRows(R.id.layout_region_rows);
    public ShopInfoPanel.InputRow detailedAddress = new ShopInfoPanel.InputRow(R.id.row_detailed_address);

    public AddressPanel(int layoutId) {
        super(layoutId);
    }

    public void setProvinceName(String name) {
        regionRows.provinceRow.getView().setText(name);
    }

    public void setCityName(String name) {
        regionRows.cityRow.getView().setText(name);
    }

    public void setDistrictName(String name) {
        regionRows.districtRow.getView().setText(name);
    }

    public static class RegionRows extends ViewBinder<ViewGroup> {
        public ViewBinder<TextView> provinceRow = new ViewBinder<TextView>(R.id.tv_province);
        public ViewBinder<TextView> cityRow = new ViewBinder<TextView>(R.id.tv_city);
        public ViewBinder<TextView> districtRow = new ViewBinder<TextView>(R.id.tv_district);

        public RegionRows(int layoutId) {
            super(layoutId);
        }
    }
}
