package com.hikvision.playerlibrary;

import android.view.TextureView;

import com.hikvision.dashcamsdkpre.enums.ImageCapability.PackageFormatType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.PlaybackProtocolType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.PreviewProtocolType;
import com.hikvision.dashcamsdkpre.enums.ImageCapability.VideoResolutionType;

/**
 * 播放文件模版: what HikPreviewPlayer and HikRecordPlayer play and how. The protocol, format and
 * resolution are the device's capability values; left null, each player uses type 0.
 */
public class HikVideoModel {

    /**
     * RTSP address (preview), http address (online play, download), local path (local play), the
     * file name on the device (private playback protocol), or the stream number as text (private
     * preview protocol, port 9800 + number).
     */
    private String url;
    private TextureView textureView;
    private boolean hardDecode;
    private boolean playSound;
    private PreviewProtocolType previewProtocol;
    private PlaybackProtocolType playbackProtocol;
    /** PS: the length is the model's total time; MP4: the player reads it from the stream. */
    private PackageFormatType packageFormat;
    /** Length in seconds, used with the PS format. */
    private long totalTime;
    /** Asked of the device with the private playback protocol. */
    private VideoResolutionType resolution;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public boolean isHardDecode() {
        return hardDecode;
    }

    public void setHardDecode(boolean hardDecode) {
        this.hardDecode = hardDecode;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public PreviewProtocolType getPreviewProtocol() {
        return previewProtocol;
    }

    public void setPreviewProtocol(PreviewProtocolType previewProtocol) {
        this.previewProtocol = previewProtocol;
    }

    public PlaybackProtocolType getPlaybackProtocol() {
        return playbackProtocol;
    }

    public void setPlaybackProtocol(PlaybackProtocolType playbackProtocol) {
        this.playbackProtocol = playbackProtocol;
    }

    public PackageFormatType getPackageFormat() {
        return packageFormat;
    }

    public void setPackageFormat(PackageFormatType packageFormat) {
        this.packageFormat = packageFormat;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public VideoResolutionType getResolution() {
        return resolution;
    }

    public void setResolution(VideoResolutionType resolution) {
        this.resolution = resolution;
    }
}
