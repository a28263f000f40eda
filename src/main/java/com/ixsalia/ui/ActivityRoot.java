/*
 * Base activity that installs itself as the layout inflater's factory, so each inflated view is
 * created by a ViewInflater, wrapped in a SkinBindingSet built from its attributes, and refreshed
 * by ThemeManager for the stored skin id. onCreate sets that factory and the stored orientation
 * before super.onCreate, records the screen scale and money symbol, and pushes the activity onto
 * RootApplication.activityStack. onDestroy removes the activity from that stack and from
 * ThemeManager. It also provides title-bar helpers whose right-side buttons can swap to a progress
 * spinner on click and be reset later, plus static root-shell state that every subclass shares.
 */
package com.ixsalia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.VectorEnabledTintResources;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.ConfigChangeHandler;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.common.activity.ActivityFinishHelper;
import com.ixsalia.util.mail.MailSender;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import eu.chainfire.libsuperuser.Shell;

import app.theme.AttributeParser;
import app.theme.LogHelper;
import app.theme.ThemeManager;
import app.theme.ThemeResources;
import g.f.p1.callback.BackgroundChangeListener;
import app.base.theme.inflater.ViewInflater;
import g.f.p1.skin.SkinBinding;
import g.f.p1.skin.SkinBindingSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public abstract class ActivityRoot extends RxAppCompatActivity implements BackgroundChangeListener {

    /**
     * Static, so one shell is shared by every activity. It is set by initializeInteractiveShell
     * and closed by closeInteractiveShell.
     */
    public static Shell.Interactive shellInteractive;
    public static Handler handler;
    private static HandlerThread handlerThread;

    ThreadValues inheritableValues;
    ThreadValues localValues;

    /**
     * Created lazily on the first createView call and then reused for every view this activity
     * inflates.
     */
    private ViewInflater mAppCompatViewInflater;

    /**
     * Filled from RootApplication in onCreate, so subclasses can read it only after
     * super.onCreate.
     */
    protected String moneySymbol;

    public void Callback() {
    }

    /**
     * Picks the inflater class named by the theme's viewInflaterClass attribute. If the attribute
     * is absent, or loading, constructing or casting that class throws anything, it uses the
     * default ViewInflater.
     */
    @SuppressLint("RestrictedApi")
    private View createView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        boolean inheritContext = false;
        final boolean isPre21 = Build.VERSION.SDK_INT < 21;

        if (mAppCompatViewInflater == null) {
            // The attribute is read from the application's theme, not the activity's, and the
            // TypedArray is recycled right after reading it.
            TypedArray typedArray = getApplication().obtainStyledAttributes(R.styleable.AppCompatTheme);
            final String viewInflaterClassName =
                    typedArray.getString(R.styleable.AppCompatTheme_viewInflaterClass);
            typedArray.recycle();
            if (viewInflaterClassName == null) {
                mAppCompatViewInflater = new ViewInflater();
            } else {
                try {
                    Class<?> viewInflaterClass = Class.forName(viewInflaterClassName);
                    mAppCompatViewInflater =
                            (ViewInflater) viewInflaterClass.getDeclaredConstructor()
                                    .newInstance();
                } catch (Throwable t) {
                    // Fall back to the default inflater
                    mAppCompatViewInflater = new ViewInflater();
                }

            }
        }

        // Only before API 21 can a view need its parent's themed context. With a parser, a depth
        // above 1 means the view is not the root of the layout being inflated. Without one, it
        // walks the parent chain.
        if (isPre21) {
            // Before API 21 the theme context may have to be inherited from the parent
            inheritContext = (attrs instanceof XmlPullParser)
                    // If we have a XmlPullParser, we can detect where we are in the layout
                    ? ((XmlPullParser) attrs).getDepth() > 1
                    // Otherwise we have to use the old heuristic
                    : shouldInheritContext((ViewParent) parent);
        }

        // Asks the inflater to read android:theme only before API 21 and app:theme always, and to
        // wrap the context for vector tinting when AppCompat says so.
        return mAppCompatViewInflater.createView(parent, name, context, attrs, inheritContext,
                isPre21, true,
                VectorEnabledTintResources.shouldBeUsed()
        );
    }

    /**
     * Any Exception during creation or skin setup is swallowed and null returned. LayoutInflater
     * then creates the view itself, without skin handling. A null view from createView also skips
     * the skin steps.
     */
    @Override
    @Nullable
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        try {
            View view = createView(parent, name, context, attrs);
            LogHelper.log("BaseSkinActivity", view + "----");
            if (view != null) {
                List<SkinBinding> attrList = AttributeParser.parseAttributes(context, attrs);
                SkinBindingSet skinBindingSet = new SkinBindingSet(view, attrList);
                managerSkinView(skinBindingSet);
                // The stored skin id is a string, converted with StringUtils.toLong, so the newly
                // inflated view gets the currently selected skin at once.
                ThemeManager.getInstance().refreshIfThemed(skinBindingSet, StringUtils.toLong(RootApplication.getIxsaliaPreferenceManager().getSkinId()));
            }
            return view;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * If a previous handler thread exists, its shell is closed first. The new HandlerThread's
     * looper is given to the shell builder, so shell callbacks run on that background thread, not
     * the main thread. useSU requests a superuser shell.
     */
    protected void initializeInteractiveShell() {
        if (handlerThread != null) {
            closeInteractiveShell();
        }
        handlerThread = new HandlerThread("handler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        final Shell.Builder builder = new Shell.Builder();

        builder.useSU();
        builder.setHandler(handler);
        shellInteractive = builder.open();
    }

    /**
     * Requires initializeInteractiveShell to have run, because both static fields are dereferenced
     * without null checks.
     */
    protected void closeInteractiveShell() {
        shellInteractive.close();

        // From API 18, quitSafely lets messages that are already due finish before the looper
        // stops. Older versions only have quit, which drops pending messages.
        if (Build.VERSION.SDK_INT >= 18)
            handlerThread.quitSafely();
        else
            handlerThread.quit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate. A LayoutInflater accepts only one factory, so setting
        // this one first means AppCompat's delegate leaves it in place and every inflation goes
        // through onCreateView here.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), this);
        setRequestedOrientation();
        super.onCreate(savedInstanceState);

        float scale = CommonUtil.getScreenScale(this);
        RootApplication.getInstance2().updateScale(scale);

        moneySymbol = RootApplication.getMoneySymbol();

        // Paired with the removal in onDestroy, so the stack holds only activities that have been
        // created and not yet destroyed.
        RootApplication.activityStack.add(this);

        // This is a process-wide static switch, not a per-activity setting.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * An orientation mode of 2 means portrait; any other stored value means landscape. From API 9,
     * the sensor variants allow the 180-degree flip of the chosen orientation.
     */
    public void setRequestedOrientation() {
        int version = Build.VERSION.SDK_INT;
        if (RootApplication.getIxsaliaPreferenceManager().getOrientationMode() == 2) {
            if (version >= 9)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (version >= 9)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Removes from this activity's ThemeManager list the binding of rootView and of any view whose
     * parent is a view already matched. Matched children join viewList, so a pass over [root, A
     * (child of root), B (child of A)] removes all three. If B comes before A, B stays, because
     * only one pass is made in list order.
     */
    public synchronized void deleteRootViewSkinViews(View rootView) {
        if (rootView == null) {
            return;
        }
        List<SkinBindingSet> skinBindingSets = ThemeManager.getInstance().getListeners(this);
        if (skinBindingSets == null) {
            return;
        }
        List<View> viewList = new ArrayList<>();
        viewList.add(rootView);
        for (Iterator<SkinBindingSet> iterator = skinBindingSets.iterator(); iterator.hasNext();) {
            SkinBindingSet skinBindingSet = iterator.next();
            // Three states: null means no match, false means the binding is rootView itself
            // (already in viewList), and true means a child whose own children must now match too.
            Boolean isChild = null;
            for(View view: viewList) {
                // Bindings whose view is null never match and stay in the list.
                if (skinBindingSet.getView() == null) {
                    continue;
                }
                if (skinBindingSet.getView() == view) {
                    isChild = false;
                    iterator.remove();
                    break;
                }
                if (skinBindingSet.getView().getParent() == view) {
                    isChild = true;
                    iterator.remove();
                    break;
                }
            }
            if (isChild != null && isChild) {
                viewList.add(skinBindingSet.getView());
            }
        }

    }

    /**
     * Synchronized on the activity, like deleteRootViewSkinViews, so the list is created once even
     * with concurrent calls. It is created empty on the first call.
     */
    private synchronized void  managerSkinView(SkinBindingSet skinBindingSet) {
        if (ThemeManager.getInstance().getListeners(this) == null) {
            List<SkinBindingSet> skinBindingSets = new ArrayList<>();
            ThemeManager.getInstance().addListeners(this, skinBindingSets);
        }
    }

    /**
     * Walks up from parent. Reaching the decor view, a non-View parent or an attached view means
     * the hierarchy is live, so it returns false. Running out of parents without any of these
     * means it is a detached hierarchy being inflated, so it returns true.
     */
    private boolean shouldInheritContext(ViewParent parent) {
        if (parent == null) {
            // The initial parent is null so just return false
            return false;
        }
        final View windowDecor = getWindow().getDecorView();
        while (true) {
            if (parent == null) {
                // Reached the top of the hierarchy without finding an attached parent
                return true;
            } else if (parent == windowDecor || !(parent instanceof View)
                    || ViewCompat.isAttachedToWindow((View) parent)) {
                // The original parent is already part of an attached view hierarchy
                return false;
            }
            parent = parent.getParent();
        }
    }

    @Override
    protected void onStart() {
        float scale = CommonUtil.getScreenScale(this);
        super.onStart();
    }

    protected void performClick(View view) {
        CommonUtil.applyClickEffect(view);
    }

    public IxsaliaPreferenceManager getIxsaliaPreferenceManager() {
        return RootApplication.getIxsaliaPreferenceManager();
    }

    /**
     * Below API 17 isDestroyed does not exist, so only isFinishing decides there.
     */
    public boolean getFinishStatus(Activity activity) {
        boolean destoryed = false;
        if (Build.VERSION.SDK_INT >= 17) {
            destoryed = activity.isDestroyed();
        }
        return destoryed || activity.isFinishing();
    }

    public void closeActivity(View view) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // From API 24 this branch is skipped, so ConfigChangeHandler is called only on older
        // versions.
        if (Build.VERSION.SDK_INT < 24) {
            ConfigChangeHandler.onConfigChanged(this,newConfig);
        }
    }

    public ActivityRoot getActivity() {
        return this;
    }

    /**
     * 关闭Activity话之前可做的事情
     *
     * @return true，将不会再关闭Activity
     */
    public boolean beforeCloseActivity() {
        return false;
    }

    /**
     * Returning true from beforeCloseActivity cancels the back action. An IllegalStateException
     * from super is never rethrown. A report is mailed through MailSender only when the message
     * matches the saved-state text exactly, and any other IllegalStateException is dropped
     * silently.
     */
    @Override
    public void onBackPressed() {
        try {
            if (beforeCloseActivity())
                return;//阻拦取消事件
            super.onBackPressed();
        } catch (IllegalStateException e) {
            // The report runs on the io scheduler, off the main thread. isFinishing is read when
            // the task runs, not when the exception was caught.
            io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
                if ("Can not perform this action after onSaveInstanceState".equals(e.getMessage())) {
                    MailSender.sendMail(
                            new String[]{"report@mail.example"},
                            "Can not perform this action after onSaveInstanceState 异常",
                            "版本" + LQKVersion.getVersionName() + "出现" + getClass().getName() + "Activity 是否 Finishing： " + isFinishing(),
                            null
                    );
                }
            });

        }
    }

    @Override
    public void finish() {
        // Runs on every finish call, including those from subclasses, before the activity is
        // marked finishing.
        ActivityFinishHelper.beforeFinish(this);
        super.finish();
    }

    protected void setContentViewSetNoTitle(@LayoutRes int layoutResID) {
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
    }


    protected void addTitleBottomShadow() {
    }

    protected void setContentViewSetCustomTitle(@LayoutRes int layoutResID) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(layoutResID);//规定先调用requestWindowFeature再调用setContentView
        // setFeatureInt must follow setContentView, and it places the pos_title layout in the
        // custom title area. Styling is applied after the title exists.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title);
        CommonUtil.applyActivityStyle(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps ThemeManager from calling back into this
        // activity while it is being torn down.
        RootApplication.activityStack.remove(this);
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
        // Reaching this point without isFinishing means the system destroyed the activity on its
        // own, for example on a configuration change, so it is only logged.
        if (!isFinishing()) {
            CommonUtil.logInfo(this + "该页面无故被销毁了一次");
        }
    }

    @Override
    public void changeBackgroundDrawable() {
        // BackgroundChangeListener callback; it reapplies the same styling used when the custom
        // title is set.
        CommonUtil.applyActivityStyle(this);
    }

    public void changeSkin(ThemeResources themeResources) {
    }

    /**
     * 获取内容区布局
     */
    public View getContentView() {
        // Returns the first child of the content frame, or null if no content view has been set
        // yet.
        ViewGroup frameLayout = findViewById(android.R.id.content);
        return frameLayout.getChildAt(0);
    }

    protected <T extends ViewDataBinding> T setDataBindingContentViewSetCustomTitle(@LayoutRes int layoutResID) {
        return setDataBindingContentViewSetCustomTitle(layoutResID, R.layout.pos_title);
    }

    /**
     * Same ordering as setContentViewSetCustomTitle, but it inflates through DataBindingUtil and
     * returns the binding, and the title layout is chosen by the caller.
     */
    protected <T extends ViewDataBinding> T setDataBindingContentViewSetCustomTitle(@LayoutRes int layoutResID, @LayoutRes int titleLayoutID) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        T itemView = DataBindingUtil.setContentView(this, layoutResID);
        //规定先调用requestWindowFeature再调用setContentView
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutID);
        return itemView;
    }

    /*
     * 标题为左上角，空按钮
     */
    protected TextView setTitleTextView(@StringRes int resId) {
        return setTitleTextView(getText(resId));
    }

    protected TextView setTitleTextView(CharSequence text) {
        return setTitleTextViewRightView(text, true);
    }

    /**
     * If the layout has no title_text, this does nothing and returns null. When rightView is
     * false, title_right_text is hidden with GONE, so that view must exist whenever title_text
     * does.
     */
    private TextView setTitleTextViewRightView(CharSequence text, boolean rightView) {
        TextView title_text = findViewById(R.id.title_text);
        if (title_text != null) {
            title_text.setText(text);
            if (!rightView) {
                findViewById(R.id.title_right_text).setVisibility(View.GONE);
            }
        }
        return title_text;
    }

    public String getTitleTextView() {
        TextView title_text = findViewById(R.id.title_text);
        // Throws if the current layout has no title_text.
        return title_text.getText().toString();
    }

    /*
     * 标题为左上角，隐藏右上角按钮
     */
    protected void setTitleTextViewHideRightView(@StringRes int resId) {
        setTitleTextViewHideRightView(getText(resId));
    }

    protected void setTitleTextViewHideRightView(CharSequence text) {
        setTitleTextViewRightView(text, false);
    }

    /*
     * 标题为左上角，单按钮
     */
    protected TextView setTitleTextViewRight(@StringRes int resId, View.OnClickListener clickListener) {
        return setTitleTextViewRight(getText(resId), clickListener);
    }

    protected TextView setTitleTextViewRight(CharSequence text, View.OnClickListener clickListener) {
        TextView title_right_text = findViewById(R.id.title_right_text);
        title_right_text.setText(text);
        title_right_text.setOnClickListener(clickListener);
        return title_right_text;
    }

    /**
     * On click, the tap is tracked; if progress is true and a spinner exists, the text is hidden
     * and the spinner shown; then the caller's listener runs. The spinner stays visible until
     * resetSaveButtonProgress is called.
     */
    protected TextView setTitleTextViewRight(CharSequence text, final boolean progress, final View.OnClickListener clickListener) {
        final TextView title_right_text = (TextView) findViewById(R.id.title_right_text);
        final ProgressBarCircularIndeterminate title_right_text_progress = findViewById(R.id.title_right_text_progress);
        title_right_text.setText(text);
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (progress && title_right_text_progress != null) {
                    title_right_text.setVisibility(View.INVISIBLE);
                    title_right_text_progress.setVisibility(View.VISIBLE);
                }
                clickListener.onClick(v);
            }
        });
        return title_right_text;
    }

    protected TextView setRefreshTitleTextViewRight(@StringRes int resId, View.OnClickListener clickListener) {
        return setTitleTextRefreshViewRight(getText(resId), clickListener);
    }

    protected TextView setTitleTextRefreshViewRight(CharSequence text, View.OnClickListener clickListener) {
        // The refresh button sits in a container that is hidden until this call makes it visible.
        View fl_refresh = findViewById(R.id.fl_refresh);
        fl_refresh.setVisibility(View.VISIBLE);
        TextView title_right_refresh_text = (TextView) findViewById(R.id.title_right_refresh_text);

        title_right_refresh_text.setText(text);
        title_right_refresh_text.setOnClickListener(clickListener);
        return title_right_refresh_text;
    }

    /**
     * Same click flow as the save-button variant, inside the fl_refresh container;
     * resetRefreshButtonProgress undoes the spinner swap.
     */
    protected TextView setTitleTextViewRightRefresh(CharSequence text, final boolean progress, final View.OnClickListener clickListener) {
        View fl_refresh = findViewById(R.id.fl_refresh);
        fl_refresh.setVisibility(View.VISIBLE);
        final TextView title_right_refresh_text = (TextView) findViewById(R.id.title_right_refresh_text);
        final ProgressBarCircularIndeterminate title_right_refresh_text_progress = findViewById(R.id.title_right_refresh_text_progress);
        title_right_refresh_text.setText(text);
        title_right_refresh_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (progress && title_right_refresh_text_progress != null) {
                    title_right_refresh_text.setVisibility(View.INVISIBLE);
                    title_right_refresh_text_progress.setVisibility(View.VISIBLE);
                }
                clickListener.onClick(v);
            }
        });
        return title_right_refresh_text;
    }

    protected TextView setTitleTextViewRightSetting(CharSequence text, final boolean progress, final View.OnClickListener clickListener) {
        // Shows the fl_setting container. The spinner shown on click is undone by
        // resetSettingButtonProgress.
        View fl_refresh = findViewById(R.id.fl_setting);
        fl_refresh.setVisibility(View.VISIBLE);
        final TextView title_right_setting_text = (TextView) findViewById(R.id.title_right_setting_text);
        final ProgressBarCircularIndeterminate title_right_setting_text_progress = findViewById(R.id.title_right_setting_text_progress);
        title_right_setting_text.setText(text);
        title_right_setting_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (progress && title_right_setting_text_progress != null) {
                    title_right_setting_text.setVisibility(View.INVISIBLE);
                    title_right_setting_text_progress.setVisibility(View.VISIBLE);
                }
                clickListener.onClick(v);
            }
        });
        return title_right_setting_text;
    }

    protected TextView setTitleTextViewRightFourth(CharSequence text, final boolean progress, final View.OnClickListener clickListener) {
        // Shows the fl_fourth container. The spinner shown on click is undone by
        // resetFourthButtonProgress.
        View fl_refresh = findViewById(R.id.fl_fourth);
        fl_refresh.setVisibility(View.VISIBLE);
        final TextView title_right_fourth_text = (TextView) findViewById(R.id.title_right_fourth_text);
        final ProgressBarCircularIndeterminate title_right_fourth_text_progress = findViewById(R.id.title_right_fourth_text_progress);
        title_right_fourth_text.setText(text);
        title_right_fourth_text.setOnClickListener((View v) -> {
            TrackViewHelper.trackViewOnClick(v);
            if (progress && title_right_fourth_text_progress != null) {
                title_right_fourth_text.setVisibility(View.INVISIBLE);
                title_right_fourth_text_progress.setVisibility(View.VISIBLE);
            }
            clickListener.onClick(v);
        });
        return title_right_fourth_text;
    }

    /**
     * Undoes the click-time swap: the text becomes visible again and the spinner INVISIBLE. Each
     * view is null-checked, so layouts without them are tolerated.
     */
    protected void resetRefreshButtonProgress() {
        TextView title = (TextView) findViewById(R.id.title_right_refresh_text);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        RelativeLayout pd = (ProgressBarCircularIndeterminate) findViewById(R.id.title_right_refresh_text_progress);
        if (pd != null) {
            pd.setVisibility(View.INVISIBLE);
        }
    }

    protected void resetSettingButtonProgress() {
        TextView title = (TextView) findViewById(R.id.title_right_setting_text);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        RelativeLayout pd = (ProgressBarCircularIndeterminate) findViewById(R.id.title_right_setting_text_progress);
        if (pd != null) {
            pd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pairs with both setTitleTextViewRight progress variants that use title_right_text.
     */
    protected void resetSaveButtonProgress() {
        TextView title = (TextView) findViewById(R.id.title_right_text);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        RelativeLayout pd = (ProgressBarCircularIndeterminate) findViewById(R.id.title_right_text_progress);
        if (pd != null) {
            pd.setVisibility(View.INVISIBLE);
        }
    }

    protected void resetFourthButtonProgress() {
        TextView title = (TextView) findViewById(R.id.title_right_fourth_text);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        RelativeLayout pd = (ProgressBarCircularIndeterminate) findViewById(R.id.title_right_fourth_text_progress);
        if (pd != null) {
            pd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null when the current title layout has no such container.
     */
    protected ViewGroup getTitleCenterCustomize() {
        return findViewById(R.id.title_center_customize);
    }

    protected ViewGroup getTitleRightCustomize() {
        return findViewById(R.id.title_right_customize);
    }

    /**
     * changeCursor(null) closes the adapter's current cursor. A null list, a null adapter or an
     * adapter that is not a CursorAdapter is left untouched.
     */
    protected void closeAdapterCursor(ListView listview) {
        if (listview != null) {
            ListAdapter listAdapter = listview.getAdapter();
            if (listAdapter != null && listAdapter instanceof CursorAdapter) {
                ((CursorAdapter) listAdapter).changeCursor(null);
            }
        }
    }
}
