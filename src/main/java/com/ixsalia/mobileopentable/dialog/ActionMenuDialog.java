/*
 * Shows a titled list dialog with a cancel button, built from the mobile_list_dialog layout in the
 * constructor. Callers then chain setDialogTitle, setAdapter and setOnItemClickListener, which
 * each return the dialog, before showing it.
 */
package com.ixsalia.mobileopentable.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ixsalia.opentable.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog2;

public class ActionMenuDialog extends BaseDialog2 {

    private ViewHolder holder;

    public ActionMenuDialog(@NonNull Context context) {
        super(context, R.style.pos_dialog);

        setContentView(R.layout.mobile_list_dialog);
        // The lookup must come after setContentView, because before it the dialog has no views and
        // the holder's fields would be null.
        holder = new ViewHolder(findViewById(R.id.llRoot));

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The click is recorded before dismiss() so tracking sees the view while the
            	// dialog is still showing.
            	TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });
    }

    public ActionMenuDialog setAdapter(ListAdapter adapter) {
        holder.content.setAdapter(adapter);
        return this;
    }

    public ActionMenuDialog setDialogTitle(@StringRes int titleRes) {
        holder.title.setText(titleRes);
        return this;
    }

    /**
     * This class does not close the menu on an item click, so a listener that should close it must
     * call dismiss() itself.
     */
    public ActionMenuDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        holder.content.setOnItemClickListener(listener);
        return this;
    }

    /**
     * Looks up the title, list and cancel views once from the root, so the setters can reach them
     * directly.
     */
    protected class ViewHolder {

        View root;
        TextView title;
        ListView content;
        TextView cancel;

        protected ViewHolder(View root) {
            this.root = root;
            this.title = (TextView) root.findViewById(R.id.tvTitle);
            this.content = (ListView) root.findViewById(R.id.lvContent);
            this.cancel = (TextView) root.findViewById(R.id.tvCancel);
        }
    }

}
