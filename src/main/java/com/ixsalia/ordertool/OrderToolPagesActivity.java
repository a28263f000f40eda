package com.ixsalia.ordertool;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * A settings screen of the ordering tools (meal order, smart order, scan-code ordering): its title, a row of page
 * names and the page picked under them, as the settings hub shows its pages; the first page shows on open.
 */
public abstract class OrderToolPagesActivity extends ActivityRoot {
    private LinearLayout tabs;
    private View selected;

    /** The screen's title. */
    protected abstract int getTitleRes();

    /** The pages in order: each a page name (string resource) and the page's fragment class. */
    protected abstract Object[][] getPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_order_tool_pages);
        setTitleTextView(getTitleRes());
        tabs = findViewById(R.id.order_tool_tabs);
        for (Object[] page : getPages()) {
            TextView tab = new TextView(this);
            tab.setText((Integer) page[0]);
            tab.setTextSize(18);
            int pad = (int) (14 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            Class<?> pageClass = (Class<?>) page[1];
            tab.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                showPage(v, pageClass);
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (savedInstanceState == null && tabs.getChildCount() > 0) {
            tabs.getChildAt(0).performClick();
        }
    }

    private void showPage(View tab, Class<?> pageClass) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = tab;
        tab.setSelected(true);
        Fragment page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pageClass.getName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.order_tool_content, page, pageClass.getName())
                .commit();
    }
}
