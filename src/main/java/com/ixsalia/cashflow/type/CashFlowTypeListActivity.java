/*
 * Shows cash flow types in one list and the sub types of the checked type in a second list, and
 * opens dialogs to add or edit sub types. onCreate finds views, binds listeners and then loads
 * types, so the adapters exist before any click can reach them. selectedTypeId and
 * selectedTypeName are shared state: row clicks and showChangedType set them, loadSubTypes reads
 * the id, and the add button passes both to the create dialog. After a dialog reports a change,
 * showChangedType checks the type row again, reloads the sub types and sets RESULT_OK.
 */
package com.ixsalia.cashflow.type;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.cashflow.entity.CashFlowSubType;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.vip.R;

import java.util.List;

public class CashFlowTypeListActivity extends ActivityRoot {
    
    private ListView typeListView;
    
    private TypeAdapter typeAdapter;
    
    private ListView subTypeListView;
    
    private SubTypeAdapter subTypeAdapter;
    
    private View backButton;
    
    private View addSmallButton;
    
    /**
     * Id of the checked type; it starts as the first row's id and is handed to getSubTypeList as a
     * string.
     */
    private long selectedTypeId;
    
    private String selectedTypeName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentViewSetNoTitle(com.ixsalia.diamond.R.layout.activity_cashflow_type_list);
        
        findViews();
        
        bindListeners();
        
        loadTypes();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Builds both adapters from scratch. The types come from the static getTypeList, and the first
     * row is checked and selected, so getTypeList must return at least one entry. The sub types
     * for that first type are then read through a short-lived CashFlowDao that is closed right
     * after the query.
     */
    private void loadTypes() {
        List<CashFlowType> typeList = CashFlowDao.getTypeList();
        this.typeAdapter = new TypeAdapter(this, typeList);
        this.typeListView.setAdapter(typeAdapter);
        typeListView.setSelection(0);
        typeListView.setItemChecked(0, true);
        selectedTypeId = typeList.get(0).getID();
        selectedTypeName = typeList.get(0).getName();

        CashFlowDao cashFlowDao = new CashFlowDao(this);
        // The id is turned into a decimal string, so 300001 is passed as "300001".
        List<CashFlowSubType> subTypeList = cashFlowDao.getSubTypeList("" + selectedTypeId);
        cashFlowDao.close();
        this.subTypeAdapter = new SubTypeAdapter(this, subTypeList);
        this.subTypeListView.setAdapter(subTypeAdapter);
    }
    
    private void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                CashFlowTypeListActivity.this.finish();
            }
        });
        
        this.addSmallButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // A new dialog is built on each click. setSelectedType runs after the constructor
                // has set its default, so the dialog starts on whatever type is checked here.
                SubTypeCreateDialog dialog = new SubTypeCreateDialog(CashFlowTypeListActivity.this);
                dialog.setListener(createListener);
                dialog.setSelectedType(selectedTypeId, selectedTypeName);
                dialog.show();
            }
        });
        
        this.typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackViewHelper.trackViewOnClick(parent, view, position);
                // Only the type list changes here; the sub type adapter is kept and refilled by
                // loadSubTypes.
                typeListView.setSelection(position);
                typeListView.setItemChecked(position, true);
                selectedTypeId = typeAdapter.getItem(position).getID();
                selectedTypeName = typeAdapter.getItem(position).getName();
                loadSubTypes(selectedTypeId);
            }
        });
        
        this.subTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackViewHelper.trackViewOnClick(parent, view, position);
                subTypeListView.setSelection(position);
                subTypeListView.setItemChecked(position, true);
                
                // Tapping a sub type checks it and opens the edit dialog on that entry, whose save
                // or delete comes back through editListener.
                SubTypeEditDialog dialog = new SubTypeEditDialog(CashFlowTypeListActivity.this, subTypeAdapter.getItem(position));
                dialog.setListener(editListener);
                dialog.show();
            }
        });
    }
    
    /**
     * Kept as a field so each new create dialog gets the same callback. Errors are ignored, and
     * only a successful create refreshes the lists.
     */
    SubTypeCreateDialog.SubTypeCreateListener createListener = new SubTypeCreateDialog.SubTypeCreateListener() {
        
        @Override
        public void onError(String message) {
        }
        
        // Row 0 is taken to hold type 300001 and every other id to be row 1. This holds only while
        // getTypeList keeps that order. The check mark moves here, and selectedTypeId and
        // selectedTypeName follow it.
        @Override
        public void onCreated(long id, String name, long typeId) {
            showChangedType(typeId);
        }
    };
    
    /**
     * The edit dialog reports both saves and deletes through onChanged, so either one refreshes
     * the lists the same way.
     */
    SubTypeEditDialog.SubTypeEditListener editListener = new SubTypeEditDialog.SubTypeEditListener() {
        
        @Override
        public void onError(String message) {
        }
        
        @Override
        public void onChanged(long id, String name, long typeId) {
            showChangedType(typeId);
        }
    };

    /** Checks the row of typeId, makes it the selected type and reloads its sub types after a create or an edit. */
    private void showChangedType(long typeId) {
        // 300001 is the expense type
        int row = typeId == 300001L ? 0 : 1;
        typeListView.setSelection(row);
        typeListView.setItemChecked(row, true);
        selectedTypeId = typeId;
        // The name is read back from the adapter at the chosen row, so the next create dialog
        // shows the list's own label.
        selectedTypeName = typeAdapter.getItem(row).getName();
        loadSubTypes(typeId);
        // Tells the activity that started this one that data changed; nothing here resets it once
        // set.
        setResult(RESULT_OK);
    }
    
    /**
     * Reuses the adapter made in loadTypes by swapping its list and notifying it, so loadTypes
     * must have run first.
     */
    private void loadSubTypes(long typeId) {
        CashFlowDao cashFlowDao = new CashFlowDao(CashFlowTypeListActivity.this);
        List<CashFlowSubType> subTypeList = cashFlowDao.getSubTypeList("" + typeId);
        cashFlowDao.close();
        this.subTypeAdapter.setSubTypes(subTypeList);
        this.subTypeAdapter.notifyDataSetChanged();
    }
    
    private void findViews() {
        this.backButton = findViewById(R.id.back);
        this.addSmallButton = findViewById(R.id.type_add_small);
        this.typeListView = (ListView) findViewById(R.id.type_body);
        this.subTypeListView = (ListView) findViewById(com.ixsalia.diamond.R.id.sub_type_body);
    }
    
    /**
     * Backs the sub type list, with item ids taken from the sub type ids. setSubTypes replaces the
     * list without notifying, so callers follow it with notifyDataSetChanged.
     */
    class SubTypeAdapter extends BaseAdapter {
        
        private Context context;
        
        private List<CashFlowSubType> subTypes;
        
        SubTypeAdapter(Context context, List<CashFlowSubType> subTypes) {
            this.context = context;
            this.subTypes = subTypes;
        }

		public void setSubTypes(List<CashFlowSubType> subTypes) {
			this.subTypes = subTypes;
		}

        @Override
        public int getCount() {
            return this.subTypes.size();
        }

        @Override
        public CashFlowSubType getItem(int position) {
            return this.subTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return this.subTypes.get(position).getID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubTypeViewHolder holder;
            // Recycled rows keep their holder in the tag, so the name view is looked up only when
            // a row is first inflated.
            if(convertView == null) {
                convertView = View.inflate(context, com.ixsalia.diamond.R.layout.listview_item_cashflow_sub_type_item, null);
                holder = new SubTypeViewHolder();
                holder.nameView = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.cashflow_sub_type_name);
                convertView.setTag(holder);
            } else {
                holder = (SubTypeViewHolder) convertView.getTag();
            }
            
            holder.nameView.setText(getItem(position).getName());
            return convertView;
        }
        
        class SubTypeViewHolder {
            
            public TextView nameView;
        }
    }
    
    /**
     * Backs the type list; the activity maps rows to types by position and not by getItemId.
     */
    class TypeAdapter extends BaseAdapter {
        
        private Context context;
        
        private List<CashFlowType> types;
        
        TypeAdapter(Context context, @NonNull List<CashFlowType> types) {
            this.context = context;
            this.types = types;
        }
        
        @Override
        public int getCount() {
            return this.types.size();
        }

        @Override
        public CashFlowType getItem(int position) {
            return this.types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder holder;
            if(convertView == null) {
                convertView = View.inflate(this.context, com.ixsalia.diamond.R.layout.listview_item_cashflow_type_item, null);
                holder = new TypeViewHolder();
                holder.nameView = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.cashflow_type_name);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            holder.nameView.setText(getItem(position).getName());
            return convertView;
        }
        
        class TypeViewHolder{
            
            public TextView nameView;
        }
    }
}
