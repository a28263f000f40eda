/*
 * Loads the scale settings from the database entity and AppConfiguration into an editable
 * ScaleSettings copy, lets the UI change that copy through setters, then validates it and writes
 * it back. init must run first: every setter and getter dereferences cacheEntity with !!, so
 * calling one earlier throws. init also snapshots the loaded values into savedCache. hasChanges
 * uses that snapshot, and so does the broadcast decision at the end of save. save writes the
 * database entity, mirrors several values into AppConfiguration, and may reset the scale
 * connection and send broadcasts.
 */
package com.ixsalia.setting.scale.listener

import android.content.Context
import android.content.Intent
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.entity.ScaleEntity
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.diamond.R
import com.ixsalia.main.scale.ScaleConnectionModel
import com.ixsalia.setting.scale.model.ScaleSettings
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.StringUtils
import com.ixsalia.db.util.ConfigLoader
import com.ixsalia.util.helpers.NumberFormatUtils

/**
 * 电子秤设置页面Presenter
 * 
 * 负责处理电子秤设置的业务逻辑
 */
class ScalePresenter(
    private val context: Context,
    private val view: ScaleCallback
) {
    // 当前编辑的配置
    private var cacheEntity: ScaleSettings? = null
    // 保存的配置（用于判断是否有修改）
    private var savedCache: ScaleSettings? = null

    /**
     * Returns the live editable copy, not a snapshot. It is null until init has run.
     */
    val currentSettings: ScaleSettings?
        get() = cacheEntity

    /**
     * 初始化并加载电子秤设置
     */
    fun init() {
        // 读取已保存的电子秤设置
        val scaleEntity = RootApplication.getDbHelper().getScaleEntity()

        // 创建当前编辑的配置
        cacheEntity = ScaleSettings().apply {
            // Entity fields map onto ScaleSettings fields with different names, such as
            // scaleCompanyType into baudRate. save and getScaleCompanyType rely on this same
            // pairing.
            enabled = scaleEntity.isOpenWeigh
            useSerial = scaleEntity.isOpenPosScale
            baudRate = scaleEntity.scaleCompanyType
            name = scaleEntity.scaleCompanyAddress
            model = scaleEntity.identifier
            port = scaleEntity.scaleSocketAlias
            autoConnect = scaleEntity.isOpenSocketPosScale
            address = scaleEntity.scaleSocketDevice
            keepAlive = scaleEntity.isOpenWeight2Quantity
            // These two values come from AppConfiguration rather than the scale entity, and save
            // writes them back there.
            weightUnitFactor = AppConfiguration.getInstance().getQuantityRate()
            stable = AppConfiguration.getInstance().isContinuousWeighing()
        }

        // 保存一份配置用于判断是否有修改
        savedCache = cacheEntity!!.clone()

        // 更新UI显示
        view.onScaleChanged(cacheEntity, cacheEntity?.useSerial ?: false)
        // Pushes the shop's unit weights to the view as text, separately from the scale settings.
        showUnits()
    }

    /**
     * 检查是否有修改
     */
    fun hasChanges(): Boolean {
        // Relies on ScaleSettings equality against the init snapshot. save does not refresh
        // savedCache, so after a save this still compares against the originally loaded values.
        return cacheEntity != savedCache
    }
    // ===========================================
    // 暴露给 UI 层使用的方法（写入内部 cacheEntity）
    // ===========================================

    fun setOpenWeigh(open: Boolean) {
        cacheEntity!!.enabled = open
    }

    fun setOpenPosScale(open: Boolean) {
        cacheEntity!!.useSerial = open
    }

    fun setOpenSocketPosScale(open: Boolean) {
        cacheEntity!!.autoConnect = open
    }

    fun setIdentifier(identifier: String?) {
        // A null identifier is stored as an empty string, whereas the name and port setters keep
        // null.
        cacheEntity!!.model = identifier ?: ""
    }

    fun setScaleCompanyAddress(address: String?) {
        cacheEntity!!.name = address
    }

    fun setScaleSocketAlias(port: String?) {
        cacheEntity!!.port = port
    }

    fun setScaleCompanyType(type: Int) {
        cacheEntity!!.baudRate = type
    }

    fun setScaleSocketDevice(device: String?) {
        cacheEntity!!.address =(device)
    }
    fun setQuantityRate(it: Double) {
        cacheEntity!!.weightUnitFactor = it
    }
    fun setContinuousWeighing(it: Boolean) {
        cacheEntity!!.stable = it
    }
    fun setOpenWeight2Quantity(weig: Boolean) {
        cacheEntity!!.keepAlive = weig


    }

    /**
     * 判断是否是串口秤类型
     */
     fun isSerialScaleType(companyType: Int): Boolean {
        // Returns true only when the code is one of the listed types and weighing is disabled. For
        // example, 3 with enabled false gives true, 3 with enabled true gives false, and 5 gives
        // false.
        when (companyType) {
            2, 3, 4, 7, 8, 9 -> if (!cacheEntity!!.enabled) {
                return true
            }

            else -> return false
        }
        // Reached only for a listed type while enabled is true.
        return false
    }

    fun ignoreCompanyType(companyType: Int) {
    }

    /**
     * 获取秤的类型
     */
     fun getScaleCompanyType(): Int {
        // The scale type is kept in the baudRate field; see the mapping in init.
        return cacheEntity!!.baudRate
    }

     fun getScaleSocketDevice(): String {
        return cacheEntity!!.address ?: ""
    }

    /**
     * 显示商品单位的重量，以分号分隔
     */
     fun showUnits() {
        // The DAO is opened per call and closed after the unit list has been built.
        val dao = MemberRankDao(context)
        val units = dao.getUnitList(PreferenceManager2(context).getShopId())
        val sb = StringBuilder()
        for (unit in units) {
            sb.append(NumberFormatUtils.normalize(unit.unitWeight.toString()))
            sb.append(context.getString(R.string.dialog_create_unit_weight_unit))
            sb.append(";")
        }
        dao.close()
        // Drops the trailing separator. Two units give "a<unit>;b<unit>", and no units give an
        // empty string.
        val s = if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
        view.onIdentifierSelected(s)
    }

    /**
     * 校验输入
     */
     fun validate(pre: Boolean): Boolean {
        // The serial port check runs only when pre is true. The socket alias check below always
        // runs.
        if (pre) {
            if (cacheEntity!!.useSerial) {
                // 串口秤串口号不能为空
                if (isSerialScaleType(getScaleCompanyType())) {
                    // The serial port is held in name, which maps to scaleCompanyAddress.
                    if (StringUtils.isEmpty(cacheEntity!!.name)) {
                        CommonUtil.showToastById(R.string.port_can_not_be_empty)
                        return false
                    }
                }
            }
        }

        if (cacheEntity!!.autoConnect) {
            // When auto-connect is on, a socket alias is required.
            if (StringUtils.isEmpty(cacheEntity!!.port)) {
                CommonUtil.showToastById(R.string.pos_scale_socket_alias_can_not_be_empty)
                return false
            }
        }

        return true
    }

    /**
     * 保存配置
     */
    fun save(pre: Boolean): Boolean {
        // A failed check has already shown a toast, and nothing is written.
        if (!validate(pre)) {
            return false
        }

        // 构造 ScaleEntity 并保存
        val scaleEntity = RootApplication.getDbHelper().getScaleEntity()
        val cache = cacheEntity!!
        // Blank names and null address or port values are stored as empty strings.
        val newEntity = ScaleEntity(
            cache.enabled,
            cache.useSerial,
            cache.autoConnect,
            cache.keepAlive,
            cache.baudRate,
            if (com.ixsalia.util.helpers.StringUtils.isBlank(cache.name)) "" else cache.name,
            cache.address ?: "",
            cache.port ?: "",
            cache.model
        )

        // The stored entity is read before the write, so the comparison sees the previous values.
        val oldEntity = scaleEntity
        // The connection is reset only while the new entity has the scale open. Blank values are
        // treated as empty on both sides, so null versus "" does not count as a change.
        if (newEntity.isOpenScale) {
            val oldCompanyAddr =
                if (com.ixsalia.util.helpers.StringUtils.isBlank(oldEntity.scaleCompanyAddress)) "" else oldEntity.scaleCompanyAddress
            val newCompanyAddr =
                if (com.ixsalia.util.helpers.StringUtils.isBlank(newEntity.scaleCompanyAddress)) "" else newEntity.scaleCompanyAddress
            val oldDevice =
                if (com.ixsalia.util.helpers.StringUtils.isBlank(oldEntity.scaleSocketDevice)) "" else oldEntity.scaleSocketDevice
            val newDevice =
                if (com.ixsalia.util.helpers.StringUtils.isBlank(newEntity.scaleSocketDevice)) "" else newEntity.scaleSocketDevice
            // 秤的类型、串口或设备有变化时重置连接
            if (oldEntity.scaleCompanyType != newEntity.scaleCompanyType
                || oldCompanyAddr != newCompanyAddr
                || oldDevice != newDevice
            ) {
                ScaleConnectionModel.resetAll(4, "ScalePresenter")
            }
        }
        RootApplication.getDbHelper().setScaleEntity(newEntity)
        AppConfiguration.getInstance().setOpenWeigh(cache.enabled)
        AppConfiguration.getInstance().setOpenPosScale(cache.useSerial)
        AppConfiguration.getInstance().setScaleCompanyType(cache.baudRate)
        AppConfiguration.getInstance().setScaleCompanyAddress(cache.name)
        // The flag is written, and the broadcast sent, only when continuous weighing actually
        // changes.
        if (AppConfiguration.getInstance().isContinuousWeighing() != cache.stable) {
            AppConfiguration.getInstance().setContinuousWeighing(cache.stable)
            RootApplication.getInstance2()
                .sendBroadcast(Intent("pos_activity_change_open_continuous_weighing"))
        }
        // The weight unit factor goes to three places: configuration, the connection model and
        // ConfigLoader.
        AppConfiguration.getInstance().setQuantityRate(cache.weightUnitFactor)
        ScaleConnectionModel.setWeightUnit(cache.weightUnitFactor)
        ConfigLoader.setAmount(cache.weightUnitFactor)

        // Compared against the init snapshot. A change to enabled, useSerial or the scale type
        // triggers the broadcast.
        if (cache.enabled != savedCache!!.enabled || cache.useSerial != savedCache!!.useSerial || cache.baudRate != savedCache!!.baudRate){
            sendScaleBroadcast(cache.enabled)
        }
        return true
    }

    /**
     * 发送广播
     */
    private fun sendScaleBroadcast(openWeigh: Boolean) {
        // Sends the SCALE_RECEIVER action with the isOpen extra, through the presenter's context.
        Intent().apply {
            putExtra("isOpen", openWeigh)
            action = "SCALE_RECEIVER"
            context.sendBroadcast(this)
        }
    }
}
