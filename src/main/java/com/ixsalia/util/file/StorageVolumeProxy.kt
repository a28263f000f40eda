/*
 * Wraps a platform StorageVolume object held as Any and reads its path, path file and removable
 * flag through reflection, looking up each method by name on every call.
 */
package com.ixsalia.util.file

import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * 自定义android.os.storage.StorageVolume类，反射出的对象
 *
 */
internal class StorageVolumeProxy(private val storageVolume: Any) {
    private val volumeClass: Class<*>
    fun getPath(): String = volumeClass.getMethod("getPath").invoke(storageVolume) as String

    fun getPathFile(): File = volumeClass.getMethod("getPathFile").invoke(storageVolume) as File

    fun isRemovable(): Boolean = volumeClass.getMethod("isRemovable").invoke(storageVolume) as Boolean

    /**
     * Any failure falls back to Object's default text.
     */
    override fun toString(): String {
        try {
            return volumeClass.getMethod("toString").invoke(storageVolume) as String
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (throwable: Throwable) {
            return super.toString()
        }
        return super.toString()
    }

    init {
        // Runs after the field declarations, so volumeClass is set before any getter is used. If
        // the class can't be loaded, construction fails.
        volumeClass = Class.forName("android.os.storage.StorageVolume")
    }
}
