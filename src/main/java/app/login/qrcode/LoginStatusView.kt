/*
 * Callbacks through which LoginStatusPresenter reports the account's service state, alongside the
 * activity lifecycle events from IndexedListener.
 */
package app.login.qrcode

import com.ixsalia.pos.model.entity.AccountEntity
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface LoginStatusView : IndexedListener<ActivityEvent> {

    fun showNewAccount(account: AccountEntity)

    fun showAccount(account: AccountEntity)

    fun showServiceStopped()

    fun showServiceExpired()
}
