/*
 * Per-disc result kept by CertfiedNetworkManager. verified comes from the signature and revocation
 * checks, reserved marks a disc without online files, and asked/approved record the outcome of the
 * network-connection query.
 */
package com.philips.bluray.security.online;

/**
 * @brief Internal class helper
 */
class CertifiedDisc {
	
	private String disc_id = null;
    private boolean verified = false;
    private boolean reserved = false;
    private boolean approved = false;
    private boolean asked = false;
    
    
    /**
     * A new disc always starts not asked and not approved.
     */
    public CertifiedDisc (String disc_id, boolean verified, boolean reserved) {
    	this.disc_id = disc_id;
    	this.verified = verified;
    	this.reserved = reserved;
    	this.approved = false;
    	this.asked = false;
    }

	public String getDisc_id() {
		return disc_id;
	}

	public void setDisc_id(String disc_id) {
		this.disc_id = disc_id;
	}

	/**
	 * The reserved flag stands in only for network connection. With verified=false and
	 * reserved=true, NETWORKCONNECTION gives true but AACSONLINE gives false.
	 */
	public boolean isVerified(int nOperation) {
		if ((verified == false) && (nOperation == CertfiedNetworkManager.NETWORKCONNECTION)) {
			return reserved;
		}		
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public boolean isAsked() {
		return asked;
	}

	public void setAsked(boolean asked) {
		this.asked = asked;
	}

	public boolean isReserved() {
		return reserved;
	}

	public void setReserved(boolean reserved) {
		this.reserved = reserved;
	}
	
	
}
