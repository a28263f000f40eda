/*
 * Edits a list of area ids to ignore, with one toggle row per area, where the areas come from a
 * load on a background thread rather than a local query. onCreate reads the starting ids, and
 * setupViews wires the title bar and list before calling loadAreas. loadAreas checks the network,
 * shows a blocking progress dialog and runs the load on an IO thread; back on the main thread it
 * builds NewAreaIgnoreAdapter, or shows the error as a toast. Until a load succeeds, adapter stays
 * null, and saving and change checks treat that as nothing to do. The chosen ids are returned in
 * the result Intent under the launch key.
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
import com.ixsalia.entity.AreaEntity;
import com.ixsalia.newopentable.OrderDetailGlobals;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.view.ViewBackgroundUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import app.theme.ThemeHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class KitchenNewAreaIgnoreActivity extends ActivityRoot {
	private Button saveButton;
	/**
	 * Held while a load runs. hideProgress dismisses it and clears the field, so the next
	 * showProgress builds a fresh dialog.
	 */
	private LoadingDialog progressDialog = null;
	private ArrayList<Long> ignoreList = new ArrayList<>();
	/**
	 * Null until loadAreas succeeds. Every reader either checks for null or is reached only after
	 * a successful load.
	 */
	private NewAreaIgnoreAdapter adapter;
	/**
	 * Kept as a field so the load callback can attach the adapter later.
	 */
	private ListView listView;


	private void loadIgnoreList() {
		ignoreList = (ArrayList<Long>) getIntent().getSerializableExtra("NEW_AREA_IGNORE_LIST");
	}

	private void loadAreas() {
		// With no network nothing is loaded and adapter stays null; checkNetwork has already shown
		// a toast.
		if (!checkNetwork()) return;

		showProgress();
		// fromCallable delays the load until subscription, so it runs on the IO scheduler chosen
		// below and not on the main thread.
		Observable<LqkDataResponse> observable = Observable.fromCallable(new Callable<LqkDataResponse>() {
			@Override
			public LqkDataResponse call() throws Exception {
				return OrderDetailGlobals.INSTANCE.loadTableAreas();
			}
		});
		// bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so neither
		// callback runs against a destroyed activity. Results come back on the main thread because
		// they touch views.
		observable.compose(this.<LqkDataResponse>bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Consumer<LqkDataResponse>) response -> {
					hideProgress();
					// The adapter is built only on success. The data is cast unchecked to a list
					// of AreaEntity.
					adapter = new NewAreaIgnoreAdapter(this, (List) response.getData(), ignoreList);
					listView.setAdapter(adapter);
				}, (Consumer<Throwable>) throwable -> {
					hideProgress();
					// The throwable's message becomes the toast text; the list stays empty and
					// adapter stays null.
					ToastUtils.instance.showText(throwable.getMessage());
				});
	}

	private void saveAndExit() {
		// nothing to save while the areas are not loaded
		if (adapter == null) {
			return;
		}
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
				// adapter is non-null here, because the dialog is shown only after hasChanges
				// returned true, which requires a loaded adapter.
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

	/**
	 * 检查网络
	 */
	private boolean checkNetwork() {
		// When no network is reported, this shows a toast and returns false, and the caller then
		// skips the load.
		boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
		if (!isNetwork) {
			ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_um_edit_no_network);
		}
		return isNetwork;
	}

	private void setResultList(List<Long> list) {
		Intent intent = new Intent();
		// Copied into a new ArrayList because putExtra needs a Serializable. Reusing the launch
		// key lets getIgnoreList read the result as well.
		intent.putExtra("NEW_AREA_IGNORE_LIST", new ArrayList<>(list));
		setResult(Activity.RESULT_OK, intent);
	}

	private void saveAndFinish(List<Long> list) {
		setResultList(list);
		finish();
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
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

		listView = (ListView) findViewById(com.ixsalia.diamond.R.id.lvKitchenPrint);
		View emptyView = findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);

		// Two blank views, each at least 24px tall, serve as header and footer spacing.
		View header = new View(this);
		header.setMinimumHeight(24);
		View footer = new View(this);
		footer.setMinimumHeight(24);

		listView.addHeaderView(header);
		listView.addFooterView(footer);

		// Called last, after listView is assigned, because the success callback attaches the
		// adapter to it.
		loadAreas();
	}

	boolean hasChanges() {
		// the areas may not be loaded yet, e.g. without network
		if (adapter == null) {
			// With no areas loaded there is no selection to compare, so back and the title-bar
			// back button simply close.
			return false;
		}
		List<Long> list = adapter.getCheckedIds();
		boolean isChanged;

		// ArrayList.equals compares element by element in order. getCheckedIds returns ids in the
		// loaded area order, so a change is reported whenever the ids or their order differ from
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

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing from an unfinished load before the window goes away.
		hideProgress();
		super.onDestroy();
	}

	public static Intent newIntent(Context context, Collection<Long> list) {
		Intent intent = new Intent(context, KitchenNewAreaIgnoreActivity.class);
		intent.putExtra("NEW_AREA_IGNORE_LIST", new ArrayList<>(list));
		return intent;
	}

	public static List<Long> getIgnoreList(Intent intent) {
		return (ArrayList<Long>) intent.getSerializableExtra("NEW_AREA_IGNORE_LIST");
	}

	private void showProgress() {
		// Reuses an existing dialog and shows it only when hidden, so repeated calls leave one
		// dialog on screen. It is made non-cancelable so it stays up until hideProgress.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Holds one NewCheckedItem per loaded area, in response order. checked true means the area's
	 * id is on the ignore list.
	 */
	public static class NewAreaIgnoreAdapter extends BaseAdapter {
		private final List<NewCheckedItem> items = new ArrayList<>();
		private Context context;

		NewAreaIgnoreAdapter(Context context, List<AreaEntity> lstPhotoSets, List<Long> ignoreList) {
			this.context = context;
			for (AreaEntity photoSet : lstPhotoSets) {
				NewCheckedItem item = new NewCheckedItem(photoSet);
				// Matches by getAreaID(); contains compares the ids by value.
				if (ignoreList.contains(photoSet.getAreaID())) {
					item.checked = true;
				} else {
					item.checked = false;
				}
				items.add(item);
			}
		}

		/**
		 * Collects the ids of ignored rows in row order. Example: rows A(id 4, ignored), B(id 5),
		 * C(id 6, ignored) give [4, 6].
		 */
		List<Long> getCheckedIds() {
			ArrayList<Long> list = new ArrayList<>();
			for (NewCheckedItem checkedItem : this.items) {
				if (checkedItem.checked) {
					list.add(checkedItem.entity.getAreaID());
				}
			}
			return list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public NewCheckedItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewViewHolder holder;
			// A row is inflated only when no view is recycled, and its child views are cached in
			// the tag, so recycled rows just rebind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(com.ixsalia.diamond.R.layout.item_kitchen_print_range, null);
				holder = new NewViewHolder();
				holder.container = (ViewGroup) convertView.findViewById(com.ixsalia.diamond.R.id.item_container);
				holder.nameView = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tvProductType);
				holder.toggleButton = (IconFontToggleButton) convertView.findViewById(com.ixsalia.diamond.R.id.openProductType);
				convertView.setTag(holder);
			} else {
				holder = (NewViewHolder) convertView.getTag();
			}

			applyBackground(holder, position);

			final NewCheckedItem item = getItem(position);
			holder.nameView.setText(item.entity.getAreaName());
			// the toggle shows printing enabled, so an ignored area is unchecked
			holder.toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
				TrackViewHelper.trackViewOnClick(buttonView);
				item.checked = !isChecked;
			});
			holder.toggleButton.setChecked(!item.checked);
			final NewViewHolder holderRef = holder;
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

		private void applyBackground(NewViewHolder viewHolder, int position) {
			Drawable drawable;
			// Picks a shape by position. A single row gets the rounded background; otherwise the
			// first row gets the top shape, the last row the bottom shape and the rest the middle
			// shape. Example: with 4 rows, positions 0 to 3 get up, updown, updown and down.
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
		 * Pairs a loaded area with its ignore flag. Row listeners change the flag, and
		 * getCheckedIds reads it.
		 */
		public static class NewCheckedItem {
			final AreaEntity entity;
			boolean checked = false;

			public NewCheckedItem(AreaEntity photoSet) {
				entity = photoSet;
			}
		}

		public class NewViewHolder {
			ViewGroup container;
			TextView nameView;
			IconFontToggleButton toggleButton;
		}
	}
}
