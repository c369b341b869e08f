/*
 * Answers whether a content owner ID is revoked and caches the answer per ID. Two CRLs are read:
 * the stored online.crl, a relative path, and the disc's CERTIFICATE/online.crl. A copy whose
 * signature fails is dropped, the higher version wins, and the disc copy is written over the
 * stored one when it is newer or the stored one is unusable. RevocationInfo entries arrive only
 * through putRevokedInfo.
 */
package com.philips.bluray.security.online;

import com.philips.bluray.security.online.infos.OnlineCrlInfo;
import com.philips.bluray.security.online.infos.RevocationInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OnlineCrlManager {
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static OnlineCrlManager instance = null;
	
	/**
	 * Both maps are keyed by the owner ID in decimal string form and are never cleared, so once an
	 * ID has an answer, later CRL changes do not affect it in this process.
	 */
	private Map cacheRevokes;
	private Map cacheRevokedInfos;
	
	private OnlineCrlManager (){
		cacheRevokes = new HashMap();
		cacheRevokedInfos = new HashMap();
	}
	
	public static OnlineCrlManager getInstance(){
		if(instance == null)
			instance = new OnlineCrlManager();
		return instance;
	}
	
	public synchronized boolean isCertRevoked(int content_owner_id){
		Boolean cache = (Boolean)cacheRevokes.get(String.valueOf(content_owner_id));
		if(cache !=null)
			return cache.booleanValue();
		
		OnlineCrlInfo oci = getCrlInfo();
		// With no usable CRL the owner counts as revoked. This answer is not cached, so the next
		// call reads the files again.
		if(oci==null)
			return true;
		
		boolean ret = oci.isRevoked(content_owner_id);
		cacheRevokes.put(String.valueOf(content_owner_id), Boolean.valueOf(ret));
		return ret;
	}

	public RevocationInfo getRevokedInfo(int content_owner_id){
		return (RevocationInfo) cacheRevokedInfos.get(String.valueOf(content_owner_id));
	}

	public void putRevokedInfo(int content_owner_id, RevocationInfo ri){
		cacheRevokedInfos.put(String.valueOf(content_owner_id), ri);
	}
	
	private OnlineCrlInfo getCrlInfo(){
        OnlineCrlInfo bdaOci  = extratCrlInfoFromFile(CertifiedNetworkVerifyer.ONLINE_BDA_CRL_PATH);
		OnlineCrlInfo bondiOci  = extratCrlInfoFromFile(CertifiedNetworkVerifyer.ONLINE_CRL_PATH);

		if((bdaOci!=null) && CertifiedNetworkVerifyer.isValidCrl(bdaOci)==false)
			bdaOci = null;
		
		if((bondiOci!=null) && CertifiedNetworkVerifyer.isValidCrl(bondiOci)==false)
			bondiOci = null;
		
		// Example: stored version 3 and disc version 5, both valid, copies the disc file over the
		// stored one and uses it. With equal versions, the stored CRL is kept.
		if(bondiOci==null)
			return bdaOci;
		else if(bdaOci==null)
		{
			// The disc CRL is saved locally when no valid stored copy exists.
			copyfile(CertifiedNetworkVerifyer.ONLINE_CRL_PATH, CertifiedNetworkVerifyer.ONLINE_BDA_CRL_PATH);
			return bondiOci;
		}else 
		{
			if(bdaOci.getOnline_CRL_Version() < bondiOci.getOnline_CRL_Version()){
				copyfile(CertifiedNetworkVerifyer.ONLINE_CRL_PATH, CertifiedNetworkVerifyer.ONLINE_BDA_CRL_PATH);
			    return bondiOci;
			}
			else
			    return bdaOci;
		}
	}
	
	private OnlineCrlInfo extratCrlInfoFromFile(String pathCrl){
	    OnlineCrlInfo crl = null;	    
		FileInputStream in = null;
		try{
		    in = new FileInputStream(pathCrl);
			crl = new OnlineCrlInfo();
		    byte[] res_buffer = new byte[in.available()];
		    in.read(res_buffer);
			crl.read(res_buffer);
			in.close();
			in = null;
		}catch(IOException ie){
			crl = null;
		}finally{
			if(in !=null)
				try{in.close();}catch(IOException ie1){}
			in = null;
		}
		return crl;
	}

	/**
	 * Creates the parent directories, then copies in 500 KiB chunks. An IOException is swallowed,
	 * so the caller still returns the CRL it chose.
	 */
	private void copyfile(String srFile, String dtFile){
		try{
			File f1 = new File(dtFile);
			File f = f1.getParentFile();
			if(f!=null)
				f.mkdirs();
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(srFile));
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dtFile));
			int buffersize = 500*1024;
			int len;
			byte[] buf = new byte[buffersize];
			while(((len=in.read(buf, 0, buf.length)) != -1)){
			     out.write(buf, 0, len);
			}
			out.flush();
		    out.close();
		    in.close();
		}catch(IOException e){
		}
	}
}
