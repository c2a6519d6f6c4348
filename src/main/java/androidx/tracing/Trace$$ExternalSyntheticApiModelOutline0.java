/*
 * Static helpers that each either build one Android platform object or make one platform call on a
 * given instance, and return the result. They share no state and need no call order. Three of them
 * have empty bodies and do nothing.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.media.ApplicationMediaCapabilities;
import android.media.AudioFocusRequest;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.PlaybackParams;
import android.net.Uri;
import android.window.OnBackInvokedDispatcher;

import androidx.work.impl.foreground.SystemForegroundService;

import com.applovin.adview.AppLovinFullscreenActivity;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m_5() {
    }

    /**
     * The int is passed unchanged as the trigger's flags.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static /* synthetic */ ApplicationMediaCapabilities.Builder m() {
        return new ApplicationMediaCapabilities.Builder();
    }

    /**
     * The int is the audio focus gain type that the built request will ask for.
     */
    public static /* synthetic */ AudioFocusRequest.Builder m(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    /**
     * Starts the builder with the existing request's settings.
     */
    public static /* synthetic */ AudioFocusRequest.Builder m(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    public static /* synthetic */ AudioTrack.Builder m_3() {
        return new AudioTrack.Builder();
    }

    /**
     * The two ints go straight through as the counts of encrypted and skipped blocks, in that
     * order.
     */
    public static /* synthetic */ MediaCodec.CryptoInfo.Pattern m(int i, int i2) {
        return new MediaCodec.CryptoInfo.Pattern(i, i2);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ PlaybackParams m_4() {
        return new PlaybackParams();
    }

    public static /* synthetic */ OnBackInvokedDispatcher m(AppLovinFullscreenActivity appLovinFullscreenActivity) {
        return appLovinFullscreenActivity.getOnBackInvokedDispatcher();
    }

    /**
     * The first int is the notification id, and the last is the foreground service type.
     */
    public static /* synthetic */ void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }

    public static /* synthetic */ void m$2() {
    }
}
