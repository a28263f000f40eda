/*
 * Shows a searchable list of warehouses in a ListView under a custom title bar. onCreate finds the
 * views, attaches listener objects built from separate classes that receive this activity, and
 * sets the title. It then refreshes the warehouse data through WarehouseDao and fills the list,
 * and onResume fills it again. loadList picks an unfiltered or a user-filtered query from the
 * stored account type. It then swaps a new cursor adapter into the list and closes the cursor of
 * the adapter it replaces.
 */
package com.ixsalia.warehouse;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.models.AppSettings;
import com.ixsalia.models.SessionInfo;
import com.ixsalia.util.ConfigStore;
import com.ixsalia.warehouse.db.WarehouseDao;

public class Warehouse extends Activity {
    String searchKeyword = "";
    ListView warehouseList;
    AutoCompleteTextView searchInput;
    private View backButton;
    private Button helpButton;
    /**
     * These listeners are built as field initialisers, before onCreate runs, so every view field
     * here is still null when their constructors receive this activity.
     */
    TextWatcher searchWatcher = new WarehouseSearchWatcher(this);
    View.OnClickListener backClickListener = new WarehouseBackClickListener(this);
    View.OnClickListener helpClickListener = new WarehouseHelpClickListener(this);
    AdapterView.OnItemClickListener itemClickListener = new WarehouseItemClickListener(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.warehouse);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.eleme.R.layout.ui_titlebar);
        initViews();
        bindListeners();
        setupTitleAndLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with an empty keyword, so the full list for this user is shown whatever text is
        // in the search box. On first start this runs right after setupTitleAndLoad has already
        // loaded the list once.
        loadList("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        backButton = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
        helpButton = (Button) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
        helpButton.setText(R.string.wh_newBtnLabel);
        // The title bar's right-hand button is relabelled but hidden; bindListeners still attaches
        // its listener.
        helpButton.setVisibility(View.INVISIBLE);
        searchInput = (AutoCompleteTextView) findViewById(R.id.wh_SearchValue);
        warehouseList = (ListView) findViewById(R.id.wh_lv);
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        searchInput.addTextChangedListener(searchWatcher);
        warehouseList.setOnItemClickListener(itemClickListener);
        helpButton.setOnClickListener(helpClickListener);
    }

    private void setupTitleAndLoad() {
        TextView title = (TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt);
        title.setText(R.string.mainmenu_warehouse);
        // The warehouse data is refreshed once here, before the first load; onResume reloads the
        // list without refreshing it.
        refreshCache();
        loadList("");
    }

    final void loadList(String keyword) {
        ConfigStore config = new ConfigStore(this);
        String accountType = config.getAccountType();
        config.close();
        WarehouseDao dao = new WarehouseDao(this);
        Cursor warehouseCur;
        // Account type is compared as text, with ADMIN_TYPE concatenated onto an empty string, so
        // the stored value must match its decimal form exactly. Admins see every matching
        // warehouse; others see only those for their session user id.
        if (accountType.equals("" + AppSettings.ADMIN_TYPE))
            warehouseCur = dao.searchWarehouses(keyword);
        else {
            SessionInfo session = new SessionInfo(this);
            String userId = session.getUserId();
            session.close();
            warehouseCur = dao.searchWarehousesByUser(keyword, userId);
        }
        // getListColumns must give four columns, each copied into the view id at the same position
        // in this array.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.simpletextview_7,
                warehouseCur, dao.getListColumns(), new int[] {R.id.wh_NameValue, R.id.wh_NumberValue, R.id.wh_AddressValue, R.id.wh_IDTextValue});
        // The old adapter is fetched before the swap and its cursor is closed only after the list
        // holds the new one, so the list never points at a closed cursor. On the first call there
        // is no adapter yet, and nothing is closed.
        SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) warehouseList.getAdapter();
        warehouseList.setAdapter(adapter);
        if (oldAdapter != null && oldAdapter.getCursor() != null)
            oldAdapter.getCursor().close();
    }
    private void refreshCache(){
        WarehouseDao dao = new WarehouseDao(this);
        dao.refreshWarehouses();
        dao.close();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast and getCursor rely on loadList having set an adapter, which onCreate does.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) warehouseList.getAdapter();
        Cursor warehouseCur = adapter.getCursor();
        if (warehouseCur != null)
            warehouseCur.close();
    }

}
