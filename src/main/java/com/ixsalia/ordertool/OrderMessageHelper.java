/*
 * Builds JSON request messages that carry stored login credentials, device details and a signed
 * payload, and writes them as encoded strings to a shared client channel. buildMessage produces
 * the string that send expects. getDeviceId supplies the device identifier placed in each message.
 * Every built message is also logged under logTag.
 */
package com.ixsalia.ordertool;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.dcb.api.client.ClientHolder;
import com.ixsalia.util.base64.Encryptor;
import com.ixsalia.util.log.Logger2;

import app.log.format.LoginCredentials;
import app.log.format.MessageEncoder;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.UUID;

import org.json.JSONObject;

public class OrderMessageHelper {
    public static String logTag = "b";

    public static String buildMessage(Context context, int method, String data, int messageType) {
        // Passing 0 as the create time makes the message use the current clock time.
        return buildMessage(context, method, data, messageType, 0);
    }

    public static String buildMessage(Context context, int method, String data, int messageType, long createtime) {
        JSONObject returnObj = new JSONObject();
        try {
            // A createtime of 0 is treated as "not given", so for example buildMessage(ctx, 3, d,
            // 1, 0) stamps the current milliseconds, while 1000 stamps 1000.
            long create_time = (createtime == 0) ? System.currentTimeMillis() : createtime;

            /** 添加版本属性 */
            JSONObject more_info = new JSONObject();
            more_info.put("message_type", messageType);
            more_info.put("device_type", RootApplication.getDbHelper().getDeviceType());
            more_info.put("create_time", create_time);
            more_info.put("version", 1.0);
            returnObj.put("more_info", more_info);

            LoginCredentials credentials = new LoginCredentials(context);
            returnObj.put("phone", credentials.getPhone());
            returnObj.put("pwd", credentials.getPassword());
            // The method code is sent as text, so 3 becomes "3".
            returnObj.put("method", "" + method);
            returnObj.put("device", "android-tableorder");
            returnObj.put("brand", Build.BRAND);
            returnObj.put("imei", getDeviceId(context));
            // The raw data is not embedded; only the result of the signing helper is.
            returnObj.put("data", Encryptor.SignatureHelper.sign(data));
            // the password is left out of the logged copy
            JSONObject logObj = new JSONObject(returnObj.toString());
            logObj.remove("pwd");
            Logger2.instance.log(logTag, logObj.toString());
        } catch (Exception e) {
            // On failure no partial message is returned; the error is passed on to the caller.
            e.printStackTrace();
            throw new IllegalStateException("Failed to build message", e);
        }
        return returnObj.toString();
    }

    public static void send(String message){
        send(message,null);
    }

    public static void send(String s, ChannelFutureListener listener) {
        String signatureMsg = MessageEncoder.encode(s);
        // When the channel is not active, nothing is written and the listener is never attached or
        // called, so callers get no completion signal.
        if(ClientHolder.isChannelActive()){
            ChannelFuture cf = ClientHolder.getInstance().channel.writeAndFlush(signatureMsg);
            if(listener!=null) {
                cf.addListener(listener);
            }
        }
    }

    public static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // String concatenation turns a null result into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The UUID is built from hashes: the Android ID's hash forms the high 64 bits, and the
        // device ID hash shifted up 32 bits, ORed with the SIM serial hash, forms the low 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
}
