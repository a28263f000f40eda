package com.ixsalia.ui.container;

/** A screen that holds a settings page (the page is handed it through setContainer). */
public interface UiContainer {
}
