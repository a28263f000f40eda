package com.ixsalia.ui;

import androidx.fragment.app.Fragment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.db.shop.PreferenceManager2;

/**
 * Base fragment of the program's screens and setting pages. Setting pages override save() to store
 * their edits; the host calls it when the page is left or its save button is pressed.
 */
public class FragmentRoot extends Fragment {

    /**
     * Stores the page's edits. Pages without edits keep this default, which stores nothing.
     */
    public void save() {
    }

    /** The shop's stored settings. */
    public PreferenceManager2 getSettings() {
        return RootApplication.getSettings();
    }

    /** The signed-in shop's stored values (shop, user, password). */
    public PreferenceManager2 getPreferenceManager() {
        return RootApplication.getPreferenceManager();
    }

    /** The app's stored values (shop id, last mail address ...), as ActivityRoot gives them. */
    public IxsaliaPreferenceManager getIxsaliaPreferenceManager() {
        return RootApplication.getIxsaliaPreferenceManager();
    }
}
