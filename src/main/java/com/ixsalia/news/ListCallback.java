/*
 * Callback that receives a loaded list of pending orders with a success flag; implementers may
 * throw OpenTableException.
 */
package com.ixsalia.news;

import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import java.util.ArrayList;

interface ListCallback {
    void onListLoaded(boolean isSuccess, ArrayList<PendingFullOrderDetail> orderList) throws OpenTableException;
}
