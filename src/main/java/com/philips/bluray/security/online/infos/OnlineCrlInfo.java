/*
 * Parses an online revocation list: a 48-byte header holding a version and a revocation count,
 * then that many 8-byte entries, then a 256-byte signature. read fills the revocation list and
 * records every byte before the signature as signed content. isRevoked then searches the parsed
 * entries and reports a match to the OnlineCrlManager singleton.
 */
package com.philips.bluray.security.online.infos;

import com.philips.bluray.security.online.BytesHelper;
import com.philips.bluray.security.online.OnlineCrlManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnlineCrlInfo {
    private String type_indicator;//char[4]
    private String version_number;//char[4]
    private int online_CRL_Version;
    private int number_of_Revocation;
    private List revocations = new ArrayList();
    private byte[] online_CRL_Signature = new byte[256];
    private byte[] signature_Content;

    public void read(byte[] crl) {
        int offset = 0;
        type_indicator = BytesHelper.acciiByteArrToStr(crl, offset, 4);
        offset += 4;
        version_number = BytesHelper.acciiByteArrToStr(crl, offset, 4);
        offset += 4;
        offset += 32;
        online_CRL_Version = BytesHelper.unsignedByteArrToInt(crl, offset, 4);
        offset += 4;
        number_of_Revocation = BytesHelper.unsignedByteArrToInt(crl, offset, 4);
        offset += 4;
        // Each entry is a 4-byte owner ID, a 2-byte type and a 2-byte date. The count is taken
        // straight from the input, so the buffer must hold 8 bytes for every entry it claims.
        for (int i = 0; i < number_of_Revocation; ++i) {
            RevocationInfo revocationInfo = new RevocationInfo();
            revocationInfo.setRevoked_Content_Owner_ID(BytesHelper.unsignedByteArrToInt(crl, offset, 4));
            offset += 4;
            revocationInfo.setRevocation_type(BytesHelper.unsignedByteArrToInt(crl, offset, 2));
            offset += 2;
            revocationInfo.setRevocation_date(BytesHelper.unsignedByteArrToInt(crl, offset, 2));
            offset += 2;
            revocations.add(revocationInfo);
        }
        // With n entries the offset is 48 + 8n. For example, 2 entries give 64 signed bytes and
        // need an input of at least 320 bytes for the signature that follows.
        signature_Content = new byte[offset];
        System.arraycopy(crl, 0, signature_Content, 0, offset);
        System.arraycopy(crl, offset, online_CRL_Signature, 0, online_CRL_Signature.length);
    }

    public String getType_indicator() {
        return type_indicator;
    }

    public String getVersion_number() {
        return version_number;
    }

    public int getOnline_CRL_Version() {
        return online_CRL_Version;
    }

    public int getNumber_of_Revocation() {
        return number_of_Revocation;
    }

    public List getRevocations() {
        return revocations;
    }

    public byte[] getOnline_CRL_Signature() {
        return online_CRL_Signature;
    }

    public byte[] getSignature_Content() {
        return signature_Content;
    }

    /**
     * Only entries of type 0 count, so entries of other types for the same ID are ignored.
     */
    public boolean isRevoked(int id) {
        if (revocations == null)
            return false;
        Iterator iterator = revocations.iterator();
        while (iterator.hasNext()) {
            RevocationInfo info = (RevocationInfo) iterator.next();
            if ((info.getRevocation_type() == 0) && id == info.getRevoked_Content_Owner_ID()) {
                // The first matching entry is handed to OnlineCrlManager before returning, so
                // later entries for the same ID are never examined.
                OnlineCrlManager.getInstance().putRevokedInfo(id, info);
                return true;
            }
        }
        return false;
    }

}
