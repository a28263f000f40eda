package com.ixsalia.pos.industry.weiorder.advertisement

import com.ixsalia.basic.RootApplication

/**
 * What the register screen's last step shows as a QR code. Nothing in the first commit tells more than its name:
 * the shop's content is the shop's id.
 */
class ShopQrContent {
    companion object {
        val content: String
            get() = RootApplication.getIxsaliaPreferenceManager().getShopId()
    }
}
