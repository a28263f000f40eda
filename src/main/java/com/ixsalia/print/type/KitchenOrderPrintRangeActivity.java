/*
 * Edits a list of order-type ids to ignore, with one toggle row per type from OrderTypeHelper; a
 * toggle is on when its type's id is not in the list. onCreate reads the starting ids under
 * ORDER_IGNORE_LIST before setupViews builds OrderPrintRangeAdapter, so the adapter exists before
 * any handler reads it. Row taps go through a ToggleClickListener whose onAfterToggle writes the
 * inverted toggle state into the row's OrderCheckedItem. Save, or choosing to save when leaving
 * with edits, returns getCheckedIds() in the result Intent under the same key, and getIgnoreList
 * reads it back.
 */
package com.ixsalia.print.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.entity.OrderRangeEntity;
import com.ixsalia.pos.OrderTypeHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.view.ViewBackgroundUtil;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KitchenOrderPrintRangeActivity extends ActivityRoot {
	private Button saveButton;
	/**
	 * Starting ids from the launch Intent. loadIgnoreList replaces this value, and it is not
	 * changed after that, so hasChanges always compares against what the caller passed in.
	 */
	private ArrayList<Long> ignoreList = new ArrayList<>();
	/**
	 * Package-visible and built in setupViews. The save, quit and change-check paths all read it.
	 */
	OrderPrintRangeAdapter adapter;

	private void loadIgnoreList() {
		// Unchecked cast of the Serializable extra. newIntent always stores an ArrayList under
		// this key.
		ignoreList = (ArrayList<Long>) getIntent().getSerializableExtra("ORDER_IGNORE_LIST");
	}

	private void saveAndExit() {
		saveAndFinish(adapter.getCheckedIds());
	}

	private void showQuitConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

			@Override
			public void onExtra() {
			}

			@Override
			public void onConfirm() {
				// Leaves without calling setResult, so the edits are dropped.
				finish();
			}

			@Override
			public void onCancel() {
				// Stores the current selection as the result and finishes.
				saveAndFinish(adapter.getCheckedIds());
				finish();
			}
		});
		dialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
		dialog.setLinkedMessage((CharSequence) getString(R.string.pos_quit_save_hint_dialog_msg));
		dialog.setRightButtonText((CharSequence) getString(R.string.pos_quit_save_hint_dialog_sure));
		dialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
		dialog.show();
	}

	private void setResultList(List<Long> list) {
		Intent intent = new Intent();
		// Copied into a new ArrayList because putExtra needs a Serializable. Reusing the launch
		// key lets getIgnoreList read the result as well.
		intent.putExtra("ORDER_IGNORE_LIST", new ArrayList<>(list));
		setResult(Activity.RESULT_OK, intent);
	}

	private void saveAndFinish(List<Long> list) {
		setResultList(list);
		this.finish();
	}

	private void setupViews() {
		// The title bar's help button is reused as the Save button.
		saveButton = findViewById(R.id.ui_titlebar_help_btn);
		findViewById(R.id.ui_titlebar_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
				if (hasChanges()) {
					showQuitConfirm();
				} else {
					finish();
				}
			}
		});
		saveButton.setText(getString(R.string.save));
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
				saveAndExit();
			}
		});
		((TextView) findViewById(R.id.ui_titlebar_txt)).setText(com.ixsalia.vip.R.string.kitchen_print_range_title);

		ListView orderTypeList = (ListView) findViewById(com.ixsalia.diamond.R.id.lvKitchenPrint);
		orderTypeList.setEmptyView(findViewById(android.R.id.empty));

		// Two blank views, each at least 24px tall, serve as header and footer spacing.
		View header = new View(this);
		header.setMinimumHeight(24);
		View footer = new View(this);
		footer.setMinimumHeight(24);

		orderTypeList.addHeaderView(header);
		orderTypeList.addFooterView(footer);

		// Order types are taken once from OrderTypeHelper during setup, and the rows keep that
		// order.
		ArrayList<com.ixsalia.entity.OrderRangeEntity> lstOrderType = OrderTypeHelper.INSTANCE.getOrderTypeList();
		// Rows start checked from ignoreList, so loadIgnoreList must run before this.
		adapter = new OrderPrintRangeAdapter(this, lstOrderType, ignoreList);
		orderTypeList.setAdapter(adapter);
	}

	boolean hasChanges() {
		List<Long> list = adapter.getCheckedIds();
		boolean isChanged;

		// ArrayList.equals compares element by element in order. getCheckedIds returns ids in
		// order-type order, so a change is reported whenever the ids or their order differ from
		// the starting list.
		if (ignoreList.equals(list)) {
			isChanged = false;
		} else {
			isChanged = true;
		}

		return isChanged;
	}

	@Override
	public void onBackPressed() {
		// Without a difference, back behaves normally and no result is set.
		if (hasChanges()) {
			showQuitConfirm();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(com.ixsalia.diamond.R.layout.activity_kitchen_print_range);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);

		CommonUtil.init(this);

		loadIgnoreList();
		setupViews();
	}

	public static Intent newIntent(Context context, Collection<Long> list) {
		Intent intent = new Intent(context, KitchenOrderPrintRangeActivity.class);
		intent.putExtra("ORDER_IGNORE_LIST", new ArrayList<>(list));
		return intent;
	}

	public static List<Long> getIgnoreList(Intent intent) {
		return (ArrayList<Long>) intent.getSerializableExtra("ORDER_IGNORE_LIST");
	}

	/**
	 * Holds one OrderCheckedItem per order type, in the helper's order. checked true means the
	 * type's id is on the ignore list.
	 */
	public static class OrderPrintRangeAdapter extends BaseAdapter {
		private final List<OrderCheckedItem> items = new ArrayList<>();
		private Context context;

		OrderPrintRangeAdapter(Context context, List<OrderRangeEntity> lstPhotoSets, List<Long> ignoreList) {
			this.context = context;
			for (OrderRangeEntity photoSet : lstPhotoSets) {
				OrderCheckedItem item = new OrderCheckedItem(photoSet);
				// contains compares the boxed ids by value.
				if (ignoreList.contains(photoSet.getId())) {
					item.checked = true;
				} else {
					item.checked = false;
				}
				items.add(item);
			}
		}

		/**
		 * Collects the ids of ignored rows in row order. Example: types with ids 10, 20 and 30,
		 * where only 20 is ignored, give [20].
		 */
		List<Long> getCheckedIds() {
			ArrayList<Long> list = new ArrayList<>();
			for (com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderCheckedItem checkedItem : this.items) {
				if (checkedItem.checked) {
					list.add(checkedItem.entity.getId());
				}
			}
			return list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderCheckedItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderViewHolder holder;
			// A row is inflated only when no view is recycled, and its child views are cached in
			// the tag, so recycled rows just rebind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(com.ixsalia.diamond.R.layout.item_kitchen_print_range, null);
				holder = new com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderViewHolder();
				holder.container = (ViewGroup) convertView.findViewById(com.ixsalia.diamond.R.id.item_container);
				holder.nameView = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tvProductType);
				holder.toggleButton = (IconFontToggleButton) convertView.findViewById(com.ixsalia.diamond.R.id.openProductType);
				convertView.setTag(holder);
			} else {
				holder = (com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderViewHolder) convertView.getTag();
			}

			applyBackground(holder, position);

			final com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderCheckedItem item = getItem(position);
			holder.nameView.setText(item.entity.getName());
			// the toggle shows printing enabled, so an ignored order type is unchecked
			holder.toggleButton.setChecked(!item.checked);
			// A new click listener is built on every bind and captures this row's item and toggle,
			// so a recycled view never writes into the item it showed before.
			holder.container.setOnClickListener(new ToggleClickListener(context, holder.toggleButton) {

				@Override
				protected void onAfterToggle(View toggleView, View v) {
					// The state is read only when v is the toggle button, which guards the cast.
					// The item stores the inverse of that state, because on means not ignored.
					if (v instanceof IconFontToggleButton) {
						item.checked = !((IconFontToggleButton) v).isChecked();
					}
				}
			});

			return convertView;
		}

		private void applyBackground(com.ixsalia.print.type.KitchenOrderPrintRangeActivity.OrderPrintRangeAdapter.OrderViewHolder viewHolder, int position) {
			Drawable drawable;
			// Picks a shape by position. A single row gets the rounded background; otherwise the
			// first row gets the top shape, the last row the bottom shape and the rest the middle
			// shape. Example: with 2 rows, positions 0 and 1 get up and down.
			if (getCount() == 1) {
				drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_round_main_state_item_background);
			} else {
				if (position == 0) {
					drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_up_main_state_item_background);
				} else if (position == getCount() - 1) {
					drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_down_main_state_item_background);
				} else {
					drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_updown_main_state_item_background);
				}
			}
			// setBackground can replace the view's padding with the drawable's padding, so the
			// padding is saved first and restored afterwards.
			int[] backgroupPadding = ViewBackgroundUtil.saveBackgroundPadding(viewHolder.container);
			viewHolder.container.setBackground(drawable);
			ViewBackgroundUtil.restoreBackgroundPadding(viewHolder.container, backgroupPadding);

			// Rows after the first get a top margin of -1, so each one overlaps the row above by
			// one pixel. If the layout params are not LinearLayout.LayoutParams, the exception is
			// swallowed and the margins stay as they were.
			try {
				((LinearLayout.LayoutParams) viewHolder.container.getLayoutParams()).setMargins(0, position != 0 ? -1 : 0, 0, 0);
			} catch (Exception ignored) {
			}
		}

		/**
		 * Pairs an order type with its ignore flag. The row's click listener changes the flag, and
		 * getCheckedIds reads it.
		 */
		public static class OrderCheckedItem {
			final OrderRangeEntity entity;
			boolean checked = false;

			public OrderCheckedItem(OrderRangeEntity photoSet) {
				entity = photoSet;
			}
		}

		public class OrderViewHolder {
			ViewGroup container;
			TextView nameView;
			IconFontToggleButton toggleButton;
		}
	}
}
