/*
 * Receives the key events the pay dialog forwards in barcode mode.
 */
package com.ixsalia.newpay

import android.view.KeyEvent

// pay界面的键盘监听事件
interface PayKeyHandler {
    fun onKeyEvent(event: KeyEvent?): Boolean
}
