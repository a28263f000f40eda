package com.ixsalia.version.view;

import com.ixsalia.ui.ActivityRoot;

/** The base of the version service's screens (evaluate, reply, my evaluation): the app's base screen. */
public abstract class BaseView extends ActivityRoot {
}
