package com.ixsalia.db.constants;

import com.ixsalia.db.bpartnercharge.OrderMessageDao;

/** Codes of the rows in T_ORDER_MESSAGE. */
public class MessageConstants {
    /**
     * nMessageType of the queued changes that wait to be sent to the server: the order messages' type that the
     * report of data not uploaded yet reads.
     */
    public static final int messageType = OrderMessageDao.messageType;
}
