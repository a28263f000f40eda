/*
 * Exports generated report files either to a removable storage volume or as mail attachments. A
 * subclass builds the files in createExportData. showExportSelect opens a two-row chooser
 * (storage, mail), showExportTarget turns the chosen row into a destination address, and
 * generalExcelFile builds the files on a BackgroundTask, then copies or mails them. Results come
 * back as a Pair of message and channel code (1 storage, 2 mail), to exportTask if it is set and
 * otherwise to iRespone, which toasts, closes dialogs or fills the mail popup's error line.
 * prepareStorageList refreshes the storage row and requests runtime permissions and volume access,
 * whose answers arrive in onRequestPermissionsResult and onActivityResult; most flows assume
 * showExportSelect has already built exportSelectData and exportSelectDialog.
 */
package com.ixsalia.report.export

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.schema.ShopInfoDb
import com.ixsalia.infrastructure.R
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ChooseListAdapter
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.dialog.SpinnerDialog
import com.ixsalia.ui.dialog.SpinnerDialog2
import com.ixsalia.util.BackgroundTask
import com.ixsalia.util.CommonlyMethod
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.file.ExternalStorageHelper
import com.ixsalia.util.helpers.SoftInputUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.mail.MailSender
import com.ixsalia.util.log.Logger2
import app.pay.brand.BrandManage

import java.io.File

/**
 * Chooser, popup and storage state live in nullable fields that are created on first use and then
 * reused, so most members rely on that earlier setup.
 */
abstract class ExportActivity : ActivityRoot() {

    /**
     * Replaced with the latest result of ExternalStorageHelper.getAllExternalPaths on every
     * prepareStorageList call.
     */
    private var storagePaths: ArrayList<String>? = null
    /**
     * Keyed by the last path segment of each non-primary volume; onActivityResult matches the text
     * of returned tree URIs against these keys.
     */
    private var storageFolderMap: HashMap<String, String>? = null

    /**
     * Rows of the export chooser: index 0 is the storage row, whose state and address
     * prepareStorageList rewrites in place, and index 1 is the mail row, whose address is
     * mailType.
     */
    private var exportSelectData: ArrayList<HashMap<String, String?>>? = null
    private var exportSelectDialog: SpinnerDialog? = null
    private var exportSelectAdapter: ChooseListAdapter? = null

    private var domainText: TextView? = null
    private var addressText: TextView? = null
    /**
     * Built on the first mail choice and reused; whether it exists and is showing decides where
     * iRespone shows code 1 errors.
     */
    private var mailPopup: PopupWindow? = null
    private var mailChooser: SpinnerDialog2<*>? = null
    private var errorText: TextView? = null

    /**
     * Handed unchanged to createExportData on the worker thread.
     */
    var exportParams: ExportSource? = null
    /**
     * Alternate result callback; while it is null, getExportTaskOrDefault falls back to iRespone.
     */
    private var exportTask: BackgroundTask.Callback<Pair<String, Int>>? = null
    private val tag = ExportActivity::class.java.simpleName
    private val mailType = "mail"
    protected val exportDialog: Dialog by lazy { LoadingDialog(this) }
    private val mPackName: String by lazy { packageName }
    /**
     * On success it closes the loading dialog, the mail popup and the chooser; cancelling the
     * chooser assumes showExportSelect has built it.
     */
    val iRespone: BackgroundTask.Callback<Pair<String, Int>> by lazy { object : BackgroundTask.Callback<Pair<String, Int>> {
        override fun onSuccess(t: Pair<String, Int>) {
            ToastUtils.showText(t.first)
            exportDialog.dismiss()

            mailPopup?.dismiss()
            exportSelectDialog!!.cancel()
        }

        override fun onError(t: Pair<String, Int>) {
            // Code 1 errors are written into the mail popup's error line while it is showing; every
            // other case is shown as a toast.
            if (t.second == 1 && mailPopup?.isShowing == true && errorText != null) {
                errorText?.let { it.text = t.first }
            } else {
                ToastUtils.showText(t.first)
            }
            exportDialog.dismiss()
        }
    } }

    /**
     * 权限需要申请数组
     */
    private val permissionsToRequest = ArrayList<String>()

    /**
     * Shared by requestStoragePermissions and onRequestPermissionsResult to recognise this
     * request.
     */
    private val permissionRequestCode = 100

    /**
     * 权限数组
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    /**
     * Created on the first denial and reused for later ones.
     */
    private var permissionDialog: AlertDialog? = null

    fun getExportTask(): BackgroundTask.Callback<Pair<String, Int>>? {
        return exportTask
    }

    /**
     * Cancelling keeps the instance, so showPermissionDialog can show the same dialog again.
     */
    private fun dismissPermissionDialog() {
        if (permissionDialog == null) return
        permissionDialog?.cancel()
    }

    /**
     * The positive button opens this app's system details screen through a package: URI, where
     * denied permissions can be switched on by hand.
     */
    private fun showPermissionDialog() {
        Logger2.info(tag, "mPackName: $mPackName")
        if (permissionDialog == null) {
            permissionDialog = AlertDialog.Builder(this)
                .setMessage(com.ixsalia.infrastructure.R.string.disabled_permissions_grant_manually)
                .setPositiveButton(com.ixsalia.infrastructure.R.string.request_permission_setting) { _, _ ->
                    dismissPermissionDialog()
                    val uri = Uri.parse("package:$mPackName")
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                    startActivity(intent)
                }
                .setNegativeButton(com.ixsalia.infrastructure.R.string.pos_product_canal) { _, _ -> dismissPermissionDialog() }
                .create()
        }
        permissionDialog?.show()
    }

    /**
     * Paths equal to the primary external storage directory are dropped, so only other volumes get
     * entries. The map is replaced whole on each call, a null or empty input leaves the previous
     * map in place, and two paths with the same last segment keep only the later one.
     */
    private fun buildStorageFolderMap(spinnerPaths: ArrayList<String>?) {
        if (spinnerPaths == null || spinnerPaths.isEmpty()) return
        storageFolderMap = HashMap()
        val removeRedundancyList = ArrayList<String>()
        for (p in spinnerPaths) {
            if (Environment.getExternalStorageDirectory().absolutePath != p) {
                removeRedundancyList.add(p)
            }
        }
        for (str in removeRedundancyList) {
            //此处获取的path仅为最后一层的目录，例如file:///tree/UsbDriveA/document/UsbDriveA的真实路径末端类似"/storage/xxx/UsbDriveA"的path
            val substrings = str.split("/")
            //key为 真实路径/storage/xxx/UsbDriveA 中的"UsbDriveA"
            //而value则为对应的完整插入路径 例如：/storage/xxx/UsbDriveA
            storageFolderMap!![substrings.last()] = str
        }
    }

    /**
     * 申请 U 盘文件 访问权限
     */
    private fun grantStorageAccess(spinnerPaths: ArrayList<String>?) {
        // Returns early when there are no paths or when hasMediaRwContent returns true, so no
        // grant screen is opened.
        if (spinnerPaths == null || spinnerPaths.isEmpty()) return
        if (ExternalStorageHelper.hasMediaRwContent()) return
        // StorageManager.getStorageVolume(File) needs API 24, so older releases skip the grant.
        // Each path that resolves to a volume starts its own screen, so two volumes open two
        // screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val storageManager = getSystemService(StorageManager::class.java)!!
            for (str in spinnerPaths) {
                val volume = storageManager.getStorageVolume(File(str))
                if (volume != null) {
                    try {
                        // A null directory asks for the whole volume. If no intent comes back, the
                        // document-tree picker is opened instead, and both answer to
                        // onActivityResult with request code 8000.
                        var intent = volume.createAccessIntent(null)
                        if (intent == null) {
                            intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        }
                        startActivityForResult(intent, 8000)
                    } catch (e: Exception) {
                        // A failing volume only prints its trace, and the loop moves on to the
                        // next path.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 判断是否被授予权限
     */
    fun requestStoragePermissions() {
        // Cleared first so that a repeat call lists only what is still not granted.
        permissionsToRequest.clear()
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permissions[i]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(permissions[i])
            }
        }
        if (permissionsToRequest.size > 0) {
            // The whole permissions array is passed, not just the missing entries; the answer
            // arrives in onRequestPermissionsResult under permissionRequestCode.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
            Logger2.debug(tag, "check 有权限未通过")
        } else {
            Logger2.debug(tag, "check 权限都已经申请通过")
        }
    }

    protected fun getExportSelectDialog() = exportSelectDialog

    protected fun getErrorText() = errorText

    protected fun getMailPopup() = mailPopup

    /**
     * Runs on a BackgroundTask whose callback is exportTask or iRespone; callers show exportDialog
     * right after starting it.
     */
    private fun generalExcelFile(exportAddress: String) {
        Logger2.debug(tag, "generalExcelFile", "generalExcelFile ")

        object : BackgroundTask<Pair<String, Int>>(
            getExportTaskOrDefault(), ""
        ) {
            override fun doInBackground(exec: BackgroundTask<Any?>, condition: String) {
                val isMail = exportAddress.contains(mailType) or (exportAddress.indexOf("@") > 0)

                //创建导出在文件
                val data = createExportData(exportAddress, exportParams)
                // A null result means the subclass built no files; the failure pair carries code 2
                // for mail and code 1 for storage.
                if (data == null) {

                    // This failure message is posted only when no exportTask is set.
                    if (exportTask == null) {
                        //创建不成功，发送异步消息提示失败
                        exec.result = Pair(
                            getString(if (isMail) R.string.pos_report_export_mail_send_fail else R.string.pos_report_export_u_fail),
                            if (isMail) 2 else 1)
                        exec.sendMessage(exec.failWhat)
                    }

                    return
                }

                // Checks the files in order and stops at the first missing one; an empty name
                // array leaves isCreate true, so the send or copy step still runs.
                var isCreate = true
                for (file in data.exportFileName) {
                    if (!isCreate) break
                    isCreate = File(file).exists()
                }

                if (isCreate) {
                    val res: Pair<String, Int>?
                    if (isMail) {
                        res = sendMailWithAttachments(
                            exportAddress,
                            data.exportMailTitle,
                            data.exportFileName
                        )
                    } else {
                        res = saveFilesToStorage(
                            exportAddress,
                            ArrayList(data.exportFileName.map { File(it) })
                        )
                    }
                    // The pair from either step, whether its text reports success or failure, goes
                    // out on successWhat, so the callback's onSuccess shows that text and closes
                    // the dialogs.
                    exec.result = res
                    exec.sendMessage(exec.successWhat)
                } else {
                    exec.result = if (isMail) {
                        Pair(
                            getString(R.string.pos_report_export_mail_send_fail), 2
                        )
                    } else {
                        Pair(
                            getString(R.string.pos_report_export_u_fail), 1
                        )
                    }
                    exec.sendMessage(exec.failWhat)
                }
            }
        }.execute()
    }

    /**
     * Builds the two chooser rows on the first call only and refreshes the storage row without a
     * picker. It creates the dialog once, sized to the full display with a root width of one
     * quarter (270 pixels on a 1080-pixel-wide screen), and then shows it.
     */
    protected open fun showExportSelect() {
        var dia = exportSelectDialog
        if (exportSelectData == null) {
            exportSelectData = ArrayList()
            val map = HashMap<String, String?>()
            map["name"] = getString(R.string.pos_report_export_to_u)
            map["state"] = null
            map["address"] = null
            exportSelectData!!.add(map)
            val map2 = HashMap<String, String?>()
            map2["name"] = getString(R.string.pos_report_export_to_mail)
            map2["state"] = null
            map2["address"] = mailType
            exportSelectData!!.add(map2)
        }
        // With clear set to false, several volumes leave the storage row unchanged and the
        // callback does not run; one volume or none updates the row directly.
        prepareStorageList(false) {}
        if (dia == null) {
            exportSelectAdapter = ChooseListAdapter(
                this, exportSelectData,
                R.layout.pos_choose_item, arrayOf("name", "state"),
                intArrayOf(R.id.spinner_text, R.id.spinner_right)
            )
            dia = SpinnerDialog(this, false)
            exportSelectDialog = dia
            dia!!.setAdapter(exportSelectAdapter)
            // The row's address decides the branch in showExportTarget: null for a storage row
            // without a volume, a path once one is known, or mailType for the mail row.
            dia!!.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                showExportTarget(exportSelectData!![position]["address"])
            }
            dia!!.setTitle(R.string.pos_report_export_to)
            val display = resources.displayMetrics
            dia!!.setFixedWidth(display.widthPixels)
            dia!!.setFixedHeight(display.heightPixels)
            dia!!.setRootWidth(display.widthPixels / 4)
        }
        exportSelectAdapter!!.notifyDataSetChanged()

        dia!!.show()
    }

    private fun getExportTaskOrDefault(): BackgroundTask.Callback<Pair<String, Int>> {
        return exportTask ?: iRespone
    }

    /**
     * 创建导出数据
     *
     * @param address 导出地址（邮箱或存储路径）
     * @return 导出文件信息 [ExportMailData]
     */
    abstract fun createExportData(address: String, bc: ExportSource?): ExportMailData?

    /**
     * 以邮件发送导出文件
     */
    fun sendMailWithAttachments(exportAddress: String, title: String, pathss: Array<String>): Pair<String, Int> {
        // The body string gets the shop name through String.format only for non-Chinese brands;
        // otherwise it is sent as it stands. ShopInfoDb is closed by use after the lookup.
        var body = getString(R.string.pos_report_export_mail_body)
        if (!BrandManage.getInstance().isChinese()) {
            ShopInfoDb(this).use { shop ->
                val shopName = shop.getShopName(
                    RootApplication.getIxsaliaPreferenceManager().getShopId()
                )
                body = String.format(body, shopName)
            }
        }
        // Only a successful send stores the address, which the mail popup later reads back as
        // local part and domain; the code is 2 in both cases.
        val result = if (!MailSender.sendMail(arrayOf(exportAddress), title, body, pathss)) {
            getString(R.string.pos_report_export_mail_send_fail)
        } else {
            RootApplication.getIxsaliaPreferenceManager().setExportMailAddress(exportAddress)
            getString(R.string.pos_report_export_mail_send_suc)
        }
        return Pair(result, 2)
    }

    /**
     * 将导出文件写入存储设备
     */
    fun saveFilesToStorage(exportAddress: String, sources: ArrayList<File>): Pair<String, Int> {
        // Copies each file to the chosen volume under the folder named by
        // pos_report_export_foldername. After the first failed copy, isSuccess stays false and the
        // remaining files are skipped, so the code 1 pair reports failure.
        var isSuccess = true
        sources.forEach { source ->
            if (!isSuccess) return@forEach
            isSuccess = ExternalStorageHelper.copyFileDefault(
                this, exportAddress, source,
                getString(R.string.pos_report_export_foldername) + "/" + source.name
            ).second
        }
        return Pair(
            if (!isSuccess) getString(R.string.pos_report_export_u_fail)
            else getString(R.string.pos_report_export_u_suc), 1
        )
    }

    /**
     * 导出功能：导出方式选择
     */
    private fun showExportTarget(address: String?) {
        // For a storage row with no address: if CommonlyMethod.getStorage now finds storage, the
        // volume list is rescanned with a picker for several volumes. Once the row gets an
        // address, it re-enters this method through the path branch, which ends the recursion.
        if (address == null) {
            val storages = CommonlyMethod.getStorage(this, true)
            if (!storages.isEmpty()) {
                prepareStorageList(true) {
                    exportSelectAdapter!!.notifyDataSetChanged()

                    val address = exportSelectData!![0]["address"]
                    if (address != null) showExportTarget(address)
                }
            }
        } else if (address === mailType) {
            if (mailPopup == null) {
                val view = View.inflate(this, R.layout.pos_export_mail, null)
                addressText = view.findViewById<View>(R.id.address) as TextView
                domainText = view.findViewById<View>(R.id.domain) as TextView
                //判断所属版本
                val showDomain = !BrandManage.getInstance().isMailDomainHidden()
                if (showDomain) {
                    var mailArray = resources.getStringArray(
                        if (BrandManage.getInstance().isChinese())
                            R.array.pos_mail_address
                        else
                            R.array.pos_mail_address_foreign
                    )
                    // A stored address is split across the two fields, index 0 in the local field
                    // and index 1 in the domain field. When none is stored, the field is cleared
                    // and focused, the keyboard is raised, and the first domain of the array is
                    // preselected.
                    val shopInfo = RootApplication.getIxsaliaPreferenceManager().getExportMailAddress()
                    if (shopInfo != null) {
                        addressText!!.text = shopInfo[0]
                        domainText!!.text = shopInfo[1]
                        view.requestFocus()
                    } else {
                        addressText!!.text = ""
                        addressText!!.requestFocus()
                        domainText!!.text = mailArray[0]
                        SoftInputUtils.showSoftInput(
                            this@ExportActivity,
                            addressText
                        )
                    }

                    // Picking an entry only replaces the domain text; the local part stays as
                    // typed.
                    mailChooser = SpinnerDialog2<String>(
                        this,
                        mailArray,
                        object : SpinnerDialog2.SpinnerDialogListener {
                            override fun onItemSelected(position: Int) {
                                domainText!!.text = mailArray[position]
                            }
                        })
                    domainText!!.setOnClickListener {
                        mailChooser!!.show()
                    }
                } else {
                    // With domains hidden, strDomain is empty, so the address field must hold the
                    // full address.
                    domainText!!.visibility = View.GONE
                }
                mailPopup = PopupWindow(
                    view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true
                )
                // Set together with isOutsideTouchable so that a touch outside the popup dismisses
                // it.
                val shape = ColorDrawable()
                mailPopup!!.setBackgroundDrawable(shape)
                mailPopup!!.isOutsideTouchable = true
                errorText = view.findViewById<View>(R.id.tvError) as TextView
                view.findViewById<View>(R.id.send)!!.setOnClickListener {
                    // Trims spaces and control characters, then requires a non-empty address and
                    // an available network; each failure writes its reason to the error line and
                    // stops there. On success the local part and domain are joined with no
                    // separator, so the domain text must carry everything after the local part.
                    val strAddress = addressText!!.text.toString().trim { it <= ' ' }
                    val strDomain = if (showDomain) domainText!!.text.toString() else ""
                    var isEmpty = true
                    if (strAddress.isEmpty()) {
                        errorText!!.setText(R.string.pos_report_export_mail_no_input)
                    } else if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance())) {
                        errorText!!.setText(R.string.pos_report_export_mail_no_network)
                    } else {
                        isEmpty = false
                        errorText!!.text = null
                    }
                    if (!isEmpty) {
                        //创建excel文件
                        generalExcelFile(strAddress + strDomain)
                        exportDialog.show()
                    }
                }
                view.findViewById<View>(R.id.canal)!!
                    .setOnClickListener { mailPopup?.dismiss() }
            }
            // Centres the popup on the chooser's root view, offset by that view's visible right
            // and top edges, and clears the error line before each showing.
            val parent = Rect()
            val rootView = exportSelectDialog!!.rootView
            rootView.getGlobalVisibleRect(parent)
            errorText?.let { it.text = null }
            mailPopup?.showAtLocation(
                rootView, Gravity.CENTER, parent.right,
                parent.top
            )
        } else {
            // For a storage path: when getStorage finds nothing, the list is rescanned and redrawn
            // instead of starting an export.
            val storages = CommonlyMethod.getStorage(this, true)

            if (storages.isEmpty()) {
                prepareStorageList(true) {
                    exportSelectAdapter!!.notifyDataSetChanged()
                }
            } else {
                //创建excel文件
                generalExcelFile(address)
                exportDialog.show()
            }
        }
    }

    /**
     * 扫描外置存储设备
     *
     * @param clear 有多个存储设备时是否弹出选择框
     */
    private fun prepareStorageList(clear: Boolean, finishTask: () -> Unit) {
        // Requires showExportSelect to have built exportSelectData; row 0 is edited in place, so
        // callers only need notifyDataSetChanged afterwards.
        val usbMap = exportSelectData!![0]

        storagePaths = ExternalStorageHelper.getAllExternalPaths(this, true)
        //存储权限处理
        storagePaths?.let {spinnerPaths ->
            if (!ExternalStorageHelper.hasMediaRwContent()) {
                //创建授权表集合
                buildStorageFolderMap(spinnerPaths)
                //动态申请存储权限
                requestStoragePermissions()
                //申请存储设备访问权限
                if (ExternalStorageHelper
                        .hasWritableSdCard(this, spinnerPaths)
                ) {
                    grantStorageAccess(spinnerPaths)
                }
            }

            // No volume sets the "none" state and clears the address, and one volume is taken
            // directly. Several volumes show a picker only when clear is true, and finishTask runs
            // after the pick.
            if (spinnerPaths.isEmpty()) {
                usbMap["state"] = getString(R.string.pos_report_export_to_u_no)
                usbMap["address"] = null
                finishTask()
            } else if (spinnerPaths.size == 1) {
                usbMap["state"] = getString(R.string.pos_report_export_to_u_has)
                usbMap["address"] = spinnerPaths[0]
                finishTask()
            } else if (clear) {
                SpinnerDialog2<String>(
                    this@ExportActivity,
                    spinnerPaths.toTypedArray(),
                    object : SpinnerDialog2.SpinnerDialogListener {
                        override fun onItemSelected(position: Int) {
                            usbMap["state"] = getString(R.string.pos_report_export_to_u_has)
                            usbMap["address"] = spinnerPaths[position]
                            finishTask()
                        }

                    }).apply {
                    setFixedWidth(500)
                }.show()
            }
        }
    }

    /**
     * Handles only request code 8000 from grantStorageAccess. Every map key found in the returned
     * URI text gets the grant persisted with just its read and write flags, and that key's full
     * path is bound to the URI through saveTreeUri, so several matching keys bind the same URI to
     * several paths.
     */
    @RequiresApi(19)
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        var uri: Uri? = null
        if (resultData != null) {
            uri = resultData.data
        }

        // The result data contains a URI for the document or directory that the user selected.
        if (requestCode == 8000 && resultData != null && uri != null) {
            if (storageFolderMap != null) {
                for (stringStringEntry in storageFolderMap!!.entries) {
                    val key = stringStringEntry.key
                    if (uri.toString().contains(key)) {
                        contentResolver.takePersistableUriPermission(
                            uri, resultData.flags and
                                    (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        )
                        val mPath = stringStringEntry.value
                        //构建 uri 与 path 的关系映射
                        ExternalStorageHelper.saveTreeUri(this, mPath, uri)
                        Logger2.debug(tag, "uri ： $uri")
                    }
                }
            }
        }
    }

    /**
     * Any denial under permissionRequestCode shows the settings dialog; other request codes, or
     * results with every permission granted, only log.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.debug(tag, "申请结果反馈")
        var hasBlock = false
        if (permissionRequestCode == requestCode) {
            for (r in grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    Logger2.debug(tag, "有权限没有被通过")
                    hasBlock = true
                    break
                }
            }
        }
        if (hasBlock) {
            //展示弹窗
            showPermissionDialog()
        } else {
            Logger2.debug(tag, "onRequestPermissionsResult 权限都已经申请通过")
        }
    }

    /**
     * 导出文件路径与邮件标题
     */
     class ExportMailData (
        val exportFileName: Array<String>,
        val exportMailTitle: String
     )

    /**
     * 导出参数
     */
    class ExportSource(
        data: ArrayList<HashMap<String, String>>,
        payMode: ArrayList<HashMap<String, String>>?,
        dates: LongArray?,
        val userName: String?,
        val chargeType: String?
    ) {
        /**
         * Secondary constructor for callers without payment modes; it passes null for payMode.
         */
        constructor(data: ArrayList<HashMap<String, String>>,
                    dates: LongArray,
                    userName: String,
                    chargeType: String): this(data, null, dates, userName, chargeType)
    }

    protected companion object
}
