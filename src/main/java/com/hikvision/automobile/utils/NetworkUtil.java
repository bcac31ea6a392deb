package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hikvision.automobile.listener.UploadFileCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The phone's network state as the app needs it, and the firmware upload to the device.
 * <p>
 * The dashcam's access point is told apart by its name: an SSID that starts with "DASHCAM", in
 * any case (callers pass it upper-cased or as the phone reports it).
 */
public class NetworkUtil {
    private static final String DEVICE_SSID_PREFIX = "DASHCAM";
    private static final String BOUNDARY = "#";

    public static boolean isDeviceWifiSSID(String ssid) {
        return ssid != null && ssid.toUpperCase(Locale.US).startsWith(DEVICE_SSID_PREFIX);
    }

    /** Wi-Fi is on and the phone has joined a network. */
    public static boolean isDeviceWifiAvailable(Context context) {
        WifiManager manager = wifiManager(context);
        WifiInfo info = manager.getConnectionInfo();
        return manager.isWifiEnabled() && info != null
                && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    /** The network the phone's Wi-Fi is joined to is the dashcam's access point. */
    public static boolean isDeviceWifiConnected(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        return info != null && info.getSSID() != null
                && isDeviceWifiSSID(info.getSSID().replace("\"", ""));
    }

    public static boolean isMobileNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public static boolean is5GSupported(Context context) {
        return wifiManager(context).is5GHzBandSupported();
    }

    /** The phone's IPv4 address on the Wi-Fi network, e.g. "192.168.42.2". */
    public static String getLocalWifiIP(Context context) {
        int ip = wifiManager(context).getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /**
     * Posts the file to url as the single part "uploadFile" of a multipart/form-data body, on the
     * calling thread. Reports the bytes sent as they go, then the reply text on an HTTP 2xx answer,
     * or a failure message.
     */
    public static void uploadFileViaSocket(Context context, String filePath, String url,
                                           UploadFileCallBack callBack) {
        File file = new File(filePath);
        Charset ascii = Charset.forName("US-ASCII");
        byte[] head = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\""
                + file.getName() + "\"\r\n\r\n").getBytes(ascii);
        byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(ascii);
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(file)) {
            long total = file.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setFixedLengthStreamingMode(head.length + total + tail.length);
            OutputStream out = connection.getOutputStream();
            out.write(head);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                sent += length;
                callBack.onUploading(sent, total);
            }
            out.write(tail);
            out.close();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                callBack.onFailure("HTTP " + code);
                return;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream replyIn = connection.getInputStream();
            while ((length = replyIn.read(buffer)) != -1) {
                reply.write(buffer, 0, length);
            }
            callBack.onSuccess(reply.toString("UTF-8"));
        } catch (Exception e) {
            callBack.onFailure(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
