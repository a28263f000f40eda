/*
 * Maps layout resource ids and view tags to the data-binding classes of thirteen layouts.
 * getDataBinder turns a layout id into a case number through layoutCases, checks the root view's
 * tag against the expected "layout/<name>_0" string and builds the matching binding. getLayoutId
 * goes the other way, from tag to layout id, through InnerLayoutIdLookup. convertBrIdToString
 * names binding variable ids, and collectDependencies lists the mappers of the base adapters and
 * of four other modules.
 */
package com.ixsalia.opentable;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.databinding.ActivityTableListBindingImpl;
import com.ixsalia.opentable.databinding.AreaDialogBindingImpl;
import com.ixsalia.opentable.databinding.BoxSeatSettingActivityBindingImpl;
import com.ixsalia.opentable.databinding.TableDialogBindingImpl;
import com.ixsalia.opentable.databinding.TableEmptyFragmentBindingImpl;
import com.ixsalia.opentable.databinding.TableInfoFragmentBindingImpl;
import com.ixsalia.opentable.databinding.TableListAreaItemBindingImpl;
import com.ixsalia.opentable.databinding.TableListDialogBindingImpl;
import com.ixsalia.opentable.databinding.TableListTableItemBindingImpl;
import com.ixsalia.opentable.databinding.TableMergeFragmentBindingImpl;
import com.ixsalia.opentable.databinding.TableMessageFragmentBindingImpl;
import com.ixsalia.opentable.databinding.TableOrderHeaderItemBindingImpl;
import com.ixsalia.opentable.databinding.TableOrderInfoFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

	/**
	 * Keyed by R.layout id, with values 1 to 13 that serve only as case labels for the switch in
	 * getDataBinder. A missing key reads as 0, the SparseIntArray default, which means the layout
	 * is not handled here.
	 */
	private static final SparseIntArray layoutCases;
	static {
		// The initial capacity of 13 matches the thirteen entries put below, so filling the table
		// never makes it grow.
		SparseIntArray _passThrough = new SparseIntArray(13);
		_passThrough.put(R.layout.activity_table_list, 1);
		_passThrough.put(R.layout.area_dialog, 2);
		_passThrough.put(R.layout.box_seat_setting_activity, 3);
		_passThrough.put(R.layout.table_dialog, 4);
		_passThrough.put(R.layout.table_empty_fragment, 5);
		_passThrough.put(R.layout.table_info_fragment, 6);
		_passThrough.put(R.layout.table_list_area_item, 7);
		_passThrough.put(R.layout.table_list_dialog, 8);
		_passThrough.put(R.layout.table_list_table_item, 9);
		_passThrough.put(R.layout.table_merge_fragment, 10);
		_passThrough.put(R.layout.table_message_fragment, 11);
		_passThrough.put(R.layout.table_order_header_item, 12);
		_passThrough.put(R.layout.table_order_info_fragment, 13);
		layoutCases = _passThrough;
	}

	/**
	 * Returns null for any layout outside layoutCases. For a known layout, a missing tag or a tag
	 * naming another layout throws an exception instead of returning null.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		// For R.layout.table_dialog this yields 4 and leads to the TableDialogBindingImpl case.
		// For a layout not put into layoutCases it yields 0, and control skips straight to the
		// final null.
		int localizedLayoutId = layoutCases.get(layoutId);
		if(localizedLayoutId > 0) {
			// The tag is read only once the layout is known to be one of these thirteen, so views
			// of other layouts are never checked for a tag.
			final Object tag = view.getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
			switch(localizedLayoutId) {
				case 1: {
					// The tag must equal the whole string, including the _0 suffix. A view tagged
					// "layout/activity_table_list_1" fails here and throws below.
					if("layout/activity_table_list_0".equals(tag)) {
						return new ActivityTableListBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for activity_table_list is invalid. Received: " + tag);
				}
				case 2: {
					if("layout/area_dialog_0".equals(tag)) {
						return new AreaDialogBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for area_dialog is invalid. Received: " + tag);
				}
				case 3: {
					if("layout/box_seat_setting_activity_0".equals(tag)) {
						return new BoxSeatSettingActivityBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for box_seat_setting_activity is invalid. Received: " + tag);
				}
				case 4: {
					if("layout/table_dialog_0".equals(tag)) {
						return new TableDialogBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_dialog is invalid. Received: " + tag);
				}
				case 5: {
					if("layout/table_empty_fragment_0".equals(tag)) {
						return new TableEmptyFragmentBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_empty_fragment is invalid. Received: " + tag);
				}
				case 6: {
					if("layout/table_info_fragment_0".equals(tag)) {
						return new TableInfoFragmentBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_info_fragment is invalid. Received: " + tag);
				}
				case 7: {
					if("layout/table_list_area_item_0".equals(tag)) {
						return new TableListAreaItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_list_area_item is invalid. Received: " + tag);
				}
				case 8: {
					if("layout/table_list_dialog_0".equals(tag)) {
						return new TableListDialogBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_list_dialog is invalid. Received: " + tag);
				}
				case 9: {
					if("layout/table_list_table_item_0".equals(tag)) {
						return new TableListTableItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_list_table_item is invalid. Received: " + tag);
				}
				case 10: {
					if("layout/table_merge_fragment_0".equals(tag)) {
						return new TableMergeFragmentBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_merge_fragment is invalid. Received: " + tag);
				}
				case 11: {
					if("layout/table_message_fragment_0".equals(tag)) {
						return new TableMessageFragmentBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_message_fragment is invalid. Received: " + tag);
				}
				case 12: {
					if("layout/table_order_header_item_0".equals(tag)) {
						return new TableOrderHeaderItemBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_order_header_item is invalid. Received: " + tag);
				}
				case 13: {
					if("layout/table_order_info_fragment_0".equals(tag)) {
						return new TableOrderInfoFragmentBindingImpl(component, view);
					}
					throw new IllegalArgumentException("The tag for table_order_info_fragment is invalid. Received: " + tag);
				}
			}
		}
		// Reached only for ids missing from layoutCases, because every case in the switch either
		// returns a binding or throws.
		return null;
	}

	/**
	 * Array form of the lookup. A null or empty array gives null before any table is consulted.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		if(views == null || views.length == 0) {
			return null;
		}
		int localizedLayoutId = layoutCases.get(layoutId);
		if(localizedLayoutId > 0) {
			// Only the first view's tag is checked. No switch follows, so after this check every
			// path, including a known layout with a tagged view, ends in the null below.
			final Object tag = views[0].getTag();
			if(tag == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	/**
	 * Resolves a view tag to its layout id, returning 0 both for a null tag and for any tag not in
	 * InnerLayoutIdLookup.
	 */
	@Override
	public int getLayoutId(String tag) {
		if (tag == null) {
			return 0;
		}
		// "layout/area_dialog_0" gives R.layout.area_dialog. "layout/area_dialog_1" is not a key,
		// so get returns null and the method returns 0.
		Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
		return tmpVal == null ? 0 : tmpVal;
	}

	@Override
	public String convertBrIdToString(int localId) {
		// Ids 0 to 12 resolve to names. Any other id gives null, which is SparseArray's default
		// for a missing key.
		String tmpVal = InnerBrLookup.sKeys.get(localId);
		return tmpVal;
	}

	@Override
	public List<DataBinderMapper> collectDependencies() {
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		result.add(new com.ixsalia.infrastructure.DataBinderMapperImpl());
		result.add(new com.ixsalia.payment.DataBinderMapperImpl());
		result.add(new com.ixsalia.promotion.DataBinderMapperImpl());
		result.add(new com.ixsalia.vip.DataBinderMapperImpl());
		return result;
	}

	/**
	 * Kept in a nested class so that, under Java's class-initialization rules, the table is filled
	 * only when convertBrIdToString first touches it. Id 0 maps to "_all", and the other twelve
	 * ids map to variable names.
	 */
	private static class InnerBrLookup {
		static final SparseArray<String> sKeys = new SparseArray<String>(14);

		static {
			sKeys.put(0, "_all");
			sKeys.put(1, "payViewModel");
			sKeys.put(2, "barcodeViewModel");
			sKeys.put(3, "isShow");
			sKeys.put(4, "promotionEntity");
			sKeys.put(5, "vipDocEntity");
			sKeys.put(6, "tableDialogViewModel");
			sKeys.put(7, "areaDialogViewModel");
			sKeys.put(8, "areaEntity");
			sKeys.put(9, "onClickPresenter");
			sKeys.put(10, "isSelectID");
			sKeys.put(11, "tableListViewModel");
			sKeys.put(12, "tableEntity");
		}
	}

	/**
	 * Each key here is the same tag string that getDataBinder compares for that layout, and each
	 * value is a key of layoutCases. When a layout is added, this table, layoutCases and the
	 * switch must all be changed together, or the tag-to-id and id-to-binding lookups will
	 * disagree.
	 */
	private static class InnerLayoutIdLookup {
		static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

		static {
			sKeys.put("layout/activity_table_list_0", R.layout.activity_table_list);
			sKeys.put("layout/area_dialog_0", R.layout.area_dialog);
			sKeys.put("layout/box_seat_setting_activity_0", R.layout.box_seat_setting_activity);
			sKeys.put("layout/table_dialog_0", R.layout.table_dialog);
			sKeys.put("layout/table_empty_fragment_0", R.layout.table_empty_fragment);
			sKeys.put("layout/table_info_fragment_0", R.layout.table_info_fragment);
			sKeys.put("layout/table_list_area_item_0", R.layout.table_list_area_item);
			sKeys.put("layout/table_list_dialog_0", R.layout.table_list_dialog);
			sKeys.put("layout/table_list_table_item_0", R.layout.table_list_table_item);
			sKeys.put("layout/table_merge_fragment_0", R.layout.table_merge_fragment);
			sKeys.put("layout/table_message_fragment_0", R.layout.table_message_fragment);
			sKeys.put("layout/table_order_header_item_0", R.layout.table_order_header_item);
			sKeys.put("layout/table_order_info_fragment_0", R.layout.table_order_info_fragment);
		}
	}
}
