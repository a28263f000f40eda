/*
 * Spinner adapter that draws each width choice as a sample line instead of text, using
 * item_tag_add_line for both the closed spinner and its drop-down. Row height depends only on
 * position, not on the list item's value.
 */
package com.ixsalia.print.selflabel.tag;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ixsalia.diamond.R;

import java.util.List;

public class LineWidthAdapter<T> extends ArrayAdapter<T> {
    private LayoutInflater inflater;

    public LineWidthAdapter(Context context, List<T> list) {
        super(context, R.layout.item_tag_add_line, list);
        inflater = LayoutInflater.from(context);
        //取1毫米和8dp中的较大值
        float maxH_1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, context.getResources().getDisplayMetrics());
        float maxH_2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        Math.max(maxH_1, maxH_2);
    }

    private View buildItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int itemViewResourceId) {
        // Reuses the recycled view when one is given; otherwise it inflates without attaching,
        // because the spinner attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(itemViewResourceId, parent, false);
        }
        // Heights are raw pixels that grow by one per row: row 0 is 1 px and row 3 is 4 px.
        float height =  position + 1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
        // Fresh layout params replace the old ones on every bind, so a reused view gets the height
        // of its new position.
        View lineView = convertView.findViewById(com.ixsalia.db.R.id.line);
        lineView.setLayoutParams(params);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildItemView(inflater, position, convertView, parent, R.layout.item_tag_add_line);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return buildItemView(inflater, position, convertView, parent, R.layout.item_tag_add_line);
    }
}
