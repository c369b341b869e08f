/*
 * Parses an online certificate with a fixed layout from a byte array into header strings, two
 * integer fields, a 256-byte key and a 256-byte signature. Call read before the getters, which
 * otherwise return nulls, zeros and zero-filled arrays. read also keeps the first 592 bytes as the
 * signed content, so a caller can check the signature against them.
 */
package com.philips.bluray.security.online.infos;

import com.philips.bluray.security.online.BytesHelper;

public class OnlineCertInfo {
    private String type_indicator;//char[4]
    private String version_number;//char[4]
    private int cert_version;
    private int content_Owner_ID;
    private String content_Owner_Name;//char[256]
    private byte[] content_Owner_Public_Key = new byte[256];
    private byte[] certificate_Signature = new byte[256];
    private byte[] signature_Content = new byte[592];

    /**
     * Fields sit at fixed offsets, and the two 32-byte gaps are skipped unread. An input shorter
     * than 848 bytes (592 signed plus 256 signature) makes an arraycopy throw
     * IndexOutOfBoundsException.
     */
    public void read(byte[] cert) {
        int offset = 0;
        type_indicator = BytesHelper.acciiByteArrToStr(cert, offset, 4);
        offset += 4;
        version_number = BytesHelper.acciiByteArrToStr(cert, offset, 4);
        offset += 4;
        offset += 32;
        cert_version = BytesHelper.unsignedByteArrToInt(cert, offset, 4);
        offset += 4;
        content_Owner_ID = BytesHelper.unsignedByteArrToInt(cert, offset, 4);
        offset += 4;
        offset += 32;
        content_Owner_Name = BytesHelper.acciiByteArrToStr(cert, offset, 256);
        offset += 256;
        System.arraycopy(cert, offset, content_Owner_Public_Key, 0, content_Owner_Public_Key.length);
        offset += content_Owner_Public_Key.length;
        // Offset is 592 here (4+4+32+4+4+32+256), exactly the size of signature_Content, so
        // changing the layout means resizing that array.
        System.arraycopy(cert, 0, signature_Content, 0, offset);
        System.arraycopy(cert, offset, certificate_Signature, 0, certificate_Signature.length);
    }

    public String getType_indicator() {
        return type_indicator;
    }

    public String getVersion_number() {
        return version_number;
    }

    public int getCert_version() {
        return cert_version;
    }

    public int getContent_Owner_ID() {
        return content_Owner_ID;
    }

    public String getContent_Owner_Name() {
        return content_Owner_Name;
    }

    public byte[] getContent_Owner_Public_Key() {
        return content_Owner_Public_Key;
    }

    public byte[] getCertificate_Signature() {
        return certificate_Signature;
    }

    public byte[] getSignature_Content() {
        return signature_Content;
    }
}
