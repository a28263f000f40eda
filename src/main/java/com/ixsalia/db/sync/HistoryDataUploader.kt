/*
 * Uploads local history database files to OSS object storage and tells the server about each
 * upload. uploadHistory allows one run at a time, checks the database directory and the network,
 * collects the database paths, and adjusts update flags in each through markDbsUpdated. It then
 * loads users and runs uploadDbsForUser for each one. For each database with pending rows,
 * uploadDatabase reads a scratch copy for file records, then processes, zips, encrypts and uploads
 * each file, and announces it through sendUploadMessage. Any exception ends the run, and the
 * directory is deleted only when every user's pass returns normally.
 */
package com.ixsalia.db.sync

import android.database.Cursor
import androidx.annotation.WorkerThread
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.ixsalia.db.DbApplication
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.constants.DbConstants
import com.ixsalia.db.cursor.ConnectionProvider
import com.ixsalia.db.cursor.DatabaseNames
import com.ixsalia.db.util.DatabaseOpener
import com.ixsalia.db.util.DbRecordReader
import com.ixsalia.db.util.DbTableUtil
import com.ixsalia.db.util.OssUploader
import com.ixsalia.db.util.TableColumnsReader
import com.ixsalia.db.util.TrackLogger
import com.ixsalia.util.base64.Encryptor
import com.ixsalia.util.base64.FileEncryptor
import com.ixsalia.util.base64.Md5Signer
import com.ixsalia.util.file.FileUtils
import com.ixsalia.util.file.ZipUtil
import com.ixsalia.util.logging.Logger3
import com.ixsalia.util.network2.NetworkUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * As a singleton object, the busy flag and the name constants are shared by every caller in the
 * process.
 */
object HistoryDataUploader {
    private val logTag = "DbHistoryDataUpload"

    /**
     * This is set under the lock but cleared in finally without it, so volatile is what makes the
     * cleared value visible to the next caller's check.
     */
    @Volatile
    private var uploading = false
    /**
     * Does file, database and network work. It returns quietly whenever a precondition fails, and
     * reports any exception instead of throwing it.
     */
    @WorkerThread
    fun uploadHistory() {
        // The check and the set happen together under the lock, so two threads cannot both read
        // false and start uploading.
        synchronized(this) {
            if (uploading) {
                log("isUploaded")
                return
            }
            uploading = true
        }
        try {
            log("checkExampleDbFileExits")
            val file = File(DbConstants.dbPath)
            // The path is used as a directory: collectDbPaths scans it and, on success, deleteDir
            // removes it.
            if (!file.exists()) {
                log("file not exists")
                return
            }

            // The first check needs an active connection. The second check below also needs the
            // internet to be reachable.
            if (!NetworkUtils.isNetworkConnected(DbApplication.getApplication())) {
                log("isNetworkOK false")
                return
            }

            if (!NetworkUtils.isInternetReachable) {
                log("internetAvailable false")
                return
            }

            // The finally block clears the busy flag on every exit path, including the early
            // returns.
            val allDbPaths = ArrayList<String>()
            // Fills allDbPaths in place with the database files found under the directory.
            DatabaseNames.collectDbPaths(file, allDbPaths)

            if (allDbPaths.isEmpty()) {
                log("allDbPaths isEmpty")
                file.deleteOnExit()
                return
            }

            log("allDbPaths isNotEmpty->${g.d.a.f_2().a(allDbPaths)}")
            // Runs once for all databases before any user is handled, so the flags change no
            // matter how many users follow. An exception here ends the run.
            markDbsUpdated(allDbPaths)

            val users = loadUsers()
            // With no matching users, the directory is kept, so the same files are tried again on
            // the next run.
            if (users.isNotEmpty()) {
                for (user in users) {
                    log("uploadDbData " + user.userPhone)
                    uploadDbsForUser(allDbPaths, user)
                }

                log("deleteDir " + file.absolutePath)
                // Reached only if no uploadDbsForUser call threw, because any SyncException skips
                // straight to the catch.
                FileUtils.deleteDir(file)
            } else {
                log("list isEmpty")
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
        } finally {
            log("isUploaded finish")
            uploading = false
        }
    }

    /**
     * dbFileName is the entry name inside each zip. uploadDbFileName is the scratch copy of a
     * database. The two suffixes are added in order, zip first and then encryption.
     */
    private val dbFileName = "ixsalia.db"
    private val uploadDbFileName = "upload.db"
    private val zipSuffix = "zipped"
    private val encryptSuffix = "lq"

    private fun log(msg: String) {
        TrackLogger.logSync(logTag, msg)
    }

    /**
     * Reads the users with nUserRole 150001 from the main connection. The getColumnIndex lookups
     * depend on the aliases in the select, such as userID. A query error is reported, and the
     * users read so far are returned, which may be none.
     */
    private fun loadUsers(): ArrayList<SyncUser> {
        val users = ArrayList<SyncUser>()

        val query = "select _id userID,nShopID,sUserPhone,sUserPassword from t_user where nUserRole = 150001"
        val db = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(query, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val userId = cursor.getLong(cursor.getColumnIndex("userID"))
                    val shopId = cursor.getString(cursor.getColumnIndex("nShopID"))
                    val userPhone = cursor.getString(cursor.getColumnIndex("sUserPhone"))
                    val password = cursor.getString(cursor.getColumnIndex("sUserPassword"))
                    val user = SyncUser(userId, shopId, userPhone, password)
                    users.add(user)
                }
            }
        } catch (e: Exception) {
            TrackLogger.reportError(e)
        } finally {
            cursor?.close()
        }

        return users
    }

    private fun uploadDbsForUser(dbPaths: List<String>, user: SyncUser) {
        // The branch tables come as one comma-separated string, for example "A,B" gives [A, B].
        // Every database for this user is checked against the same list.
        val tables = SyncParameters.getBranchTableList().split(",".toRegex()).toTypedArray()
        if (!tables.isNullOrEmpty()) {
            for (dbPath in dbPaths) {
                log("uploadDbData " + user.userPhone + " " + dbPath)
                uploadDatabase(dbPath, tables, user)
            }
        }
    }

    /**
     * Opens the database only to test for pending rows for the user's shop. The handle is closed
     * in finally, even if the check throws, before the file is copied.
     */
    private fun uploadDatabase(dbPath: String, tables: Array<String>, user: SyncUser) {
        val context = DbApplication.getApplication()

        val userId = user.userId
        val shopId = user.shopId
        val userPhone = user.userPhone
        val dbFile = File(dbPath)
        val db = DatabaseOpener.openOrCreateDatabase(dbPath)
        val pending = try {
            DbTableUtil.hasPendingUpload(db, tables, shopId)
        } finally {
            db.close()
        }

        if (pending) {
            // The scratch copy goes in the parent of filesDir and always uses the same name.
            // Because uploadHistory runs one upload at a time, only one copy exists at a time.
            val dir = context.filesDir.parentFile
            val uploadDb = File(dir, uploadDbFileName)

            try {
                copyDatabase(dbFile, uploadDb)
            } catch (e: IOException) {
                Logger3.logError(e)
                Logger3.logError(logTag, "requestUpload copy database failed " + e.message)
                throw SyncException("copy database failed", e)
            }

            // Records are read from the copy. Each map names a file under "FileName", and that
            // file is what gets uploaded. The copy is deleted as soon as reading ends, before any
            // upload.
            val records = DbRecordReader.readRecords(uploadDb, 0, tables, shopId, null)
            uploadDb.delete()

            for (map in records) {
                val fileName = map["FileName"]
                val f = File(fileName)
                DbFileProcessor.process(f, true)
                // The zip file sits next to the source. For example, "a.db" becomes "a.db.zipped"
                // with a single entry named ixsalia.db, then "a.db.zipped.lq" once encrypted.
                val zippedFile = File(f.parent, f.name + "." + zipSuffix)
                val result = ZipUtil.zipSingleFile(f.absolutePath, zippedFile.absolutePath, dbFileName)
                // A failure here throws out of the user's whole pass, and so ends the run.
                if (!result) {
                    throw Exception("error compressing file")
                }

                // The encryption key is derived from the user id together with a check flag built
                // from that id.
                val check_flag = TableColumnsReader.buildCheckFlag(userId)

                var key = Md5Signer.lastCharSign(userId.toString(), check_flag)
                if (null == key) {
                    key = ""
                }
                val encryptedFile = File(zippedFile.parent, zippedFile.name + "." + encryptSuffix)
                val resultEncrypt = FileEncryptor.encryptFile(zippedFile.absolutePath, encryptedFile.absolutePath, key)
                if (!resultEncrypt) {
                    TrackLogger.logInfo(logTag, "requestIncrementalDownload error encrypt file ")
                    throw SyncException("error encrypt file")
                }
                log("encrypted success")

                // The bucket depends on trial mode. The same bucket name is sent in the message so
                // the server knows where the object is.
                val bucket = if (DbApplication.getApplication().isTrialMode) "example-oss-singapore" else "example-oss-upload"
                // The object key is the user's phone followed by the encrypted file name, for
                // example "p/a.db.zipped.lq" for phone p.
                val ossObject = userPhone + "/" + encryptedFile.name
                try {
                    OssUploader.uploadFile(bucket, ossObject, encryptedFile, DbApplication.getApplication().appKey)
                } catch (e: ClientException) {
                    TrackLogger.reportError(e)
                    TrackLogger.logInfo(logTag, "requestIncrementalDownload error uploading file " + e.message)
                    throw SyncException("error uploading file", e)
                } catch (e: ServiceException) {
                    TrackLogger.reportError(e)
                    TrackLogger.logInfo(logTag, "requestIncrementalDownload error uploading file " + e.message)
                    throw SyncException("error uploading file", e)
                } finally {
                    // The encrypted file is deleted whether the upload succeeds or fails.
                    encryptedFile.delete()
                    log("encrypted delete")
                }

                // The request describes the source file f, not the encrypted object. deviceId and
                // syncMode are set here and checked again in sendUploadMessage.
                val req = UploadRequestFactory.create(DbApplication.getApplication(), f, userPhone, userId.toString(), shopId, user.password)
                req.deviceId = SyncHelper.deviceId
                req.syncMode = SyncHelper.syncMode

                // The message id is the current time in milliseconds as text.
                val messageId = System.currentTimeMillis().toString()
                try {
                    log("sendUploadMessage " + userPhone + " " + messageId)
                    // The message is sent only after the OSS upload returned without an exception,
                    // so the server hears only about objects that were stored.
                    sendUploadMessage(bucket, ossObject, req, messageId)
                } catch (ex: SyncException) {
                    TrackLogger.reportError(ex)
                    TrackLogger.logInfo(logTag, "requestUpload error sending message " + ex.message)
                    throw SyncException("error sending message", ex)
                }

            }
        }
    }

    // Sends a message to the server announcing that a file has been uploaded to OSS.
    private fun sendUploadMessage(ossBucket: String, ossObject: String, request: UploadRequest, messageId: String) {
        // The message has four fields: ossObject, ossBucket, the encrypted request, and
        // message_id. Each build step wraps its failure in a SyncException, so the caller sees one
        // exception type.
        val json = JSONObject()

        try {
            json.put("ossObject", ossObject)
            json.put("ossBucket", ossBucket)

            // deviceId is filled only when missing, while syncMode is always overwritten with the
            // current value.
            if (null == request.deviceId) {
                request.deviceId = SyncHelper.deviceId
            }

            request.syncMode = SyncHelper.syncMode
        } catch (e: JSONException) {
            TrackLogger.reportError(e)
            TrackLogger.logInfo(logTag, "sendUploadMessage cannot build message content")
            throw SyncException("cannot build message content", e)
        }

        try {
            // The whole request is turned into JSON text and encrypted as one string under
            // ixsalia_encrypt.
            json.put("ixsalia_encrypt", Encryptor.encrypt(request.toJson().toString()))
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            throw SyncException("error handling request", e)
        }

        try {
            json.put("message_id", messageId)
        } catch (e: JSONException) {
            TrackLogger.reportError(e)
            TrackLogger.logInfo(logTag, "sendUploadMessage cannot build message content")
            throw SyncException("cannot build message content", e)
        }

        try {
            // The finished message is passed as JSON text, and any failure here becomes a
            // SyncException.
            SyncHelper.upload(json.toString())
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            TrackLogger.logInfo(logTag, "sendUploadMessage error sending message")
            throw SyncException("error sending message", e)
        }

    }

    /**
     * Copies bytes with okio. writeAll reads the source until it is exhausted, and closing the
     * buffered sink is what flushes the last bytes to the target.
     */
    private fun copyDatabase(sourceFile: File, target: File) {
        var source: okio.Source? = null
        var sink: okio.BufferedSink? = null

        try {
            source = okio.Okio.source(sourceFile)
            sink = okio.Okio.buffer(okio.Okio.sink(target))
            sink!!.writeAll(source)
        } finally {
            if (null != source) {
                try {
                    source.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    TrackLogger.reportError(e)
                }

            }

            if (sink != null) {
                try {
                    sink!!.close()
                } catch (e: IOException) {
                    TrackLogger.reportError(e)
                    TrackLogger.logImportant("error updating local database", e.message ?: "")
                }

            }
        }
    }

    /**
     * Each path is attached to the main connection as monthDB, so the statements can name its
     * tables by that prefix. The replace statements copy its T_TEMP rows into the main database,
     * and a row whose key already exists is replaced. For example, nUpdateFlag 1 becomes 3. A
     * rethrown exception stops any remaining paths.
     */
    private fun markDbsUpdated(dbPaths: List<String>) {
        for (dbPath in dbPaths) {
            val db = ConnectionProvider.Ixsalia.ixsaliaDatabaseConnection
            db.execSQL("ATTACH DATABASE ? as monthDB", arrayOf<Any>(dbPath))
            try {
// 将所有更新标识加2，并将已更新标识置为0。
// 开始事务
                db.beginTransaction()
                db.execSQL("update monthDB.T_BPARTNER_CHARGEDOC set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                db.execSQL("update monthDB.T_ACCOUNTDOC set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                db.execSQL("update monthDB.T_PRODUCTDOC set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                db.execSQL("update monthDB.T_PRODUCTDOC_EXT1 set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                db.execSQL("update monthDB.T_PRODUCTDOC_HEADER set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                // The stock table is updated only when isEditionTwo is false.
                if (!DbQueryHelper.isEditionTwo()) {
                    db.execSQL("update monthDB.T_PRODUCT_DOC_STOCK set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                }

                db.execSQL("update monthDB.T_BPARTNER_POINTSDOC set nUpdateFlag=nUpdateFlag+2,nIsUpdated=0 ")
                db.execSQL("replace into T_TEMP_PRODUCTDOC  select * from  monthDB.T_TEMP_PRODUCTDOC ")
                db.execSQL("replace into T_TEMP_PRODUCTDOC_STATUS_HISTORY  select * from  monthDB.T_TEMP_PRODUCTDOC_STATUS_HISTORY ")
                db.setTransactionSuccessful()
            } catch (ex: Exception) {
                TrackLogger.reportError(ex)
                ex.printStackTrace()
                throw ex
            } finally {
// 结束事务
                db.endTransaction()
                // SQLite cannot detach a database while a transaction is open, so DETACH comes
                // after endTransaction. Detaching frees the monthDB name for the next path.
                db.execSQL("DETACH DATABASE monthDB")
            }
        }
    }
}
