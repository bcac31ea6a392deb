/*
 * Stand-in for the callback interfaces of the maker's native network stream client (NPClient), which
 * no registry serves: only the interfaces the app and the player library implement. NPClient (the
 * stand-in next to this file) calls them from its delivery thread.
 */
package org.hik.np;

public class NPClientCB {

    /** Stream data: 0 SDP, 1 video, 2 audio, 3 multi (whole packaged stream), 4 head, 5-8 RTMP info and parameters. */
    public interface NPCDataCB {
        void onNPCData(int handle, int dataType, byte[] data, int dataLen, byte[] user);
    }

    /** Stream messages: 1 = the stream closed (end of data or far-end close). */
    public interface NPCMsgCB {
        void onNPCMsg(int handle, int msgType, byte[] msgData, int msgLen, byte[] user);
    }
}
