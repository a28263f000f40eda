/*
 * Horizontal scroll view that makes registered HorizontalScrollViews follow its own scroll
 * position: each time it scrolls, it smooth-scrolls every registered view to the same offsets.
 */
package com.ixsalia.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ixsalia.util.CommonUtil;

import java.util.WeakHashMap;

/**
 * 实现滚动同步的View
 */
public class SimultaneousRollingView extends HorizontalScrollView {

	/**
	 * Used as a set of weakly held views; the Integer value carries no meaning, and a view drops
	 * out once nothing else references it.
	 */
	private WeakHashMap<HorizontalScrollView, Integer> scrollViews = new WeakHashMap<HorizontalScrollView, Integer>();

	public SimultaneousRollingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SimultaneousRollingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SimultaneousRollingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimultaneousRollingView(Context context) {
		super(context);
	}

	/**
	 * 添加要同步滚动的View。
	 */
	public void addScrollView(HorizontalScrollView view) {
		// Adding the same view again keeps a single entry.
		scrollViews.put(view, 1);
		CommonUtil.log((Object) ("列头滚动View里面的子集数量：" + scrollViews.size()));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (HorizontalScrollView scrollView : scrollViews.keySet()) {
			if (scrollView != null) {
				// Passes this view's new x and y, so followers land on the same offsets, e.g. all
				// scroll to 120 pixels when this one does.
				scrollView.smoothScrollTo(l, t);
			} else {
				CommonUtil.log((Object) "想要一起滚动的View，里面的值是null。这里已经不会进来");
			}
		}

	}
}
