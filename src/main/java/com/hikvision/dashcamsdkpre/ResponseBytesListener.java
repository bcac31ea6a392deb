/*
 * Reassembles framed device responses from raw byte chunks. Each chunk is appended as hex text to
 * the DashcamApi's shared buffer, and complete frames are then cut from the front one at a time.
 * For each frame, the payload is decoded as UTF-8 and decrypted with the API's key unless the
 * header marks it as plain. It is then parsed for its msgId and passed to postMessage together
 * with the header number. The loop ends when no marker remains or when the buffered data is too
 * short.
 */
package com.hikvision.dashcamsdkpre;

import com.hikvision.dashcamsdkpre.util.ByteConverter;
import com.hikvision.dashcamsdkpre.util.BytesListener;
import com.hikvision.dashcamsdkpre.util.DashcamLog;
import com.hikvision.encryptelibrary.AESUtils;

import java.nio.charset.Charset;

import org.json.JSONObject;

class ResponseBytesListener implements BytesListener {
    final DashcamApi api;

    ResponseBytesListener(DashcamApi api) {
        this.api = api;
    }

    @Override
    public void onBytesReceived(byte[] data) {
        String hex = ByteConverter.bytesToHexString(data);
        DashcamLog.infoLog(DashcamApi.TAG, "get result is " + hex);
        // The buffer holds hex text, two characters per byte, and keeps its contents across calls,
        // so a frame split over several reads is completed when later chunks arrive.
        this.api.buffer.append(hex);
        // Each frame starts with this hex marker, followed by a 12-byte header
        while (this.api.buffer.indexOf("46414142") != -1) {
            int indexOf = this.api.buffer.indexOf("46414142");
            // Any bytes before the marker are discarded, so the frame always starts at offset 0 of
            // the decoded bytes.
            if (indexOf != 0) {
                DashcamLog.infoLog(DashcamApi.TAG, "delete start = " + indexOf);
                this.api.buffer.delete(0, indexOf);
            }
            byte[] bytes = ByteConverter.hexStringToBytes(this.api.buffer.toString());
            // Fewer than 12 bytes means the header is still incomplete, so the buffer is left as
            // it is until more data arrives.
            if (bytes == null || bytes.length < 12) {
                break;
            }
            byte[] header = new byte[12];
            System.arraycopy(bytes, 0, header, 0, 12);
            int headerNo;
            int msgLen;
            try {
                // Bytes 4–7 of the header carry the header number and bytes 8–11 carry the payload
                // length in bytes.
                headerNo = ByteConverter.byteArrayToInt(new byte[]{header[4], header[5], header[6], header[7]}, 0);
                msgLen = ByteConverter.byteArrayToInt(new byte[]{header[8], header[9], header[10], header[11]}, 0);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            DashcamLog.infoLog(DashcamApi.TAG, "msgHeaderNo = " + headerNo + " msgLen = " + msgLen);
            DashcamLog.infoLog(DashcamApi.TAG, "msgHeaderLen = 12 msgLen = " + msgLen + " bytes = " + bytes.length);
            int end = msgLen + 12;
            // The payload has not fully arrived yet, so processing stops and the buffered bytes
            // are kept for the next call.
            if (end > bytes.length) {
                DashcamLog.infoLog(DashcamApi.TAG, end + " > " + bytes.length);
                break;
            }
            String message = new String(bytes, 12, msgLen, Charset.forName("UTF-8"));
            DashcamLog.infoLog(DashcamApi.TAG, "message = " + message);
            String content;
            // Header number 1 means the payload is plain text; anything else is encrypted
            if (headerNo == 1) {
                content = message;
            } else {
                DashcamLog.infoLog("SamLee", "message start decrypt = " + message);
                content = AESUtils.AESDecryptGB2312(message, this.api.key);
                DashcamLog.infoLog("SamLee", "message end decrypt = " + content);
            }
            int msgId;
            try {
                msgId = new JSONObject(content).getInt("msgId");
            } catch (Exception e) {
                DashcamLog.infoLog(DashcamApi.TAG, e.getMessage());
                // If the content has no readable msgId, that frame is dropped and processing stops
                // until the next chunk arrives, even if further frames are already buffered.
                this.api.buffer.delete(0, end * 2);
                break;
            }
            this.api.postMessage(headerNo, msgId, content);
            // end counts bytes but the buffer counts hex characters, so twice as many characters
            // are removed. For example, msgLen 20 gives end 32 and deletes 64 characters.
            this.api.buffer.delete(0, end * 2);
        }
        DashcamLog.infoLog(DashcamApi.TAG, "after while message = " + this.api.buffer.toString());
    }
}
