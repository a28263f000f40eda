package com.ixsalia.member.setting;

/** A member settings page's view, driven by its presenter of type P. */
public interface BaseView<P extends BasePresenter> {
}
