/*
 * Shows a fixed list of network checks, each of which can be run from its own row or all at once
 * from the title bar, with the results shown in an expandable row. The activity builds the items
 * once, shares the same mutable list with the adapter and changes the item objects in place. Every
 * change is pushed to the list through refreshItem. A check marks its item RUNNING, runs
 * NetworkDiagnoser.diagnose on Dispatchers.IO inside the activity's MainScope, then writes the
 * result back on the main thread and expands the row. onDestroy cancels that scope.
 */
package com.ixsalia.network.diagnose

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeHelper
import com.ixsalia.db.R
import com.ixsalia.diamond.R as DiamondR
import com.ixsalia.pos.domain.config.DomainManager
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.container.ActivityTitleBar
import com.ixsalia.util.CommonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating CoroutineScope to MainScope makes every launch here start on the main dispatcher, and
 * one cancel() in onDestroy stops all of them.
 */
class NetworkDiagnoseActivity : ActivityRoot(), CoroutineScope by MainScope() {

    private lateinit var titleBar: ActivityTitleBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: NetworkDiagnoseAdapter
    /**
     * The diagnoser is built on first access, which happens inside the IO block of checkItem. It
     * gets a function that resolves a colour resource through the current theme.
     */
    private val engine by lazy { NetworkDiagnoser(this) { resId -> ThemeHelper.getThemedColor(this, resId) } }
    /**
     * The adapter receives this same list instance, so an index in it is the adapter position that
     * refreshItem notifies.
     */
    private val items = mutableListOf<DiagnoseItem>()

    /**
     * The index numbers 1 to 16 are what each row displays. Server items wrap the domain lookup in
     * a DiagnoseServer lambda rather than a string. Items 8 and 10 both read the online domain.
     * Item 16 joins the interface and account domains with a "|" between them.
     */
    private fun createItems(): List<DiagnoseItem> {
        return listOf(
            DiagnoseItem(1, R.string.network_diagnose_item_network_switch, DiagnoseCategory.NETWORK_SWITCH),
            DiagnoseItem(2, R.string.network_diagnose_item_wifi_signal, DiagnoseCategory.WIFI_SIGNAL),
            DiagnoseItem(3, R.string.network_diagnose_item_wifi_connection, DiagnoseCategory.WIFI_CONNECTION),
            DiagnoseItem(4, R.string.network_diagnose_item_ip, DiagnoseCategory.IP_ADDRESS),
            DiagnoseItem(5, R.string.network_diagnose_item_router, DiagnoseCategory.ROUTER),
            DiagnoseItem(6, R.string.network_diagnose_item_internet, DiagnoseCategory.INTERNET),
            DiagnoseItem(7, R.string.network_diagnose_item_server_login_sync, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getAccountDomain() }),
            DiagnoseItem(8, R.string.network_diagnose_item_server_interface, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getOnlineDomain() }),
            DiagnoseItem(9, R.string.network_diagnose_item_server_payment, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getWalletDomain() }),
            DiagnoseItem(10, R.string.network_diagnose_item_server_sync_member, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getOnlineDomain() }),
            DiagnoseItem(11, R.string.network_diagnose_item_server_takeout, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getOrderDomain() }),
            DiagnoseItem(12, R.string.network_diagnose_item_server_open_table, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getOpenTableDomain() }),
            DiagnoseItem(13, R.string.network_diagnose_item_server_news, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getNewsSystemDomain() }),
            DiagnoseItem(14, R.string.network_diagnose_item_server_file_sync, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getFileDomain() }),
            DiagnoseItem(15, R.string.network_diagnose_item_server_product_upgrade, DiagnoseCategory.SERVER, DiagnoseServer { DomainManager.getChannelDomain() }),
            DiagnoseItem(16, R.string.network_diagnose_item_login_route, DiagnoseCategory.LOGIN_ROUTE, DiagnoseServer { "${DomainManager.getInterfaceDomain()}|${DomainManager.getAccountDomain()}" })
        )
    }

    /**
     * The title bar's help button is reused as the check-all action, and the other two buttons are
     * hidden.
     */
    private fun setupTitleBar() {
        titleBar.titleText.text = getString(R.string.network_diagnose)
        titleBar.helpButton.visibility = View.VISIBLE
        titleBar.helpButton.text = getString(R.string.network_diagnose_check_all)
        titleBar.helpButton.setOnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            // Checking all items silently skips those that are still running
            items.forEach { item -> checkItem(item, showBusyHint = false) }
        }
        titleBar.helpButton2.visibility = View.GONE
        titleBar.addButton.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(DiamondR.layout.activity_network_diagnose)
        titleBar = ActivityTitleBar.attachToActivity(this)
        CommonUtil.applyWindowSettings(this)
        recyclerView = findViewById<RecyclerView>(DiamondR.id.rv_network_diagnose)!!
        items.addAll(createItems())
        adapter = NetworkDiagnoseAdapter(
            items = items,
            stateColorProvider = { state -> ThemeHelper.getThemedColor(this, state.colorResId()) },
            onToggleExpand = ::toggleItem,
            onCheck = { item -> checkItem(item, showBusyHint = true) }
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        setupTitleBar()
    }

    override fun onDestroy() {
        // Cancelling here means a diagnose result that arrives after destruction is never written
        // to the items or the adapter.
        cancel()
        super.onDestroy()
    }

    private fun toggleItem(item: DiagnoseItem) {
        // Before the first check, both texts are empty, so tapping a row does nothing instead of
        // flipping an arrow over an empty panel.
        if (item.detail.isEmpty() && item.solution.isEmpty()) return
        item.expanded = !item.expanded
        refreshItem(item)
    }

    private fun checkItem(item: DiagnoseItem, showBusyHint: Boolean) {
        // This guard keeps one item from running two checks at once. A tap on the row's button
        // shows a toast, while check-all passes false and skips the item silently.
        if (item.state == DiagnoseStatus.RUNNING) {
            if (showBusyHint) {
                Toast.makeText(this, R.string.network_diagnose_running_hint, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // Resetting before the launch redraws the row at once as RUNNING, with the "checking"
        // label and the old results collapsed.
        item.state = DiagnoseStatus.RUNNING
        item.detail = ""
        item.solution = ""
        item.expanded = false
        refreshItem(item)

        launch {
            // The engine's diagnose call runs in the context from Dispatchers.IO. The field
            // writes after it resume on the main scope.
            val result = withContext(Dispatchers.IO) {
                engine.diagnose(item)
            }
            // A null solution becomes an empty string, so the isNotEmpty checks in bind hide the
            // solution line. Setting expanded to true opens the panel only if detail or solution
            // has text.
            item.state = result.state
            item.detail = result.detail
            item.solution = result.solution ?: ""
            item.expanded = true
            refreshItem(item)
        }
    }

    private fun refreshItem(item: DiagnoseItem) {
        // The position comes from indexOf on every refresh. The list is filled only in onCreate,
        // so each item keeps its position.
        adapter.notifyItemChanged(items.indexOf(item))
    }

    /**
     * The adapter holds no state of its own. It renders the shared items and sends taps back to
     * the activity through the two callbacks.
     */
    private class NetworkDiagnoseAdapter(
        private val items: List<DiagnoseItem>,
        private val onToggleExpand: (DiagnoseItem) -> Unit,
        private val onCheck: (DiagnoseItem) -> Unit,
        private val stateColorProvider: (DiagnoseStatus) -> Int
    ) : RecyclerView.Adapter<NetworkDiagnoseAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(DiamondR.layout.item_network_diagnose, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position], onToggleExpand, onCheck, stateColorProvider)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The views are looked up once per holder and reused each time a recycled row is bound
             * to another item.
             */
            private val contentLayout = itemView.findViewById<View>(DiamondR.id.layout_content)!!
            private val indexText = itemView.findViewById<TextView>(DiamondR.id.tv_index)!!
            private val titleText = itemView.findViewById<TextView>(R.id.tv_title)!!
            private val stateText = itemView.findViewById<TextView>(DiamondR.id.tv_state)!!
            private val expandIcon = itemView.findViewById<ImageView>(DiamondR.id.iv_expand)!!
            private val detailLayout = itemView.findViewById<View>(DiamondR.id.layout_detail)!!
            private val detailText = itemView.findViewById<TextView>(DiamondR.id.tv_detail)!!
            private val solutionText = itemView.findViewById<TextView>(DiamondR.id.tv_solution)!!
            private val checkButton = itemView.findViewById<Button>(DiamondR.id.btn_check)!!

            fun bind(
                item: DiagnoseItem,
                onToggleExpand: (DiagnoseItem) -> Unit,
                onCheck: (DiagnoseItem) -> Unit,
                stateColorProvider: (DiagnoseStatus) -> Int
            ) {
                val context: Context = itemView.context
                indexText.text = item.index.toString()
                titleText.text = context.getString(item.titleResId)
                stateText.text = item.state.label(context)
                // The state colour is resolved by the activity from the state's colour resource
                // and the current theme.
                stateText.setTextColor(stateColorProvider(item.state))
                // While an item is RUNNING, its button still accepts taps, but checkItem turns
                // them away with the busy toast.
                checkButton.text = if (item.state == DiagnoseStatus.RUNNING) {
                    context.getString(R.string.network_diagnose_checking)
                } else {
                    context.getString(R.string.network_diagnose_check)
                }
                detailText.text = item.detail
                solutionText.text = item.solution
                solutionText.visibility = if (item.solution.isNotEmpty()) View.VISIBLE else View.GONE
                // The panel needs both conditions. For example, an expanded item with detail "x"
                // and an empty solution shows the panel with the solution line gone. A collapsed
                // item hides it whatever its text.
                detailLayout.visibility = if (item.expanded && (item.detail.isNotEmpty() || item.solution.isNotEmpty())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // The arrow points down at 0 degrees when collapsed and is turned 180 degrees when
                // expanded.
                expandIcon.rotation = if (item.expanded) 180f else 0f
                // The listeners are set again on every bind, so a recycled holder reports the item
                // it currently shows rather than one it showed before.
                contentLayout.setOnClickListener { view ->
                    TrackViewHelper.trackViewOnClick(view)
                    onToggleExpand(item)
                }
                checkButton.setOnClickListener { view ->
                    TrackViewHelper.trackViewOnClick(view)
                    onCheck(item)
                }
            }
        }
    }
}
