/*
 * Sends HTML mail with file attachments over a JavaMail transport, using a sender account fetched
 * from a configured URL. setAccountUrl must run before the first send. loadAccount fetches and
 * decodes the account JSON and fills a missing protocol, host, port or auth with defaults.
 * sendMail keeps the result in cachedAccount, so later sends skip the fetch until
 * clearCachedAccount resets it. Each send builds a fresh Session, connects, sends one multipart
 * message and closes the transport; any exception ends in a false return.
 */
package com.ixsalia.util.mail

import android.text.TextUtils
import com.ixsalia.util.base64.Encryptor
import com.ixsalia.util.logger.LogUtil
import com.ixsalia.util.network.ApiClient
import java.util.Date
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Address
import javax.mail.Message
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.internet.MimeUtility
import org.json.JSONObject

/**
 * 发送邮件的公共类
 */
object MailSender {
    @JvmField
    val instance = this


    // 缓存的发送邮件账号
    private var cachedAccount: SendMailEntity? = null
    // 发送邮件账号配置的后台地址
    private var mailAccountUrl: String = ""

    /**
     * 加载邮件的发送账号
     * @return SendMailEntity?
     */
    private fun loadAccount(): SendMailEntity? {
        // sendMail catches this exception and returns false.
        if (mailAccountUrl.isEmpty()) {
            throw NullPointerException("mail url is null")
        }

        // An empty decoded body makes this return null, so sendMail returns false and the fetch is
        // tried again on the next send.
        val content = ApiClient.HttpClient2.getBody(this.mailAccountUrl)
        val decodeContent = Encryptor.SignatureHelper.decode(content)

        return if (!TextUtils.isEmpty(decodeContent)) {
            // name and password are required, since getString throws when either is missing. The
            // other fields fall back to defaults, and version is fixed at 3.
            val accountInfo = JSONObject(decodeContent)
            val account = accountInfo.getString("name")
            val password = accountInfo.getString("password")
            val protocol = accountInfo.optString("protocol", "smtp")
            val host = accountInfo.optString("host", "smtp.exmail.qq.com")
            val port = accountInfo.optString("port", "25")
            val auth = accountInfo.optString("auth", "true")
            val other = accountInfo.optJSONObject("other")
            LogUtil.d("SendMailUtils", "重新获取了发送邮箱的账号")
            SendMailEntity(account, password, protocol, host, port, auth, 3, other)
        } else null
    }

    /**
     * 设置邮件账号获取的地址
     * @param mailAccountUrl String
     */
    fun setAccountUrl(mailAccountUrl: String) {
        // Assumes the URL already has a query string: "...?k=v" is stored as "...?k=v&version=3".
        this.mailAccountUrl = "$mailAccountUrl&version=3"
    }


    /**
     * 发送邮件
     * @param email Array<String>
     * @param title String
     * @param body String
     * @param pathss Array<String>
     * @return Boolean
     */
    @JvmStatic
    fun sendMail(
        email: Array<String>, title: String,
        body: String, pathss: Array<String>?
    ): Boolean {
        // A null attachment array becomes empty, and null names make each attachment use its
        // file's own name.
        return sendMail(email, title, body, pathss ?: emptyArray(), null)
    }

    /**
     * 发送邮件
     * @param email Array<String>
     * @param title String
     * @param body String
     * @param paths Array<String>
     * @param names Array<String>
     * @return Boolean
     */
    fun sendMail(
        email: Array<String>, title: String, body: String,
        paths: Array<String>, names: Array<String>?
    ): Boolean {
        try {
            // The account is fetched only on the first send, or on the first send after
            // clearCachedAccount.
            if (cachedAccount == null) {
                cachedAccount = loadAccount()
            }
            if (cachedAccount == null) {
                return false
            }
            val account = cachedAccount!!
            // 1,获取java的Mail对象。
            val props = Properties()
            props.setProperty("mail.smtp.host", account.host)
            props.setProperty("mail.smtp.port", account.port)
            props.setProperty("mail.smtp.auth", account.auth)
            // The extra entries are applied after the three mail.smtp keys, so they override those
            // keys if the same names appear.
            val other = account.otherParameter
            if (other != null) {
                val keys = other.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = other.optString(key)
                    props.setProperty(key, value)
                }
            }

            // No authenticator is given; the credentials go directly to connect below.
            val session = Session.getInstance(props, null)

            // 2,创建邮件。
            val msg = MimeMessage(session)

            // The transport comes from the account protocol, which defaults to "smtp" when the
            // JSON omits it.
            val ts = session.getTransport(account.protocol)
            // 这里是你的邮箱账号和密码
            ts.connect(account.host, account.account, account.password)
            // The inner finally closes the connected transport whether building the message or
            // sending it fails.
            try {

            msg.sentDate = Date()
            msg.setFrom(InternetAddress(account.account))
            // A malformed address makes InternetAddress throw, so no mail is sent and the method
            // returns false.
            val tos = arrayOfNulls<Address>(email.size)
            for (i in email.indices) {
                tos[i] = InternetAddress(email[i])
            }
            msg.setRecipients(Message.RecipientType.TO, tos)
            msg.setSubject(title, "UTF-8")
            val mp = MimeMultipart()
            val mbp1 = MimeBodyPart()
            // The HTML body is always the first part, and attachments follow in path order.
            mbp1.setContent(body, "text/html; charset=utf-8")
            mp.addBodyPart(mbp1)
            for (i in paths.indices) {
                val fds = FileDataSource(paths[i])
                val mbpFile = MimeBodyPart()
                mbpFile.dataHandler = DataHandler(fds)
                val attachmentName: String
                // When names is given, it is read by the same index as paths.
                attachmentName = if (names == null) {
                    //如果没有自定义附件名称，则使用文件原始名
                    //解决中文名称乱码问题：MimeUtility.encodeText
                    MimeUtility.encodeText(fds.name, "utf-8", null)
                } else {
                    //解决中文名称乱码问题：MimeUtility.encodeText
                    MimeUtility.encodeText(names[i], "utf-8", null)
                }
                mbpFile.fileName = attachmentName
                mp.addBodyPart(mbpFile)
            }

            msg.setContent(mp)
            // saveChanges updates the message headers before sending.
            msg.saveChanges()
            ts.sendMessage(msg, msg.allRecipients)
            } finally {
                ts.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // Reached only after sendMessage has returned without throwing.
        return true

    }

    /**
     * 清除缓存的邮箱账户
     */
    fun clearCachedAccount() {
        // The next sendMail fetches the account from the URL again.
        cachedAccount = null
    }

}
