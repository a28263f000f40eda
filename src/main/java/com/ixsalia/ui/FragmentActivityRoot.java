package com.ixsalia.ui;

/**
 * Base of the screens that swap fragments in one container. ActivityRoot already is a
 * FragmentActivity (through RxAppCompatActivity), so this adds nothing of its own.
 */
public abstract class FragmentActivityRoot extends ActivityRoot {
}
