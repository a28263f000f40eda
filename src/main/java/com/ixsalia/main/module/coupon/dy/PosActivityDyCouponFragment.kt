/*
 * Hosts the coupon button found in the activity's layout, opens the coupon dialog, and turns
 * verified coupon certificates into order lines or hands them to settlement. In the ordering flow,
 * addCertificates stores the product and certificates in the CertificateSubjects relays and adds
 * the product for the first certificate. Each finished add pushes needAddNextSubject, and
 * subscribeAddNext then moves to the next certificate and adds the same product again, passing
 * through the meal set or mandatory attribute dialog where needed. In settlement step 1 the
 * certificates go to the shared view model instead, and revoke events from that model send one
 * reverse request per certificate. onAttach must run first, since it finds the button, subscribes
 * the chain, registers the receiver and starts observing; onDetach undoes the receiver and the
 * subscription.
 */
package com.ixsalia.main.module.coupon.dy

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.view.clicklistener.setClickListener
import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.entity.CertificateV2 as CertificatesV2
import com.ixsalia.db.entity.FoodProductEntity
import com.ixsalia.db.entity.ProductAttributeGroupEntity
import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.db.productext.ChargeRecordDb
import com.ixsalia.db.schema.ProductAttributeRuleDao
import com.ixsalia.diamond.R
import com.ixsalia.main.PosActivityRootViewModel
import com.ixsalia.main.module.coupon.dy.model.viewmodel.DyCouponSharedViewModel
import com.ixsalia.models.SyncSettingModel
import com.ixsalia.newopentable.order.OpenTableRequestUtil.RequestParamsFactory
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.product.AttributeRuleUtils
import com.ixsalia.product.MandatoryAttributeDialog
import com.ixsalia.product.ProductMealSetDialog
import com.ixsalia.setting.WeightScaleDialog
import com.ixsalia.ui.FragmentRoot
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.dotview.IconDotTextView
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.LazyHolder
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.model.LqkResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.jakewharton.rxrelay2.BehaviorRelay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * rootVm supplies the add-product gate, the product adder, weighing, permissions and the sale-date
 * limit used whenever a coupon product goes into the order.
 */
class PosActivityDyCouponFragment(private var rootVm: PosActivityRootViewModel) : FragmentRoot(),
    PosActivityDyCouponDialog.DialogListener {

    companion object {
        val tag: String = PosActivityDyCouponFragment::class.java.simpleName
    }

    /**
     * Called by the coupon dialog through DialogListener; both this and hideLoading map to the
     * single waiting dialog below.
     */
    override fun showLoading() {
        showWaitingDialog()
    }

    override fun hideLoading() {
        dismissWaitingDialog()
    }

    // Holder for button
    private var buttonHolder: ButtonHolder? = null

    /**
     * Shared state for the certificate-by-certificate add chain, written by addCertificates and
     * subscribeAddNext and read by the dialog callbacks.
     */
    val subjects = CertificateSubjects()

    /**
     * Scoped to the activity, and createDialog passes this same instance to the dialog, so both
     * share pay mode, settlement step, flag and action events.
     */
    protected val model: DyCouponSharedViewModel by activityViewModels()
    /**
     * Holds only the add-next subscription; onDetach clears it, which leaves the composite usable
     * for the subscription added on the next onAttach.
     */
    private var disposables = CompositeDisposable()

    /**
     * createDialog returns null while the fragment has no activity, so the dialog can only be
     * built once the fragment is attached.
     */
    private val dialogLazy = object : LazyHolder<PosActivityDyCouponDialog>() {
        override fun create(): PosActivityDyCouponDialog? {
            return createDialog()
        }
    }

    /**
     * Lets the dismiss listener tell a confirmed meal set from a plain dismissal, because
     * onConfirm already pushes the next step through addProductWithAttributes; the listener resets
     * it for the next use of the dialog.
     */
    private var mealSetConfirmed = false

    private val mealSetDialogLazy = object : LazyHolder<ProductMealSetDialog>() {
        override fun create(): ProductMealSetDialog {
            // The confirmed meal set is added with the current certificate and no attribute rules.
            return ProductMealSetDialog(activity, object : ProductMealSetDialog.Callback {
                override fun onConfirm(mealSetEntity: FoodProductEntity) {
                    mealSetConfirmed = true
                    addProductWithAttributes(
                        mealSetEntity,
                        subjects.certificateSubject.value,
                        null
                    )
                }
            }).also { mealSetDialog ->
                mealSetDialog.setOnDismissListener {
                    // Dismissing the meal set dialog still moves on, so the remaining certificates
                    // are not left waiting. A confirmed meal set has already moved on.
                    if (!mealSetConfirmed) {
                        subjects.needAddNextSubject.accept(true)
                    }
                    mealSetConfirmed = false
                }
            }
        }
    }
    private val productDialogLazy: LazyHolder<MandatoryAttributeDialog> =
        object : LazyHolder<MandatoryAttributeDialog>() {
            override fun create(): MandatoryAttributeDialog {
                // Attribute selection for non-food products: a selection that comes with a product
                // goes through addWeightedProduct, which pushes the next step, while cancelling
                // pushes it directly so the chain goes on without this product. A selection with a
                // null entity adds nothing and does not move on.
                return MandatoryAttributeDialog(
                    activity!!,
                    object : MandatoryAttributeDialog.SelectionCallback {
                        override fun onAttributesSelected(
                            entity: ProductEntity?,
                            productAttributeRuleEntities: java.util.ArrayList<ProductAttributeRuleEntity>,
                            l: Long,
                            o: Any?,
                        ) {
                            if (entity != null) {
                                addWeightedProduct(
                                    entity, subjects.certificateSubject.value,
                                    productAttributeRuleEntities
                                )
                            }
                        }

                    })
                    .also { productSelectionDialog ->
                        productSelectionDialog.setOnCancelListener {
                            subjects.needAddNextSubject.accept(true)
                        }
                    }
            }

        }


    /**
     * Not cancelable by the user, so it stays up until dismissWaitingDialog is called.
     */
    private val waitingDialogLazy: LazyHolder<LoadingDialog> = object : LazyHolder<LoadingDialog>() {
        override fun create(): LoadingDialog {
            return LoadingDialog(activity).also { loadingDialog ->
                loadingDialog.setCancelable(false)
                loadingDialog.setShowLoading(true)
            }
        }
    }

    /**
     * Reloads the pay mode whenever the have_data_need_down broadcast arrives, so synced settings
     * take effect without reattaching the fragment.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "have_data_need_down" -> loadUseMode()
            }
        }
    }

    fun dismissWaitingDialog() {
        waitingDialogLazy.get().dismiss()
    }

    /**
     * Returns early when the activity is invalid or the dialog is already showing, so repeated
     * showLoading calls do nothing extra.
     */
    fun showWaitingDialog() {
        if (CommonUtil.isActivityInvalid(activity)) {
            return
        }
        val waitingDialog = waitingDialogLazy.get()
        if (waitingDialog.isShowing) {
            return
        }
        waitingDialogLazy.get().show()
    }

    /**
     * The relays keep their last value, so the chain can read the current list, index, product and
     * certificate synchronously through value. needAddNextSubject starts as false, which the
     * subscriber receives on subscribing and lets through without adding anything.
     */
    class CertificateSubjects {
        init {
            // the first commit called b() here, a name that nothing in the program has
        }

        val certificatesSubject: BehaviorRelay<List<CertificatesV2>> =
            BehaviorRelay.createDefault(ArrayList())
        val productSubject: BehaviorRelay<ProductEntity> =
            BehaviorRelay.create()

        /**
         * 当前处理的券
         */
        val certificateSubject: BehaviorRelay<CertificatesV2> =
            BehaviorRelay.create()
        /**
         * Zero-based position of certificateSubject inside certificatesSubject.
         */
        val indexSubject: BehaviorRelay<Int> =
            BehaviorRelay.createDefault(0)
        /**
         * Records which dialog the last product went through; subscribeAddNext picks its toast
         * from it, and addCertificates resets it to action_normal.
         */
        val actionSubject: BehaviorRelay<String> =
            BehaviorRelay.createDefault("action_normal")
        val needAddNextSubject: BehaviorRelay<Boolean> =
            BehaviorRelay.createDefault(false)
    }

    /**
     * Reads bUseMode from the sync setting once, closes the model right away, and uses that one
     * value for both the pay mode and the settlement step.
     */
    private fun loadUseMode() {
        val syncSettingModel = SyncSettingModel(RootApplication.getInstance2())
        val dyShopSetting = syncSettingModel.syncSwitch
        syncSettingModel.close()
        model.setPayMode(dyShopSetting.bUseMode)
        model.setSettlementStep(dyShopSetting.bUseMode)
    }

    private fun createDialog(): PosActivityDyCouponDialog? {
        val fragmentActivity: FragmentActivity = activity ?: return null
        return PosActivityDyCouponDialog(fragmentActivity, model)
    }

    /**
     * Registered in onAttach and unregistered in onDetach; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    private fun registerDataReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("have_data_need_down")
        activity?.registerReceiver(receiver, intentFilter)
    }

    private fun unregisterDataReceiver() {
        activity?.unregisterReceiver(receiver)
    }

    /**
     * A click opens the dialog in step 0, where verified certificates become order lines; a true
     * flag opens it in step 1, where onCouponVerified hands them to settlement.
     */
    private fun observeViewModel() {
        buttonHolder?.run {
            button.setClickListener {
                model.setSettlementStep(0)
                dialogLazy.get()
                    .show(childFragmentManager, "dy")
            }
        }
        // Pay mode 1 always hides the button; any other value shows it only when the coupon
        // feature is enabled in the configuration.
        model.getPayMode().observe(this) {
            buttonHolder?.button?.run {
                if (it == 1) {
                    isVisible = false
                } else {
                    isVisible = LQKConfiguration.getInstance().isDyCouponEnabled
                }
            }
        }
        model.getFlag().observe(this) {
            if (it) {
                model.setSettlementStep(1)
                dialogLazy.get()
                    .show(childFragmentManager, "dy")
            }
        }

        // Both revoke actions send one reverse request per certificate in the event data, and each
        // success posts the action back separately.
        model.getActionEvent().observe(this) {
            val action = it?.action
            val data = it?.data
            if ((action == "do_action_on_settlement_revoke_all_douyin_coupon" ||
                        action == "do_action_on_settlement_revoke_all_dou_yin_coupon_on_change_pay") &&
                data != null
            ) {
                (data as MutableList<CertificatesV2>).forEach {
                    launchReverseCouponTask(it.certificate_id, action)
                }
            }
        }
    }

    /**
     * A true value means the current certificate is done. After a 300 ms delay the map moves to
     * the next certificate and passes true only if one exists, and the subscriber then adds the
     * stored product for it; false passes through without adding anything.
     */
    private fun subscribeAddNext() {
        disposables.add(
            subjects.needAddNextSubject
                .delay(300L, TimeUnit.MILLISECONDS)
                .applySchedulers()
                .map(Function<Boolean, Boolean> { t ->
                    if (t) {
                        val index = subjects.indexSubject.value!!
                        val oldCertificates = subjects.certificatesSubject.value!!
                        val certificatesSize = oldCertificates.size
                        val nextIndex = index + 1
                        // With three certificates, after index 0 nextIndex 1 is within size 3, so
                        // the index becomes 1; after index 2, nextIndex 3 is past the last index 2
                        // and false ends the chain. A single certificate ends it at once.
                        if (certificatesSize <= 1 || nextIndex > certificatesSize - 1) {
                            return@Function false
                        }
                        subjects.indexSubject.accept(nextIndex)
                        subjects.certificateSubject.accept(oldCertificates[nextIndex])

                        // The toast shows the 1-based position, so moving to nextIndex 1 shows 2;
                        // the text follows the dialog the previous product went through, and
                        // action_normal shows no toast.
                        if (subjects.actionSubject.value == "action_select_product_of_meal_set") {
                            val text = String.format(
                                getString(R.string.pos_add_couupon_select_meal_set),
                                (nextIndex + 1).toString()
                            )
                            ToastUtils.showText(text)
                        } else if (subjects.actionSubject.value == "action_select_mandatory_attribute") {
                            val text = String.format(
                                getString(R.string.pos_add_couupon_select_meal_attribute),
                                (nextIndex + 1).toString()
                            )
                            ToastUtils.showText(text)
                        }
                    }
                    return@Function t
                }).subscribe(
                    Consumer<Boolean> { result ->
                        if (result) {
                            // Every certificate gets the same stored product; only the certificate
                            // differs.
                            addProductToOrder(subjects.productSubject.value!!, subjects.certificateSubject.value!!)
                        }
                    },
                    Consumer<Throwable> { throwable -> throwable.printStackTrace() })
        )
    }

    /**
     * The order matters: the button must exist before observeViewModel wires its click and
     * visibility, and the add-next subscription must be in place before any certificate can be
     * added.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        buttonHolder = ButtonHolder(activity)
        subscribeAddNext()
        registerDataReceiver()
        loadUseMode()
        observeViewModel()
    }

    override fun onDetach() {
        super.onDetach()
        unregisterDataReceiver()
        // Clearing ends the add-next chain, so a chain still in progress stops here.
        clearDisposables()
    }

    private fun clearDisposables() {
        disposables.clear()
    }

    override fun onStart() {
        super.onStart()
        // This uses the config and the current pay mode. A later pay mode value of 1 still hides
        // the button through the observer.
        buttonHolder?.button?.run {
            visibility = if (LQKConfiguration.getInstance().isDyCouponEnabled && model.getPayMode().value != 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onCouponVerified(
        certificatesV2: List<CertificatesV2>,
        orderNo: String,
        productList: java.util.ArrayList<ProductEntity>?,
    ) {
        // Step 1 means the dialog was opened for settlement: the model is marked checked, its
        // callback runs, and then the certificates are stored there; any other step turns them
        // into order lines.
        if (model.getSettlementStep() == 1) {
            model.setChecked(true)
            model.getCallback()?.invoke()
            model.addCertificates(certificatesV2)
        } else {
            addCertificates(certificatesV2, orderNo, productList)
        }
    }

    fun addCertificates(
        certificatesV2: List<CertificatesV2>,
        orderNo: String,
        productList: java.util.ArrayList<ProductEntity>?,
    ) {
        // An empty certificate list or product list ends here with nothing added; only the first
        // product is used, for every certificate.
        if (certificatesV2.isEmpty()) {
            return
        }
        if (productList.isNullOrEmpty()) {
            return
        }
        val first = certificatesV2[0]
        val product = productList[0] ?: return
        // The relays are filled before the first add because the dialog callbacks and
        // subscribeAddNext read them; index 0 and action_normal replace whatever an earlier chain
        // left behind.
        subjects.productSubject.accept(product)
        subjects.certificatesSubject.accept(certificatesV2)
        subjects.indexSubject.accept(0)
        subjects.certificateSubject.accept(first)
        subjects.actionSubject.accept("action_normal")
        addProductToOrder(product, first)
    }

    private fun launchReverseCouponTask(certificateId: String, action: String) {
        // The request and its logging run on the IO dispatcher, and the response is handled back
        // in lifecycleScope, which is cancelled along with the fragment's lifecycle.
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                val json = RequestParamsFactory.create()
                json.put("certificateId", certificateId)
                val result = ApiClient.postJson(json, ServerUrls.dyCouponReverse())
                TrackLogger.trackInfoLog("dyCouponReverse: ", "certificateId:$certificateId,response:$result")
                result
            }

            val lqkResponse: LqkResponse = response.lqkResponse
            // Only a successful result posts the action to the shared model; a failure shows the
            // server message and posts nothing.
            if (lqkResponse.isResult) {
                model.postRevokeAction(action)
                ToastUtils.showText(getString(R.string.pos_dy_coupon_reverse_success))
                TrackLogger.trackImportantLog(
                    "[DouYinCoupon] CouponReverse success:true: ",
                    certificateId
                )
            } else {
                ToastUtils.showText(lqkResponse.message)
                TrackLogger.trackImportantLog(
                    "[DouYinCoupon] CouponReverse fail: ", lqkResponse.message
                )
            }
        }
    }

    private fun addProductToOrder(product: ProductEntity, certificate: CertificatesV2) {
        // This return, like the sold-out, empty meal set and finishing-activity returns below,
        // does not push needAddNextSubject, so no later certificate in the chain is added.
        if (rootVm.isAddProductForbidden()) {
            ToastUtils.showText(getString(R.string.pos_product_does_not_support_adding_items))
            return
        }

        if (!product.isNormal) {
            ToastUtils.showText(getString(R.string.pos_sell_out_tip))
            return
        }

        // Non-food products take the attribute route; food products are checked for meal set
        // items.
        if (product !is FoodProductEntity) {
            selectAttributesAndAdd(product)
            return
        }

        // Both databases are opened only for the meal set lookup and are closed before any dialog
        // is used.
        val dbChargeRecordExt = ChargeRecordDb(activity)
        val productAttributeRuleDao = ProductAttributeRuleDao(activity)
        val meetSetItems = product.obtProductItemOfMealSet(
            dbChargeRecordExt,
            productAttributeRuleDao
        )
        productAttributeRuleDao.close()
        dbChargeRecordExt.close()
        // Null means the product is not a meal set, so it is added as is; an empty list means a
        // meal set with nothing to choose, which only shows a toast.
        if (meetSetItems == null) {
            addProductWithAttributes(product, certificate, null)
            return
        }
        if (meetSetItems.isEmpty()) {
            ToastUtils.showText(getString(R.string.pos_product_mealset_noproduct))
            return
        }
        // Set before the dialog so that subscribeAddNext shows the meal set toast for the
        // following certificate.
        subjects.actionSubject.accept("action_select_product_of_meal_set")
        if (activity?.isFinishing == true) {
            return
        }
        // Hands the meal set to the dialog, whose confirm or dismiss listener then continues the
        // chain.
        mealSetDialogLazy.get().bindMealSet(
            product,
            meetSetItems,
            rootVm.saleDateLimitProductType.currentValue(),
            rootVm.permissionEntity.value
        )
    }

    /**
     * 添加称重商品
     */
    private fun addWeightedProduct(
        product: ProductEntity,
        certificate: CertificatesV2?,
        attributeRules: java.util.ArrayList<ProductAttributeRuleEntity>?,
    ) {
        // The line is added first, which already pushes the next step, and the scale dialog and
        // weighing come after it.
        addProductWithAttributes(product, certificate, attributeRules)
        if (product.isWeightFlag) {
            if (LQKConfiguration.getInstance().isWeightScaleEnabled(activity)) {
                WeightScaleDialog(activity).show()
            }
            rootVm.handleWeighing(activity, false)
        }
    }

    private fun addProductWithAttributes(
        product: ProductEntity,
        certificate: CertificatesV2?,
        attributeRules: java.util.ArrayList<ProductAttributeRuleEntity>?,
    ) {
        // Every add path, meal set confirm and attribute selection included, ends here, so each
        // added certificate moves the chain on exactly once; the quantity is always 1.
        subjects.needAddNextSubject.accept(true)
        rootVm.productAdder.addProduct(product, certificate, 1, attributeRules)
    }

    /**
     * Looks the button up in the host activity's layout rather than in the fragment's own view,
     * and throws if the id is not found there.
     */
    inner class ButtonHolder(activity: Activity) {
        val button: IconDotTextView =
            activity.findViewById(R.id.dy_coupon_button)!!
    }

    private fun selectAttributesAndAdd(product: ProductEntity) {
        // A blank group id means there are no attributes to choose, so the product is added
        // directly.
        val groupID: String = product.attributeGroupID
        val groupRules: java.util.ArrayList<ProductAttributeGroupEntity>?
        if (StringUtils.isBlank(groupID)) {
            addWeightedProduct(product, subjects.certificateSubject.value, null)
            return
        }
        // A failed lookup falls back to an empty list, so the product is added without attributes
        // instead of stopping the chain; use closes the DAO either way.
        groupRules = try {
            ProductAttributeRuleDao(RootApplication.getInstance2()).use { productAttributeRuleDao ->
                productAttributeRuleDao.listGroupsWithAttributes(
                    "",
                    product.typeID.toString() + "",
                    groupID,
                    true
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            java.util.ArrayList()
        }
        if (groupRules.isNullOrEmpty()) {
            addWeightedProduct(product, subjects.certificateSubject.value, null)
        } else {
            // The default rules are preselected before the dialog opens, and the dialog's
            // selection or cancel then continues the chain.
            subjects.actionSubject.accept("action_select_mandatory_attribute")
            val selectedRules = java.util.ArrayList<ProductAttributeRuleEntity>()
            selectedRules.addAll(AttributeRuleUtils.getDefaultSelectedRules(groupRules))
            productDialogLazy.get().showForProduct(
                product,
                if (StringUtils.isBlank(product.attributeGroupID)) "" else product.attributeGroupID,
                selectedRules,
                rootVm.permissionEntity.value
            )
        }
    }

}
