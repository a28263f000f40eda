/*
 * Base fragment that inflates its layout once and reuses that root view whenever the view is
 * re-created. It also runs the init hooks once per instance and defers loadLazyData until the view
 * exists and the user-visible hint is set. setUserVisibleHint and onViewCreated both route through
 * loadIfVisible, so loading starts whichever of the two happens last. The loading dialog is
 * created lazily.
 */
package com.ixsalia.dualscreenadvert.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixsalia.ui.dialog.LoadingDialog
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment : RxFragment(), LoadingView{

    private var rootView: View? = null
    private var isViewCreate: Boolean = false
    private var isVisibleOnce: Boolean = false
    /**
     * 判断是否需要懒加载
     */
    private var isNeedLazyLoad = true

    private var loadingDialog: LoadingDialog?=null

    override fun showLoading(){
        // The dialog is created only while the fragment has a context; if none exists yet and the
        // fragment is detached, show does nothing.
        if(loadingDialog==null&&context!=null)
            loadingDialog = LoadingDialog(context!!)
        loadingDialog?.show()
    }

    override fun hideLoading(){
        loadingDialog?.dismiss()
    }

    abstract fun getLayoutId() : Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }else{
            // A reused root view may still be attached to the old container, and Android does not
            // allow a view to have two parents.
            val parent=rootView?.parent as ViewGroup?
            parent?.removeView(rootView)
        }
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView, initData and afterInit run only for the first view of this instance;
        // isViewCreate is set before afterInit runs.
        if (!isViewCreate) {
            initViewsInternal(view)
            initView(view)
            initData()
            isViewCreate = true
            afterInit()
        }

        if(!isVisibleOnce){
            loadIfVisible()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible()
    }



    private fun initViewsInternal(view: View) {
    }

    abstract fun initView(view: View)

    open fun initData() {}

    open fun afterInit() {}

    private fun loadIfVisible(){
        if (userVisibleHint && isViewCreate) {
            isVisibleOnce = true
            // The return value of loadLazyData decides whether loading happens again on the next
            // visible call; the default false means it loads once.
            if (isNeedLazyLoad) {
                isNeedLazyLoad = loadLazyData()
            }
        }
    }

    open fun loadLazyData(): Boolean {return false}

}
