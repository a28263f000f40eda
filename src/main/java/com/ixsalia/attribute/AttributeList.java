/*
 * Runs an Android screen that lists attribute groups in one ListView and the rules of the chosen
 * group in a second, with a search bar, batch move and delete, and a picking mode that returns
 * chosen rule ids to the caller. The launching intent decides the mode: without an attributeIDs
 * array the screen browses and edits behind permission flags; with one it becomes a picker whose
 * selectedRules map is handed back by confirmSelection. A group click sets selectedGroupId and
 * selectedGroupName, and AttributeAdapter.reloadList reads those fields and the query text to
 * requery the DAO and reset buttons and empty views. Checked state lives on each rule's
 * isEditCheck flag, with selectedCount kept beside it for the select-all toggle. Group and rule
 * edits go through two dialogs whose listeners reload the lists and reselect a group.
 */
package com.ixsalia.attribute;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.auth.AuthChecker;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.infrastructure.R;
import com.ixsalia.product.ProductList;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.dialog.WebDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.umeng.analytics.MobclickAgent;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 规格源头
 *
 */
public class AttributeList extends ActivityRoot {

	/**
	 * One dialog instance serves both creating and editing groups; its listener, set in
	 * initGroupList, reloads the group list after each change.
	 */
	private AttributeGroupDialog groupEditor;
	private GroupAdapter groupAdapter;
	private ListView groupListView;
	private AttributeAdapter attributeAdapter;
    private ListView attributeListView;
	private AttributeEditDialog attributeEditor;
	/**
	 * Title bar that toggleQueryBar swaps with queryLayout, and that setBatchMode hides while
	 * browse mode is in batch mode.
	 */
	private View productTitleLayout;
	private View queryLayout;
	private EditText queryEdit;

	/** 是否允许编辑操作 */
	private boolean isOperable = false;

    /**
     * 是否开启批量模式，即显示多选框
     */
	private boolean inBatchMode;
	private View headView;
	private View queryButton;
    private View batchOperationButton;
    private View batchOperationLayout;
    private TextView batchSelectAllText;
	private View specificationTip;
	/**
	 * 选中的分组ID
	 */
	private String selectedGroupId;
	/**
	 * 选中的分组名称
	 */
	private String selectedGroupName;

	/**
	 * Read from the "isTax" extra; it relabels the two batch buttons as clear-all and select-all
	 * actions and keeps them enabled even with nothing selected.
	 */
	private boolean taxMode;
	private View batchButtonLayout;
	private TextView batchMoveText;
    private TextView batchDeleteText;

	/**
	 * Created on first use by getBatchDeleteDialog and reused after that, so its listener reads
	 * selectedIds as they stand when the user confirms.
	 */
	private ConfirmDialog batchDeleteDialog;
	/**
	 * 已选中的n项
	 */
	private long[] selectedIds;
	/**
	 * 当前是否在查看未设置分组的商品
	 * 
	 */
	private boolean isUnassignedSelected;
	/**
	 * Page loaded into the WebDialog opened from specificationTip.
	 */
	private String helpUrl = "https://cdn.vendor.example/docs/pos-attribute-help.html";

	/**
	 * Feeds the group ListView from the DAO; its list positions are offset by the header rows, and
	 * getHeaderCount and getPositionByGroupId convert between group indexes and list positions.
	 */
	class GroupAdapter extends BaseAdapter {

		class GroupViewHolder {
			TextView typeNameText;
			View updateView;

			public GroupViewHolder(TextView typeNameText, View updateView) {
				super();
				this.typeNameText = typeNameText;
				this.updateView = updateView;
			}

		}

		/**
		 * After reloadGroups both fields point to the same list, so indexes into getGroups() and
		 * into displayedGroups agree.
		 */
		private ArrayList<ProductAttributeGroupEntity> allGroups;
		private ArrayList<ProductAttributeGroupEntity> displayedGroups;

		private ListView listView;
		private View footerView;

		private ProductAttributeRuleDao dao;

		/**
		 * Headers are added only when the list has none, so building a second adapter on the same
		 * ListView does not stack more header rows; with both added the header count is two.
		 */
		public GroupAdapter(ListView listView) {
			this.listView = listView;
			if (this.listView.getHeaderViewsCount() == 0) {
				View headView = View.inflate(AttributeList.this, R.layout.listview_headview_10500, null);
				View headView2 = View.inflate(AttributeList.this, R.layout.pos_attribute_group_item_head, null);
				this.listView.addHeaderView(headView);
				this.listView.addHeaderView(headView2);
			}

			// The spacer footer is only inflated here; reloadGroups attaches it when groups exist
			// and removes it when the list is empty.
			footerView = View.inflate(AttributeList.this, R.layout.listview_headview_10500, null);
			dao = new ProductAttributeRuleDao(AttributeList.this.getApplicationContext());
			reloadGroups();
		}

        public ArrayList<ProductAttributeGroupEntity> getGroups() {
            return allGroups;
        }

        /**
         * Position of the last header row, which the item click listener treats as the entry with
         * no group; with two headers this is 1.
         */
        public int getHeaderCount() {
			return this.listView.getHeaderViewsCount() - 1;
		}

		/**
		 * Requeries every group, then syncs the footer: the footer view is removed when no groups
		 * remain and added back once there is at least one.
		 */
		public void reloadGroups() {
            CommonUtil.logDebug((Object) "查询了属性组");
			allGroups = dao.listAttributeGroups();
			displayedGroups = allGroups;
			if (displayedGroups.size() == 0) {
				if (this.listView.getFooterViewsCount() > 0) {
					this.listView.removeFooterView(footerView);
				}
			} else {
				if (this.listView.getFooterViewsCount() == 0) {
					this.listView.addFooterView(footerView);
				}
				// Scrolls back to the top so a reload never leaves the list scrolled past its new
				// end.
				this.listView.setSelection(0);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return displayedGroups.size();
		}

		@Override
		public ProductAttributeGroupEntity getItem(int position) {
			return displayedGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			// Inflates a row only when no recycled view is given; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(AttributeList.this, R.layout.pos_attribute_group_item, null);
				TextView typeNameText = (TextView) convertView.findViewById(R.id.type_name);
				View updateView = convertView.findViewById(R.id.type_update);
				updateView.setOnClickListener(updateClickListener);
				// Visibility is set only at inflation, which holds because isOperable is fixed in
				// onCreate before this adapter is built.
				if (!isOperable) {
					updateView.setVisibility(View.GONE);
				}
				viewHolder = new GroupViewHolder(typeNameText, updateView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			ProductAttributeGroupEntity groupEntity = getItem(position);
			viewHolder.typeNameText.setText(groupEntity.getGroupName());
			// Tags the edit button with this row's entity so the shared updateClickListener knows
			// which group was tapped.
			viewHolder.updateView.setTag(groupEntity);

			return convertView;
		}

		/**
		 * 打开分组编辑面板
		 */
	    View.OnClickListener updateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				// The activated state is read before any reselection, so a tap on the edit button
				// of a row that was not already selected only selects that group and returns
				// without opening the editor.
				boolean isSelected = v.isActivated();
				ProductAttributeGroupEntity groupEntity = (ProductAttributeGroupEntity) v.getTag();
				long clickedId = groupEntity.getGroupID();
				long selectedId = StringUtils.toLong(selectedGroupId);
				// selectedGroupId is a string, so it is converted before comparing it with the
				// clicked group's numeric id.
				if (clickedId != selectedId) {
                    CommonUtil.logDebug((Object) "编辑的类型，不是选中的类型。理论上这里不会出现");
					int position = getPositionByGroupId(clickedId);
					selectGroupItem(position);
				}
				if (!isSelected) {
					return;
				}
				openGroupEditor(groupEntity);
			}
		};
		
		/**
		 * Asks the DAO for the name rather than the loaded list; Long.parseLong throws
		 * NumberFormatException if id is null or not numeric.
		 */
		public String getNameById(String id) {
			return dao.getFieldNameById(Long.parseLong(id));
		}

		/**
		 * 通过规格分组的ID获取分组名
		 * 
		 * @param id
		 */
		public String getNameByGroupId(long id) {
			// Stays null when no loaded group has this id, which openAttributeEditor uses to clear
			// the editing group id.
			String name = null;
			for (ProductAttributeGroupEntity p : displayedGroups) {
				if (p.getGroupID() == id) {
					return p.getGroupName();
				}
			}
			return name;
		}

		/**
		 * 通过分组ID查询位置
		 * 
		 * @param groupId
		 */
		public int getPositionByGroupId(long groupId) {
			// -1 means not found; selectGroupItem ignores it because it is below the header count.
			int position = -1;
			for (int i = 0; i < displayedGroups.size(); i++) {
				if (displayedGroups.get(i).getGroupID() == groupId) {
					// Adds the header rows to turn a group index into a list position: with two
					// headers, the group at index 0 is at position 2.
					return i + listView.getHeaderViewsCount();
				}
			}
			return position;
		}

	}

	/**
	 * Feeds the rule ListView for the selected group and query, and tracks which rules are checked
	 * both on the entities and in the selectedRules map.
	 */
	class AttributeAdapter extends BaseAdapter {
		private ProductAttributeRuleDao dao;
		/**
		 * 当前列表里的所有规则
		 */
		private ArrayList<ProductAttributeRuleEntity> entities;
		/**
		 *当前已选择的总数。随逻辑变化而变化
		 */
		private int selectedCount;
		/**
		 *选中的规格的名称
		 */
		private String[] selectedNames;
		private ListView listView;
		private View addButton;
		private View addTypeText;
		private View addLayout;
		private View emptyView;

		public AttributeAdapter(ListView listView) {
			this.listView = listView;
			this.addButton = findViewById(R.id.attribute_add_small);
			// The add button stays hidden unless editing is allowed and the user holds the add
			// permission; reloadList applies the same test later.
			if (!isOperable||!canAdd) {
				this.addButton.setVisibility(View.GONE);
			}
			this.addLayout = findViewById(R.id.attribute_add_l);
			this.addTypeText = findViewById(R.id.addTypeText);
			this.emptyView = findViewById(R.id.attribute_no);
			dao = new ProductAttributeRuleDao(AttributeList.this);
			// A spacer header and footer are added only once, so rule rows start at list position
			// 1 and header or footer taps give a null item.
			if (listView.getHeaderViewsCount() == 0) {
				View headView = View.inflate(AttributeList.this, R.layout.listview_headview_10500, null);
				listView.addHeaderView(headView);
			}
			if (listView.getFooterViewsCount() == 0) {
				View footerView = View.inflate(AttributeList.this, R.layout.listview_headview_10500, null);
				listView.addFooterView(footerView);
			}

			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TrackViewHelper.trackViewOnClick(v);
					if(canAdd) {
						openAttributeEditor(null);
					}else {
						CommonUtil.showToastById(R.string.authorization_verification_return);
					}
				}
			});
			// The first load runs inside the constructor, so headView, queryButton,
			// batchOperationButton, queryEdit, groupAdapter and the batch text views must exist
			// before this adapter is built.
			reloadList();
		}

		/**
		 * A null argument checks every loaded rule by recursing, so selectEntity(null) acts as
		 * select all.
		 */
		public void selectEntity(ProductAttributeRuleEntity productAttributeRule) {
			if (productAttributeRule == null) {
				for (ProductAttributeRuleEntity p : entities) {
					selectEntity(p);
				}
			} else {
				setEntityChecked(productAttributeRule);
				// The map exists only in select mode; in browse batch mode only the entity flag
				// and the count record the choice.
				if (selectedRules != null) {
					long id = productAttributeRule.id;
					selectedRules.put(id, productAttributeRule);
				}
				// The count is capped at the row count because a rule that is already checked is
				// still counted again: with 2 of 5 checked, selecting all gives 7 increments that
				// stop at 5.
				if (selectedCount < getCount()) {
					selectedCount++;
				}
			}
		}

		/**
		 * Compares the kept counter rather than scanning the flags, so it relies on selectEntity
		 * and unselectEntity keeping selectedCount in step.
		 */
		public boolean isAllSelected() {
			return this.selectedCount == this.getCount();
		}

		/**
		 * 实时显示当前的选中数，并刷新界面.如果是未选中状态，则按钮变灰
		 */
		public void updateSelectionUi() {
			// The select-all text switches to the not-all label when every row is checked, so the
			// same button then clears the selection.
			if (isAllSelected()) {
				batchSelectAllText.setText(R.string.pos_product_batch_select_notall);
			} else {
				batchSelectAllText.setText(R.string.pos_product_batch_select_all);
			}
            // In tax mode the buttons are never disabled here, so they remain usable with nothing
            // selected.
            if (selectedCount > 0) {
                batchMoveText.setEnabled(true);
                batchDeleteText.setEnabled(true);
            } else if (!taxMode) {
                batchMoveText.setEnabled(false);
                batchDeleteText.setEnabled(false);
            }
		}

		/**
		 * Rebuilds the rule list from the selected group, the current query text and the
		 * selectedRules map, then sets the visibility of the header, search, batch, add and empty
		 * views and resets the selection count.
		 */
		public void reloadList() {
            CommonUtil.logDebug((Object) "查询了属性");
			entities = dao.listRulesForEdit(selectedGroupId, queryEdit.getText().toString(), selectedRules);
			// The local count of rules that come back checked is used only in select mode; browse
			// mode restarts at zero after every reload.
			int selectedCount = 0;
			for(ProductAttributeRuleEntity item: entities) {
				if (selectedGroupId == null ) {
					groupAdapter.getNameByGroupId(item.typeID);
				}
				if(isEntityChecked(item)) {
					selectedCount++;
				}
			}
			// With no rules, the search and batch buttons are hidden and the view shown depends on
			// whether a search is open or whether any group exists yet.
			if (entities.size() == 0) {
				headView.setVisibility(View.INVISIBLE);

				queryButton.setVisibility(View.INVISIBLE);
				batchOperationButton.setVisibility(View.GONE);
				// An empty search result shows the no-match view instead of the add prompts.
				if (isQueryVisible()) {
					emptyView.setVisibility(View.VISIBLE);
					addLayout.setVisibility(View.GONE);
					addTypeText.setVisibility(View.GONE);
				} else {
					// With no groups at all, rules cannot be added, so the screen prompts for a
					// group first; that prompt is hidden in select mode.
					if (groupAdapter.getCount() == 0) {
						if (isSelectMode) {
							addTypeText.setVisibility(View.GONE);
						} else {
							addTypeText.setVisibility(View.VISIBLE);
						}
						addLayout.setVisibility(View.GONE);
						addButton.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					} else {
						addLayout.setVisibility(View.VISIBLE);
						if (isOperable&&canAdd) {
							addButton.setVisibility(View.VISIBLE);
						}
						addTypeText.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}

				}
			} else {
				// The add button appears only outside a search and only with edit and add rights.
				if (!isQueryVisible()&&isOperable&&canAdd) {
					addButton.setVisibility(View.VISIBLE);
				}
				headView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				addLayout.setVisibility(View.GONE);
				addTypeText.setVisibility(View.GONE);
				queryButton.setVisibility(View.VISIBLE);
				if(isOperable&&canMove) {
					batchOperationButton.setVisibility(View.VISIBLE);
				}else {
					batchOperationButton.setVisibility(View.GONE);
				}
			}
			// When this flag is set the add button is hidden whatever the branches above chose.
			if (isUnassignedSelected) {
				addButton.setVisibility(View.GONE);
			}
			this.notifyDataSetChanged();
			// Redraws first and then scrolls to the top so the new list is shown from its start.
			this.listView.setSelection(0);

			// Browse mode always starts from zero here, while select mode keeps the checks
			// restored from selectedRules.
			this.selectedCount = 0;
    		if (isSelectMode) {
    			this.selectedCount = selectedCount;
    			Logger2.instance.debug("checkedProductCount", ""+ this.selectedCount);
            }
			updateSelectionUi();
		}

		/**
		 * Mirror of selectEntity: null clears every loaded rule, and the count never drops below
		 * zero.
		 */
		public void unselectEntity(ProductAttributeRuleEntity productAttributeRule) {
			if (productAttributeRule == null) {
				for (ProductAttributeRuleEntity p : entities) {
					unselectEntity(p);
				}
			} else {
				long id = productAttributeRule.id;
				if (selectedRules != null) {
					selectedRules.remove(id);
				}
				clearEntityChecked(productAttributeRule);
				if (selectedCount > 0) {
					selectedCount--;
				}
			}
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public ProductAttributeRuleEntity getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows show the coding, the name and the value formatted as a number; checkboxes
			// appear only while picking or in batch mode.
			AttributeViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(AttributeList.this, R.layout.pos_group_attribute_item, null);
				IconFontToggleButton checkBox = (IconFontToggleButton) convertView.findViewById(R.id.icon);
				TextView codingText = (TextView) convertView.findViewById(R.id.attribute_coding);
				TextView nameText = (TextView) convertView.findViewById(R.id.attribute_name);
				TextView priceText = (TextView) convertView.findViewById(R.id.attribute_price);
				viewHolder = new AttributeViewHolder(checkBox, codingText, nameText, priceText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AttributeViewHolder) convertView.getTag();
			}
			ProductAttributeRuleEntity item = getItem(position);
			// A blank coding is shown as dashes so the column never looks empty.
			if (StringUtils.isBlank(item.coding)) {
				viewHolder.codingText.setText("----");
			} else {
				viewHolder.codingText.setText(item.coding);
			}
			viewHolder.nameText.setText(item.name);
			viewHolder.priceText.setText(NumberFormatter.instance.formatDouble(item.value));
			if (inBatchMode || isSelectMode) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(isEntityChecked(item));
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * The flag on the entity is the one source of checked state that the rows, the counts and
		 * getSelectedIds all read.
		 */
		public boolean isEntityChecked(ProductAttributeRuleEntity item) {
			return item.isEditCheck;
		}

		class AttributeViewHolder {
			IconFontToggleButton checkBox;
			TextView codingText;
			TextView nameText;
			TextView priceText;

			public AttributeViewHolder(IconFontToggleButton checkBox, TextView codingText, TextView nameText,
					TextView priceText) {
				super();
				this.checkBox = checkBox;
				this.nameText = nameText;
				this.priceText = priceText;
				this.codingText = codingText;
			}

		}

		/**
		 * Clears only rows that are checked and removes them from selectedRules, which must not be
		 * null when this runs.
		 */
		public void unselectAll() {
			for (ProductAttributeRuleEntity productAttributeRule : entities) {
				long id = productAttributeRule.id;
				if(isEntityChecked(productAttributeRule)) {
					clearEntityChecked(productAttributeRule);
					selectedRules.remove(id);
				}
			}
			selectedCount = 0;
			updateSelectionUi();
		}

		/**
		 * 获取选中的ID
		 * 
		 * @param ignoreGroupId
		 *            需要忽略取出的分组
		 */
		private long[] getSelectedIds(Long ignoreGroupId) {
			// Collects the checked rules, skipping those already in ignoreGroupId, and fills
			// selectedNames in the same order as the returned ids.
			ArrayList<Long> idList = new ArrayList<Long>();
			ArrayList<String> nameStringList = new ArrayList<String>();
			for (ProductAttributeRuleEntity productAttributeRule : entities) {
				if (isEntityChecked(productAttributeRule)) {
					// The skip keeps a move from including rules already in the target group; a
					// null argument keeps every checked rule.
					if (ignoreGroupId == null || productAttributeRule.groupTypeID != ignoreGroupId.longValue()) {
						idList.add(productAttributeRule.id);
						nameStringList.add(productAttributeRule.name);
					}
				}
			}

			// Returns null rather than an empty array when nothing qualifies, and in that case
			// selectedNames keeps its earlier value.
			if (idList.isEmpty()) {
				return null;
			} else {
				long[] r = new long[idList.size()];
				selectedNames = new String[idList.size()];
				for (int i = 0; i < idList.size(); i++) {
					r[i] = idList.get(i);
					selectedNames[i] = nameStringList.get(i);
				}
				return r;
			}
		}

		/**
		 * 全选，区别于selectEntity，该方法不更新选中数
		 */
		public void selectAll() {
			// Unlike selectEntity, this leaves selectedCount and the select-all label unchanged
			// and needs selectedRules to be non-null.
			for (ProductAttributeRuleEntity p : entities) {
				long id = p.id;
				if(!isEntityChecked(p)) {
					setEntityChecked(p);
					selectedRules.put(id, p);
				}
			}
            Logger2.instance.debug("checkedall", selectedRules.toString());
		}

		/**
		 * 选中/取消选中。仅在多选状态产生作用。
		 * 
		 * @param attribute
		 */
		public void toggleEntity(ProductAttributeRuleEntity attribute) {
			// Does nothing outside select mode, which is also the only mode in which onCreate
			// creates selectedRules.
			if (isSelectMode) {
				long id = attribute.id;
				if (isEntityChecked(attribute)) {
					clearEntityChecked(attribute);
					selectedRules.remove(id);
					if (selectedCount > 0) {
						selectedCount--;
					}
				} else {
					setEntityChecked(attribute);
					selectedRules.put(id, attribute);
					// Same cap as selectEntity, so the count cannot go past the number of rows.
					if (selectedCount < getCount()) {
						selectedCount++;
					}
				}

				updateSelectionUi();
				this.notifyDataSetChanged();
			}
		}
		
		public void setEntityChecked(ProductAttributeRuleEntity item) {
			item.isEditCheck = true;
		}
		
		public void clearEntityChecked(ProductAttributeRuleEntity item) {
			item.isEditCheck = false;
		}
		
	}

	/**
	 * 是否是选择模式，此时需要在页面底部添加完成和取消确认框
	 */
	private boolean isSelectMode;
	private boolean isAllAttributes;
	private boolean canAdd;
	private boolean canMove;
	private boolean canDelete;
	/**
	 * 选择规格项时已经选中的规格。底部确定的时候，把选中的ID传回去
	 */
	private HashMap<Long, ProductAttributeRuleEntity> selectedRules;
	private boolean activityResultMode;
	/**
	 * Reads the permission array once when the screen is created; entries 13, 14 and 15 become
	 * canAdd, canMove and canDelete, and unboxing throws if any of those entries is null.
	 */
	private void loadPermissions(){
		AuthChecker authChecker = new AuthChecker(this);
		Boolean[] permissions = authChecker.getPermissions();
		authChecker.close();
		canAdd = permissions[13];
		canMove = permissions[14];
		canDelete = permissions[15];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewSetNoTitle(R.layout.pos_attribute_main);
		loadPermissions();
		// The presence of this array decides the mode: null means browse and edit, while any
		// array, even an empty one, means select mode.
		long[] attributeIDs = getIntent().getLongArrayExtra("attributeIDs");
		taxMode = getIntent().getBooleanExtra("isTax", false);
		activityResultMode = getIntent().getBooleanExtra("isActivityResult", false);
		isAllAttributes = attributeIDs == null;
		isSelectMode = !isAllAttributes;

		if (isSelectMode) {
			selectedRules = new HashMap<Long, ProductAttributeRuleEntity>();
			// Each preselected id is seeded with a null entity; confirmSelection skips entries
			// that still map to null.
			for (int i = 0; i < attributeIDs.length; i++) {
				selectedRules.put(attributeIDs[i], null);
			}
			
			View filterLayout = findViewById(R.id.filter_l);
			findViewById(R.id.type_title_l).setVisibility(View.INVISIBLE);
			findViewById(R.id.product_title_l).setVisibility(View.INVISIBLE);
			filterLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_background_title).setVisibility(View.GONE);
			setTitleTextView(R.string.pos_product_product_title_select);
		}
		// Editing is allowed only while browsing, so the edit buttons, the add buttons and the
		// batch entry stay hidden in select mode.
		isOperable = isAllAttributes;
		specificationTip = findViewById(R.id.specification_tip);
		initGroupList();
		initQuery();
		// initQuery has already built the batch buttons through initBatchOperation; in tax mode
		// this call binds them again with the same tax labels.
		if (taxMode) {
			initBatchButtons();
		}
	}

	@Override
	protected void onPause() {
		// umeng
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// umeng
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Sets up the add-group button, the group dialog and its listeners, the group adapter and the
	 * click handling that selects a group, and it must run before initQuery, whose rule adapter
	 * reads groupAdapter.
	 */
	private void initGroupList() {
		View addGroupButton = findViewById(R.id.type_add_small);
		addGroupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				if (canAdd){
					toggleQueryBar(false);
					openGroupEditor(null);
				}else{
					CommonUtil.showToastById(R.string.authorization_verification_return);
				}

			}
		});
		if (!isOperable||!canAdd) {
			addGroupButton.setVisibility(View.GONE);
		}
		// Passes the three permission flags into the dialog so it can gate its own actions.
		groupEditor = new AttributeGroupDialog(this, canMove, canDelete, canAdd);

		groupListView = (ListView) findViewById(R.id.attribute_group_body_l).findViewById(R.id.attribute_group_body);
		groupAdapter = new GroupAdapter(groupListView);
		groupEditor.setListener(new AttributeGroupDialog.AttributeGroupListener() {

			@Override
			public void onDeleted(boolean result, String groupId, String oldTagName) {
				if (result) {
					groupAdapter.reloadGroups();
					groupEditor.cancel();
					// After a delete the row for no group is selected, since the deleted group's
					// position no longer exists.
					int idx = groupAdapter.getHeaderCount();
					selectGroupItem(idx);
				}
			}

			@Override
			public void onUpdated(boolean result, ProductAttributeGroupEntity tag) {
				if (result) {
					groupAdapter.reloadGroups();
					groupEditor.cancel();
					// A rename keeps the same selected id, so only the name and the rule list are
					// refreshed instead of reselecting.
					selectedGroupName = tag.getGroupName();
					attributeAdapter.reloadList();
				}
			}

			@Override
			public void onCreated(boolean result, ProductAttributeGroupEntity tag) {
				if (result) {
					groupAdapter.reloadGroups();
					groupEditor.cancel();
					// A newly created group is found by id in the reloaded list and selected,
					// which also loads its empty rule list.
					int idx = groupAdapter.getPositionByGroupId(tag.getGroupID());
					selectGroupItem(idx);
				}
			}

		});
		
		groupListView.setAdapter(groupAdapter);
		// Single choice lets setItemChecked mark exactly one group row as current.
		groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TrackViewHelper.trackViewOnClick(parent,view,position);
				// Header and footer rows give a null item, and only the header at getHeaderCount()
				// counts as a real selection.
				ProductAttributeGroupEntity itemEntity = (ProductAttributeGroupEntity) parent.getItemAtPosition(position);
				boolean changed = false;
				if (itemEntity == null) {
					// 未分组
					if (position == groupAdapter.getHeaderCount()) {
						// A null group id makes reloadList query without a group filter.
						selectedGroupId = null;
						selectedGroupName = null;
						changed = true;
					}
				} else {
					// The id is stored as a string because the DAO query and the rule editor take
					// it in that form.
					selectedGroupId = itemEntity.getGroupID() + "";
					selectedGroupName = itemEntity.getGroupName();
					changed = true;
				}
				if (changed) {
					toggleQueryBar(false);
					// Browse mode leaves batch mode when the group changes, while select mode
					// stays in batch mode so its checkboxes remain visible, without the cancel
					// button.
					setBatchMode(!isAllAttributes, isAllAttributes);
					isUnassignedSelected = position > groupAdapter.getGroups().size() + groupAdapter.getHeaderCount();
					updateHeaderView();
					// The reload must come after selectedGroupId is set and the search bar is
					// closed, because it reads both.
					attributeAdapter.reloadList();
				}
			}
		});
		// Marks the no-group header as current at start-up, matching the null selectedGroupId.
		groupListView.setItemChecked(groupAdapter.getHeaderCount(), true);
		View backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                onBackPressed();
			}
		});
	}

	/**
	 * Selects a group by list position through the same path as a user tap, so the search reset,
	 * batch mode and rule reload all happen; positions below getHeaderCount(), including -1 for
	 * not found, are ignored.
	 */
	private void selectGroupItem(int idx) {
		if (idx < groupAdapter.getHeaderCount()) {
			return;
		}
		// Calls the click listener directly with a null view, so that listener must not rely on
		// the row view it is given.
		groupListView.getOnItemClickListener().onItemClick(groupListView, null, idx, 0);
		groupListView.setItemChecked(idx, true);
		groupListView.setSelection(idx);
		updateHeaderView();
	}

	/**
	 * Sets up the rule editor, the title and search bars, the batch controls and the rule list,
	 * and the order below matters because the rule adapter's first reload touches these views.
	 */
	private void initQuery() {
		final View clearView = findViewById(R.id.vClean);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                queryEdit.setText("");
			}
		});
		clearView.setVisibility(View.GONE);

		// Both dialogs get the same permission flags, so add, move and delete rights are checked
		// consistently.
		attributeEditor = new AttributeEditDialog(this, canMove, canDelete, canAdd);
		attributeEditor.setListener(new AttributeEditDialog.AttributeDialogListener() {
			
			@Override
			public void onDeleted(boolean result, String name, final String groupId, String groupName, String deletedTag,
					boolean isSingleTag, boolean autoChecked, String attributeData) {
				if (result) {
					attributeAdapter.reloadList();
				}
			}
			
			@Override
			public void onUpdated(boolean result, String name, final String groupId, String groupName, String deletedTag,
                                  boolean isSingleTag, boolean autoChecked, String attributeData) {
				if (result) {
					// After an edit the rule's own group is selected, which reloads the list even
					// if the rule moved to another group; an unknown id gives -1 and is ignored.
					int idx = groupAdapter.getPositionByGroupId(StringUtils.toLong(groupId));
					selectGroupItem(idx);
				}
			}
			
			@Override
			public void onCreated(boolean result, String name, final String groupId, String groupName, String deletedTag,
								  boolean isSingleTag, boolean autoChecked, String attributeData) {
            	if (result) {
					int idx = groupAdapter.getPositionByGroupId(StringUtils.toLong(groupId));
					selectGroupItem(idx); // 重新加载规则
            	}
 
			}
		});

		productTitleLayout = findViewById(R.id.product_title_l);
        // This must come before the rule adapter is built, since it sets batchOperationButton,
        // batchSelectAllText and the batch buttons that reloadList and updateSelectionUi use.
        initBatchOperation(productTitleLayout);
		queryButton = productTitleLayout.findViewById(R.id.attribute_query);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				toggleQueryBar(true);
			}
		});

		queryLayout = findViewById(R.id.attribute_query_l);
		queryEdit = (EditText) queryLayout.findViewById(R.id.query_et);
        // This first watcher only shows the clear icon when there is text; the second watcher
        // further down does the reloading.
        queryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = queryEdit.getText().toString();
                if (text.length() == 0) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }

        });
		queryLayout.findViewById(R.id.query_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackViewHelper.trackViewOnClick(v);
				toggleQueryBar(false);
			}
		});

        attributeListView = (ListView) findViewById(R.id.attribute_body_l).findViewById(R.id.attribute_body);
		headView = View.inflate(this, R.layout.attribute_head_view, null);
		updateHeaderView();
		// headView is created and attached before the adapter, because the constructor's
		// reloadList sets its visibility.
		attributeAdapter = new AttributeAdapter(attributeListView);
        attributeListView.setSelector(ThemeHelper.getThemedDrawable(getApplicationContext(), R.drawable.pos_third_state_item_background));
		attributeListView.setAdapter(attributeAdapter);
		// A tap does different things by mode: in browse batch mode it flips the checkbox, outside
		// batch mode it opens the editor, and in select mode it goes through toggleEntity.
		attributeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TrackViewHelper.trackViewOnClick(parent,view,position);
				ProductAttributeRuleEntity item = (ProductAttributeRuleEntity) parent.getItemAtPosition(position);
				if(item!= null){
					if(isAllAttributes) {
						// isOperable equals isAllAttributes, so in this branch the early return
						// does not fire.
						if (!isOperable) {
							return;
						}
						if (inBatchMode) {
							boolean isChecked = attributeAdapter.isEntityChecked(item);
							// The row's checkbox is updated on the tapped view straight away
							// instead of through a full redraw.
							AttributeAdapter.AttributeViewHolder viewHolder = ((AttributeAdapter.AttributeViewHolder) view.getTag());
							viewHolder.checkBox.setChecked(!isChecked);
							if (isChecked) {
								attributeAdapter.unselectEntity(item);
							} else {
								attributeAdapter.selectEntity(item);
							}
							attributeAdapter.updateSelectionUi();
						} else {
							openAttributeEditor(item);
						}
					}else {
						attributeAdapter.toggleEntity(item);
					}
				}
			}
		});

		// 过滤搜索
        queryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
			    // Reloads only while the search bar is shown, so the setText("") in
			    // toggleQueryBar(true) runs before the bar is visible and does not trigger a
			    // query.
			    if (isQueryVisible()) {
                    attributeAdapter.reloadList();
                }
            }
		});
        specificationTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                WebDialog dialog = new WebDialog(AttributeList.this, new WebDialog.WebDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        //跳转菜品
                        Intent intent = new Intent(AttributeList.this, ProductList.class);
                        AttributeList.this.startActivity(intent);
                        // Closes this screen after starting the product list, so going back from
                        // there does not return here.
                        finish();
                    }
                });
                dialog.setTitleText(getString(R.string.web_dialog_header_title_attribute));
                dialog.setCancelText(getString(R.string.web_dialog_left_title));
                dialog.setConfirmText(getString(R.string.web_dialog_right_title));
                dialog.loadUrl(helpUrl);
            }
        });
	}
	
	/**
	 *
	 * @param idx 分组位置编号
	 */
	public void assignSelectedToGroup(int idx) {
		// idx indexes getGroups() without headers, so it is offset by the header count before the
		// target group is selected.
		ProductAttributeGroupEntity mt = groupAdapter.getGroups().get(idx);
        String targetGroupId = mt.getGroupID() + "";
		// Rules already in the target group are left out, so moving only those counts as nothing
		// to move.
		selectedIds = attributeAdapter.getSelectedIds(mt.getGroupID());
        // With nothing to move, the updated message is still shown and the target group is
        // selected, as on success.
        if(selectedIds == null || selectedIds.length == 0) {
            ToastUtils.instance.showResource(this, R.string.pos_product_updated);
        	selectGroupItem(idx + groupListView.getHeaderViewsCount());
        	return;
        }
        ProductAttributeRuleDao attributeRuleDao = new ProductAttributeRuleDao(this);
        // Sends the checked ids, the names that getSelectedIds filled alongside them, and the
        // target id to the DAO in one call.
        boolean result = attributeRuleDao.deleteSpecsChecked(null, selectedIds, attributeAdapter.selectedNames, targetGroupId);
        attributeRuleDao.close();
        if (result) {
        	ToastUtils.instance.showResource(this, R.string.pos_product_updated);
        	// Selecting the target group reloads the list, so the moved rules appear under their
        	// new group.
        	selectGroupItem(idx + groupListView.getHeaderViewsCount());
        	// Other screens that listen for this action are told that the product data changed.
        	this.sendBroadcast(new Intent("pos_activity_change_data_product"));
        } else {
        	if (StringUtils.isBlank(attributeRuleDao.getErrorMessage())) {
				ToastUtils.instance.showResource(this, R.string.pos_product_batch_fail);
			} else {
				ToastUtils.instance.showMessage(this, attributeRuleDao.getErrorMessage());
			}
        }
    }

    /**
     * Builds the batch bar: the entry button, the cancel button shown only in browse mode, the
     * confirm button shown only in select mode, and the select-all toggle whose placement depends
     * on which of those is shown.
     */
    private void initBatchOperation(View productTitleLayout) {
        batchOperationButton = productTitleLayout.findViewById(R.id.batch_operation);
        batchOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                setBatchMode(true, isAllAttributes);
                attributeAdapter.notifyDataSetChanged();
            }
        });
        // The batch entry is hidden when editing is off or when the user can neither move nor
        // delete.
        if (!isOperable||(!canMove && !canDelete)) {
            batchOperationButton.setVisibility(View.GONE);
        }
        batchOperationLayout = findViewById(R.id.batch_operation_l);
        // Select mode shows the bar from the start, since picking needs the select-all and confirm
        // controls.
        batchOperationLayout.setVisibility(isAllAttributes?View.GONE:View.VISIBLE);
        batchOperationLayout.findViewById(R.id.batch_canal).setVisibility(isAllAttributes?View.VISIBLE:View.GONE);
        batchOperationLayout.findViewById(R.id.batch_canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                setBatchMode(false, isAllAttributes);
                attributeAdapter.notifyDataSetChanged();
            }
        });
        batchSelectAllText = (TextView) batchOperationLayout.findViewById(R.id.batch_select_all);
        // In select mode select-all sits left of the confirm button; otherwise it is aligned to
        // the right edge.
        if (!isAllAttributes) {
            batchOperationLayout.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
            batchOperationLayout.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    confirmSelection();
                }
            });
            ((RelativeLayout.LayoutParams)batchSelectAllText.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.confirm);
        } else {
            batchOperationLayout.findViewById(R.id.confirm).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)batchSelectAllText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        batchSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Toggles between selecting and clearing every loaded row, based on the kept
                // count.
                if(attributeAdapter.isAllSelected()) {
                	attributeAdapter.unselectEntity(null);
                }else {
                	attributeAdapter.selectEntity(null);
                }
                attributeAdapter.updateSelectionUi();
                attributeAdapter.notifyDataSetChanged();
            }
        });

		// Built here because updateSelectionUi and setBatchMode reference the move and delete
		// views.
		initBatchButtons();
    }

	/**
	 * Null checks guard against the buttons not being built yet.
	 */
	private void updateBatchButtonVisibility() {
		if(batchMoveText != null) {
			batchMoveText.setVisibility(canMove ? View.VISIBLE : View.GONE);
		}
		if(batchDeleteText != null) {
			batchDeleteText.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		}
	}

    /**
     * Turns selectedRules into parallel id and name arrays, leaves out ids whose entity is still
     * null, and returns them as RESULT_OK.
     */
    private void confirmSelection() {
        CommonUtil.logDebug((Object) ("选择的属性:" + selectedRules));

        // The arrays are sized for every map entry and trimmed afterwards once the entries with
        // null values are known.
        long[] ids = new long[selectedRules.size()];
        String[] names = new String[selectedRules.size()];
        int i = 0;
       for (Long key:selectedRules.keySet()) {
    	   ProductAttributeRuleEntity pr = selectedRules.get(key);
    	   // Only ids that were given an entity are returned: for {4 to a rule, 7 to null} i ends
    	   // at 1 and IDs is [4].
    	   if (pr != null) {
    		   ids[i] = key;
        	   names[i] = pr.name;
        	   i++;
    	   }
       }
       Bundle transferData = new Bundle();

       // Copies the first i slots so no zero ids or null names from skipped entries reach the
       // caller.
       if (ids.length > i) {
    	   long[] r = new long[i];
           String[] rn = new String[i];
           System.arraycopy(ids, 0, r, 0, i);
           System.arraycopy(names, 0, rn, 0, i);
           transferData.putLongArray("IDs", r);
           transferData.putStringArray("names", rn);
       } else {
           transferData.putLongArray("IDs", ids);
           transferData.putStringArray("names", names);
       }

        // The result reuses the launching intent, so the caller gets its original extras back
        // along with IDs and names.
        this.setResult(RESULT_OK, getIntent().putExtras(transferData));
        this.finish();
    }

    /**
     * Binds the move and delete buttons; in tax mode they instead clear and select all rows, and
     * otherwise their visibility follows the permissions.
     */
    private void initBatchButtons() {
        batchButtonLayout = findViewById(R.id.batch_operation_button_l);
        batchMoveText = (TextView) batchButtonLayout.findViewById(R.id.batch_move);
        batchMoveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Tax mode takes this branch before any permission check, so its clear-all action
                // works without move rights.
                if(taxMode) {
                    attributeAdapter.unselectAll();
                    attributeAdapter.notifyDataSetChanged();
                    return;
                }
                if(canMove) {
                    showGroupPicker();
                }else {
                    CommonUtil.showToastById(R.string.authorization_verification_return);
                }
            }
        });
        batchDeleteText = (TextView) batchButtonLayout.findViewById(R.id.batch_delete);
        batchDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Same for delete: in tax mode this button checks every row and never deletes.
                if(taxMode) {
                    attributeAdapter.selectAll();
                    attributeAdapter.notifyDataSetChanged();
                    return;
                }
                if(canDelete) {
                    batchDelete();
                }else {
                    CommonUtil.showToastById(R.string.authorization_verification_return);
                }
            }
        });
        // Tax mode shows and enables both buttons with the tax labels, whatever the permissions.
        if (taxMode) {
            batchButtonLayout.setVisibility(View.VISIBLE);
            batchMoveText.setVisibility(View.VISIBLE);
            batchMoveText.setEnabled(true);
            batchDeleteText.setVisibility(View.VISIBLE);
            batchDeleteText.setEnabled(true);
            batchMoveText.setText(R.string.pos_product_tax_exempttax);
            batchDeleteText.setText(R.string.pos_product_tax_exemptalltax);
        } else {
            updateBatchButtonVisibility();
        }
    }

	@Override
	public void onBackPressed() {
		// In result mode a back press still reports RESULT_OK, but without the IDs and names that
		// confirmSelection adds.
		if (activityResultMode) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * 执行删除
	 */
	private void batchDelete() {
		// Stores the checked ids in the field that the confirm dialog reads later; with nothing
		// checked no dialog is shown.
		selectedIds = attributeAdapter.getSelectedIds(null);
		if (selectedIds != null) {
	        ConfirmDialog deleteConfirmDialog = getBatchDeleteDialog();
	        deleteConfirmDialog.show();
		}
	}
	
    /**
     * 执行换组
     */
    private void showGroupPicker() {
    	// The picker opens only when at least one rule is checked.
    	selectedIds = attributeAdapter.getSelectedIds(null);
    	// 展示条目
    	if (selectedIds != null) {
    		ArrayList<ProductAttributeGroupEntity> groups = groupAdapter.getGroups();
    		// Names are listed in getGroups() order, the same indexing that assignSelectedToGroup
    		// expects for its idx.
    		String[] groupNames = new String[groups.size()];
    		for (int i = 0; i < groupNames.length; i++) {
    			groupNames[i] = groups.get(i).getGroupName();
    		}
            SpinnerDialog2<?> materialTypeSpinner = new SpinnerDialog2<>(this, groupNames,
                    new AttributeListGroupPickerListener(this));
            materialTypeSpinner.show();
    	}
    }
    
    /**
     * Builds the dialog once; each later call returns the same instance.
     */
    private ConfirmDialog getBatchDeleteDialog() {
    	if (batchDeleteDialog == null) {
    		batchDeleteDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
    			@Override
    			public void onCancel() {
    				batchDeleteDialog.cancel();
    			}

    			@Override
    			public void onConfirm() {
    				ProductAttributeRuleDao dao = new ProductAttributeRuleDao(AttributeList.this);
    				// Deletes the ids stored by batchDelete just before the dialog was shown.
    				boolean result = dao.deleteByIds(selectedIds);
    				dao.close();
    				
    				batchDeleteDialog.cancel();
    				if (result) {
    					ToastUtils.instance.showResource(AttributeList.this, R.string.pos_product_deleted);
    					// A successful delete reloads the list, which in browse mode also resets
    					// selectedCount to zero.
    					attributeAdapter.reloadList();

                        AttributeList.this.sendBroadcast(new Intent("pos_activity_change_data_product"));
    				} else {
						int errorTip = R.string.pos_product_batch_fail;
						ToastUtils.instance.showResource(AttributeList.this, errorTip);
    				}

    			}

    			@Override
    			public void onDismiss() {
    			}

    		});
    		// The prompt text is set only when the dialog is first built.
    		batchDeleteDialog.setLinkedMessage((CharSequence) getString(R.string.pos_product_batch_delete_prompt));
    	}
		return batchDeleteDialog;
	}

	/**
	 * Whether the search bar is open is read from the view's visibility instead of a separate
	 * flag.
	 */
	private boolean isQueryVisible() {
		return queryLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示/隐藏搜索框
	 *
	 * @param show
	 */
	private void toggleQueryBar(boolean show) {
		// Opening clears old text, swaps the title bar for the search bar and raises the keyboard
		// on the field.
		if (show) {
		    // Cleared before the bar becomes visible, so the reload watcher skips this change.
		    queryEdit.setText("");
			queryLayout.setVisibility(View.VISIBLE);
			productTitleLayout.setVisibility(View.GONE);
			queryEdit.requestFocus();
			SoftInputUtils.instance.showSoftInput(this, queryEdit);
		} else {
		    // Clears only text that is not blank; since the bar is still visible, the watcher then
		    // reloads the list without a filter before the bar is hidden.
		    if(queryEdit.getText().toString().trim().length()>0){
                queryEdit.setText("");
            }
            queryLayout.setVisibility(View.GONE);
			productTitleLayout.setVisibility(View.VISIBLE);
			SoftInputUtils.instance.hideSoftInput(this);
		}
	}

	
	/**
	 * 参数为空、则打开新建规格分组。
	 *
	 */
	private void openGroupEditor(ProductAttributeGroupEntity groupEntity) {
		// A null group means create, which needs add rights, while editing an existing group needs
		// move or delete rights.
		if(groupEntity == null){
			if(!canAdd){
				ToastUtils.instance.showResource(R.string.authorization_verification_return);
				return;
			}
			groupEditor.showForGroup(new ProductAttributeGroupEntity());
		}else {
			if (canMove || canDelete) {
				groupEditor.showForGroup(groupEntity);
			} else {
				ToastUtils.instance.showResource(R.string.authorization_verification_return);
			}
		}
	}

	/**
	 * 规格编辑
	 *
	 * @param productAttributeRuleEntity
	 */
	private void openAttributeEditor(ProductAttributeRuleEntity productAttributeRuleEntity) {
		// A null rule means create, which needs add rights and at least one group; editing needs
		// move or delete rights.
		if (productAttributeRuleEntity == null) {
			if(!canAdd){
				ToastUtils.instance.showResource(R.string.authorization_verification_return);
				return;
			}
			if (groupAdapter.getCount() == 0) {
                ToastUtils.instance.showResource(this, R.string.pos_please_create_attribute_group);
			} else if(groupAdapter.getCount() == 1){
				ProductAttributeGroupEntity radioGruopEntify = groupAdapter.getItem(0);
				attributeEditor.bindAndShow(new ProductAttributeRuleEntity(0L, "", 0, radioGruopEntify.getGroupID(), "", 0.0),radioGruopEntify.getGroupID()+"",radioGruopEntify.getGroupName(),groupAdapter.getGroups(), true);
			} else {
				// With several groups, the new rule takes the currently selected group, which is
				// null on the no-group entry.
				String selectedId = selectedGroupId;
				ProductAttributeRuleEntity model = new ProductAttributeRuleEntity(0L, "", 0, StringUtils.toLong(selectedGroupId),
						0.0);
				attributeEditor.bindAndShow(model, selectedId, selectedGroupName, groupAdapter.getGroups(), true);
			}
		} else {
			if (!canMove && !canDelete) {
				ToastUtils.instance.showResource(R.string.authorization_verification_return);
				return;
			}
			// On the no-group entry, the group id and name are taken from the rule itself.
			if (selectedGroupId == null) {
				boolean allowGroupSelect = true;
				String editingTypeId = productAttributeRuleEntity.groupTypeID + "";
				String tagName = null;
				if (groupAdapter.getCount() == 0) {
					allowGroupSelect = false;
					// With no groups loaded, the name is read from the DAO and group choice is
					// disabled in the editor.
					tagName =groupAdapter.getNameById(editingTypeId); 
				} else {
					tagName = groupAdapter.getNameByGroupId(StringUtils.toLong(editingTypeId));
					// A group id that is not in the loaded list is cleared, so the editor receives
					// a null id with the null name.
					if(tagName==null){
						editingTypeId=null;
					}
				}
				attributeEditor.bindAndShow(productAttributeRuleEntity, editingTypeId, tagName, groupAdapter.getGroups(),
						allowGroupSelect);
			} else {
				// 修改分组
				attributeEditor.bindAndShow(productAttributeRuleEntity, selectedGroupId, selectedGroupName, groupAdapter.getGroups(),
						true);
			}
		}
	}

	/**
	 * 让顶部标签展示与否根据批量模式而不同
	 */
	private void updateHeaderView() {
        // The header icon that marks the checkbox column shows only in batch mode.
        if(inBatchMode){
            headView.findViewById(R.id.product_head_icon).setVisibility(View.VISIBLE);
        }else{
            headView.findViewById(R.id.product_head_icon).setVisibility(View.GONE);
        }
		// The header is added only once, because the rule list has no other header view that uses
		// this check.
		if (attributeListView.getHeaderViewsCount() == 0) {
			attributeListView.addHeaderView(headView);
		}
	}


    /**
     * 用来显示多选界面还是单选界面
     *
     * @param isBatchMode   点击了多选，还是取消了多选
     * @param isChetck 是否显示取消按钮并重置批量按钮状态
     */
    private void setBatchMode(boolean isBatchMode, boolean isChetck) {
        // Switches between batch and normal display; isChetck also shows the cancel button and
        // resets the move and delete buttons.
        inBatchMode = isBatchMode;
        if (isBatchMode) {
            batchOperationLayout.setVisibility(View.VISIBLE);
            // In select mode the move and delete buttons stay hidden, except in tax mode where
            // they are the tax buttons, and the title bar stays visible.
            batchButtonLayout.setVisibility((isAllAttributes || taxMode)?View.VISIBLE:View.GONE);
            // Browse batch mode hides the title bar, while select mode keeps it.
            productTitleLayout.setVisibility(isAllAttributes?View.GONE:View.VISIBLE);
            // With no groups there is nowhere to move rules to, so the move button is hidden
            // regardless of permission.
            if (isChetck) {
                batchOperationLayout.findViewById(R.id.batch_canal).setVisibility(View.VISIBLE);
                if (groupAdapter.getCount() == 0) {
                    batchMoveText.setVisibility(View.GONE);
                } else {
                    batchMoveText.setVisibility(canMove ? View.VISIBLE : View.GONE);
                }
                batchDeleteText.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                // Both buttons start disabled; updateSelectionUi enables them once selectedCount
                // is above zero.
                batchDeleteText.setEnabled(false);
                batchMoveText.setEnabled(false);
            } else {
                batchOperationLayout.findViewById(R.id.batch_canal).setVisibility(View.GONE);
            }
            batchSelectAllText.setText(R.string.pos_product_batch_select_all);
			// Browse mode clears earlier checks and the count when batch mode starts, while select
			// mode keeps them because they are the picked results.
			if (!isSelectMode) {
				attributeAdapter.unselectEntity(null);
			}
        } else {
            batchOperationLayout.setVisibility(View.GONE);
			// Outside tax mode the button row is hidden on leaving batch mode; in tax mode it
			// stays visible.
			if(!taxMode) {
				batchButtonLayout.setVisibility(View.GONE);
			}
            productTitleLayout.setVisibility(View.VISIBLE);
        }
        updateHeaderView();
    }

}
