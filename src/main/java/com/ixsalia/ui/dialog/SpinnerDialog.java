/*
 * Shows a cancelable list dialog whose rows come from a ChooseListAdapter, with an optional title
 * and a cancel button. The layout is inflated into rootView at construction but only set as
 * content in show. show refuses to run without an adapter, wires up the list and the cancel
 * button, and then sizes the window from a display ratio or fixed pixel sizes. Lists of up to four
 * rows are shrunk to their rows' height.
 */
package com.ixsalia.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.theme.ThemeHelper;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.device.DisplayUtil;

public class SpinnerDialog extends BaseDialog2 {
  private ChooseListAdapter adapter;
  private Activity activity;
  private ListView listView;
  private TextView titleView;
  private View linesView;
  private Button cancelButton;
  private double widthRatio = 0.3;
  private double heightRatio = 0;
  private int fixedWidth = 0;
  private int fixedHeight = 0;
  private View rootView;
  private LinearLayout rootLayout;
  /**
   * Width in pixels for the root layout, applied after the window attributes when positive.
   */
  private int rootWidth = 0;


  public SpinnerDialog(Activity activity, boolean isConfirm) {
    super(activity,R.style.dialog_fullscreenTranslucent);
    this.activity = activity;

    // This goes to the overriding setContentView(int) below, which only inflates rootView;
    // bindViews depends on that view existing.
    setContentView(R.layout.pos_spinner_dialog_2014088);

    bindViews();
  }

  private void bindViews() {
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    listView = (ListView) rootView.findViewById(R.id.ss_listview);
    linesView = rootView.findViewById(R.id.lines);
    titleView = (TextView) rootView.findViewById(R.id.ss_title);
    cancelButton = (Button) rootView.findViewById(R.id.ss_cancel);
    rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
  }

  /**
   * 设置固定高度
   * */
  public void setFixedHeight(int fixedHeight) {
    this.fixedHeight = fixedHeight;
  }

  /**
   *  设置固定宽度
   * @param fixedWidth
   */

  public void setFixedWidth(int fixedWidth) {
    this.fixedWidth = fixedWidth;
  }

  /**
   * 设置选择框布局的宽度
   * @param rootWidth
   */
  public void setRootWidth(int rootWidth) {
    this.rootWidth = rootWidth;
  }

  /**
   *  外部可获取view专用
   * */
  public View getRootView() {
    return rootView;
  }

  /**
   *  外部获取listview 专用
   * */
  public ListView getListView(){ return listView; }

  @Override
  public void setContentView(int layoutResID) {
    // Overrides only the resource-id form: the layout is inflated without a parent and not
    // attached. show attaches it through the View form.
    rootView = LayoutInflater.from(activity).inflate(layoutResID, null);
  }

  @Override
  public void show() {
    // Without an adapter the dialog is dismissed and nothing is shown, so setAdapter must be
    // called before show.
    if (adapter == null) {
      dismiss();
      return;
    }
    setContentView(rootView);
    // The listener is set again on each show. cancel closes the dialog just as the back key or an
    // outside touch does.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        cancel();
      }
    });
    listView.setAdapter(adapter);
    listView.setSelector(ThemeHelper.getThemedDrawable(activity, R.drawable.pos_third_state_item_background));
    adapter.notifyDataSetChanged();
    super.show();
    new ViewUtils().measureView(listView);
    Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
    WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
    // Width defaults to 0.3 of the display, for example 384 pixels on a 1280-pixel display. A
    // positive fixedWidth replaces it, and a positive fixedHeight later replaces the height.
    if (heightRatio > 0) {
      p.height = (int) (d.getHeight() * heightRatio);
    }
    if (widthRatio > 0) {
      p.width = (int) (d.getWidth() * widthRatio);
    }

    //固定宽度的设置
    if (fixedWidth > 0) {
      p.width = fixedWidth;
    }
    // The scroll bar is hidden until the list is first touched. Returning false leaves the touch
    // for the list to handle.
    listView.setVerticalScrollBarEnabled(false);
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        listView.setVerticalScrollBarEnabled(true);
        return false;
      }
    });

    // Up to four rows, the list height is set to 49 dp per row: 3 rows give 147 dp, and an empty
    // adapter gives 0. Longer lists keep the layout's height and show the divider line.
    if (adapter.getCount() <= 4) {
      // 获取列表当前的布局参数
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // 设置布局参数的宽高
      params.width = ViewGroup.LayoutParams.FILL_PARENT;
      params.height = DisplayUtil.display.dpToPx(activity,adapter.getCount() * 49);
      //按每项49dp计算列表高度
      listView.setLayoutParams(params);
      listView.setVerticalScrollBarEnabled(false);
    } else {
      linesView.setVisibility(View.VISIBLE);

    }

    if (fixedHeight > 0){
      p.height = fixedHeight;
    }

    // Attributes are applied after super.show, with fixedHeight the last height source to be set.
    getWindow().setAttributes(p); // 设置生效

    if (rootWidth > 0) {
      ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
      params.width = rootWidth;
      rootLayout.setLayoutParams(params);
    }
  }

  public void setTitle(String title) {
    // A null title hides the title view; a non-null title only sets its text.
    if (title == null) {
      titleView.setVisibility(View.GONE);
    } else {
    titleView.setText(title);
    }
  }

  public void setAdapter(ChooseListAdapter adapter) {
    this.adapter = adapter;
  }
}
