/*
 * Click handler for the delete icon in an account drop-down row. It reads the row position from
 * the view tag and removes that account string from both the adapter and LoginActivity's
 * accountHistory. It then calls AutoCompleteTextView's protected performFiltering through
 * reflection with the current trimmed input text. Last, it sizes the drop-down by how many entries
 * remain.
 */
package com.ixsalia.login.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.device.DisplayUtil;

import java.lang.reflect.Method;

class DeleteClickListener implements View.OnClickListener {
    final AccountArrayAdapter accountAdapter;

    DeleteClickListener(AccountArrayAdapter accountAdapter) {
        this.accountAdapter = accountAdapter;
    }

    @Override
    public void onClick(View view) {

        TrackViewHelper.trackViewOnClick(view);
        // The tag is the Integer position set by AccountArrayAdapter.getView; the item is fetched
        // before removal, while the position still points at it.
        int index = (Integer) view.getTag();
        String item = accountAdapter.getItem(index);
        accountAdapter.remove(item);
        accountAdapter.loginActivity.accountHistory.remove(item);
        try {
            // Re-run the hidden filtering so the drop-down reflects the removal
            Class[] arrayOfClass = new Class[2];
            arrayOfClass[0] = CharSequence.class;
            arrayOfClass[1] = int.class;
            // performFiltering(CharSequence, int) is protected, so it is found by reflection and
            // opened with setAccessible; 0 is passed as its int argument.
            Method noArgMethod = AutoCompleteTextView.class.getDeclaredMethod("performFiltering",
                    arrayOfClass);
            noArgMethod.setAccessible(true);
            Object[] arrayOfObjects = new Object[2];
            arrayOfObjects[0] = accountAdapter.loginActivity.loginForm.accountInput.getText().toString().trim();
            arrayOfObjects[1] = 0;
            noArgMethod.invoke(accountAdapter.loginActivity.loginForm.accountInput, arrayOfObjects);
            noArgMethod.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With up to three accounts left the drop-down wraps its content; from four upward it is
        // capped at 120dp converted to pixels.
        if (accountAdapter.getCount() <= 3) {
            accountAdapter.loginActivity.loginForm.accountInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            accountAdapter.loginActivity.loginForm.accountInput.setDropDownHeight(DisplayUtil.instance.dp2px(accountAdapter.loginActivity, 120.0F));
        }

    }
}
