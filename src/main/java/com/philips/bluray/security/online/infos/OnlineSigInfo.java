/*
 * Parses an online signature block whose signed part is only its 40-byte header, and builds the
 * message to verify by putting caller-supplied bytes in front of that header.
 */
package com.philips.bluray.security.online.infos;

import com.philips.bluray.security.online.BytesHelper;

public class OnlineSigInfo {
    private String type_indicator;//char[4]
    private String version_number;//char[4]
    private byte[] online_Signature = new byte[256];
    private byte[] signature_Content = new byte[40];

    public void read(byte[] sig) {
        int offset = 0;
        type_indicator = BytesHelper.acciiByteArrToStr(sig, offset, 4);
        offset += 4;
        version_number = BytesHelper.acciiByteArrToStr(sig, offset, 4);
        offset += 4;
        offset += 32;
        // The 256-byte signature starts right after the 40-byte header, so the input must be at
        // least 296 bytes long.
        System.arraycopy(sig, offset, online_Signature, 0, online_Signature.length);
        System.arraycopy(sig, 0, signature_Content, 0, signature_Content.length);
    }

    public String getType_indicator() {
        return type_indicator;
    }

    public String getVersion_number() {
        return version_number;
    }

    public byte[] getOnline_Signature() {
        return online_Signature;
    }

    /**
     * Returns a new array of hvd followed by the 40 header bytes, and a null hvd becomes a single
     * zero byte. For example, 16 bytes of hvd give 56 bytes, and null gives 41.
     */
    public byte[] getSignature_Content(byte[] hvd) {
        byte[] hvds = hvd;
        if (hvds == null) {
            hvds = new byte[1];
            hvds[0] = 0;
        }
        byte[] data = new byte[hvds.length + signature_Content.length];
        System.arraycopy(hvds, 0, data, 0, hvds.length);
        System.arraycopy(signature_Content, 0, data, hvds.length, signature_Content.length);
        return data;
    }

}
