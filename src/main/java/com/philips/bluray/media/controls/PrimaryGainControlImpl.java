/*
 * Primary gain control for native stream type 2. It inherits gain handling and passes on to the
 * base class only the native dB and mute events for that stream type.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PrimaryGainControl;

public class PrimaryGainControlImpl extends GainControlAuxiliaryImpl implements PrimaryGainControl, GainDBChangeNativeEventListener, MuteChangeNativeEventListener {

    private static final int NATIVE_STREAM_TYPE_A1 = 2;

    public PrimaryGainControlImpl(Handler controller) {
        super(controller);

        // initialization of primary gain control
        nativeSetGainDB(NATIVE_STREAM_TYPE_A1, nativeGetGainDB(NATIVE_STREAM_TYPE_A1));
        nativeSetMute(NATIVE_STREAM_TYPE_A1, nativeGetMute(NATIVE_STREAM_TYPE_A1));

    }

    public void gainDBChange(GainDBChangeNativeEvent event) {
        // Events for other stream types are ignored.
        if (event.getStreamType() == NATIVE_STREAM_TYPE_A1) {
            super.gainDBChange(event);
        }

    }

    public void muteChange(MuteChangeNativeEvent event) {
        if (event.getStreamType() == NATIVE_STREAM_TYPE_A1) {
            super.muteChange(event);
        }

    }

    protected int getStreamType() {

        return NATIVE_STREAM_TYPE_A1;
    }
}
