/*
 * Receives the clicked FloatingMagnetView itself, so one listener can serve several views.
 */
package com.ixsalia.dualscreenadvert.floatingview;

/**
 * 浮窗点击回调
 */
public interface MagnetViewListener {
    void onClick(FloatingMagnetView magnetView);
}
