/*
 * Edits a list of area ids to ignore, with one toggle row per area read from the local database,
 * and returns the edited list to the caller. A caller launches it with newIntent; onCreate reads
 * the starting ids before setupViews builds AreaIgnoreAdapter, so the rows can be matched against
 * that list. Each row's toggle writes into a shared CheckedItem, and getCheckedIds later collects
 * the flagged ids. Save, or choosing to save when leaving with edits, puts those ids in the result
 * Intent under the launch key, and getIgnoreList reads them back. Leaving asks for confirmation
 * only when hasChanges finds a difference.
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
import com.ixsalia.opentable.db.AreaDbHelper;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.view.ViewBackgroundUtil;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KitchenAreaIgnoreActivity extends ActivityRoot {
	private Button saveButton;
	/**
	 * Starting ids from the launch Intent. loadIgnoreList replaces this value, and it is not
	 * changed after that, so hasChanges always compares against what the caller passed in.
	 */
	private ArrayList<Long> ignoreList = new ArrayList<>();
	/**
	 * Built in setupViews. The save, quit and change-check paths all read it, so they work only
	 * after onCreate has run.
	 */
	private AreaIgnoreAdapter adapter;

	private void loadIgnoreList() {
		// Unchecked cast of the Serializable extra. newIntent always stores an ArrayList under
		// this key.
		ignoreList = (ArrayList<Long>) getIntent().getSerializableExtra("AREA_IGNORE_LIST");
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
		intent.putExtra("AREA_IGNORE_LIST", new ArrayList<>(list));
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
		((TextView) findViewById(R.id.ui_titlebar_txt)).setText(com.ixsalia.diamond.R.string.printer_edit_area_print_range);

		ListView areaList = (ListView) findViewById(com.ixsalia.diamond.R.id.lvKitchenPrint);
		areaList.setEmptyView(findViewById(android.R.id.empty));

		// Blank views, at least 24px tall, serve as header and footer spacing.
		View header = new View(this);
		header.setMinimumHeight(24);
		View footer = new View(this);
		footer.setMinimumHeight(24);

		areaList.addHeaderView(header);
		areaList.addFooterView(footer);

		// Areas are read synchronously from the local database, and the helper is closed before
		// the adapter is built, so the adapter works only from the returned list.
		AreaDbHelper areaDbHelper = new AreaDbHelper(this);
		ArrayList<AreaEntity> areaPrinterList = areaDbHelper.getAreas();
		areaDbHelper.close();
		// Rows start checked from ignoreList, so loadIgnoreList must run before this.
		adapter = new AreaIgnoreAdapter(this, areaPrinterList, ignoreList);
		areaList.setAdapter(adapter);
	}

	boolean hasChanges() {
		List<Long> list = adapter.getCheckedIds();
		boolean isChanged;

		// ArrayList.equals compares element by element in order. getCheckedIds returns ids in area
		// order, so a change is reported whenever the ids or their order differ from the starting
		// list.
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
		Intent intent = new Intent(context, KitchenAreaIgnoreActivity.class);
		intent.putExtra("AREA_IGNORE_LIST", new ArrayList<>(list));
		return intent;
	}

	public static List<Long> getIgnoreList(Intent intent) {
		return (ArrayList<Long>) intent.getSerializableExtra("AREA_IGNORE_LIST");
	}

	/**
	 * Holds one CheckedItem per area, in database order. checked true means the area's id is on
	 * the ignore list.
	 */
	public static class AreaIgnoreAdapter extends BaseAdapter {
		private final List<CheckedItem> items = new ArrayList<>();
		private Context context;

		AreaIgnoreAdapter(Context context, List<AreaEntity> lstPhotoSets, List<Long> ignoreList) {
			this.context = context;
			for (AreaEntity photoSet : lstPhotoSets) {
				CheckedItem item = new CheckedItem(photoSet);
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
		 * Collects the ids of ignored rows in row order. Example: rows A(id 1, ignored), B(id 2),
		 * C(id 3, ignored) give [1, 3].
		 */
		List<Long> getCheckedIds() {
			ArrayList<Long> list = new ArrayList<>();
			for (CheckedItem checkedItem : this.items) {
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
		public CheckedItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaViewHolder holder;
			// A row is inflated only when no view is recycled, and its child views are cached in
			// the tag, so recycled rows just rebind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(com.ixsalia.diamond.R.layout.item_kitchen_print_range, null);
				holder = new AreaViewHolder();
				holder.container = (ViewGroup) convertView.findViewById(com.ixsalia.diamond.R.id.item_container);
				holder.nameView = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tvProductType);
				holder.toggleButton = (IconFontToggleButton) convertView.findViewById(com.ixsalia.diamond.R.id.openProductType);
				convertView.setTag(holder);
			} else {
				holder = (AreaViewHolder) convertView.getTag();
			}

			applyBackground(holder, position);

			final CheckedItem item = getItem(position);
			holder.nameView.setText(item.entity.getAreaName());
			// the toggle shows printing enabled, so an ignored area is unchecked
			holder.toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
				TrackViewHelper.trackViewOnClick(buttonView);
				item.checked = !isChecked;
			});
			holder.toggleButton.setChecked(!item.checked);
			final AreaViewHolder holderRef = holder;
			holder.container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackViewHelper.trackViewOnClick(v);
					// A tap anywhere in the row is forwarded to the toggle as a click.
					holderRef.toggleButton.performClick();
				}
			});

			return convertView;
		}

		private void applyBackground(AreaViewHolder viewHolder, int position) {
			Drawable drawable;
			// Picks a shape by position. A single row gets the rounded background; otherwise the
			// first row gets the top shape, the last row the bottom shape and the rest the middle
			// shape. Example: with 3 rows, positions 0, 1 and 2 get up, updown and down.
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
		 * Pairs an area with its ignore flag. Row listeners change the flag, and getCheckedIds
		 * reads it.
		 */
		public static class CheckedItem {
			final AreaEntity entity;
			boolean checked = false;

			public CheckedItem(AreaEntity photoSet) {
				entity = photoSet;
			}
		}

		public class AreaViewHolder {
			ViewGroup container;
			TextView nameView;
			IconFontToggleButton toggleButton;
		}
	}
}
