/*
 * Contract for the member-info screen's view. Callers use it for messages, dialog and popup
 * access, option lists, selected items, the displayed name and loading state.
 */
package com.ixsalia.member;

import android.widget.PopupWindow;

import com.ixsalia.ui.dialog.SpinnerDialog;

import java.util.ArrayList;

public interface MemberInfoView {


    void showToast(String message);


    void dismissDialog();

    PopupWindow getPopupWindow();

    void refreshView();

    void showOptions(String[] options);

    ArrayList<String> getSelectedItems();

    SpinnerDialog getDialog();

    void setName(String name);

    void setLoading(boolean loading);
}
