package com.ixsalia.member.setting;

/** What the member settings pages' presenters are to their views. */
public interface BasePresenter {
}
