/*
 * Shows a popup list of strings beside or below an anchor view. MenuAdapter reads the outer items
 * field on every call, so addItems appends to the shown list and setItems swaps the whole list.
 * The popup size is fixed in the constructor, and showBeside works out offsets from it, measuring
 * the content first when the size is wrap-content.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.device.DisplayUtil;

import java.util.ArrayList;

public class PopMenu {
	private ArrayList<String> items;
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private final class MenuAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.label=(TextView) convertView.findViewById(R.id.textView);
			}else
				holder=(ViewHolder)convertView.getTag();
			holder.label.setText(items.get(position));
			return convertView;
		}

		private final class ViewHolder {
			TextView label;
		}
	}

	public PopMenu(Context c, int width, int height) {
		context=c;
		items=new ArrayList<String>(5);
		View view=LayoutInflater.from(c).inflate(R.layout.popmenu, null);
		listView=(ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new MenuAdapter());
		// Wrap-content applies only when both are -1; a single -1 is passed through toPixels like
		// any other number.
		if(width==-1 && height==-1)
			popupWindow=new PopupWindow(view,ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT);
		else
			popupWindow=new PopupWindow(view,DisplayUtil.instance.toPixels(c, width),DisplayUtil.instance.toPixels(c, height));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	// Shows the menu to the left of the anchor, vertically centred on it.
	public void showBeside(View parent){
		int xOffset=popupWindow.getWidth(), yOffset=popupWindow.getHeight();
		// A wrap-content size has no numeric value yet. The content is measured with free width
		// and a height capped at the screen height to get real pixels.
		if(xOffset==ViewGroup.LayoutParams.WRAP_CONTENT || yOffset==ViewGroup.LayoutParams.WRAP_CONTENT) {
			View content=popupWindow.getContentView();
			content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
			if(xOffset==ViewGroup.LayoutParams.WRAP_CONTENT)
				xOffset=content.getMeasuredWidth();
			if(yOffset==ViewGroup.LayoutParams.WRAP_CONTENT)
				yOffset=content.getMeasuredHeight();
		}
		int h=parent.getHeight();
		// showAsDropDown places the popup under the anchor's bottom-left corner. A popup 200 wide
		// gives x = -210, so its right edge sits 10 px left of the anchor.
		xOffset=-(xOffset+10);
		// Popup 300 tall, anchor 100 tall: y = -150 - 50 = -200, so the popup's centre lines up
		// with the anchor's centre.
		yOffset=-yOffset/2-h/2;
		popupWindow.showAsDropDown(parent, xOffset, yOffset);
		// These flags are set after showing, so update() is needed to apply them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void addItems(String[] str) {
		for(String s:str) {
			items.add(s);
		}
	}

	public void setItems(ArrayList<String> newItems) {
		items=newItems;
	}

	public void showBelow(View parent) {
		popupWindow.showAsDropDown(parent, 0, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
