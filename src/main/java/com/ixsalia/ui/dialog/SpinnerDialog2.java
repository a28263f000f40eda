/*
 * Presents an array of strings as a list dialog, either single choice with a radio toggle per row
 * or multi-choice, and reports taps to a SpinnerDialogListener. The constructors only inflate the
 * layout into contentView through the overridden setContentView and look up its views. show()
 * calls showItems, which builds the default SpinnerAdapter unless setAdapter supplied one, wires
 * the cancel button, shows the window and then sizes it from the ratio, fixed and root-width
 * settings. Most setters just store a value that showItems or the adapter reads later, so they
 * apply on the next show().
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.device.DisplayUtil;

import java.util.HashMap;

/**
 * 列表式对话框,类似spinner
 */
public class SpinnerDialog2<T> extends BaseDialog2 {

    /**
     * Either the default SpinnerAdapter, rebuilt from items and gravity on every show, or a
     * caller's adapter from setAdapter, which adapterCreated keeps from being replaced.
     */
    private BaseAdapter adapter;
    private View contentView;
    private Context context;
    /**
     * Constructors overwrite this default with their argument, so SpinnerDialog2(Context) leaves
     * it null. The default adapter reads items.length, so setItems must supply an array before
     * show().
     */
    private String[] items = new String[0];
    private ListView listView;
    /**default value = 0.3*/
    private double widthRatio = 0.3d;
    /**default value = 0*/
    private double heightRatio = 0d;
    private LinearLayout rootLayout;
    private TextView titleView;
    private boolean adapterCreated;
    /**
     * Pixel sizes where zero means unset: fixedWidth overrides the widthRatio width, fixedHeight
     * overrides the heightRatio height, and rootWidth resizes the inner root layout instead of the
     * window.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    private int rootWidth = 0;
    private boolean dismissOnClick = true;
    public Object extra;
    private boolean multiSelect;
    /**
     * Used in multi-select only: rows whose text is a key start checked, and the Integer values
     * are not read in this class.
     */
    private HashMap<String, Integer> checkedItems;

    private View linesView;
    int selectedIndex = -1;
    private IconFontToggleButton checkedToggle;

    private SpinnerDialogListener listener;
    private Button cancelButton;
    private boolean hideCancel = false;

    /**
     * Takes effect on the next show(), when the default adapter is rebuilt with it; an adapter
     * from setAdapter does not receive it.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    public interface SpinnerDialogListener {
        public void onItemSelected(int index);

        /**
         * Called from the cancel button, with true once a multi-select tap has switched the button
         * text to the sure string. The default body forwards to DialogCallbacks.onResult, which is
         * empty.
         */
        default void onConfirm(boolean ifConfirm) {
            DialogCallbacks.onResult(this, ifConfirm);
        }
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public void setRootWidth(int rootWidth) {
        this.rootWidth = rootWidth;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public SpinnerDialog2(Context context, String[] items, SpinnerDialogListener spinnerlistener) {
        this(context, items, spinnerlistener, true);
    }

    public View getContentView(){
        return contentView;
    }

    public SpinnerDialog2(Context context) {
        this(context, null, null, true);
    }

    /**
     * setContentView here is the override, which only inflates into contentView; nothing reaches
     * the window until showItems passes contentView to the View overload.
     */
    public SpinnerDialog2(Context context, String[] items, SpinnerDialogListener spinnerlistener, boolean dismissOnClick) {
        super(context, R.style.dialog_fullscreenTranslucent);
        this.context = context;

        this.items = items;
        this.listener = spinnerlistener;
        this.dismissOnClick = dismissOnClick;
        setContentView(R.layout.pos_spinner_dialog_2014088);
        initViews();
    }

    public SpinnerDialog2(Context context, String[] items, SpinnerDialogListener spinnerlistener, boolean dismissOnClick, boolean multiSelect, HashMap<String, Integer> checkedItems) {
        super(context, R.style.dialog_fullscreenTranslucent);
        this.context = context;

        this.items = items;
        this.listener = spinnerlistener;
        this.dismissOnClick = dismissOnClick;
        this.multiSelect = multiSelect;
        this.checkedItems = checkedItems;
        setContentView(R.layout.pos_spinner_dialog_2014088);
        initViews();
    }

    private void initViews() {
        // Back presses and outside touches cancel the dialog without running the cancel button's
        // handler, so listener.onConfirm is not called for them.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        listView = contentView.findViewById(R.id.ss_listview);
        linesView= contentView.findViewById(R.id.lines);
        titleView = contentView.findViewById(R.id.ss_title);
        cancelButton= contentView.findViewById(R.id.ss_cancel);
        rootLayout=contentView.findViewById(R.id.ll_root);
    }


    public void setTitleText(String title) {
        // A null title hides the header; a later non-null title sets the text but leaves the
        // visibility as it was.
        if (title==null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setItems(String[] item) {
        this.items = item;
    }

    public void showItems(int layout) {
        if (adapter == null || !adapterCreated) {
            final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, items, layout);
            spinnerAdapter.setGravity(gravity);
            adapter = spinnerAdapter;
        }

        setContentView(contentView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
                if (listener!=null){
                    // cancel() is called before the listener hears of it; see onConfirm for when
                    // the flag is true.
                    listener.onConfirm(cancelButton.getText().equals(context.getString(R.string.pos_quit_save_hint_dialog_sure)));
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        // Shown before sizing: the attributes read next come from the live window and are written
        // back with setAttributes further down.
        super.show();
        new ViewUtils().measureView(listView);
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // With the defaults on a 1920-pixel-wide display, widthRatio 0.3 gives a 576-pixel window
        // and heightRatio 0 leaves the height as it is. fixedWidth, checked next, replaces the
        // ratio width.
        if (heightRatio > 0l) {
            p.height = (int) (d.getHeight() * heightRatio);
        }
        if (widthRatio > 0l) {
            p.width = (int) (d.getWidth() * widthRatio);
        }
        if (fixedWidth > 0) {
            p.width = fixedWidth;
        }
        listView.setVerticalScrollBarEnabled(false);
        // The scroll bar stays hidden until the list is first touched; returning false lets the
        // touch still scroll and click.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listView.setVerticalScrollBarEnabled(true);
                return false;
            }
        });
        // For example, three items give 147 dp converted to pixels. With five or more items the
        // list keeps its layout height and the lines view is shown instead.
        if (adapter.getCount()<=4){//如果不超过四个item，listview的高度为 adapter.getCount()*49dp;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtil.sizeHelper.dpToPx(context,49*adapter.getCount());
            listView.setLayoutParams(params);
            listView.setVerticalScrollBarEnabled(false);
        }else {
            linesView.setVisibility(View.VISIBLE);
        }
        // Applied after the ratio height, so a fixed height always wins.
        if (fixedHeight > 0) {
            p.height = fixedHeight;
        }
        getWindow().setAttributes(p);
        if(rootWidth>0){
            ViewGroup.LayoutParams rootParams= rootLayout.getLayoutParams();
            rootParams.width= rootWidth;
            rootLayout.setLayoutParams(rootParams);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView= LayoutInflater.from(context).inflate(layoutResID,null);
    }

    private boolean hideRadio = false;

    public void show() {
        showItems(R.layout.pos_spinner_item);
    }

    public void setListener(SpinnerDialogListener spinnerlistener) {
        this.listener = spinnerlistener;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    /**
     * Falls back to index 0 when items is null or nothing matches. With items {"A", "B"}, "B"
     * selects 1, while "C" selects 0 rather than no row.
     */
    public void setSelectedItem(String item) {
        int index = 0;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(item)) {
                    index = i;
                    break;
                }
            }
        }
        selectedIndex = index;
    }

    /**
     * 设置dialog的宽和屏幕宽的比例, 默认为0.3
     * @param widthRatio 0为不设置
     */
    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setAdapter(BaseAdapter ada) {
        // Once set, showItems stops replacing the adapter, so row appearance and taps are then
        // wholly up to it; listener calls and dismiss-on-click live only in SpinnerAdapter.
        adapter = ada;
        adapterCreated = true;
    }

    /**
     * Default row adapter; it reads the dialog's selectedIndex, multiSelect, checkedItems,
     * listener and dismissOnClick when each row is bound.
     */
    private class SpinnerAdapter extends BaseAdapter {

        private int gravity;

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        class ViewHolder {
            LinearLayout layout;
            TextView text;
            IconFontToggleButton radio;
            View divider;
        }

        private Context context;
        private String[] items = new String[0];
        private int itemLayout;

        public SpinnerAdapter(Context companyActivity, String[] itemByPosition, int itemLayout) {
            this.context = companyActivity;
            this.items = itemByPosition;
            this.itemLayout = itemLayout;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A holder is made on every call but filled only for fresh rows; recycled rows swap it
            // for the one stored in their tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                convertView = mInflater.inflate(itemLayout, null);

                holder.layout = (LinearLayout) convertView.findViewById(R.id.spinner_lay);
                holder.text = (TextView) convertView
                        .findViewById(R.id.spinner_text);
                holder.radio = (IconFontToggleButton) convertView.findViewById(R.id.spinner_radio);
                holder.divider=convertView.findViewById(R.id.lines);
                convertView.setTag(holder);
                holder.text.setGravity(gravity);
                if (hideRadio) {
                    View[] views = {holder.text};
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views[0].getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    views[0].setLayoutParams(params);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IconFontToggleButton radio = holder.radio;
            radio.setVisibility(hideRadio ? View.GONE : View.VISIBLE);
            // The else branch matters for recycled rows; without it a toggle checked for another
            // position would stay checked.
            if (selectedIndex >= 0 && selectedIndex == position) {
                checkedToggle = radio;
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }

            // A disabled toggle does not fire its own click listener, so in multi-select the row
            // layout's listener is what flips it.
            if (multiSelect) {
                radio.setEnabled(false);
            }
            if (SpinnerDialog2.this.items.length>4 && position==0){//总item大于4个，第一条的分割线不显示
                holder.divider.setVisibility(View.GONE);
            }else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.text.setText(items[position]);

            if (multiSelect && checkedItems != null) {
                if (checkedItems.containsKey(items[position])) {
                    radio.setChecked(true);
                }
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    if (listener != null) {
                        if (multiSelect) {
                            // Without a listener nothing toggles and the button text stays, since
                            // both steps sit inside this null check.
                            radio.setChecked(!radio.isChecked());
                            cancelButton.setText(R.string.pos_quit_save_hint_dialog_sure);
                        }
                        listener.onItemSelected(position);
                    }
                    // Single-choice taps close the dialog when dismissOnClick is set, with or
                    // without a listener; multi-choice taps never do.
                    if ( !multiSelect && dismissOnClick) {
                        dismiss();
                    }
                }
            };

            holder.layout.setOnClickListener(clickListener);
            holder.radio.setOnClickListener(clickListener);

            return convertView;
        }
    }

}
