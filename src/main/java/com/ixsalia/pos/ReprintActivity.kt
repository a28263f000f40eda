/*
 * Lists up to 200 of the shop's newest settled orders and reprints one on request. Orders are
 * built by grouping the shop's T_PRODUCTDOC rows of transaction type 100001 by order number. A
 * reprint reloads that order's rows into a settlement entity and hands it to a PrintTask. The
 * companion's loaders read the database directly, so newestSettlement works without this screen.
 */
package com.ixsalia.pos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.cursor.ConnectionProvider
import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.diamond.R
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PrintTask
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.util.helpers.NumberFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 重打小票（更多菜单“重打”）：本店已结算的销售单，新的在前；点一单的“重打”，按补打把它的结算小票交给小票打印机。
 */
class ReprintActivity : ActivityRoot() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, ReprintActivity::class.java)

        /** 本店最新一张已结算的销售单（打印用途预览的样单）；还没有时为 null */
        @JvmStatic
        fun newestSettlement(): PosActivitySettementEntity? = loadOrders().firstOrNull()?.let { loadSettlement(it) }

        /** 销售单的商品行（T_PRODUCTDOC，100001）按单号合起来 */
        private fun loadOrders(): List<SettledOrder> {
            val orders = ArrayList<SettledOrder>()
            // Each order's time is its latest row time and its amount is the sum of its received
            // amounts. For example, rows of one order at 12:00 and 12:01 that received 10.0 and
            // 5.5 give 12:01 and 15.5. Rows with nDeletionFlag 1 are skipped, while rows with a
            // NULL flag are kept.
            ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                    "SELECT sOrderNo, MAX(nDateTime) t, SUM(fReceived) FROM T_PRODUCTDOC WHERE nShopID = ? AND "
                            + "nProductTransacType = 100001 AND (nDeletionFlag ISNULL OR nDeletionFlag != 1) "
                            + "GROUP BY sOrderNo ORDER BY t DESC LIMIT 200",
                    arrayOf(RootApplication.getDbHelper().getShopId())).use { c ->
                while (c.moveToNext()) {
                    // A NULL order number becomes the empty string. Reprinting such an order then
                    // finds no product rows, because sOrderNo = '' does not match NULL.
                    orders.add(SettledOrder(c.getString(0) ?: "", c.getLong(1), c.getDouble(2)))
                }
            }
            return orders
        }

        /** 一单的结算小票内容：商品行（数量、单价、实收）与合计 */
        @JvmStatic
        fun loadSettlement(order: SettledOrder): PosActivitySettementEntity {
            val products = ArrayList<PosActivityProductEntity>()
            ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                    "SELECT nProductID, sProductName, nProductQty, fPrice, fReceived FROM T_PRODUCTDOC WHERE sOrderNo = ? AND "
                            + "nShopID = ? AND nProductTransacType = 100001 AND (nDeletionFlag ISNULL OR nDeletionFlag != 1) ORDER BY _id",
                    arrayOf(order.orderNo, RootApplication.getDbHelper().getShopId())).use { c ->
                while (c.moveToNext()) {
                    // The quantity goes both into the ProductEntity and in as the line's own
                    // quantity argument; the price and the received amount are set afterwards.
                    val product = PosActivityProductEntity(ProductEntity(c.getLong(0), c.getString(1), c.getDouble(2)), c.getDouble(2))
                    product.setSalesPrice(c.getDouble(3))
                    product.setAmount(c.getDouble(4))
                    products.add(product)
                }
            }
            // The total and the received amount both take the grouped sum from loadOrders, not a
            // sum of the rows just read.
            val settlement = PosActivitySettementEntity(true, products, order.amount)
            settlement.orderNo = order.orderNo
            settlement.dateTime = order.dateTime
            settlement.receivedAmount = order.amount
            return settlement
        }
    }

    /** 一张已结算的单：单号、结账时间、实收合计 */
    class SettledOrder(val orderNo: String, val dateTime: Long, val amount: Double)

    var adapter: ReprintAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reprint)
        // Orders are read once here, so sales settled while the screen is open do not appear in
        // the list.
        adapter = ReprintAdapter(loadOrders(), object : ReprintAdapter.ReprintAdapterListener {
            override fun onReprintClicked(position: Int) = reprint(position)
        })
        findViewById<ListView>(R.id.reprint_list)!!.adapter = adapter
    }

    private fun reprint(position: Int) {
        // The settlement is read anew from the database at click time, so the slip shows the rows
        // as they stand then.
        PrintTask(this, loadSettlement(adapter!!.getItem(position)), true).start()
    }

    class ReprintAdapter(private val orders: List<SettledOrder>, private val listener: ReprintAdapterListener) : BaseAdapter() {

        interface ReprintAdapterListener {
            fun onReprintClicked(position: Int)
        }

        override fun getCount(): Int = orders.size

        override fun getItem(position: Int): SettledOrder = orders[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_reprint_order, parent, false)
            val order = orders[position]
            view.findViewById<TextView>(R.id.tv_order_no)!!.text = order.orderNo
            // The order time is treated as epoch milliseconds.
            view.findViewById<TextView>(R.id.tv_order_time)!!.text =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(order.dateTime))
            view.findViewById<TextView>(R.id.tv_order_amount)!!.text = NumberFormatter.formatAmount(order.amount)
            // The listener is set on every bind, so a recycled row's button reports its current
            // position.
            view.findViewById<View>(R.id.btn_reprint)!!.setOnClickListener { listener.onReprintClicked(position) }
            return view
        }
    }
}
