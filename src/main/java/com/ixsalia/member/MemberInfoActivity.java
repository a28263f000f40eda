package com.ixsalia.member;

/**
 * The member info screen is not in the first commit, and nothing in it opens or describes one: its one caller, the
 * spinner dialog listener MemberInfoListener, names only its item pick handler, which stands here.
 */
public final class MemberInfoActivity {
    private MemberInfoActivity() {
    }

    /** Told the position of the item picked in a spinner dialog. */
    public interface ItemSelectionHandler {
        void onItemSelected(int position);
    }
}
