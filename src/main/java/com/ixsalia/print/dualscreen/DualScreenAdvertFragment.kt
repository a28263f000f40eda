/*
 * Runs a registration form for a dual-screen advert program. The user picks province, city and
 * area through cascading pickers, each fed by an RxJava query on the local CityDatabase, then
 * enters an address and mobile number and accepts a protocol before the form is submitted through
 * the presenter. The presenter calls back into the view methods, which fill in the fields, restore
 * a stored region and switch the layout according to the certification status. The
 * selectedProvince, selectedCity and selectedArea fields are state shared by the pickers, the
 * cascade queries, showRegionInfo and the submit handler. The host must implement
 * OnTitleLocationListener, which onAttach enforces.
 */
package com.ixsalia.print.dualscreen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixsalia.dualscreenadvert.base.BaseMvpFragment
import com.ixsalia.dualscreenadvert.dialog.WithdrawDialog
import com.ixsalia.dualscreenadvert.entity.RegisterPageData
import com.ixsalia.dualscreenadvert.network.AdvertServerUrl
import com.ixsalia.dualscreenadvert.network.request.SubmitUserInfoRequest
import com.ixsalia.dualscreenadvert.room.CityDatabase
import com.ixsalia.dualscreenadvert.room.entity.AreaEntity
import com.ixsalia.dualscreenadvert.room.entity.CityEntity
import com.ixsalia.dualscreenadvert.room.entity.ProvinceEntity
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.SelectDialog
import com.ixsalia.ui.dialog.SelectDialog2
import com.ixsalia.ui.webview.SimpleWebViewActivity
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers

class DualScreenAdvertFragment : BaseMvpFragment<AdvertUserInfoPresenter>(), AdvertUserInfoView {

    /**
     * Implemented by the host to receive the window coordinates of the certification title when
     * the certification icon is tapped.
     */
    interface OnTitleLocationListener {
        fun onTitleLocated(location: IntArray)
    }

    /**
     * Holds the QR image URL from the last register data. It stays null until showRegisterPage
     * runs and is passed to WithdrawDialog on each withdraw tap.
     */
    private var wechatQrcodeUrl: String? = null
    private var cityList: List<CityEntity>? = null
    private var areaList: List<AreaEntity>? = null
    private var provinceList: List<ProvinceEntity>? = null
    /**
     * The current region choice. It is written by the pickers, by the cascade in queryCities and
     * queryAreas, and by showRegionInfo, and submit refuses to run unless all three are non-null.
     */
    private var selectedProvince: ProvinceEntity? = null
    private var selectedCity: CityEntity? = null
    private var selectedArea: AreaEntity? = null
    /**
     * The picker dialogs are rebuilt from fresh query results every time a picker is opened, so
     * these only hold the most recent instance.
     */
    private var provinceDialog: SelectDialog<ProvinceEntity>? = null
    private var cityDialog: SelectDialog<CityEntity>? = null
    private var areaDialog: SelectDialog<AreaEntity>? = null
    /**
     * Assigned in onAttach, and attach throws if the host cannot fill it.
     */
    private var listener: OnTitleLocationListener? = null

    /**
     * The measurement is posted to a Handler on the calling thread's looper, so it runs after the
     * current click handling returns. location[0] receives x and location[1] receives y, in window
     * coordinates.
     */
    private fun reportTitleLocation() {
        Handler().post {
            val location = IntArray(2)
            val tvTitle: TextView = requireView().findViewById(R.id.tvAdvertCertificationTitle)!!
            tvTitle.getLocationInWindow(location)
            listener?.onTitleLocated(location)
        }
    }

    /**
     * Wires the region pickers and the submit button. Every listener first reports the click to
     * TrackViewHelper and then does its own work.
     */
    private fun initViews() {
        val tvAdvertInputHint: TextView = requireView().findViewById(R.id.tv_advert_input_hint)!!
        // The advert_hint resource is parsed as HTML, so markup in the string is rendered rather
        // than shown as text.
        tvAdvertInputHint.text = Html.fromHtml(resources.getString(R.string.advert_hint))
        requireView().findViewById<TextView>(R.id.tvAdvertProvince)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            openProvincePicker()
        }
        requireView().findViewById<TextView>(R.id.tvAdvertCity)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            openCityPicker()
        }
        requireView().findViewById<TextView>(R.id.tvAdvertArea)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            openAreaPicker()
        }
        requireView().findViewById<TextView>(R.id.tvAdvertSubmit)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // Connectivity is checked before any field, so an offline user sees only the network
            // message even if the form is empty.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Trimmed, so an input made only of spaces counts as empty.
                val address = requireView().findViewById<EditText>(R.id.etAddress)!!.text.toString().trim()
                val mobile = requireView().findViewById<EditText>(R.id.etMobile)!!.text.toString().trim()
                // The checks run in order and only the first failing rule shows a toast. For
                // example, with a province chosen, no city and an empty address, only the city
                // message appears.
                when {
                    selectedProvince == null -> {
                        ToastUtils.showText(getString(R.string.advert_user_province_no_empty))
                    }
                    selectedCity == null -> {
                        ToastUtils.showText(getString(R.string.advert_user_city_no_empty))
                    }
                    selectedArea == null -> {
                        ToastUtils.showText(getString(R.string.advert_user_area_no_empty))
                    }
                    TextUtils.isEmpty(address) -> {
                        ToastUtils.showText(getString(R.string.advert_user_address_no_empty))
                    }
                    TextUtils.isEmpty(mobile) -> {
                        ToastUtils.showText(getString(R.string.advert_user_mobile_no_empty))
                    }
                    // The protocol checkbox is checked last. applyCertificationStatus ticks and
                    // locks it for users who have already submitted, so a resubmission passes this
                    // rule.
                    !requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isChecked -> {
                        ToastUtils.showText(getString(R.string.advert_protocol_no_empty))
                    }
                    else -> {
                        // Disabled before the request so a second tap cannot send a duplicate
                        // submission; onSubmitFinish or hideLoading turns it back on.
                        requireView().findViewById<TextView>(R.id.tvAdvertSubmit)!!.isEnabled = false
                        // The branches above guarantee all three selections are non-null here.
                        // Only their numeric codes are sent, not the display names.
                        presenter.submitUserInfo(
                            SubmitUserInfoRequest(
                                selectedProvince!!.province_no,
                                selectedCity!!.city_no,
                                selectedArea!!.area_no,
                                address,
                                mobile
                            )
                        )
                    }
                }
            } else {
                ToastUtils.showText(getString(R.string.advert_network_exception))
            }
        }
    }

    /**
     * Requires a selected city. It loads that city's areas on the IO scheduler and builds and
     * shows the dialog on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun openAreaPicker() {
        // Copied to a local so the null check smart-casts for use inside the query.
        val city = selectedCity
        if (city == null) {
            ToastUtils.showText(getString(R.string.advert_user_city_no_empty))
            return
        }
        // The !! throws if the fragment has no context at the moment of the tap.
        context?.let { CityDatabase.getDatabase(it) }!!
            .cityDao()
            .getAreasByCity(city.city_no)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                areaList = it
                // Choosing an area only sets the label and selectedArea, because the area is the
                // last level and nothing cascades from it.
                areaDialog = SelectDialog<AreaEntity>(activity, areaList, object : SelectDialog2.SelectListener<AreaEntity> {
                    override fun onSelected(dialog: SelectDialog2<*>, position: Int, item: AreaEntity) {
                        requireView().findViewById<TextView>(R.id.tvAdvertArea)!!.text = item.area_name
                        selectedArea = item
                    }
                })
                areaDialog?.setHeightRatio(0.6f)
                areaDialog?.selectPosition(0)
                //调用isFinishing判断activity是否在释放
                activity?.let { c ->
                    if (!c.isFinishing) {
                        areaDialog?.show()
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    private fun openCityPicker() {
        val province = selectedProvince
        if (province == null) {
            ToastUtils.showText(getString(R.string.advert_user_province_no_empty))
            return
        }
        context?.let { CityDatabase.getDatabase(it) }!!
            .cityDao()
            .getCitiesByProvince(province.province_no)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                cityList = it
                cityDialog = SelectDialog<CityEntity>(activity, cityList, object : SelectDialog2.SelectListener<CityEntity> {
                    override fun onSelected(dialog: SelectDialog2<*>, position: Int, item: CityEntity) {
                        requireView().findViewById<TextView>(R.id.tvAdvertCity)!!.text = item.city_name
                        selectedCity = item
                        queryAreas(item.city_no)
                    }
                })
                cityDialog?.setHeightRatio(0.6f)
                cityDialog?.selectPosition(0)
                //调用isFinishing判断activity是否在释放
                activity?.let { c ->
                    if (!c.isFinishing) {
                        cityDialog?.show()
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    private fun openProvincePicker() {
        context?.let { CityDatabase.getDatabase(it) }!!
            .cityDao()
            .getProvinces()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                provinceList = it
                provinceDialog = SelectDialog<ProvinceEntity>(
                    activity,
                    provinceList,
                    object : SelectDialog2.SelectListener<ProvinceEntity> {
                        override fun onSelected(
                            dialog: SelectDialog2<*>,
                            position: Int,
                            item: ProvinceEntity
                        ) {
                            requireView().findViewById<TextView>(R.id.tvAdvertProvince)!!.text =
                                item.province_name
                            selectedProvince = item
                            // Example: after picking province P, queryCities selects the first
                            // city of P, and then queryAreas selects the first area of that city.
                            // This keeps the displayed triple consistent without extra taps.
                            queryCities(item.province_no)
                        }
                    }
                )
                provinceDialog?.setHeightRatio(0.6f)
                provinceDialog?.selectPosition(0)
                provinceDialog?.show()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * The loading and submit hooks below only toggle the submit button's enabled state, through
     * the nullable view, so they do nothing once the view is gone.
     */
    override fun showLoading() {
        view?.findViewById<TextView>(R.id.tvAdvertSubmit)?.isEnabled = false
    }

    override fun onSubmitStart() {
        view?.findViewById<TextView>(R.id.tvAdvertSubmit)?.isEnabled = false
    }

    override fun onSubmitFinish() {
        view?.findViewById<TextView>(R.id.tvAdvertSubmit)?.isEnabled = true
    }

    /**
     * This hook uses requireView, so unlike the other hooks it needs the view to still exist when
     * it is called.
     */
    override fun hideLoading() {
        super.hideLoading()
        requireView().findViewById<TextView>(R.id.tvAdvertSubmit)!!.isEnabled = true
    }

    override fun initView(rootView: View) {
        initViews()
    }

    override fun afterInit() {
        super.afterInit()
        // Also called from showSubmitSuccess, so every successful submit asks the presenter to
        // load the register data again.
        presenter.loadRegisterInfo()
    }

    override fun initData() {
        super.initData()
        // A new WithdrawDialog is built on each tap with the current wechatQrcodeUrl, which is
        // still null if the register data has not arrived yet.
        requireView().findViewById<ImageView>(R.id.ivIncomeWithdraw)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            context?.let {
                val dialog = WithdrawDialog(it)
                dialog.loadBarcode(wechatQrcodeUrl)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivCertification)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            reportTitleLocation()
        }
        requireView().findViewById<TextView>(R.id.tv_advert_protocol_hint)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            // The base URL is resolved at tap time and a fixed agreement page path is appended to
            // it.
            intent.putExtra("url", AdvertServerUrl.resolveBaseUrl() + "/html/play-agreement.html")
            intent.putExtra("title", "广告播放协议")
            activity?.startActivity(intent)
        }
    }

    /**
     * Stores the host as the listener. A host that does not implement OnTitleLocationListener
     * makes attach throw a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTitleLocationListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    @SuppressLint("CheckResult")
    private fun queryAreas(cityNo: Int) {
        context?.let { CityDatabase.getDatabase(it) }!!
            .cityDao()
            .getAreasByCity(cityNo)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                areaList = it
                // getOrNull turns an empty area list into a null selection and a blank label, so
                // the submit check will then ask the user to choose an area.
                selectedArea = areaList!!.getOrNull(0)
                requireView().findViewById<TextView>(R.id.tvAdvertArea)!!.text =
                    selectedArea?.area_name ?: ""
            }, {
                it.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    private fun queryCities(provinceNo: Int) {
        context?.let { CityDatabase.getDatabase(it) }!!
            .cityDao()
            .getCitiesByProvince(provinceNo)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                cityList = it
                // Plain indexing assumes the province has at least one city.
                selectedCity = cityList!![0]
                requireView().findViewById<TextView>(R.id.tvAdvertCity)!!.text =
                    selectedCity!!.city_name
                queryAreas(selectedCity!!.city_no)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Shows the success toast and then reuses afterInit to reload the page data.
     */
    override fun showSubmitSuccess() {
        ToastUtils.showText(getString(R.string.advert_user_register_success))
        afterInit()
    }

    /**
     * Fills the page from server data. The QR image, attract message and experience text are
     * always set. The user_info and day_settlement blocks run only when those parts are present.
     */
    override fun showRegisterPage(registerInfo: RegisterPageData) {
        this.wechatQrcodeUrl = registerInfo.wechat_qrcode_image
        Glide.with(this)
            .load(this.wechatQrcodeUrl)
            .into(requireView().findViewById<ImageView>(R.id.ivAdvertWeChatBarcode)!!)
        val kf = registerInfo.attract_message.attract_register_message
        requireView().findViewById<TextView>(R.id.tvAttractMessage)!!.text = kf
        // INVISIBLE hides the dot but keeps its space, so the layout does not shift when there is
        // no message.
        if (TextUtils.isEmpty(kf)) {
            requireView().findViewById<View>(R.id.vDotAttractMessage)!!.visibility = View.INVISIBLE
        } else requireView().findViewById<View>(R.id.vDotAttractMessage)!!.visibility = View.VISIBLE
        registerInfo.user_info?.let {
            requireView().findViewById<EditText>(R.id.etAddress)!!.setText(it.address)
            requireView().findViewById<EditText>(R.id.etMobile)!!.setText(it.mobile)
            applyCertificationStatus(it.user_register_status)
            // Only the stored user's region is passed on. The province, city and area entities are
            // resolved by the presenter rather than read from this data.
            presenter.loadRegionInfo(it)
        }
        // The advert_exp format string gets registerInfo.exp put into its placeholder, and the
        // result is then parsed as HTML.
        requireView().findViewById<TextView>(R.id.tvIncomeExp)!!.text =
            Html.fromHtml(
                String.format(
                    resources.getString(R.string.advert_exp),
                    registerInfo.exp
                )
            )
        registerInfo.day_settlement?.let {
            // play_num goes through a string template so that a number is never passed to setText
            // as a resource id.
            requireView().findViewById<TextView>(R.id.tvAdvertTodayPlayTimes)!!.text = "${it.play_num}"
            requireView().findViewById<TextView>(R.id.tvAdvertTodayAmount)!!.text = it.amount
            requireView().findViewById<TextView>(R.id.tvIncomeDeadline)!!.text =
                String.format("显示%s前统计的数据", it.settlement_time)
        }
    }

    /**
     * A null triple is ignored. Each part may also be null on its own, which clears that selection
     * and shows a blank label. This overwrites any choice the user made in the pickers.
     */
    override fun showRegionInfo(selected: Triple<ProvinceEntity?, CityEntity?, AreaEntity?>?) {
        selected?.let {
            selectedProvince = it.first
            selectedCity = it.second
            selectedArea = it.third

            requireView().findViewById<TextView>(R.id.tvAdvertProvince)!!.text =
                selectedProvince?.province_name ?: ""
            requireView().findViewById<TextView>(R.id.tvAdvertCity)!!.text =
                selectedCity?.city_name ?: ""
            requireView().findViewById<TextView>(R.id.tvAdvertArea)!!.text =
                selectedArea?.area_name ?: ""
        }
    }

    /**
     * Maps the server status to the form layout: 2 means certified, 1 means under review, 3 means
     * rejected, and any other value is treated as not yet submitted. Each branch sets only the
     * views it names, so controls disabled by an earlier under-review call stay disabled.
     */
    private fun applyCertificationStatus(status: Int) {
        when (status) {
            USER_REGISTER_STATUS_SUCCESS -> {
                requireView().findViewById<TextView>(R.id.tvAdvertCheckStatus)!!.text =
                    Html.fromHtml(resources.getString(R.string.advert_certification_status_success))
                requireView().findViewById<RelativeLayout>(R.id.rlIncomeAmount)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvAdvertSubmit)!!.text = "重新提交"
                requireView().findViewById<RelativeLayout>(R.id.rlIncomeAmount)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlBeforeSubmit)!!.visibility =
                    View.GONE
                // Ticks and locks the protocol checkbox so a user who already agreed is not asked
                // again on resubmission.
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isChecked = true
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isEnabled = false
            }
            USER_REGISTER_STATUS_ING -> {
                requireView().findViewById<TextView>(R.id.tvAdvertCheckStatus)!!.text =
                    Html.fromHtml(resources.getString(R.string.advert_certification_status_ing))
                // While the submission is under review, every region and text input is disabled
                // and the submit button is hidden, so the form becomes read-only.
                requireView().findViewById<TextView>(R.id.tvAdvertProvince)!!.isEnabled = false
                requireView().findViewById<TextView>(R.id.tvAdvertCity)!!.isEnabled = false
                requireView().findViewById<TextView>(R.id.tvAdvertArea)!!.isEnabled = false
                requireView().findViewById<EditText>(R.id.etAddress)!!.isEnabled = false
                requireView().findViewById<EditText>(R.id.etMobile)!!.isEnabled = false
                requireView().findViewById<TextView>(R.id.tvAdvertSubmit)!!.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlIncomeAmount)!!.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlBeforeSubmit)!!.visibility =
                    View.GONE
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isChecked = true
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isEnabled = false
            }
            USER_REGISTER_STATUS_FAIL -> {
                requireView().findViewById<TextView>(R.id.tvAdvertCheckStatus)!!.text =
                    Html.fromHtml(resources.getString(R.string.advert_certification_status_fail))
                requireView().findViewById<TextView>(R.id.tvAdvertSubmit)!!.text = "重新提交"
                requireView().findViewById<RelativeLayout>(R.id.rlBeforeSubmit)!!.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlIncomeAmount)!!.visibility =
                    View.GONE
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isChecked = true
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isEnabled = false
            }
            else -> {
                // A user who has not submitted sees the before-submit section and must tick the
                // protocol themselves.
                requireView().findViewById<RelativeLayout>(R.id.rlBeforeSubmit)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<CheckBox>(R.id.cbAdvertProtocol)!!.isChecked = false
            }
        }
    }

    /**
     * Passes this fragment to the presenter as its view, so presenter results come back through
     * the AdvertUserInfoView overrides above.
     */
    override fun createPresenter(): AdvertUserInfoPresenter = AdvertUserInfoPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_dual_screen_advert

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Status codes compared in applyCertificationStatus. The values are not in step order: 1 is
     * under review, 2 is success and 3 is failure.
     */
    companion object {
        const val USER_REGISTER_STATUS_SUCCESS = 2
        const val USER_REGISTER_STATUS_ING = 1
        const val USER_REGISTER_STATUS_FAIL = 3
    }
}
