/*
 * Turns a list of string-keyed maps into rows for a choice list, and wraps each item layout in a
 * padded container with a divider above it. The constructors fill in a default item layout and two
 * target view ids, and convert the padding once. getView builds or reuses the wrapper, then hands
 * it to the base adapter's getView to bind the row's data.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.device.DisplayUtil;

import java.util.List;
import java.util.Map;

public class ChooseListAdapter extends BaseSimpleAdapter {

  private int itemLayout;
  private LayoutInflater inflater;
  private int horizontalPadding;
  private int verticalPadding;
  /**
   * Holds the row being bound. It is reassigned on every getView call, so it refers to the current
   * row only during that call.
   */
  private ChooseItemHolder holder;

  public ChooseListAdapter(Context context, List<? extends Map<String, ?>> data, String[] keys) {
    this(context, data, R.layout.pos_choose_item, keys, new int[] {R.id.spinner_text,R.id.spinner_right});
  }
  public ChooseListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] keys,
                           int[] to) {
    this(context, data, resource, keys, to, 0, 0);
  }

  public ChooseListAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] keys, int[] to, int horizontalPadding, int verticalPadding) {
    super(context, data, resource, keys, to);
    itemLayout = resource;
    // Padding arrives in dp and is stored converted with dpToPx for this context. The shorter
    // constructors pass 0, which gives no padding.
    this.horizontalPadding = DisplayUtil.display.dpToPx(context,horizontalPadding);
    this.verticalPadding = DisplayUtil.display.dpToPx(context,verticalPadding);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      holder = new ChooseItemHolder();
      convertView = inflater.inflate(R.layout.pos_choose_listview_item_wraper, null);
      holder.wrapLayout = (LinearLayout) convertView.findViewById(R.id.pos_choose_listview_wrap);
      holder.outerLayout = (LinearLayout) convertView.findViewById(R.id.pos_choose_listview_outer);
      // The item layout is added after the divider, so the divider is always the first child of
      // the wrap layout.
      View v = inflater.inflate(itemLayout, null);
      holder.outerLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      // The divider goes above every row except position 0. It is inflated once per row and
      // shown or hidden each time the row is bound, so a recycled view follows its new position.
      holder.line = inflater.inflate(R.layout.choose_dialog_lines, null);
      holder.wrapLayout.addView(holder.line);
      holder.wrapLayout.addView(v);
      // Storing the holder in the tag lets a recycled view skip inflation and the findViewById
      // lookups on later calls.
      convertView.setTag(holder);
    } else {
      holder = (ChooseItemHolder) convertView.getTag();

    }
    holder.line.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
    return super.getView(position, convertView, parent);
  }

  private class ChooseItemHolder {
    LinearLayout wrapLayout;
    LinearLayout outerLayout;
    View line;
  }
}
