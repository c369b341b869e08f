/*
 * Holds one revocation entry filled in by OnlineCrlInfo and turns its stored day count into a
 * Date.
 */
package com.philips.bluray.security.online.infos;

import com.philips.bluray.security.online.CertifiedNetworkVerifyer;

import java.util.Date;

public class RevocationInfo {
    private int revoked_Content_Owner_ID;
    private int revocation_type;
    private int revocation_date;

    public int getRevoked_Content_Owner_ID() {
        return revoked_Content_Owner_ID;
    }

    public int getRevocation_type() {
        return revocation_type;
    }

    public Date getRevocation_date() {
        // The cast to long stops the product overflowing int, which would happen from 25 days on
        // (25 × 86,400,000 = 2,160,000,000 ms).
        long offset = (long)this.revocation_date * 24 * 60 * 60 * 1000;
        // The date is relative to CertifiedNetworkVerifyer.getStartTime(), so the same entry
        // yields a different Date if that value changes.
        return new Date(CertifiedNetworkVerifyer.getStartTime() + offset);
    }

    public void setRevoked_Content_Owner_ID(int revoked_Content_Owner_ID) {
        this.revoked_Content_Owner_ID = revoked_Content_Owner_ID;
    }

    public void setRevocation_type(int revocation_type) {
        this.revocation_type = revocation_type;
    }

    public void setRevocation_date(int revocation_date) {
        this.revocation_date = revocation_date;
    }
}
