/*
 * Shows the member level settings screen: an auto-upgrade switch, an upgrade-rule picker and a
 * list of levels framed by a header and an "add" footer. onViewCreated builds the view holder and
 * the SettingSaver, and each onResume calls loadLevels, which reads the levels on an io thread and
 * fills the adapter on the main thread. Toggling the switch writes AppConfiguration, reloads the
 * list, refreshes the rule row and saves through the presenter. Tapping the footer or a level row
 * opens CreateVipGradeAndGradeDetailActivity with bundle extras. onPause clears the pending load
 * so its result never reaches a paused screen.
 */
package com.ixsalia.member.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.member.constants.RechargeConstants;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LayoutLeftTextRightCheckbox;
import com.ixsalia.ui.container.LayoutLeftTextRightTextWithDialog;
import com.ixsalia.ui.recycleview.LineGridViewPadding;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import app.theme.ThemeHelper;
import com.ixsalia.vip.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 等级设置
 * 和等级专价设置
 */
public class VipLevelSettingFragment extends FragmentRoot implements SettingView, SettingsSection {
  /**
   * Created in onViewCreated and used only by the auto-upgrade listener, which is bound after a
   * load succeeds, so it is set before first use.
   */
  SettingSaver presenter;
  /**
   * Replaced only when a load returns a non-empty list; an empty result keeps the previous list
   * and adapter.
   */
  private List<MemberRank> levels;
  /**
   * Built in onViewCreated; every progress, error-free load and listener path dereferences it, so
   * it must exist before onResume triggers loadLevels.
   */
  private LevelSettingViews views;
  /**
   * Holds the load subscription; clear() in onPause disposes it but leaves the container usable
   * for the next add in onResume.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Seeds a default upgrade rule if none is stored, then picks the level list in the background
   * and binds it, the switch listener and the rule options on the main thread.
   */
  private void loadLevels() {
    // With no stored rule, the option at index 0 of UPGRADE_RULE_OPTIONS is stored, so
    // refreshUpgradeState later shows a real rule instead of the placeholder text.
    if (TextUtils.isEmpty(AppConfiguration.getInstance().getUpgradeRule())) {
      AppConfiguration.getInstance().setUpgradeRule(CommonUtil.getStringAt(CommonUtil.getStringList(getActivity(), RechargeConstants.UPGRADE_RULE_OPTIONS).toArray(new String[0]), 0));
    }
    disposables.add(Observable.create((ObservableOnSubscribe<Object>) e -> {
      List<MemberRank> result = new ArrayList<>();
      // Three sources: VIP enabled with mode 1 gives discount levels, VIP enabled with any other
      // mode gives point levels, VIP disabled gives every level.
      if (RootApplication.getDbHelper().isVipEnabled()) {//是否打开了会员功能
        if (RootApplication.getDbHelper().getVipMode() == 1) {//按会员价方式选择等级列表
          result = MemberSettings.getInstance().getDiscountLevels();//获取等级列表
        } else {
          result = MemberSettings.getInstance().getPointLevels();
        }
      } else {
        result = MemberSettings.getInstance().getAllLevels();//获取全部等级
      }
      // Runs after the list has been read into result, so the emitted list is already in hand when
      // the cache is cleared.
      MemberSettings.getInstance().clearCache();//清除缓存
      e.onNext(result);
    })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
              hideProgress();
              List<MemberRank> levels = (List<MemberRank>) o;
              // An empty list counts as a failed load: only a toast, and the spinner is already
              // hidden.
              if (levels.isEmpty()) {//等级列表为空
                showError(getActivity().getString(R.string.get_settings_failed));
              } else {
                this.levels = levels;
                // A new adapter is built on every successful load, so it always reflects
                // this.levels.
                views.gradeList.setAdapter(new GradeListAdapter(getActivity(), this.levels));//适配器显示等级列表
                // The switch gets its listener only after a successful load; the initial
                // setChecked in initViews therefore fires no save.
                bindAutoUpgradeListener();//自动晋级开关的监听
                // Choosing an option only stores its text; nothing here is saved through the
                // presenter.
                views.upgradeRuleView.setItems(CommonUtil.getStringList(getActivity(), RechargeConstants.UPGRADE_RULE_OPTIONS).toArray(new String[0]), (index, content) -> { //晋升规则内容选项，点击后的值变更
                  AppConfiguration.getInstance().setUpgradeRule(content);
                });
              }
            }));
  }

  public static VipLevelSettingFragment newInstance() {
    // Arguments bundle is empty; nothing reads it back in this class.
    VipLevelSettingFragment fragment = new VipLevelSettingFragment();
    Bundle arguments = new Bundle();
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * Rejects changes while the VIP mode is 1 by restoring the stored value; otherwise persists the
   * new value, reloads, refreshes the rule row and saves.
   */
  private void bindAutoUpgradeListener() {
    views.autoUpgradeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {//自动晋级开关变更
        TrackViewHelper.trackViewOnCheckedChanged(compoundButton, isChecked);
        if (RootApplication.getDbHelper().getVipMode() == 1) {//该会员价方式下不可编辑
          ToastUtils.INSTANCE.showText(getString(R.string.vip_setting_can_not_edit));  //显示不能编辑，恢复原始
          //确认switch 开关状态是否改变
          if (AppConfiguration.getInstance().isAutoUpgrade() != isChecked) {//原来的自动晋级设置
            views.autoUpgradeCheckbox.setChecked(AppConfiguration.getInstance().isAutoUpgrade());
          }
          return;
        }
        // Written first so loadLevels and refreshUpgradeState both read the new setting.
        AppConfiguration.getInstance().setAutoUpgrade(isChecked);//更改
        loadLevels();//加载等级
        views.refreshUpgradeState();
        presenter.save(false);//保存
      }
    });
  }

  //拿到级别id的接口
  public ArrayList<Integer> getGradeIds(List<MemberRank> levels) {
    // Collects each level's getNumber() in list order, e.g. levels numbered 1, 2, 3 give [1, 2,
    // 3]; a null list gives an empty one.
    ArrayList<Integer> gradeIds = new ArrayList<>();
    if (levels != null) {
      for (MemberRank level : levels) {
        gradeIds.add(level.getNumber());
      }
    }
    return gradeIds;
  }

  @Override
  public void hideProgress() {
    // Swaps the spinner for the content; the load callback calls this before checking whether the
    // list is empty.
    views.progressBar.setVisibility(View.GONE);
    views.contentView.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean isNetworkAvailable() {
    return com.ixsalia.util.NetworkUtils.isNetworkConnected(getActivity());
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public void bindContainer(ActivityTitleBar activityTitleBar) {

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_vip_level_setting, container, false);
  }

  @Override
  public void save() {
  }

  @Override
  public void onResume() {
    super.onResume();
    loadLevels();//加载等级
  }

  @Override
  public void onPause() {
    // Cleared before super so a load still running is disposed and its callback cannot touch views
    // after pause.
    disposables.clear();
    super.onPause();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // getView() returns the view just inflated in onCreateView, so the holder finds every child
    // id.
    views = new LevelSettingViews(getView(), getActivity());
    // Shows the spinner until the load started in onResume finishes.
    onRefresh();
    presenter = new SettingSaver(getActivity(), this);//设置保存器
  }

  @Override
  public void showError(@NotNull String error) {
    if (error != null) {
      ToastUtils.INSTANCE.showText(error);
    }
  }

  @Override
  public void dismissProgress() {
    views.progressBar.setVisibility(View.GONE);
    views.contentView.setVisibility(View.VISIBLE);
  }

  @Override
  public void showProgress() {
    views.progressBar.setVisibility(View.VISIBLE);
    views.contentView.setVisibility(View.GONE);
  }

  @Override
  public void onRefresh() {
    views.progressBar.setVisibility(View.VISIBLE);
    views.contentView.setVisibility(View.GONE);
  }

  /**
   * Looks up and holds the screen's widgets and keeps the rule row's visibility in step with the
   * stored auto-upgrade flag.
   */
  static class LevelSettingViews {//页面上的控件
    private LayoutLeftTextRightCheckbox autoUpgradeCheckbox;
    private LineGridViewPadding gradeList;
    private LayoutLeftTextRightTextWithDialog upgradeRuleView;
    private ProgressBarCircularIndeterminate progressBar;
    private View contentView;
    private View root;
    private Context context;

    public LevelSettingViews(View root, Context context) {
      this.root = root;
      this.context = context;
      initViews();
    }

    private void initViews() {
      autoUpgradeCheckbox = (LayoutLeftTextRightCheckbox) root.findViewById(R.id.member_auto_upgrade);
      // Starts from the stored flag; no listener is attached yet, so this fires nothing.
      autoUpgradeCheckbox.setChecked(AppConfiguration.getInstance().isAutoUpgrade());
      upgradeRuleView = (LayoutLeftTextRightTextWithDialog) root.findViewById(R.id.member_level_upgrade_rule);
      gradeList = (LineGridViewPadding) root.findViewById(R.id.member_grade_list);
      gradeList.setLineStyle(0);
      contentView = root.findViewById(R.id.ll_content);
      progressBar = (ProgressBarCircularIndeterminate) root.findViewById(R.id.ivProgress);
      refreshUpgradeState();
    }

    //根据自动晋级开关显示晋级规则
    public void refreshUpgradeState() {
      if (AppConfiguration.getInstance().isAutoUpgrade()) {
        upgradeRuleView.setVisibility(View.VISIBLE);
        ThemeHelper.setThemedBackground(context, autoUpgradeCheckbox, R.drawable.pos_up_main_state_item_background);
        String upgradeRule = AppConfiguration.getInstance().getUpgradeRule();
        // An empty stored rule shows the placeholder string instead of blank text.
        upgradeRuleView.setRightText(TextUtils.isEmpty(upgradeRule) ? context.getString(R.string.pos_add_member_level_upgrade_rule_first) : upgradeRule);
      } else {
        upgradeRuleView.setVisibility(View.GONE);
        ThemeHelper.setThemedBackground(context, autoUpgradeCheckbox, R.drawable.pos_round_main_state_item_background);
      }
    }
  }

  /**
   * Lays out a header row, one row per level, and a footer row that starts adding a level.
   */
  private class GradeListAdapter extends BaseAdapter {//在页面中显示等级列表

    private Context context;
    private List<MemberRank> levels;

    public GradeListAdapter(Context context, List<MemberRank> levels) {
      this.levels = levels;
      this.context = context;
    }

    @Override
    public int getCount() {
      // A null list shows nothing, not even header or footer.
      if (levels == null) {
        return 0;
      }
      // Two extra rows for header and footer; e.g. 3 levels give 5 rows: 0 header, 1 to 3 levels,
      // 4 footer.
      return levels.size() + 2;
    }

    @Override
    public int getViewTypeCount() {
      // Three types: BaseAdapter's default 0 for level rows, 1 for the header, 2 for the footer.
      return 3;
    }

    static final int VIEW_TYPE_HEADER = 1;
    static final int VIEW_TYPE_FOOTER = 2;

    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        return VIEW_TYPE_HEADER;
      } else if (position == levels.size() + 1) {
        return VIEW_TYPE_FOOTER;
      }
      // Level rows fall back to BaseAdapter's type 0, which stays distinct from both constants and
      // below getViewTypeCount.
      return super.getItemViewType(position);
    }

    @Override
    public MemberRank getItem(int position) {
      switch (getItemViewType(position)){
        case VIEW_TYPE_HEADER:
        case VIEW_TYPE_FOOTER:
          return null;
        default:
          // Row to list index is position minus one, e.g. row 1 is levels.get(0).
          return levels.get(position - 1);
      }
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    private class ContentHolder {
      private View view;
      private TextView baseClassText;
      private TextView nameText;
      private TextView discountText;
      private TextView pointText;
      private TextView autoUpgradeText;
    }

    private class HeaderHolder {
      View view;
    }

    private class FooterHolder {
      View view;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public View getView(int position, View convertView, final ViewGroup parent) {
      int position2 = position % 2;
      int type = getItemViewType(position);
      ContentHolder contentHolder = null;
      HeaderHolder headerHolder = null;
      FooterHolder footerHolder = null;
      // A fresh view gets its holder stored as its tag; ListView recycles views per type, so a
      // reused view's tag matches the type read below.
      if (convertView == null) {
        switch (type) {
          case VIEW_TYPE_HEADER:
            headerHolder = new HeaderHolder();
            headerHolder.view = LayoutInflater.from(context).inflate(R.layout.item_member_grade_list_header, null);
            headerHolder.view.setTag(headerHolder);
            convertView = headerHolder.view;
            break;
          case VIEW_TYPE_FOOTER:
            footerHolder = new FooterHolder();
            footerHolder.view = LayoutInflater.from(context).inflate(R.layout.item_member_grade_list_footer, null);
            footerHolder.view.setTag(footerHolder);
            convertView = footerHolder.view;
            break;
          default:
            contentHolder = new ContentHolder();
            contentHolder.view = LayoutInflater.from(context).inflate(R.layout.item_member_grade_list_content, null);
            contentHolder.baseClassText = (TextView) contentHolder.view.findViewById(R.id.tv_level_base_class);
            contentHolder.nameText = (TextView) contentHolder.view.findViewById(R.id.tv_level_name);
            contentHolder.discountText = (TextView) contentHolder.view.findViewById(R.id.tv_level_base_discount);
            contentHolder.pointText = (TextView) contentHolder.view.findViewById(R.id.tv_level_base_point);
            contentHolder.autoUpgradeText = (TextView) contentHolder.view.findViewById(R.id.tv_level_auto_upgrade);
            contentHolder.view.setTag(contentHolder);
            convertView = contentHolder.view;
            break;
        }
      } else {
        switch (type) {
          case VIEW_TYPE_HEADER:
            headerHolder = (HeaderHolder) convertView.getTag();
            break;
          case VIEW_TYPE_FOOTER:
            footerHolder = (FooterHolder) convertView.getTag();
            break;
          default:
            contentHolder = (ContentHolder) convertView.getTag();
            break;
        }
      }
      switch (type) {
        case VIEW_TYPE_HEADER:
          headerHolder.view.setEnabled(false);
          break;
        case VIEW_TYPE_FOOTER:
          // The click listener is replaced on every bind of the footer.
          footerHolder.view.setOnClickListener(new View.OnClickListener() {//监听添加等级
            @Override
            public void onClick(View v) {
              TrackViewHelper.trackViewOnClick(v);
              if (RootApplication.getDbHelper().getVipMode() == 1) {
                ToastUtils.INSTANCE.showResource(R.string.vip_setting_can_not_edit);
              } else {
                //等级数量已达上限
                if (levels.size() >= 13) {
                  ToastUtils.INSTANCE.showResource(R.string.create_member_level_can_not_more_than_ten);
                } else {
                  //添加等级，最后一级下面添加等级
                  Intent intent = new Intent(getActivity(), CreateVipGradeAndGradeDetailActivity.class);
                  Bundle bundle = new Bundle();
                  //新增等级
                  bundle.putInt("enterType", 0);
                  // The footer's position is levels.size() + 1; the last list entry supplies the
                  // id and number of the level the new one follows.
                  bundle.putIntegerArrayList("grade_ids", getGradeIds(levels));
                  bundle.putLong("last_level_id", levels.get(levels.size() - 1).getId());
                  bundle.putInt("last_level", levels.get(levels.size() - 1).getNumber());//最后一级的等级
                  bundle.putInt("position_in_list", position);//当前位置
                  intent.putExtras(bundle);
                  getActivity().startActivity(intent, bundle);
                }
              }
            }
          });
          break;
        default: {
          MemberRank item = getItem(position);
          // Shows the row position as the level, e.g. the first level shows 1, not its
          // getNumber().
          contentHolder.baseClassText.setText(position + "");//等级
          contentHolder.nameText.setText(item.getRankName());//等级名称
          // Discount mode shows the formatted discount followed by "%", otherwise the VIP price
          // label.
          contentHolder.discountText.setText(AppConfiguration.getInstance().isDiscountMode() ? (getString(R.string.pos_add_member_level_discount_template, NumberFormatter.INSTANCE.formatDouble(item.getRankDiscount())) + "%") : getString(R.string.pos_vip_price));
          // The point pair fills the template with its formatted second value, then its first
          // value as text.
          contentHolder.pointText.setText(getString(R.string.pos_add_member_level_point_template, NumberFormatter.INSTANCE.formatSmart(item.getPoint().second), item.getPoint().first + ""));//所需积分
          // With auto-upgrade on, getUpgradeRuleType indexes UPGRADE_RULE_TEMPLATES and the
          // template is filled with the formatted rank amount; otherwise "--".
          contentHolder.autoUpgradeText.setText(item.isAutoUpgrade() ? String.format(CommonUtil.getStringAt(CommonUtil.getStringList(context, RechargeConstants.UPGRADE_RULE_TEMPLATES).toArray(new String[0]), item.getUpgradeRuleType()), NumberFormatter.INSTANCE.formatDouble(item.getRankAmount())) : "--");//自动晋级
          // getCount() - 2 equals levels.size(), the last level row; e.g. 3 levels make row 3 the
          // bottom one.
          if (position == getCount() - 2) {//更改背景样式
            ThemeHelper.setThemedBackground(context, contentHolder.view, R.drawable.pos_down_main_state_item_background);
          } else {
            ThemeHelper.setThemedBackground(context, contentHolder.view, R.drawable.pos_updown_main_state_item_background);
          }
          contentHolder.view.setOnClickListener(new View.OnClickListener() {//监听进入编辑页面
            @Override
            public void onClick(View v) {
              TrackViewHelper.trackViewOnClick(v);
              if (RootApplication.getDbHelper().getVipMode() == 1) {
                ToastUtils.INSTANCE.showResource(R.string.vip_setting_can_not_edit);
              } else {
                Intent intent = new Intent(getActivity(), CreateVipGradeAndGradeDetailActivity.class);
                Bundle bundle = new Bundle();
                //编辑等级
                bundle.putInt("enterType", 1);
                bundle.putSerializable("gradeData", item);
                bundle.putIntegerArrayList("grade_ids", getGradeIds(levels));
                // Passes the number of the level above; for row 1, getItem(0) is the header and
                // returns null, so -1 is sent.
                bundle.putInt("last_level", getItem(position - 1) == null ? -1 : getItem(position - 1).getNumber());
                bundle.putInt("position_in_list", position);
                intent.putExtras(bundle);
                // Unlike the footer path, the bundle is passed only as extras.
                getActivity().startActivity(intent);
              }

            }
          });
          break;
        }
      }
      return convertView;
    }
  }
}
