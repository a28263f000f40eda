/*
 * Deprecated settings screen that lists product types, each with a checkbox, for kitchen printing.
 * onCreate builds the custom title bar and then calls initData. initData loads the kitchen print
 * settings from KitchenSettingsStore, reads the product types from ProductTypeModel and hands them
 * to KitchenPrintAdapter. The adapter keeps a position-to-checked map built once from disabledIds,
 * and each row's checkbox reports changes through a KitchenCheckedListener bound to that row's
 * position.
 */
package com.ixsalia.pos.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.LockScreen.BackClickListener;
import com.ixsalia.print.usage.kitchen.settings.KitchenPrintSettings;
import com.ixsalia.print.usage.kitchen.settings.KitchenSettingsStore;
import com.ixsalia.product.models.ProductTypeModel;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 厨房打印商品类型设置
 */
@Deprecated
public class KitchenPrintSetting extends ActivityRoot {

    private ArrayList<HashMap<String, String>> productTypes;
    private ListView listView;
    private View ui_titlebar_back_btn;
    private Button ui_titlebar_help_btn;

    /**
     * Ids of product types shown unchecked; each row's "_id" value is compared against them when
     * the adapter is built.
     */
    ArrayList<String> disabledIds = new ArrayList<>();

    View.OnClickListener backClickListener = new BackClickListener(this);

    View.OnClickListener helpClickListener = new HelpClickListener(this);

    KitchenPrintSettings printUsage = null;
    // 打印管理器
    KitchenSettingsStore manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Placed after requestWindowFeature and before setFeatureInt, because Android only applies
        // a custom title layout once that feature is requested and content is set.
        setContentView(R.layout.pos_kitchen_print_setting);
        // 布置标题栏
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.eleme.R.layout.ui_titlebar);
        // 获取实例
        ui_titlebar_back_btn = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
        ui_titlebar_back_btn.setOnClickListener(backClickListener);
        ui_titlebar_help_btn = (Button) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
        ui_titlebar_help_btn.setOnClickListener(helpClickListener);
        // The help button keeps its listener but is hidden, so it cannot be tapped.
        ui_titlebar_help_btn.setVisibility(View.GONE);
        // 标题
        ((TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt))
                .setText(com.ixsalia.vip.R.string.printer_usage_kitchen);
        listView = (ListView) findViewById(R.id.lvKitchenPrint);

        initData();
    }

    private void initData() {
        manager = KitchenSettingsStore.getInstance(this);
        // 获取打印使用设置
        printUsage = manager.load();

        if (disabledIds == null) {
            disabledIds = new ArrayList<>();
        }
        ProductTypeModel pdp = new ProductTypeModel(this);
        productTypes = pdp.getProductTypes();
        // The type list is read before close is called, so the adapter only uses the list already
        // fetched.
        pdp.close();
        // 适配器
        KitchenPrintAdapter adapter = new KitchenPrintAdapter(this, productTypes);
        listView.setAdapter(adapter);

    }

    /**
     * 打印商品类型适配器
     */
    public class KitchenPrintAdapter extends BaseAdapter {
        private Context context;
        ArrayList<HashMap<String, String>> productList;

        public KitchenPrintAdapter(Context context, ArrayList<HashMap<String, String>> productList) {
            this.context = context;
            this.productList = productList;
            init();
        }

        /**
         * Checked state per row position: true unless that row's "_id" is in disabledIds. It is
         * filled once in init, so it matches productList only while that list keeps its size and
         * order.
         */
        HashMap<Integer, Boolean> map;

        private void init() {
            map = new HashMap<Integer, Boolean>();
            for (int i = 0; i < productList.size(); i++) {
                if (disabledIds != null) {
                    // Matching uses string equality, e.g. a row whose "_id" is "7" starts
                    // unchecked only if disabledIds holds "7".
                    if (disabledIds.contains(productList.get(i).get("_id"))) {
                        map.put(i, false);
                    } else {
                        map.put(i, true);
                    }
                } else {
                    map.put(i, true);
                }
            }
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are inflated once and then recycled, and the ViewHolder kept in the tag saves
            // repeating findViewById on reuse.
            if (convertView == null) {
                LayoutInflater nInflater;
                nInflater = LayoutInflater.from(context);
                convertView = nInflater.inflate(R.layout.pos_kitchen_print_setting_item, null);
                vh = new ViewHolder();
                vh.tvProductType = (TextView) convertView.findViewById(R.id.tvProductType);
                vh.openProductType = (CheckBox) convertView.findViewById(R.id.openProductType);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tvProductType.setText(productList.get(position).get("sFieldName"));
            // The listener is attached before setChecked, so when a recycled checkbox changes
            // state, the change goes to this row's listener and not to the one left from the row
            // it showed before.
            vh.openProductType.setOnCheckedChangeListener(new KitchenCheckedListener(this, position));
            // map.get does not return null here, because init stores every position from 0 to size
            // minus 1.
            vh.openProductType.setChecked(map.get(position));
            return convertView;
        }

        public class ViewHolder {
            TextView tvProductType; // 商品类型名称
            CheckBox openProductType; // 商品类型打开关闭开关
        }
    }

}
