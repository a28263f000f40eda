package com.ixsalia.mobileopentable;

/**
 * The phone ordering device's table list, which the order result screen goes back to after a paid order. Its
 * tables come from the till over the LAN link, which is not in the first commit (a stand-in that reaches no till):
 * written so that its callers compile; it shows nothing of its own.
 */
public class PhoneOpenTableActivity extends MobileActivityRoot {
}
