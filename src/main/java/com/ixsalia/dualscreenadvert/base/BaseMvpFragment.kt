/*
 * Creates its presenter lazily on first access and detaches the presenter's view in onDestroy.
 */
package com.ixsalia.dualscreenadvert.base

abstract class BaseMvpFragment<out P : BasePresenter<*>> : BaseFragment() {

    protected abstract fun createPresenter(): P

    protected val presenter by lazy {
        createPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
