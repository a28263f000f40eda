package com.ixsalia.entity;

import java.io.Serializable;

/**
 * An order that a phone ordering device sent the till over the LAN link and that failed; errorCode is the till's
 * answer code ("3004" the table's number changed, "2002"/"2007" the order's submit or payment, others a link failure).
 */
public class PosOrderEntity implements Serializable {
    public String errorCode;
}
