/*
 * Stand-in for the callback interfaces of the maker's native decoder/renderer (PlayM4), which no
 * registry serves: only the interfaces the app and the player library implement. Player (the
 * stand-in next to this file) calls them from its clock thread.
 */
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    /** A frame was shown; the stand-in passes no picture (data null, sizes 0) and its play time in ms as stamp. */
    public interface PlayerDisplayCB {
        void onDisplay(int nPort, byte[] data, int nDataLen, int nWidth, int nHeight, int nStamp, int nType, int nReserved);
    }

    /** The file, or the stream after its end mark, has been played to the end. */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int nPort);
    }

    /** The file index of an opened file is ready. */
    public interface PlayerFileRefCB {
        void onFileRefDone(int nPort);
    }

    /** Stream data handed back for saving while pre-recording is on. */
    public interface PlayerPreRecordCB {
        void onPreRecord(int nPort, byte[] data, int nDataLen);
    }

    /** Additional data carried in the stream (of the type asked for). */
    public interface PlayerAdditionalCB {
        void onAdditional(int nPort, int nType, int nParam1, int nParam2, int nDataLen, byte[] data);
    }
}
