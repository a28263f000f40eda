/*
 * Runs a dialog that creates, edits or deletes a dining table from a name, a seat count and an
 * area. It hands a TableEntity to TablePresenter, which reports back through onCreateResult,
 * onUpdateResult and onDeleteResult. showTable or showNewTable must run before any button is used.
 * It sets tableId (null means a new table), areaId and the picker arrays, and chooses which button
 * bar is visible. On success the dialog broadcasts a data-change intent, saves the selected area
 * index to preferences and tells the optional TableChangeListener.
 */
package com.ixsalia.opentable.tableedit;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.common.analytics.Analytics;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.opentable.tablelist.TableList;
import com.ixsalia.ordertool.printer.OrderPrinter;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;

public class TableEditDialog extends BaseDialog implements TableEditCallback {
    /**
     * When true, tapping the area text opens another activity for this table instead of the area
     * picker.
     */
    private boolean tableListMode;
    /**
     * Decimal string of the edited table's ID, null while creating a new table, which also selects
     * the create button bar and hides the delete button.
     */
    private String tableId;
    /**
     * Decimal string of the chosen area's ID, or null when none is chosen; validateInput rejects
     * null or empty values.
     */
    private String areaId;
    private TableChangeListener listener;
    private TablePresenter presenter;
    private ViewGroup infoContainer;
    private View tableNameRow;
    private View maxPersonRow;
    private View areaRow;
    private TextView areaText;
    private View createBottom;
    private View updateBottom;
    private View deleteButton;
    private EditText nameEdit;
    private EditText maxPersonEdit;
    private ConfirmDialog deleteDialog;
    /**
     * Parallel arrays built by showTable: areaNames[i] is shown in the picker and areaIds[i]
     * becomes areaId when entry i is picked. While they are null the picker does not open.
     */
    private String[] areaNames;
    private String[] areaIds;
    private SpinnerDialog2 areaPicker;
    /**
     * Picker position of the current area, -1 when the current area is not in the list; written to
     * preferences after each successful create, update or delete.
     */
    private int selectedAreaIndex;
    /**
     * All three form rows in the order they are added below (name, max person, area); refreshRows
     * walks this list to decide which rows are attached and where.
     */
    private ArrayList<View> rowViews;

    /**
     * Wires every row and button once; the listeners read fields at click time, so they act on
     * whatever showTable last set. paramClass is the activity launched from the area text in
     * table-list mode.
     */
    public TableEditDialog(final FragmentActivity context, OrderPrinter orderPrinter, final Class<? extends TableList> paramClass) {
        super(context, R.layout.pos_table_main_dialog);
        setPositionTop();
        presenter = new TablePresenter(mActivity, this, orderPrinter);
        View parameter = mView.findViewById(R.id.parameter);
        tvTitle = (TextView) parameter.findViewById(R.id.title);
        infoContainer = (ViewGroup) parameter.findViewById(R.id.product_info);
        rowViews = new ArrayList<View>();
        tableNameRow = infoContainer.findViewById(R.id.table_name_l);
        nameEdit = (EditText) tableNameRow.findViewById(R.id.name);
        tableNameRow.setOnClickListener(new ToggleClickListener(mActivity, nameEdit));
        rowViews.add(tableNameRow);
        maxPersonRow = infoContainer.findViewById(R.id.table_max_person_l);
        maxPersonEdit = (EditText) maxPersonRow.findViewById(R.id.max_person);
        maxPersonRow.setOnClickListener(new ToggleClickListener(mActivity, maxPersonEdit));
        rowViews.add(maxPersonRow);
        areaRow = infoContainer.findViewById(R.id.aera_l);
        areaText = (TextView) areaRow.findViewById(R.id.tv_area);
        areaRow.setOnClickListener(new ToggleClickListener(mActivity, areaText));
        areaText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The table ID is passed as a Long extra named "tableID"; Long.valueOf throws if
                // tableId is null or not a number.
                if (tableListMode) {
                    Intent localIntent = new Intent(mActivity, paramClass);
                    localIntent.putExtra("tableID", Long.valueOf(tableId));
                    mActivity.startActivity(localIntent);
                    return;
                }
                // Pulls focus to the title, away from the text fields, before the picker opens.
                tvTitle.requestFocus();
                if (areaNames != null) {
                    // A fresh picker is built on each tap and preselected at selectedAreaIndex;
                    // picking position p sets areaId to areaIds[p] and shows areaNames[p].
                    areaPicker = new SpinnerDialog2(mActivity, areaNames, new SpinnerDialog2.SpinnerDialogListener() {
                        public void onItemSelected(int position) {
                            selectedAreaIndex = position;
                            areaId = areaIds[position];
                            areaText.setText(areaNames[position]);
                        }
                    });
                    areaPicker.setSelectedIndex(selectedAreaIndex);
                    areaPicker.show();
                }
            }
        });
        rowViews.add(areaRow);

        createBottom = mView.findViewById(R.id.table_create_bottom);
        mView.findViewById(R.id.table_create_canal).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        mView.findViewById(R.id.table_create_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                Analytics.onEvent(mActivity, "保存");
                // With false, a successful create closes the dialog; the save-new button passes
                // true to keep it open for another entry.
                saveTable(false);
            }
        });
        mView.findViewById(R.id.table_create_save_new).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                Analytics.onEvent(mActivity, "保存新增");
                saveTable(true);
            }
        });

        updateBottom = mView.findViewById(R.id.table_update_bottom);
        mView.findViewById(R.id.canal).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        mView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Validates and sends the edit; the presenter's answer arrives in onUpdateResult.
                updateTable();
            }
        });
        deleteButton = updateBottom.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showDeleteDialog();
            }
        });
    }

    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    private void notifyTableDataChanged() {
        // Broadcast action that other screens can receive to reload table and area data.
        mActivity.sendBroadcast(new Intent("pos_activity_change_data_area"));
    }

    /**
     * Built lazily and then reused; onDeleteResult calls deleteDialog.cancel(), so it relies on
     * this dialog already existing. Its onCancel callback starts deleteTable, while onConfirm only
     * closes the confirm dialog.
     */
    private ConfirmDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(mActivity, new ConfirmDialog.ConfirmListener() {

                public void onExtra() {
                }

                public void onConfirm() {
                    deleteDialog.cancel();
                }

                public void onCancel() {
                    deleteTable();
                }
            });
            deleteDialog.setLinkedMessage((CharSequence) mActivity.getString(R.string.pos_open_table_dialog_before_delete_table_text));
        }
        return deleteDialog;
    }

    /**
     * Opens the preferences, writes the index and closes them again on every call.
     */
    private void persistSelectedArea() {
        PreferenceManager2 pref2 = new PreferenceManager2(mActivity);
        pref2.setSelectedAreaIndex(this.selectedAreaIndex);
        pref2.close();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.instance.showText(message);
    }

    @Override
    public void onUpdateResult(boolean success) {
        if (success) {
            if (listener != null) {
                listener.onUpdated(success, new TableEntity(StringUtils.toLong(tableId)
                        , StringUtils.toLong(areaId)
                        , nameEdit.getText().toString()
                        , StringUtils.toInt(maxPersonEdit.getText().toString().trim())));
            }
            notifyTableDataChanged();
            persistSelectedArea();
            cancel();
            ToastUtils.instance.showResource(mActivity, R.string.pos_product_updated);
        } else {
            CommonUtil.focusEditText(nameEdit);
            SoftInputUtils.instance.showSoftInput(mActivity, nameEdit);
        }
    }

    public void showDeleteDialog() {
        getDeleteDialog().show();
    }

    public void deleteTable() {
        // Long.parseLong throws NumberFormatException if tableId or areaId is null or not a
        // number.
        long tableID = Long.parseLong(tableId);
        long areaId0 = Long.parseLong(areaId);
        presenter.delete(areaId0, tableID);
    }

    public void saveTable(boolean continueAdd) {
        String tableName;
        int seat = 0;
        String[] continueAddInputResult = validateInput();
        if (null != continueAddInputResult) {
            tableName = continueAddInputResult[0];
            seat = StringUtils.toInt(continueAddInputResult[1]);
        } else {
            return;
        }
        // The new table's ID is the current time in milliseconds.
        long tableID = System.currentTimeMillis();
        presenter.save(new TableEntity(tableID, Long.valueOf(areaId), tableName, seat), continueAdd);
    }

    public String[] validateInput() {

        String tableName = nameEdit.getText().toString().trim();
        if (tableName.length() == 0 || tableName.contains("'")) {
            if (tableName.length() == 0) {
                ToastUtils.instance.showResource(mActivity, R.string.pos_open_table_table_name_not_null);
            } else {
                ToastUtils.instance.showResource(mActivity, R.string.pos_product_name_error);
            }
            nameEdit.requestFocus();
            SoftInputUtils.instance.showSoftInput(mActivity, nameEdit);
            return null;
        }
        String areaIdString = areaId;
        if (areaIdString == null || areaIdString.length() == 0) {
            ToastUtils.instance.showResource(mActivity, R.string.pos_open_table_area_please_select);
            return null;
        }
        String maxPerson = null;
        // getParent is non-null only while the row is attached to a parent, as refreshRows
        // arranges.
        if (null != maxPersonEdit.getParent()) {
            maxPerson = maxPersonEdit.getText().toString().trim();
            if (maxPerson.contains("'")) {
                ToastUtils.instance.showResource(R.string.pos_product_name_error);
                maxPersonEdit.requestFocus();
                SoftInputUtils.instance.showSoftInput(mActivity, nameEdit);
                return null;
            }

            if (StringUtils.isBlank(maxPerson) || StringUtils.instance.toDouble(maxPerson) == 0) {
                ToastUtils.instance.showResource(R.string.pos_opentable_max_person);
                maxPersonEdit.requestFocus();
                SoftInputUtils.instance.showSoftInput(mActivity, nameEdit);
                return null;
            }
        }
        return new String[]{tableName, maxPerson};
    }

    public void setListener(TableChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDeleteResult(boolean success) {
        // On success it saves the area index, closes the confirm dialog and this dialog, then
        // reports an entity rebuilt from the current fields and inputs.
        if (success) {
            persistSelectedArea();
            deleteDialog.cancel();
            notifyTableDataChanged();
            cancel();
            ToastUtils.instance.showResource(mActivity, R.string.pos_product_deleted);
            if (listener != null) {
                listener.onDeleted(success, new TableEntity(StringUtils.toLong(tableId), StringUtils.toLong(areaId), nameEdit.getText().toString(), StringUtils.toInt(maxPersonEdit.getText().toString().trim())));
            }
        } else {
            ToastUtils.instance.showResource(R.string.diagnose_state_failed);
        }
    }

    /**
     * The null table makes showTable choose create mode for the given area.
     */
    public void showNewTable(AreaEntity table, boolean mode, ArrayList<AreaEntity> areas, boolean tableListMode) {
        showTable(null, table, mode, areas, tableListMode);
    }

    /**
     * A null table means create mode. An area ID of 0 or less means no area is selected. The
     * picker arrays are rebuilt only when mode is true and areas is non-null.
     */
    public void showTable(TableEntity table, AreaEntity area, boolean mode, ArrayList<AreaEntity> areas, boolean tableListMode) {
        this.tableListMode = tableListMode;
        // Local list of rows wanted for this showing; it shadows the field, and refreshRows still
        // orders the rows by the field list.
        ArrayList<View> rowViews = new ArrayList<>();
        // 新增修改都將桌台名稱以及所屬區域放在最前面
        rowViews.add(tableNameRow);
        rowViews.add(areaRow);
        PreferenceManager2 pref2 = new PreferenceManager2(mActivity);
        this.selectedAreaIndex = pref2.getSelectedAreaIndex();
        pref2.close();
        // "" + ID turns the long into a decimal string, e.g. 12 becomes "12".
        String tableId = table == null ? null : ("" + table.getID());
        this.tableId = tableId;
        nameEdit.setText(table == null ? null : table.getTableName());
        if (tableId == null) {
            // 如果桌台ID等於null，那么說明這是一个新的的桌台
            tvTitle.setText(R.string.pos_open_table_title_add);
            createBottom.setVisibility(View.VISIBLE);
            updateBottom.setVisibility(View.GONE);
            nameEdit.requestFocus();
        } else {
            // 否則說明是修改這個桌台
            tvTitle.setText(R.string.pos_open_table_title_update);
            createBottom.setVisibility(View.GONE);
            updateBottom.setVisibility(View.VISIBLE);
            // Clearing focus and making the title focusable keeps the name field from taking focus
            // when an existing table is opened.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) currentFocus.clearFocus();
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
        }
        // Example: area ID 5 gives "5" and shows the area's name; ID 0 gives null and the
        // please-select text.
        areaId = area.getId() > 0 ? "" + area.getId() : null;
        if (areaId == null) {
            this.areaText.setText(R.string.pos_product_please_select);
        } else {
            this.areaText.setText(area.getAreaName());
        }
        // Reset to -1; the loop below sets it only where an entry's ID equals the given area's ID.
        this.selectedAreaIndex = -1;
        // When this branch is skipped, areaNames and areaIds keep their values from the previous
        // call.
        if (areas != null && mode) {
            final int areaCount = areas.size();
            this.areaNames = new String[areaCount];
            this.areaIds = new String[areaCount];
            // Null entries leave null slots in both arrays. Example: areas with IDs 3, 5 and 7 and
            // a given area ID of 5 set selectedAreaIndex to 1.
            for (int areaIndex = 0; areaIndex < areas.size(); areaIndex++) {
                AreaEntity areaEntity = areas.get(areaIndex);
                if (null != areaEntity) {
                    this.areaNames[areaIndex] = areaEntity.getAreaName();
                    this.areaIds[areaIndex] = "" + areaEntity.getId();
                    if (this.areaIds[areaIndex].equals("" + area.getId())) {
                        this.selectedAreaIndex = areaIndex;
                    }
                }
            }
        }
        //如果表台iD不為null 說明是修改表台的，則顯示刪除的按鈕
        //否則為新增表台，則不顯示刪除按鈕
        if (null != tableId) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        rowViews.add(maxPersonRow);
        // An existing table shows its seat count as text, e.g. 6 becomes "6"; a new table starts
        // blank.
        maxPersonEdit.setText(null == table ? "" : "" + table.getMaxPerson());
        refreshRows(rowViews);
        // Calls the base show directly rather than the deprecated override.
        super.show();
    }

    public void updateTable() {

        String[] updateInputResult = validateInput();
        if (null != updateInputResult) {
            // Keeps the existing table ID and sends the edited name, area and seat count;
            // Long.valueOf throws if tableId is null.
            presenter.update(new TableEntity(Long.valueOf(tableId)
                    , Long.valueOf(areaId)
                    , updateInputResult[0]
                    , StringUtils.toInt(updateInputResult[1])));
        }
    }

    /**
     * Walks the field rowViews, not rows, so wanted rows end up in field order whatever their
     * order in rows. index counts the wanted rows already attached, so a detached wanted row is
     * inserted right after them. Example: with name and area attached and max person wanted but
     * detached, max person goes in at index 1, between the two.
     */
    private void refreshRows(final ArrayList<View> rows) {
        int index = 0;
        for (final View view : rowViews) {
            final ViewParent parent = view.getParent();
            final boolean isParent = parent != null;
            final boolean isInRows = rows.contains(view);
            if (isParent && isInRows) {
                // attached and wanted
                ++index;
                continue;
            }
            if (isParent && !isInRows) {
                // attached but not wanted
                ((ViewGroup) parent).removeView(view);
                continue;
            }
            if (!isParent && isInRows) {
                // wanted but not attached
                infoContainer.addView(view, index);
                ++index;
                continue;
            }
            // neither attached nor wanted: nothing to do
        }
    }

    @Override
    public void onCreateResult(boolean success, TableEntity t, boolean continueAdd) {
        if (success) {
            if (listener != null) {
                listener.onCreated(success, t);
            }
            notifyTableDataChanged();
            ToastUtils.instance.showResource(mActivity, R.string.pos_product_created);
            persistSelectedArea();
            if (continueAdd) {
                nameEdit.setText("");
                maxPersonEdit.setText("");
                nameEdit.requestFocus();
                SoftInputUtils.instance.showSoftInput(mActivity, nameEdit);
            } else {
                cancel();
            }
        } else {
            CommonUtil.focusEditText(nameEdit);
            SoftInputUtils.instance.showSoftInput(mActivity, nameEdit);
        }
    }

    /**
     * Each method is called only after a successful operation, so success is always true.
     * onCreated receives the presenter's entity, and the other two receive an entity rebuilt from
     * the dialog's fields and inputs.
     */
    public interface TableChangeListener {
        void onUpdated(boolean success, TableEntity table);

        void onDeleted(boolean success, TableEntity table);

        void onCreated(boolean success, TableEntity table);
    }

}
