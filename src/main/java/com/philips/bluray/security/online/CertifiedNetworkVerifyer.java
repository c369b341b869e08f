/*
 * Checks a disc's online certificate and signature. It reads CERTIFICATE/online.crt and online.sig
 * from the disc root, verifies the certificate with the key in bda_root.crt, and verifies the
 * online signature with the content owner key taken from that certificate. It then asks
 * OnlineCrlManager whether that owner is revoked, and the result becomes a CertifiedDisc. The
 * static isValidCrl is shared with OnlineCrlManager. Every failure (missing file, I/O error, bad
 * key, bad signature) ends as false or null rather than an exception.
 */
package com.philips.bluray.security.online;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.security.online.infos.OnlineCertInfo;
import com.philips.bluray.security.online.infos.OnlineCrlInfo;
import com.philips.bluray.security.online.infos.OnlineSigInfo;
import com.philips.bluray.security.online.infos.RevocationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

/**
 * @brief Certified network verifier helper
 */
public class CertifiedNetworkVerifyer {

	/**
	 * These paths resolve under the disc root VFS through PathFactory.
	 */
	protected final static String ONLINE_CERT_PATH 		= PathFactory.getPath(PathFactory.getRootVfs(), "CERTIFICATE/online.crt");
	protected final static String ONLINE_SIG_PATH 		= PathFactory.getPath(PathFactory.getRootVfs(), "CERTIFICATE/online.sig");
	protected final static String ONLINE_CRL_PATH 		= PathFactory.getPath(PathFactory.getRootVfs(), "CERTIFICATE/online.crl");
	protected final static String APP_DISCROOT_CRT_PATH = PathFactory.getPath(PathFactory.getRootVfs(), "CERTIFICATE/app.discroot.crt");
	protected final static String CONTENT_CERT_ROOT     = PathFactory.getPath(PathFactory.getRootVfs(), "AACS/Content000.cer");
	/**
	 * Relative names, which FileInputStream resolves against the process working directory rather
	 * than the disc.
	 */
	protected final static String ONLINE_BDA_CRT_PATH 	= "bda_root.crt";
	protected final static String ONLINE_BDA_CRL_PATH 	= "online.crl";
	
	private final static String SIG_ALG_NAME = "SHA1withRSA";
	private final static String KEY_TYPE     = "RSA";
	/**
	 * The key files carry only the modulus; every RSA key built here uses this fixed public
	 * exponent.
	 */
	private final static String EXPONENT     = "65537";
	
	/**
	 * @brief To get time value
	 * @return long value time
	 */
	public static long getStartTime() {
		return 1199116800924L;
	}
		
	protected CertifiedDisc doVerify(String disc_id) {		
		boolean verified = false;
		boolean reserved = false;
	    File   certFile = new File(ONLINE_CERT_PATH);
	    File   sigFile = new File(ONLINE_SIG_PATH);	        
	    // reserved is considered only when both files are missing. If only one exists, the else
	    // branch runs and the missing file gives null info, so the disc is not verified.
	    if ((!certFile.exists()) && (!sigFile.exists())) {
            if(getTimeStamp()==null) {
            	reserved =  true;
            }
        } else {
        	OnlineCertInfo oci = extratCertInfoFromFile(ONLINE_CERT_PATH);
			OnlineSigInfo osi = extratSigInfoFromFile(ONLINE_SIG_PATH);
			// The null checks short-circuit, so isValidCert never sees missing info.
			if((oci!=null)&&(osi!=null)&&isValidCert(oci, osi)){
				if(!OnlineCrlManager.getInstance().isCertRevoked(oci.getContent_Owner_ID())){
				    verified = true;
		        }else {
		        	RevocationInfo ri = OnlineCrlManager.getInstance().getRevokedInfo(oci.getContent_Owner_ID());
		        	Date timeStamp = getTimeStamp();
					if((timeStamp != null) && (ri != null) && timeStamp.before(ri.getRevocation_date())) {
						verified = true;
					}
		        }
			}
        }		
		return new CertifiedDisc(disc_id, verified, reserved);
	}
		
	private Date getTimeStamp() {
		// TODO : see how to implement this using time stamp
		return null;
	}
		
	private OnlineCertInfo extratCertInfoFromFile(String pathCert) {
		OnlineCertInfo cert = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(pathCert);
			cert = new OnlineCertInfo();
			// The buffer is sized from available() and filled by one read; any IOException yields
			// null.
			byte[] res_buffer = new byte[in.available()];
			in.read(res_buffer);
			cert.read(res_buffer);
			in.close();
			in = null;
		}catch(IOException ie) {
			cert = null;
		}finally {
			if(in !=null)
				try{in.close();}catch(IOException ie1){}
			in = null;
		}
		return cert;
	}
		
	private OnlineSigInfo extratSigInfoFromFile(String pathSig) {
	    OnlineSigInfo sig = null;	    
		FileInputStream in = null;
		try {
		    in = new FileInputStream(pathSig);
			// Same read pattern as the certificate: the whole file goes into OnlineSigInfo.read,
			// and null is returned on I/O failure.
			sig = new OnlineSigInfo();	            
		    byte[] res_buffer = new byte[in.available()];
		    in.read(res_buffer);
			sig.read(res_buffer);
			in.close();
			in = null;
		}catch(IOException ie) {
			sig = null;
		}finally {
			if(in !=null)
				try{in.close();}catch(IOException ie1){}
			in = null;
		}
		return sig;
	}
		
	protected static boolean isValidCrl(OnlineCrlInfo oci){
        // CRLs are checked against the same key from bda_root.crt as the certificate.
        return signatureVerify(SIG_ALG_NAME, getBdaPublicKey(), oci.getSignature_Content(), oci.getOnline_CRL_Signature());
	}
	
	protected static boolean isValidCert(OnlineCertInfo oci, OnlineSigInfo osi){
		// This forms a two-step chain. The certificate must be signed with the bda_root.crt key,
		// and the online signature must be made with the content owner key embedded in that
		// certificate, over content that includes the app.discroot.crt bytes. Both checks always
		// run.
		boolean ret1 = signatureVerify(SIG_ALG_NAME, getBdaPublicKey(), oci.getSignature_Content(), oci.getCertificate_Signature());
		boolean ret2 = signatureVerify(SIG_ALG_NAME, getRsaPublicKey(oci.getContent_Owner_Public_Key()), osi.getSignature_Content(getDiscRootCrt()), osi.getOnline_Signature());
	    return (ret1 && ret2);
	}
		
	private static boolean signatureVerify(String sigAlgName, PublicKey pubKey, byte[] data, byte[] signature ){

	    try {
			Signature sig = Signature.getInstance(sigAlgName);
		    sig.initVerify(pubKey);
		    sig.update(data);
		    return sig.verify(signature);
	    } catch(NoSuchAlgorithmException nae){
	        return false;
	    }
	    catch(InvalidKeyException ike){
	        return false;
	    }
	    catch(SignatureException se){
	        return false;
	    }
	}
		
	private static PublicKey getBdaPublicKey( ) {
		try {
			// The file's raw bytes are taken as the RSA modulus; an I/O failure gives a null key.
			FileInputStream in = new FileInputStream(ONLINE_BDA_CRT_PATH);
			byte[] buf = new byte[in.available()];
			in.read(buf); 
			in.close();
			return getRsaPublicKey(buf);   
		}
		catch(IOException ie) {
			return null;
		}
	}
	
	private static byte[] getDiscRootCrt() {
		FileInputStream in = null;
		byte[] discRootCrt = null;
		try {
			in = new FileInputStream(APP_DISCROOT_CRT_PATH);
			// Returns the raw certificate bytes, or null on I/O failure.
			discRootCrt = new byte[in.available()];
			in.read(discRootCrt);
			in.close();
			in = null;
		}
		catch(IOException ie) {
			discRootCrt = null;
		}
		finally {
			if(in !=null)
				try{in.close();}catch(IOException ie1){}
			in = null;
		}
		return discRootCrt;
	}
	
	private static PublicKey getRsaPublicKey(byte[] rsaPublicKey) {
		PublicKey pubKey = null;
		try {
				KeyFactory keyFacObj       = KeyFactory.getInstance(KEY_TYPE);
			    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(
						new BigInteger(1, rsaPublicKey), new BigInteger(EXPONENT,10));
			    pubKey = keyFacObj.generatePublic(pubKeySpec);                
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return pubKey;
	}
}
