package com.ixsalia.eleme;

import java.util.ArrayList;

/** What ElemePresenter shows on the Eleme binding screen. */
public interface ElemeView {
    void showLoading();

    void hideProgress();

    /** The shop is not bound: the binding note names the platform. */
    void showUnbound(String bindNote);

    /** The platform's state could not be read: the screen offers to refresh. */
    void showPendingBind();

    /** The shop is bound: its platform shops, the ids of those whose orders come to this till. */
    void showBound(ArrayList<ShopItem> shops, String[] selectedShops);

    void markSelectedShops(String[] selectedIds, boolean needUpload);

    /** Whether the service is to be paid for (pay button) rather than bound (bind button). */
    void updatePayState(boolean isBoughtState);

    void setBindNoteVisible(boolean visible);

    void setRenewVisible(boolean visible);

    void setBindNote(String newNote);

    void setTermOfValidity(String term);

    void setPayInfoType(String type);

    void setShowPayInfo(boolean show);
}
