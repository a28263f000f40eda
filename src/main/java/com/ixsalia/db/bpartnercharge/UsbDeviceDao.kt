/*
 * Reads and writes USB device rows for the current shop through the inherited table helper, which
 * holds pending values, a where clause, selected columns and a limit between calls. Each method
 * fills that state and then calls query, insert or update, so calls on one instance must not
 * interleave. Reads map the same thirteen columns into UsbDeviceEntity. Soft deletion sets
 * nDeletionFlag to 1; the typed and paged list queries skip those rows, but listAll keeps them.
 * saveDevice and syncDevices find existing rows through listAll, then revive and update them or
 * insert new rows with ids taken from the clock.
 */
package com.ixsalia.db.bpartnercharge

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.cursor.DbHelper
import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.db.schema.UsbDeviceTable
import com.ixsalia.db.schema.sql.SqlColumn
import kotlin.jvm.JvmField

/**
 * USB 设备持久层，读写 t_usb_device 表
 */
class UsbDeviceDao(c: Context) : UsbDeviceTable(c), DbHelper {

    /**
     * Column descriptors name each column of t_usb_device with its Kotlin type; the methods below
     * write the same names as literal strings, not through these objects.
     */
    companion object {
        @JvmField val idColumn: SqlColumn<Long> = SqlColumn.newLongColumn("_id")
        @JvmField val deviceNameColumn: SqlColumn<String> = SqlColumn.newStringColumn("sDeviceName")
        @JvmField val deviceIdColumn: SqlColumn<Long> = SqlColumn.newLongColumn("nDeviceId")
        @JvmField val deviceTypeColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nDeviceType")
        @JvmField val vendorIdColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nVendorId")
        @JvmField val productIdColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nProductId")
        @JvmField val manufacturerNameColumn: SqlColumn<String> = SqlColumn.newStringColumn("sManufacturerName")
        @JvmField val productNameColumn: SqlColumn<String> = SqlColumn.newStringColumn("sProductName")
        @JvmField val serialNumberColumn: SqlColumn<String> = SqlColumn.newStringColumn("sSerialNumber")
        @JvmField val deviceClassColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nDeviceClass")
        @JvmField val updateFlagColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nUpdateFlag")
        @JvmField val isActiveColumn: SqlColumn<String> = SqlColumn.newStringColumn("sIsActive")
        @JvmField val shopIdColumn: SqlColumn<Long> = SqlColumn.newLongColumn("nShopID")
        @JvmField val userIdColumn: SqlColumn<Long> = SqlColumn.newLongColumn("nUserID")
        @JvmField val dateTimeColumn: SqlColumn<String> = SqlColumn.newStringColumn("nDateTime")
        @JvmField val isUpdatedColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nIsUpdated")
        @JvmField val operationTimeColumn: SqlColumn<String> = SqlColumn.newStringColumn("nOperationTime")
        @JvmField val platformColumn: SqlColumn<String> = SqlColumn.newStringColumn("sPlatform")
        @JvmField val statusColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nStatus")
        @JvmField val deletionFlagColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nDeletionFlag")
        @JvmField val protocolColumn: SqlColumn<Int> = SqlColumn.newIntegerColumn("nProtocol")

        init {
            listOf(
                idColumn, deviceNameColumn, deviceIdColumn, deviceTypeColumn,
                vendorIdColumn, productIdColumn, manufacturerNameColumn, productNameColumn,
                serialNumberColumn, deviceClassColumn, updateFlagColumn, isActiveColumn,
                shopIdColumn, userIdColumn, dateTimeColumn, isUpdatedColumn,
                operationTimeColumn, platformColumn, statusColumn, deletionFlagColumn,
                protocolColumn
            )
        }
    }

    // ───────────────────────── 业务方法 ─────────────────────────

    fun listAll(): MutableList<UsbDeviceEntity> {
        // Selects the thirteen columns that the mapper below reads by name; a column dropped here
        // would be missing when the cursor looks it up.
        setColumns("_id,sDeviceName,nDeviceId, nDeviceType, nVendorId, nProductId, nProtocol," +
              "sManufacturerName,sProductName, sSerialNumber, nDeviceClass,nStatus,nDeletionFlag")
        // Filters only by shop, so every device type and soft-deleted rows come back; saveDevice
        // and upsertDevice rely on this to find and revive deleted rows.
        setQueryWhere("nShopID=?", arrayOf(getShopId()))
        // A null cursor from query() yields an empty mutable list; use closes the cursor after
        // mapping.
        return query()?.use { c ->
            c.yieldList { cursor ->
                UsbDeviceEntity(
                    _id = cursor.long("_id"),
                    deviceId = cursor.int("nDeviceId"),
                    name = cursor.string("sDeviceName", ""),
                    vendorId = cursor.int("nVendorId"),
                    productId = cursor.int("nProductId"),
                    deviceClass = cursor.int("nDeviceClass"),
                    protocol = cursor.int("nProtocol"),
                    manufacturer = cursor.string("sManufacturerName", ""),
                    productName = cursor.string("sProductName", ""),
                    serialNumber = cursor.string("sSerialNumber", ""),
                    deviceType = cursor.int("nDeviceType"),
                    nState = cursor.int("nStatus"),
                    nDeletionFlag = cursor.int("nDeletionFlag", 0),
                )
            }
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * 不分页地返回类型 8、9 中未删除的设备。
     */
    fun migrateDeletionFlag(): MutableList<UsbDeviceEntity> = listPage(0, 20, includeDeleted = true)

    /**
     * 按附加条件查询本店未删除的设备。
     */
    private fun queryDevicesWhere(whereClause: String): MutableList<UsbDeviceEntity> {
        // whereClause goes into the SQL text as is, so callers pass fixed fragments such as
        // nDeviceType=8. Rows with a null nDeletionFlag count as not deleted.
        setColumns("_id,sDeviceName,nDeviceId, nDeviceType, nVendorId, nProductId, nProtocol," +
              "sManufacturerName,sProductName, sSerialNumber, nDeviceClass,nStatus,nDeletionFlag")
        setQueryWhere("nShopID=? and $whereClause and (nDeletionFlag is null or nDeletionFlag<>1) ", arrayOf(getShopId()))
        return query()?.use { c ->
            c.yieldList { cursor ->
                UsbDeviceEntity(
                    _id = cursor.long("_id"),
                    deviceId = cursor.int("nDeviceId"),
                    name = cursor.string("sDeviceName", ""),
                    vendorId = cursor.int("nVendorId"),
                    productId = cursor.int("nProductId"),
                    deviceClass = cursor.int("nDeviceClass"),
                    protocol = cursor.int("nProtocol"),
                    manufacturer = cursor.string("sManufacturerName", ""),
                    productName = cursor.string("sProductName", ""),
                    serialNumber = cursor.string("sSerialNumber", ""),
                    deviceType = cursor.int("nDeviceType"),
                    nState = cursor.int("nStatus"),
                    nDeletionFlag = cursor.int("nDeletionFlag", 0),
                )
            }
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * Each returns the current shop's non-deleted devices of exactly that type.
     */
    fun listType8Devices(): MutableList<UsbDeviceEntity> = queryDevicesWhere("nDeviceType=8")
    fun listType9Devices(): MutableList<UsbDeviceEntity> = queryDevicesWhere("nDeviceType=9")

    /**
     * start is a page index, not a row offset; includeDeleted only decides whether a limit is
     * applied.
     */
    fun listPage(start: Int, pagesize: Int, includeDeleted: Boolean = false): MutableList<UsbDeviceEntity> {
        setColumns("_id,sDeviceName,nDeviceId, nDeviceType, nVendorId, nProductId, nProtocol," +
              "sManufacturerName,sProductName, sSerialNumber, nDeviceClass,nStatus,nDeletionFlag")
        // Only types 8 and 9 are returned, and only rows whose nDeletionFlag is null or not 1,
        // whatever includeDeleted is.
        setQueryWhere("nShopID=? and nDeviceType in (9,8)  and (nDeletionFlag is null or nDeletionFlag<>1) ", arrayOf(getShopId()))
        // 为 true 时不分页
        if(!includeDeleted) {
            // Builds SQLite's offset,count form: start 2 and pagesize 20 give "40,20", which skips
            // 40 rows and returns up to 20.
            setLimit("${start * pagesize}" + "," + pagesize)
        }
        return query()?.use { c ->
            c.yieldList { cursor ->
                UsbDeviceEntity(
                    _id = cursor.long("_id"),
                    deviceId = cursor.int("nDeviceId"),
                    name = cursor.string("sDeviceName", ""),
                    vendorId = cursor.int("nVendorId"),
                    productId = cursor.int("nProductId"),
                    deviceClass = cursor.int("nDeviceClass"),
                    protocol = cursor.int("nProtocol"),
                    manufacturer = cursor.string("sManufacturerName", ""),
                    productName = cursor.string("sProductName", ""),
                    serialNumber = cursor.string("sSerialNumber", ""),
                    deviceType = cursor.int("nDeviceType"),
                    nState = cursor.int("nStatus"),
                    nDeletionFlag = cursor.int("nDeletionFlag", 0),
                )
            }
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * Inserts every entity in one transaction. Ids come from the clock and rise by one per row, so
     * a clock reading of 1000 gives three devices the ids 1000, 1001 and 1002. The entity's own
     * _id is ignored, and nShopID and nUserID come from the current session.
     */
    fun insertAll(lqkUsbDevice: List<UsbDeviceEntity>): Boolean {
        var id = System.currentTimeMillis()
        return try {
            beginTransaction()
            lqkUsbDevice.forEach { i ->
                putNewValue("_id", id++.toString())
                putNewValue("nDeviceId", i.deviceId.toString())
                putNewValue("sDeviceName", i.name)
                putNewValue("nVendorId", i.vendorId.toString())
                putNewValue("nProductId", i.productId.toString())
                putNewValue("nDeviceClass", i.deviceClass.toString())
                putNewValue("nProtocol", i.protocol.toString())
                putNewValue("sManufacturerName", i.manufacturer)
                putNewValue("sProductName", i.productName)
                putNewValue("sSerialNumber", i.serialNumber)
                putNewValue("nStatus", i.nState.toString())
                putNewValue("nDeletionFlag", i.nDeletionFlag.toString())
                // 持久化设备类型
                putNewValue("nDeviceType", i.deviceType.toString())
                putNewValue("nShopID", getShopId())
                putNewValue("nUserID", getUserId())
                // nDateTime stores epoch milliseconds as text.
                putNewValue("nDateTime", System.currentTimeMillis().toString())
                insert()
            }
            setTransactionSuccessful()
            true
        } catch (e: Exception) {
            // Any failure skips setTransactionSuccessful and makes the method return false;
            // endTransaction still runs in finally.
            e.printStackTrace()
            false
        } finally {
            endTransaction()
        }
    }

    fun deleteByIds(productId: List<UsbDeviceEntity>): Boolean {
        // Joins the entity ids into the in list; ids 5 and 7 give "5,7".
        val ids = productId.joinToString(",") { it._id.toString() }
        // Writes nStatus=1 to matching rows; the where clause excludes rows already flagged
        // deleted. SQLite treats nShopId and nShopID as the same column.
        putNewValue("nStatus", 1.toString())
        // ids 只含数字，直接拼入 in 列表
        setUpdateWhere("_id in ( $ids ) and nShopId=? and (nDeletionFlag is null or nDeletionFlag<>1) ", arrayOf(getShopId()))
        return update()
    }

    fun deleteDevice(lqkUsbDevice: UsbDeviceEntity): Boolean {
        // Soft delete: the row stays in the table, so listAll still returns it while the filtered
        // list queries hide it.
        putNewValue( "nDeletionFlag", 1.toString())
        setUpdateWhere("_id =? and nShopId=? ", arrayOf(lqkUsbDevice._id.toString(), getShopId()))
        return update()
    }

    /**
     * 按 productId 把本店设备的 nStatus 置为 -1。
     */
    fun deactivateByProductId(productId: Int): Boolean {
        // Matches on product id alone within the shop, so the update reaches devices of any vendor
        // with that product id, deleted rows included.
        putNewValue("nStatus", (-1).toString())
        setUpdateWhere("nProductId =? and nShopId=? ", arrayOf(productId.toString(), getShopId()))
        return update()
    }

    /**
     * 按 VID/PID 把设备 nStatus 置为 -1，不动 nDeletionFlag。
     */
    fun deactivateByVendorProduct(vendorId: Int, productId: Int): Boolean {
        // Unlike setActiveByVendorProduct, this ignores both device type and deletion flag.
        putNewValue("nStatus", (-1).toString())
        setUpdateWhere("nVendorId=? and nProductId=? and nShopId=?",
            arrayOf(vendorId.toString(), productId.toString(), getShopId()))
        return update()
    }

    /**
     * 按序列号把设备置为 nStatus=1、nDeletionFlag=0。
     */
    fun resetBySerialNumber(identifier: String): Boolean {
        // Revives a row by serial number even if it was soft-deleted; an identifier that matches
        // no row changes nothing.
        putNewValue("nStatus", 1.toString())
        putNewValue("nDeletionFlag", "0")
        setUpdateWhere("sSerialNumber=? and nShopID=?", arrayOf(identifier, getShopId()))
        return update()
    }

    /**
     * 按 VID/PID 启用或停用类型 8、9、10 中未删除的设备。
     */
    fun setActiveByVendorProduct(vendorId: Int, productId: Int, active: Boolean): Boolean {
        // true writes 1 and false writes -1, the same values that activateByVendorProduct and
        // deactivateByVendorProduct write separately.
        putNewValue("nStatus", if (active) 1.toString() else (-1).toString())
        // Devices with types other than 8, 9 and 10 are left untouched.
        setUpdateWhere("nVendorId=? and nProductId=? and nShopId=? and nDeviceType in (8,9,10) and (nDeletionFlag is null or nDeletionFlag<>1)",
            arrayOf(vendorId.toString(), productId.toString(), getShopId()))
        return update()
    }

    /**
     * 按序列号启用或停用未删除的设备。
     */
    fun setActiveBySerialNumber(identifier: String, active: Boolean): Boolean {
        putNewValue("nStatus", if (active) 1.toString() else (-1).toString())
        setUpdateWhere("sSerialNumber=? and nShopID=? and (nDeletionFlag is null or nDeletionFlag<>1)",
            arrayOf(identifier, getShopId()))
        return update()
    }

    /**
     * 更新设备记录中的 nDeviceType
     */
    fun updateDeviceType(lqkUsbDevice: UsbDeviceEntity): Boolean {
        // Only the type changes; the entity's _id locates the row within the shop.
        putNewValue("nDeviceType", lqkUsbDevice.deviceType.toString())
        setUpdateWhere("_id =? and nShopId=? ", arrayOf(lqkUsbDevice._id.toString(), getShopId()))
        return update()
    }

    /**
     * Uses the entity's own type, both for an insert and as the replacement for a stored type of 0
     * or 7.
     */
    fun saveDevice(device: UsbDeviceEntity): Boolean = saveDevice(device, device.deviceType)

    /**
     * 按 VID/PID 保存设备：不存在则以给定类型插入；已存在则重置并激活，
     * 原类型为 0 或 7 时改为给定类型。
     */
    fun saveDevice(device: UsbDeviceEntity, deviceType: Int): Boolean {
        // listAll includes soft-deleted rows, so a deleted device with the same VID/PID is
        // revived, not inserted again, and the first match in query order wins. With no match, a
        // copy carrying deviceType is inserted.
        val existing = listAll()
            .firstOrNull { d -> d.vendorId == device.vendorId && d.productId == device.productId }
            ?: return insertAll(listOf(device.copy(deviceType = deviceType)))
        // Sets nStatus 1 and nDeletionFlag 0 on every shop row with this VID/PID, not only on the
        // matched one.
        resetByVendorProduct(device.vendorId, device.productId)
        // Type 7 is the value clearDeviceType writes, so a device cleared there takes the new type
        // on its next save; any other stored type is kept. The result of this update is not
        // checked.
        if (existing.deviceType == 0 || existing.deviceType == 7) {
            putNewValue("nDeviceType", deviceType.toString())
            setUpdateWhere("_id=? and nShopID=?", arrayOf(existing._id.toString(), getShopId()))
            update()
        }
        // The return value comes from this final activation, which writes nStatus 1 again on the
        // rows that are no longer deleted.
        return activateByVendorProduct(device.vendorId, device.productId)
    }

    /** 同步某一设备类型的全部设备：先把该类型全部标记删除，再逐个更新或插入 */
    fun syncDevices(
        deviceType: Int,
        devices: List<UsbDeviceEntity>
    ): Boolean {
        // Records whether beginTransaction succeeded, so finally only ends a transaction that was
        // started.
        var began = false
        try {
            getDatabase().beginTransaction()
            began = true
            // 置标记
            val values = ContentValues()
            // Flags every row of this type in the shop as deleted first. upsertDevice sets matched
            // rows back to 0, so only devices missing from the list stay deleted: stored A and B
            // with incoming B and C leave A flagged, update B and insert C.
            values.put("nDeletionFlag", 1)
            getDatabase().update(
                "t_usb_device",
                values,
                "nShopID=? and nDeviceType=?",
                arrayOf(getShopId(), deviceType.toString())
            )

            // 准备 ID 生成起点
            var nextId = System.currentTimeMillis()
            // Starts ids at the larger of the clock and max(_id)+1. With the clock at 1000 and
            // max(_id) at 1200, the first new id is 1201; an empty table yields 1 from coalesce,
            // so the clock wins.
            getDatabase().rawQuery("select coalesce(max(_id),0)+1 from t_usb_device", null)
                .use {
                    if (it.moveToFirst()) {
                        nextId = Math.max(nextId, it.getLong(0))
                    }
                }

            // 插入/更新设备
            devices.forEach { d ->
                upsertDevice(d, nextId)
                // Advances even when a device updates an existing row, so ids may skip values but
                // do not repeat within one call.
                nextId++
            }

            getDatabase().setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception leaves the success mark unset, so endTransaction in finally rolls back
            // the work done in the transaction, and false is returned.
            return false
        } finally {
            if (began) {
                getDatabase().endTransaction()
            }
        }
        return true
    }

    /**
     * Updates the first stored row that matches the device, or inserts a row with newId; each call
     * runs one listAll query.
     */
    private fun upsertDevice(device: UsbDeviceEntity, newId: Long) {
        val existing = listAll()
            .firstOrNull { d ->
                if (device.serialNumber.isNotEmpty()) {
                    // With a serial number, a row matches on an equal serial or, when vendorId is
                    // not negative, on equal VID/PID; a negative vendorId therefore allows only a
                    // serial match.
                    d.serialNumber == device.serialNumber || (device.vendorId >= 0 && d.vendorId == device.vendorId && d.productId == device.productId)
                } else {
                    // An empty serial falls back to VID/PID alone, so units of the same model
                    // resolve to the same stored row.
                    d.vendorId == device.vendorId && d.productId == device.productId
                }
            }

        if (existing != null) {
            putNewValue("sDeviceName", device.name)
            putNewValue("nDeviceId", device.deviceId.toString())
            putNewValue("nDeviceType", device.deviceType.toString())
            putNewValue("nVendorId", device.vendorId.toString())
            putNewValue("nProductId", device.productId.toString())
            putNewValue("nProtocol", device.protocol.toString())
            putNewValue("sManufacturerName", device.manufacturer)
            putNewValue("sProductName", device.productName)
            putNewValue("sSerialNumber", device.serialNumber)
            putNewValue("nDeviceClass", device.deviceClass.toString())
            putNewValue("nStatus", device.nState.toString())
            // Clears the flag that syncDevices set just before, which makes the row visible to the
            // filtered queries again; nShopID, nUserID and nDateTime keep their stored values.
            putNewValue("nDeletionFlag", "0")
            setUpdateWhere("_id=? and nShopID=?", arrayOf(existing._id.toString(), getShopId()))
            update()
        } else {
            // newId is used only on this insert branch.
            putNewValue("_id", newId.toString())
            putNewValue("sDeviceName", device.name)
            putNewValue("nDeviceId", device.deviceId.toString())
            putNewValue("nDeviceType", device.deviceType.toString())
            putNewValue("nVendorId", device.vendorId.toString())
            putNewValue("nProductId", device.productId.toString())
            putNewValue("nProtocol", device.protocol.toString())
            putNewValue("sManufacturerName", device.manufacturer)
            putNewValue("sProductName", device.productName)
            putNewValue("sSerialNumber", device.serialNumber)
            putNewValue("nDeviceClass", device.deviceClass.toString())
            putNewValue("nShopID", getShopId())
            putNewValue("nUserID", getUserId())
            putNewValue("nDateTime", System.currentTimeMillis().toString())
            putNewValue("nStatus", device.nState.toString())
            putNewValue("nDeletionFlag", "0")
            // This insert path also writes nUpdateFlag and nIsUpdated as 0, which insertAll leaves
            // unset.
            putNewValue("nUpdateFlag", "0")
            putNewValue("nIsUpdated", "0")
            insert()
        }
    }

    /**
     * 按 VID/PID 激活未删除的设备（nStatus=1）。
     */
    fun activateByVendorProduct(vendorId: Int, productId: Int): Boolean {
        putNewValue("nStatus", 1.toString())
        // Rows flagged deleted are not touched, which is why saveDevice calls resetByVendorProduct
        // first.
        setUpdateWhere("nVendorId=? and nProductId=? and nShopId=? and (nDeletionFlag is null or nDeletionFlag<>1)",
            arrayOf(vendorId.toString(), productId.toString(), getShopId()))
        return update()
    }

    /**
     * 按 VID/PID 把未删除设备的 nDeviceType 置为 7。
     */
    fun clearDeviceType(vendorId: Int, productId: Int): Boolean {
        // Type 7 marks a device whose type saveDevice may later overwrite.
        putNewValue("nDeviceType", 7.toString())
        setUpdateWhere("nVendorId=? and nProductId=? and nShopId=? and (nDeletionFlag is null or nDeletionFlag<>1)",
            arrayOf(vendorId.toString(), productId.toString(), getShopId()))
        return update()
    }

    /**
     * 清空待写入的值后，按 VID/PID 把设备置为 nStatus=1、nDeletionFlag=0，其余字段不动。
     */
    fun resetByVendorProduct(vendorId: Int, productId: Int): Boolean {
        // Drops values queued by earlier calls, so only nStatus and nDeletionFlag are written.
        clearNewValues()
        putNewValue("nStatus", 1.toString())
        putNewValue("nDeletionFlag", "0")
        setUpdateWhere("nVendorId=? and nProductId=? and nShopId=?",
            arrayOf(vendorId.toString(), productId.toString(), getShopId()))
        return update()
    }

    /**
     * Delegates to connectDatabase on every call; syncDevices calls it several times within one
     * transaction.
     */
    override fun getDatabase(): SQLiteDatabase = connectDatabase()
}
