/*
 * Answers whether the disc now in the player may use aacs:online or a network connection. verify
 * finds the current disc ID and reuses a cached CertifiedDisc; otherwise it runs
 * CertifiedNetworkVerifyer.doVerify once, with privileges, and caches the result under that ID for
 * the life of the singleton. aacs:online needs a verified disc. A network connection also accepts
 * a reserved disc, and otherwise falls back to the asked/approved state, which is set to
 * asked-and-refused on the first query.
 */
package com.philips.bluray.security.online;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;

/**
 * @brief Singleton class to manage the Online Certified Network information.
 */
public class CertfiedNetworkManager {

	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static CertfiedNetworkManager instance;
	/**
	 * Maps a disc ID string to its CertifiedDisc. Entries are never removed after construction, so
	 * each disc is verified at most once.
	 */
	private Map cachedDiscs;
	
	/**
	 * Operation codes passed to verify and to CertifiedDisc.isVerified.
	 */
	public static final int AACSONLINE = 1;
	public static final int NETWORKCONNECTION = 2;
	
	private CertfiedNetworkManager() {
		cachedDiscs = new HashMap();
		resetAllValues();
	}
			
	private void resetAllValues() {
		cachedDiscs.clear();
	}
	
	/**
	 * @brief Return the singleton
	 * @return CertfiedNetworkManager
	 */
	public static synchronized CertfiedNetworkManager getInstance() {
		if (instance == null) {
			instance = new CertfiedNetworkManager();		
		}
		return instance;
	}
	
	/**
	 * @brief indicate if the aacs:online permission is allowed or not
	 * @return true allowed
	 */
	public boolean isAacsOnlineAllowed() {
		return verify(AACSONLINE);
	}
	
	/**
	 * @brief indicate if the network connection permission is allowed or not
	 * @return true allowed
	 */
	public boolean isNetworkConnectionAllowed() {
		return verify(NETWORKCONNECTION);
	}
	
	/**
	 * Synchronized, so the lookup, verification and cache update happen as one step and a disc is
	 * not verified twice by concurrent callers.
	 */
	private synchronized boolean verify(int nOperation) {
		Disc currentDisc = DiscManager.getDiscManager().getCurrentDisc();
		// With no disc or no disc ID, both operations are refused and nothing is cached.
		if ((currentDisc == null) || (currentDisc.getId() == null)) {
			return false;
		}
		else {
			String discId = currentDisc.getId();	
			CertifiedDisc disc = (CertifiedDisc) cachedDiscs.get(discId);
			if (disc != null) {
				return verifyForCertifiedDisc(disc, nOperation);
			} 
			else {
				return doverification(discId, nOperation);
			}
		}
	}
	
	private boolean doverification(final String discId, int nOperation) {
		// the disc's online files are read with the platform's rights, also for an xlet's call
		CertifiedDisc disc = (CertifiedDisc) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return new CertifiedNetworkVerifyer().doVerify(discId);
			}
		});
		// Failed results are cached too, so the disc's files are not read again for the same ID.
		cachedDiscs.put(discId, disc);						
		return verifyForCertifiedDisc(disc, nOperation);
	}
	
	private boolean verifyForCertifiedDisc(CertifiedDisc disc, int nOperation) {
		// For a network connection, isVerified already counts a reserved disc as verified.
		if (disc.isVerified(nOperation)) {
			return true;
		}
		else if (nOperation == AACSONLINE) {
			return disc.isVerified(nOperation);
		}
		else {
			// The first network query on an unverified disc marks it asked and not approved, and
			// returns false. Later queries return the stored approved flag, which is false unless
			// setApproved(true) is called.
			if (disc.isAsked()) {
				return disc.isApproved();
			}
			else {
				boolean bResult = false;
				disc.setAsked(true);
				disc.setApproved(bResult);
				cachedDiscs.put(disc.getDisc_id(), disc);
				return bResult;
			}
		}
	}
	
}
