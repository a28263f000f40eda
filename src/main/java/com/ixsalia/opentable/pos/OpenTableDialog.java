/*
 * Drives the dialog that opens a table. showWithTable fills the table-cost and head-count fields,
 * then bindTable stores the table, the area and an optional table-number entity, and sets the
 * title, the area label and the area-picker data. Tapping the area text either launches a
 * table-list activity or opens a spinner of area names that updates areaId. Confirm runs submit,
 * which checks input through validateInput, writes the head count and table cost into a
 * table-number entity, notifies the OpenTableListener and then cancels the dialog. setListener
 * must be called before either button is pressed, since both handlers call the listener directly.
 */
package com.ixsalia.opentable.pos;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.opentable.common.entity.TableNumberEntity;
import com.ixsalia.opentable.tablelist.TableList;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;

public class OpenTableDialog extends BaseDialog {
    /**
     * Picks what a tap on the area text does: when true it launches the table-list activity, when
     * false it opens the area spinner.
     */
    private boolean canSelectTable;
    private OpenTableListener listener;
    /**
     * String form of the bound table's ID. When it is null, bindTable shows the "add" title and
     * hides the bottom bar.
     */
    private String tableId; //table id
    /**
     * validateInput refuses to submit while this is null or empty.
     */
    private String areaId; //区域id
    /**
     * Index into areaNames and areaIds. It is -1 when the bound area is not among the listed
     * areas.
     */
    private int selectedAreaIndex;
    private TableEntity table;
    private String[] areaNames;
    private String[] areaIds;
    private SpinnerDialog2 areaDialog;
    private FragmentActivity ownerActivity;
    private AreaEntity area;
    /**
     * When non-null, submit writes the head count and table cost here instead of into the table's
     * own number entity. It is also passed on to the listener as given.
     */
    private TableNumberEntity tableNumberEntity;    //开台entity
    /**
     * Option rows in a fixed order (max person, then area). refreshOptionViews attaches or
     * detaches them in productInfoContainer while keeping this order.
     */
    private ArrayList<View> optionViews;
    private View maxPersonLayout;
    private EditText maxPersonInput;
    private View areaLayout;
    private TextView areaText;
    private View bottomBar;
    private ViewGroup productInfoContainer;
    private final View tableCostLayout;
    private final EditText tableCostInput;

    /**
     * Description:<br>
     * 〈开台确认与取消的回调〉
     */
    public interface OpenTableListener {
        void onTableConfirmed(AreaEntity area, TableEntity table, TableNumberEntity tableNumberEntity);
        void onSelectCancel();
    }

    /**
     * Description:<br>
     * 〈开台模块〉
     */
    @Override
    @Deprecated /** use {@link #showWithTable} */
    public void show() {
        super.show();
    };

    /**
     * Description:<br>
     * 〈显示指定餐桌的开台信息〉
     */
    public void showWithTable(TableEntity table, AreaEntity area, boolean areaSelectable, ArrayList<AreaEntity> areas,
                              boolean canSelect, @Nullable TableNumberEntity tableNumberEntity) {
        // The table cost is bound first. bindTable below may still overwrite the head count that
        // is prefilled on the next lines.
        bindTableCost(tableCostLayout, table);
        if (table != null) {
            maxPersonInput.setText(table.getMaxPerson() + "");
        }

        bindTable(table, area, areaSelectable, areas, canSelect, tableNumberEntity);
        // The constructor's setOnClickListener had made this view clickable, and clearing it after
        // binding turns off the area text's own tap handling for this showing.
        areaText.setClickable(false);
        super.show();
    }

    public void submit() {
        // A null result means validateInput has already shown a toast.
        String[] info = validateInput();
        if (info != null) {
            String maxPersonString = info[0];
            if (TextUtils.isEmpty(maxPersonString)) {
                ToastUtils.INSTANCE.showResource(R.string.pos_opentable_max_person);
                return;
            } else if (!(maxPersonString.matches("\\d{1,9}") && Integer.parseInt(maxPersonString) > 0)) {
                ToastUtils.INSTANCE.showResource(R.string.pos_reserve_persons_value_valid);
                return;
            }
        }

        if (info == null) {
            return;
        } else {
            // If no table-number entity was bound, this uses the table's own number entity, which
            // needs a non-null table.
            if (tableNumberEntity != null) {
                tableNumberEntity.setRealPeople(StringUtils.toInt(info[0]));
                // saveTableCost returns true when a visible cost field is empty. The dialog then
                // stays open and the listener is not called.
                if (saveTableCost(tableNumberEntity)) return;
            } else {
                table.getNumberEntity().setRealPeople(StringUtils.toInt(info[0]));
                if (saveTableCost(table.getNumberEntity())) return;
            }
            listener.onTableConfirmed(area, table, tableNumberEntity);
            cancel();
        }
    }

    /**
     * Description:<br>
     * 〈表单输入验证〉
     */
    public String[] validateInput() {
        if (areaId == null || areaId.length() == 0) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_open_table_area_please_select);
            return null;
        }

        // When the input has no parent the value is null, which submit treats as empty and rejects
        // with the max-person toast.
        String maxPersonString = maxPersonInput.getParent() != null ? maxPersonInput.getText().toString().trim() : null;
        if (maxPersonInput.getParent() != null) {
            // Text containing an apostrophe is refused and focus goes back to the field.
            if (maxPersonString.contains("'")) {
                ToastUtils.INSTANCE.showResource(R.string.pos_product_name_error);
                maxPersonInput.requestFocus();
                return null;
            }
        }

        return new String[]{maxPersonString};
    }

    private void bindTableCost(View llTableCost, TableEntity table) {
        // The cost row shows only when both the shop setting and TableUtils allow it. Otherwise it
        // is removed from layout with GONE.
        if (AppConfiguration.getShopSettingsHolder().isTableCostEnabled()
                && TableUtils.isTableCostSupported()) {
            llTableCost.setVisibility(View.VISIBLE);
            if (table != null) {
                String tableCost = table.getNumberEntity().getTableCost();
                // The table's own cost is kept unless it is empty or numerically zero. For example
                // "0.00" parses to 0, so the shop's default cost is shown instead.
                tableCostInput.setText(
                        !TextUtils.isEmpty(tableCost) && Double.parseDouble(tableCost) != 0
                                ? tableCost
                                : AppConfiguration.getShopSettingsHolder().getDefaultTableCost()
                );
            }
        } else {
            llTableCost.setVisibility(View.GONE);
        }
    }

    public void setListener(OpenTableListener listener) {
        this.listener = listener;
    }

    /**
     * cls is the activity class started when table selection is allowed.
     */
    public OpenTableDialog(FragmentActivity context, final Class<? extends TableList> cls) {
        super(context, R.layout.pos_open_table_main_dialog);

        setPositionTop();

        ownerActivity = context;

        View parameter = mView.findViewById(R.id.parameter);

        tvTitle = parameter.findViewById(R.id.title);
        productInfoContainer = parameter.findViewById(R.id.product_info);

        // The order in which rows are added here is the order refreshOptionViews keeps.
        optionViews = new ArrayList<View>();

        maxPersonLayout = productInfoContainer.findViewById(R.id.table_max_person_l);
        maxPersonInput = maxPersonLayout.findViewById(R.id.max_person);
        maxPersonLayout.setOnClickListener(new ToggleClickListener(mActivity, maxPersonInput));
        optionViews.add(maxPersonLayout);

        areaLayout = productInfoContainer.findViewById(R.id.aera_l);
        areaText = areaLayout.findViewById(R.id.tv_area);
        areaLayout.setOnClickListener(new ToggleClickListener(mActivity, areaText));
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                if (canSelectTable) {
                    Intent intent = new Intent(mActivity, cls);
                    // The result of this activity returns to the owner activity with request code
                    // 102, not to this dialog.
                    intent.putExtra("tableID", Long.valueOf(tableId));
                    intent.putExtra("machineType", 1);
                    ownerActivity.startActivityForResult(intent, 102);
                } else {
                    tvTitle.requestFocus();
                    // areaNames is only filled when bindTable received areas with showArea true.
                    // Without it, the tap does nothing.
                    if (areaNames != null) {
                        areaDialog = new SpinnerDialog2<>(mActivity, areaNames, new SpinnerDialog2.SpinnerDialogListener() {
                            @Override
                            public void onItemSelected(int index) {
                                // Picking an area updates only the index, the area ID and the
                                // label. The bound table and area entity stay unchanged.
                                selectedAreaIndex = index;
                                areaId = areaIds[index];

                                areaText.setText(areaNames[index]);
                            }
                        });

                        areaDialog.setSelectedIndex(selectedAreaIndex);
                        areaDialog.show();
                    }
                }
            }
        });
        optionViews.add(areaLayout);

        bottomBar = mView.findViewById(R.id.table_update_bottom);
        mView.findViewById(R.id.canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The listener is told before the dialog cancels.
                listener.onSelectCancel();
                cancel();
            }
        });
        mView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                submit();
            }
        });

        // The cost row is looked up on the dialog, not in optionViews, so refreshOptionViews never
        // moves it.
        tableCostLayout = findViewById(R.id.ll_table_cost);
        tableCostInput = tableCostLayout.findViewById(R.id.et_table_cost);

        CommonUtil.limitNumberInput(tableCostInput, 9, 2);
    }

    public void bindTable(TableEntity table, AreaEntity area, boolean showArea, ArrayList<AreaEntity> areas, final boolean canSelect,
                          @Nullable TableNumberEntity tableNumberEntity) {
        canSelectTable = canSelect;
        this.table = table;
        this.area = area;
        if (tableNumberEntity != null) {
            this.tableNumberEntity = tableNumberEntity;
        } else {
            this.tableNumberEntity = null;
        }
        // Both option rows are always added here, so any row detached earlier is reattached.
        ArrayList<View> currentVisibles = new ArrayList<View>();
        currentVisibles.add(areaLayout);

        //显示当前桌子编号
        tableId = table != null ? table.getID() + "" : null;
        if (tableId == null) {
            tvTitle.setText(R.string.pos_open_table_title_add);
            bottomBar.setVisibility(View.GONE);
        } else {
            tvTitle.setText(R.string.pos_opentable_title);
            bottomBar.setVisibility(View.VISIBLE);
            // Clearing focus and making the title focusable lets focus rest on the title instead
            // of an input.
            View curFocus = this.getCurrentFocus();
            if (curFocus != null) {
                curFocus.clearFocus();
            }
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
        }

        // Label forms: with area "A" and table "5", number 2 gives "A5." plus the number label and
        // 2. With no explicit entity and number 0 it gives just "A5".
        areaId = area != null ? area.getId() + "" : null;
        if (areaId == null) {
            areaText.setText(R.string.pos_product_please_select);
        } else if (table == null) {
            areaText.setText(area.getAreaName());
        } else {
            int tableNumber = tableNumberEntity == null ? table.getNumberEntity().getTableNumber() : tableNumberEntity.getTableNumber();
            if (tableNumberEntity == null && tableNumber == 0) {
                areaText.setText(area.getAreaName() + table.getTableName());
            } else {
                String numberNameTxt = ownerActivity.getResources().getString(R.string.pos_product_dialog_number) + tableNumber;
                areaText.setText(area.getAreaName() + table.getTableName() + "." + numberNameTxt);
            }
        }

        // Reset before the scan. It stays -1 if no listed ID equals areaId.
        selectedAreaIndex = -1;
        if (areas != null && showArea) {
            areaNames = new String[areas.size()];
            areaIds = new String[areas.size()];
            for (int i = 0; i < areas.size(); i++) {
                AreaEntity item = areas.get(i);
                // Null items leave null entries at the same index in both arrays.
                if (item == null) {
                    continue;
                }
                areaNames[i] = item.getAreaName();
                areaIds[i] = item.getId() + "";
                if (areaIds[i].equals(areaId)) {
                    selectedAreaIndex = i;
                }
            }
        }

        //显示最大人数
        if(table != null && table.getState() != 0) {
            int realPerson = tableNumberEntity != null ? table.getMaxPerson() : table.getNumberEntity().getRealPeople();
            maxPersonInput.setText("" + realPerson);
            CommonUtil.placeCursorAtEnd(maxPersonInput);

        } else {
            // For other tables, after 100 ms the input asks for focus, and the soft keyboard is
            // requested only if focus was granted.
            maxPersonInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (maxPersonInput.requestFocus()) { //requestFocus() 输入焦点，获取焦点控件 才会弹出软键盘
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(maxPersonInput, InputMethodManager.SHOW_IMPLICIT); //显示软件盘
                    }
                }
            }, 100);
        }
        currentVisibles.add(maxPersonLayout);

        refreshOptionViews(currentVisibles);
    }

    private void refreshOptionViews(ArrayList<View> nowVisibles){
        // index counts option rows already attached, so a reattached row goes back in at its place
        // in optionViews order. For example, with max person detached and area attached, max
        // person is added at 0 and then area counts as 1.
        int index=0;
        boolean isIntroduce,isCurrentVisible;
        for(View item : optionViews){
            isIntroduce=item.getParent()!=null;
            isCurrentVisible = nowVisibles.contains(item);

            if(isIntroduce&&isCurrentVisible){
                index++;
            }else if(isIntroduce){
                ((ViewGroup)item.getParent()).removeView(item);
            }else if(isCurrentVisible){
                productInfoContainer.addView(item,index);
                index++;
            }
        }
    }

    private boolean saveTableCost(
            TableNumberEntity tableNumberEntity
    ) {
        // A hidden cost row writes nothing and never blocks submit.
        if (tableCostLayout.getVisibility() == View.VISIBLE) {
            String tableCost = tableCostInput.getText().toString().trim();
            if (TextUtils.isEmpty(tableCost)) {
                ToastUtils.INSTANCE.show3(mActivity, mActivity.getString(R.string.table_cost_con_not_empty));
                return true;
            } else {
                tableNumberEntity.setTableCost(TextUtils.isEmpty(tableCost) ? "0" : tableCost);
                // An entered cost also becomes the shop's new default table cost, which
                // bindTableCost offers the next time.
                AppConfiguration.getShopSettingsHolder().saveDefaultTableCost(tableCost);
            }
        }
        return false;
    }
}
