/*
 * List adapter for the remembered account strings in the login drop-down. Each row it renders has
 * a delete icon and a phone area. Both carry the row position as their tag and share one listener
 * instance per adapter. The listeners read the tag back to find the item, and they reach
 * LoginActivity through the loginActivity field to update its history and form.
 */
package com.ixsalia.login.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixsalia.diamond.R;

import java.util.List;

class AccountArrayAdapter extends ArrayAdapter<String> {
    final LoginActivity loginActivity;

    AccountArrayAdapter(LoginActivity loginActivity, Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.loginActivity = loginActivity;
    }

    /**
     * One listener of each kind serves all rows; the position tag set in getView is the only thing
     * telling them apart.
     */
    View.OnClickListener phoneClickListener = new PhoneClickListener(this);
    View.OnClickListener deleteClickListener = new DeleteClickListener(this);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        View viewToHide = rowView.findViewById(R.id.ivDelete);
        // The tag is rewritten on every bind because a recycled convertView still carries the
        // position of the row it showed before.
        viewToHide.setTag(position);
        viewToHide.setOnClickListener(deleteClickListener);

        View viewToClick = rowView.findViewById(R.id.rlUserPhone);
        viewToClick.setTag(position);
        viewToClick.setOnClickListener(phoneClickListener);
        return rowView;
    }
}
