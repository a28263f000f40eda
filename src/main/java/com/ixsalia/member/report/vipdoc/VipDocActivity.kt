/*
 * Shows one member's bill documents as a paged list and opens a detail screen for the row that is
 * tapped. onCreate reads the shop ID and the member ID, sets up the RecyclerView and adapter, and
 * then builds or reuses a VipDocViewModel whose data source parses pages with a Gson that has a
 * custom VipDocEntity deserializer. observeViewModel sends each PagedList and each paging state to
 * the adapter. Every onResume after the first refreshes the list and scrolls back to the top.
 * finish reports through the activity result whether a detail screen was opened.
 */
package com.ixsalia.member.report.vipdoc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.PayType
import com.ixsalia.member.VipPointDetailActivity
import com.ixsalia.member.report.MemberChargeDetailRecord
import com.ixsalia.member.report.VipInitialBalanceDetailActivity
import com.ixsalia.member.setting.notice.NoticeSmsDetailActivity
import com.ixsalia.member.util.MemberUtils
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.recycleview.EnhancedDividerItemDecoration
import com.ixsalia.ui.recycleview.TopAwareLinearLayoutManager
import com.ixsalia.ui.recycleview.pagingrecyclerview.DataSourceCallBack
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingAdapter
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingState
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingViewModel
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingViewModelCreator
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingViewModelFactory
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingRequestParams as RequestParams
import com.ixsalia.ui.recycleview.pagingrecyclerview.ViewHolderCallback
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.vip.R
import com.ixsalia.vip.databinding.ActivityVipDocHsvBinding
import com.ixsalia.vip.databinding.ItemVipDocRowHsvBinding
import java.lang.reflect.Type

class VipDocActivity : ActivityRoot() {
    private lateinit var binding: ActivityVipDocHsvBinding
    private lateinit var vipDocAdapter: PagingAdapter<VipDocEntity>
    /**
     * Typed with Any? because the ViewModelProvider result is cast that way in onCreate, so list
     * items are cast back to VipDocEntity where they are read.
     */
    private lateinit var viewModel: VipDocViewModel<Any?>

    private lateinit var shopID: String
    private var vipId: Long = 0
    private var isOnlineMode = false
    /**
     * Read only when the factory creates the ViewModel, where it picks the memberDocs URL (true)
     * or the vipChargeDocList URL (false).
     */
    private var initialLoadPending = true
    /**
     * Set by openEntityDetail whenever a detail screen is launched, and returned to the caller by
     * finish.
     */
    private var needRefresh = false

    /**
     * Lazy, so the same repository instance builds the request params and is also passed into the
     * ViewModel.
     */
    private val repository by lazy { VipDocRepository(VipDocEntity::class.java) }
    private val layoutManager by lazy { TopAwareLinearLayoutManager(this) }

    private fun loadIntentArgs() {
        val preferenceManager = RootApplication.getIxsaliaPreferenceManager()
        shopID = preferenceManager.shopId
        vipId = StringUtils2.parseLong(intent.getStringExtra("vipId"))
    }

    private fun setupJumpButton() {
        setTitleTextViewRight(
            R.string.notice_sms_detail_short_title_jump,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    TrackViewHelper.trackViewOnClick(v)
                    // The phone number comes from the first loaded row. It is an empty string when
                    // no list has been delivered yet, when the list is empty, or when that row has
                    // no mobile number.
                    val memberPhone = if (viewModel.transactions.value.isNullOrEmpty()) {
                        ""
                    } else {
                        // 取第一个元素的phone
                        (viewModel.transactions.value!![0] as VipDocEntity).bPartnerMobile ?: ""
                    }

                    val intent = Intent(this@VipDocActivity, NoticeSmsDetailActivity::class.java)
                    intent.putExtra("extra_member_phone", memberPhone)
                    startActivity(intent)
                }
            }
        )
    }

    private fun observeViewModel() {
        // The unchecked cast is needed because the ViewModel is typed with Any?, while the adapter
        // expects VipDocEntity items.
        viewModel.transactions.observe(this) { list ->
            @Suppress("UNCHECKED_CAST")
            vipDocAdapter.submitList(list as PagedList<VipDocEntity>)
        }

        // The scroll-to-top flag is set only by onResume. It is cleared on the first Loading or
        // Finished state, so each refresh scrolls to position 0 once.
        viewModel.getStateLiveData().observe(this) { state ->
            vipDocAdapter.setLoadState(state)

            // 刷新后数据加载完成时滚动到顶部
            if (scrollToTopPending && (state == PagingState.Loading || state == PagingState.Finished)) {
                scrollToTopPending = false
                binding.rvDocList.scrollToPosition(0)
            }
        }
    }

    private fun setupRecyclerView() {
        val diffCallback = object : DiffUtil.ItemCallback<VipDocEntity>() {
            override fun areItemsTheSame(
                oldItem: VipDocEntity,
                newItem: VipDocEntity
            ): Boolean {
                // Rows are matched by id, and contents are compared with VipDocEntity's own
                // equals, so DiffUtil can update changed rows in place.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: VipDocEntity,
                newItem: VipDocEntity
            ): Boolean {
                return oldItem == newItem
            }
        }
        // Taps are routed to openEntityDetail, and the adapter's retry action calls
        // viewModel.retry. The lambda reads viewModel only when it runs, which is after onCreate
        // has assigned it.
        vipDocAdapter = PagingAdapter(
            diffCallback = diffCallback,
            onItemClick = { item -> openEntityDetail(item) },
            retry = { viewModel.retry() },
            viewHolderCallBack = object : ViewHolderCallback<VipDocEntity> {
                override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                    val binding = ItemVipDocRowHsvBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                    return VipDocViewHolder(binding)
                }

                override fun bindViewHolder(
                    holder: RecyclerView.ViewHolder,
                    onItemClick: (VipDocEntity) -> Unit,
                    item: VipDocEntity,
                    position: Int
                ) {
                    // Only VipDocViewHolder instances are bound; any other holder the adapter
                    // passes in is left untouched.
                    if (item is VipDocEntity && holder is VipDocViewHolder) {
                        @Suppress("UNCHECKED_CAST")
                        val itemClickListener = onItemClick as (VipDocEntity) -> Unit
                        holder.bind(item, itemClickListener, position)
                    }
                }
            }
        )

        // Disabling the item animator stops change animations from running each time submitList
        // swaps in a new list.
        binding.rvDocList.itemAnimator = null
        binding.rvDocList.layoutManager = layoutManager
        binding.rvDocList.adapter = vipDocAdapter

        // 添加分割线
        val divider = EnhancedDividerItemDecoration(
            context = this,
            dividerHeightDp = 0.5f,
            colorRes = R.color.setting_line_color,
            showLastDivider = false,
            margins = 16 to 16
        )
        binding.rvDocList.addItemDecoration(divider)

        // When a downward scroll reaches the last item while the state is neither Idle nor
        // Finished, the state is forced to Idle in both the ViewModel and the adapter.
        binding.rvDocList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 如果没有向下滚动，则不需要加载
                if (dy <= 0) {
                    return
                }

                val lm: LinearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val currentState = viewModel.getStateLiveData().value
                // Example: with 20 items, a last visible position of 19 meets 19 >= 20 - 1, so the
                // reset runs; upward or zero scrolls (dy <= 0) never reach this check.
                if (lm.findLastVisibleItemPosition() >= lm.itemCount - 1
                    && currentState != PagingState.Idle
                    && currentState != PagingState.Finished
                ) {
                    viewModel.getStateLiveData().value = PagingState.Idle
                    vipDocAdapter.setLoadState(PagingState.Idle)
                }
            }
        })
    }

    /**
     * The result is always RESULT_OK, and its extra_need_refresh flag tells the caller whether a
     * detail screen was opened from this list.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("extra_need_refresh", needRefresh)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setupRecyclerView, because that method attaches the
        // adapter and decorations to binding.rvDocList.
        binding =
            setDataBindingContentViewSetCustomTitle(R.layout.activity_vip_doc_hsv) as ActivityVipDocHsvBinding
        setTitleTextView(R.string.member_bill)
        setupJumpButton()
        CommonUtil.initActivity(this)

        // loadIntentArgs has to run before createParams, which needs vipId. setupRecyclerView has
        // to run before observeViewModel, which submits into the lateinit adapter.
        loadIntentArgs()
        setupRecyclerView()

        isOnlineMode = RootApplication.getIxsaliaPreferenceManager().isMemberOnline

        // The first URL is used when there is no local data or when member online mode is on;
        // otherwise the vipChargeDocList URL is used.
        initialLoadPending = !RootApplication.getIxsaliaPreferenceManager().hasLocalData() || isOnlineMode

        val params = repository.createParams(id = vipId)
        // The factory runs only when no VipDocViewModel exists yet for this activity. After
        // recreation the existing ViewModel keeps its original URL and params.
        val viewModelFactory = PagingViewModelFactory<VipDocEntity>(object : PagingViewModelCreator {
            override fun createViewModel(): ViewModel {
                return VipDocViewModel(
                    requestParams = params,
                    url = if (initialLoadPending) {
                        ServerUrls.instance.memberDocs()
                    } else {
                        ServerUrls.instance.vipChargeDocList()
                    },
                    dataSourceCallBack = object : DataSourceCallBack {
                        override fun getViewModelSource(): Gson {
                            // The deserializer receives both the stored accounts and the same list
                            // with defaults added by MemberUtils.withDefaultAccounts.
                            val accountsFromSP: ArrayList<PayType> = MemberUtils.loadAccounts()
                            val accounts: ArrayList<PayType> = MemberUtils.withDefaultAccounts(accountsFromSP)

                            val gsonBuilder = GsonBuilder()
                            gsonBuilder.registerTypeAdapter(
                                VipDocEntity::class.java,
                                VipDocEntityDeserializer(accounts, accountsFromSP)
                            )
                            return gsonBuilder.create()
                        }

                        override fun buildRequestUrl(
                            gson: Gson,
                            requestParams: RequestParams,
                            page: Int,
                            limit: Int
                        ): String {
                            // Returns a JSON string of a copy of the VipDocRequestParams with the
                            // requested page and limit. The cast assumes the params came from
                            // repository.createParams.
                            return gson.toJson(
                                (requestParams as VipDocRequestParams).copy(
                                    page = page,
                                    limit = limit
                                )
                            )
                        }

                        override fun requestPage(
                            gson: Gson,
                            queryRequest: String,
                            page: Int,
                            limit: Int,
                            requestUrl: String
                        ): LqkResponse {
                            // Each page is produced by VipDocMockGenerator.fetchPage from the
                            // Gson, the page number and the limit.
                            return VipDocMockGenerator.fetchPage(gson, page, limit)
                        }

                        override fun <T> parseList(
                            gson: Gson,
                            resultStr: String,
                            listType: Type
                        ): ArrayList<T> {
                            // The listType argument is not used: the result is always parsed as
                            // ArrayList<VipDocEntity> and then cast, unchecked, to ArrayList<T>.
                            return gson.fromJson<ArrayList<VipDocEntity>>(
                                resultStr,
                                object : TypeToken<ArrayList<VipDocEntity>>() {}.type
                            ) as ArrayList<T>
                        }
                    },
                    repository = repository
                )
            }
        })

        // Scoped to this activity, so get returns the cached ViewModel after recreation instead of
        // calling the factory again.
        @Suppress("UNCHECKED_CAST")
        viewModel = ViewModelProvider(
            this, // 在 Activity 中重建后，和之前的 VM 一致
            viewModelFactory
        ).get(VipDocViewModel::class.java) as VipDocViewModel<Any?>
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The first onResume comes straight after onCreate, so it skips refreshing.
     */
    private var isFirstResume = true
    // 标记是否需要在数据刷新后滚动到顶部
    private var scrollToTopPending = false

    /**
     * Later resumes, such as returning from a detail screen, reload the list and arm the one-time
     * scroll to the top.
     */
    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            // 第一次 onResume 不刷新
            isFirstResume = false
        } else {
            // 后续 onResume 时刷新列表
            viewModel.refresh()
            scrollToTopPending = true
        }
    }

    private fun openEntityDetail(item: VipDocEntity) {
        // A row whose shopId differs from the current shop ID, compared as strings, only shows a
        // toast and opens nothing.
        if (TextUtils.equals(shopID, item.shopId.toString()).not()) {
            ToastUtils.instance.showText(getString(R.string.vip_doc_activity_jump_page_error))
            return
        }

        val intent = Intent()
        val mChargeType = item.chargeType

        // Charge types not listed below do nothing and leave needRefresh unchanged.
        when (mChargeType) {
            // These four types open MemberChargeDetailRecord, passing the row's id, type name,
            // warehouse, time, type and partner ID.
            370004, 370007, 370010, 370018 -> {
                needRefresh = true
                intent.setClass(this, MemberChargeDetailRecord::class.java)
                val bundle = Bundle()
                bundle.putLong("_id", item.id)
                bundle.putString("recharge", item.chargeTypeName)
                bundle.putString("nBelongShopID", item.warehouseId.toString())
                bundle.putLong("nDateTime", item.dateTime)
                bundle.putInt("nChargeType", mChargeType)
                bundle.putLong("VIP_ID", item.bPartnerId)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // An empty text field shows a download prompt and returns before needRefresh is set.
            370005 -> {
                try {
                    val text = item.text
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.instance.showResource(
                            this,
                            R.string.please_download_transaction_data
                        )
                        return
                    }
                    needRefresh = true
                    val className = "com.ixsalia.report.ui.TransactionDetails"
                    // The detail screen is reached by reflection: a static startByMemeber(Context,
                    // String, String) method is looked up by class name. Any exception, including
                    // a missing class or method, is printed and swallowed, and needRefresh stays
                    // true.
                    val aClass = Class.forName(className)
                    val start = aClass.getMethod(
                        "startByMemeber",
                        Context::class.java,
                        String::class.java,
                        String::class.java
                    )
                    // The null receiver makes this a static call; the row's dateTime is passed as
                    // a string.
                    start.invoke(null, this, text, item.dateTime.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            370009 -> {
                needRefresh = true
                intent.setClass(this, VipPointDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putLong("_id", item.id)
                bundle.putLong("nDateTime", item.dateTime)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            370011 -> {
                needRefresh = true
                intent.setClass(this, VipInitialBalanceDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putLong("_id", item.id)
                bundle.putLong("nDateTime", item.dateTime)
                bundle.putString("recharge", item.chargeTypeName)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * The member ID is passed as a string extra under "vipId", which loadIntentArgs parses to
         * a Long. It is launched for a result with request code 100, and that result carries
         * extra_need_refresh.
         */
        fun start(activity: Activity, memberId: String) {
            val intent = Intent(activity, VipDocActivity::class.java)
            intent.putExtra("vipId", memberId)
            activity.startActivityForResult(intent, 100)
        }
    }
}
