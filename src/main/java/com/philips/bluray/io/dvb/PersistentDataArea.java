/*
 * Creates and checks persistent storage directories through native calls, tagging each created
 * directory with an owning orgId and appId. The root and organisation levels are owned by the
 * platform ids, and deeper levels by the ids parsed from the path or by the caller's.
 * createCredentialDirs relies on getDirSegments to split a path into directory names, and on
 * getOrgId and isValidOrgId to vet the hex orgid segment. checkRead and checkWrite strip the
 * persistent root, prefix the current applications' root digest directory and ask the native
 * layer. Both treat the root and the caller's own orgId directory as always accessible.
 */
package com.philips.bluray.io.dvb;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.util.StringTokenizer;

public final class PersistentDataArea implements StringFilter{
	
	/**
	 * Owner ids passed to nCreateDir for the shared root and orgId levels, which belong to the
	 * platform and not to an application.
	 */
	public static final int ORGID_PLATFORM = 0;
	public static final int APPID_PLATFORM = 0;
	
	public final boolean pass(String path) {
		return(nExists(path));
	}


	/*! @brief	Creates the rootDir/orgId/appId full directory, used at the beginning of an application
	 *			Important: is no root digest mapping is applied here, mainly because
	 *				- the directory structure  (rootDir/orgId/appId) must be fixed
	 *				- orgid and appid have no hashing mapping for security reasons
	 *	@return void
	 *	@exception none
	*/
	public static final void createDefaultDirs( String rootDir, int orgId, int appId) {
		String path0;
		String path1;
		String path2;
		
		// Example: rootDir "prs", orgId 6699 and appId 60 give "/prs" and "/prs/1a2b", owned by
		// 0/0, then "/prs/1a2b/3c", owned by 6699/60. The native return codes are not checked.
		path0 = new StringBuffer().append(File.separator).append(rootDir).toString();
		path1 = new StringBuffer().append(path0).append(File.separator).append(Integer.toHexString(orgId).toLowerCase()).toString();
		path2 = new StringBuffer().append(path1).append(File.separator).append(Integer.toHexString(appId).toLowerCase()).toString();
		
		nCreateDir(path0, ORGID_PLATFORM, APPID_PLATFORM,true); // create root dir
		nCreateDir(path1, ORGID_PLATFORM, APPID_PLATFORM,true); // create orgId dir
		nCreateDir(path2, orgId, appId, true); // create appId dir
	}
	
	/*! @brief	Creates a directory structure under the application rootDir
	 *			Each directory segment of rootDir/credentialPath (the leaf entry excluded) is created in turn.
	 *			The second segment is the orgid and the third the appid, both in hexadecimal;
	 *			nothing is created if the orgid segment is not a valid orgid.
	 *	@return void
	 *	@throw none
	*/
	
	public static final void createCredentialDirs( String rootDir, String credentialPath, int orgId, int appId){
		if (credentialPath != null && credentialPath.length()>0) {
			// Example: "prs/1a2b/3c/f.dat" splits into prs, 1a2b and 3c, giving id4Hex 6699 and
			// appid 60. A path with fewer than two segments leaves id4Hex at -1, so the loop below
			// creates nothing.
			String[] path = getDirSegments (new StringBuffer().append(rootDir).append(File.separator).append(credentialPath).toString());
			long id4Hex=-1L;
			int appid = -1;

			if (path.length > 1)
				id4Hex = getOrgId (	path[1]	);
			if (path.length > 2){	
				try { 			
					appid = Integer.parseInt(path[2], 16); 
				} catch(NumberFormatException e) { 
					appid = -1;
				}				
			}
						
			StringBuffer currentPath = new StringBuffer();
			
			// The orgid test does not change inside the loop, so either every level is created or
			// none is.
			for (int i=0;i<path.length && isValidOrgId(id4Hex);i++) {
				
				currentPath.append(File.separator);
				currentPath.append(path[i]); 
				
				if (i == 0) {
					//first element (root dir): created with platform orgid and appid
					Log.debug(ENTNAME,"createCredentialDirs: calling nCreateDir - " 
							+ "directory = " + currentPath
							+ ", orgid = " + ORGID_PLATFORM
							+ ", appid = " +APPID_PLATFORM
							+ ", false" );
					nCreateDir(currentPath.toString(), ORGID_PLATFORM, APPID_PLATFORM, false);
				}
				else if(i == 1) {
					//second element (orgid dir): created with platform orgid and appid
					Log.debug(ENTNAME,"createCredentialDirs: calling nCreateDir - " 
							+ "directory = " + currentPath
							+ ", orgid = " + ORGID_PLATFORM
							+ ", appid = " +APPID_PLATFORM
							+ ", true" );
					nCreateDir(currentPath.toString(), ORGID_PLATFORM, APPID_PLATFORM, true);
				}
				else {
					// valid appid segment: owned by the orgid/appid taken from the path,
					// otherwise by the caller's orgid/appid
					if(appid >= 0 && appid <= 0xFFFF){
						if( isValidOrgId(id4Hex)){
							Log.debug(ENTNAME,"createCredentialDirs: calling nCreateDir - " 
									+ "directory = " + currentPath
									+ ", orgid = " + (int)id4Hex
									+ ", appid = " +appid
									+ ", true" );
						
							// This ownership applies to the appid level and to every deeper level.
							// The cast keeps the low 32 bits of id4Hex, so orgids above 0x7fffffff
							// arrive as negative ints.
							nCreateDir(currentPath.toString(), (int)id4Hex, appid, true);
						}
					}
					else {
						Log.debug(ENTNAME,"createCredentialDirs: calling nCreateDir - " 
								+ "directory = " + currentPath
								+ ", orgid = " + orgId
								+ ", appid = " + appId
								+ ", false" );
						// Fallback for when the third segment is not a hex appid in 0..0xFFFF:
						// ownership goes to the caller's ids, without recursive creation.
						nCreateDir(currentPath.toString(), orgId, appId, false);
					}
				}

			}
		} else {
			Log.warning(ENTNAME,"credential path <= 0");
		}
	}

	//extra interface to create user's directory for access computing
	public static int createDir(String jbiRootDir, String javaPath, int orgId, int appId, boolean isDirRecurseCreate) {
		// Only jbiRootDir gets a leading separator, and javaPath is appended as is, so "prs" and
		// "/1a2b/x" give "/prs/1a2b/x".
		javaPath = new StringBuffer().append(File.separator).append(jbiRootDir).append(javaPath).toString();
				
		return nCreateDir(javaPath,orgId,appId, isDirRecurseCreate);
	}
	//extra interface to create user's file for access computing
	public static int createFile(String jbiRootDir, String javaPath, int orgId, int appId, boolean isDirRecurseCreate) {
		javaPath = new StringBuffer().append(File.separator).append(jbiRootDir).append(javaPath).toString();
				
		return nCreateFile(javaPath,orgId,appId, isDirRecurseCreate);
	}
	
	public static long getOrgId (String organizationName){
		long id4Hex;

		if (organizationName != null) {						
			try { 
				// Accepts hex with an optional sign. Negative values, values above 0xffffffff, and
				// unparseable or null names all map to -1, which isValidOrgId rejects.
				id4Hex = Long.parseLong(organizationName, 16);
				if ( id4Hex < 0 || id4Hex > 0xffffffffL) {
					id4Hex = -1L;
				}
			} catch(NumberFormatException e) { 
				id4Hex = -1L;
			}
		}
		else {
			id4Hex = -1L;
		}
		return id4Hex;
	}
	
	public static boolean isValidOrgId(long id4Hex){
		if(id4Hex >= 0 && id4Hex <= 0xffffffffL) return true;
		else return false;
	}
	public static final String[ ] getDirSegments (String path){
		int pos;
		// The text after the last separator is treated as a leaf and dropped, and a path with no
		// separator yields an empty array.
		pos = path.lastIndexOf(File.separator);
		
		if (pos<0) pos = 0;
		
		String dirPath = path.substring(0, pos);
		
		// Assume this is java valid (since we have passed this setter)
		// i.e. non-conformance with the bluray specification may appear here.
		StringTokenizer st = new StringTokenizer(dirPath,File.separator);
		int nbTkn = st.countTokens();	
		
		String [] result = new String [nbTkn];
		
		for(int i=0;i<nbTkn;i++)
		{
			result [i] = st.nextToken();
		}
		
		return result;
	}

	private static String stripRoot(String path) {
		return PathFactory.stripRoot(path, PathFactory.getRootPrs(), false);

	}

	private static boolean isOrgIdDir(String path, int intOrgId) {
		// Matches "/" plus the lowercase hex orgId, with or without a trailing separator.
		// Integer.toHexString renders negative ids as eight hex digits.
		String orgIdService = new StringBuffer().append(File.separator).append(Integer.toHexString(intOrgId).toLowerCase()).toString();

		return path.equals(orgIdService)
			|| path.equals(new StringBuffer().append(orgIdService).append(File.separator).toString());
	}

	/*! @brief	Check for sights over /BDMV/BACKUP/aa/aa19111870d9a7433930ed2d8cc51618/bb/bb18111770d9a7433930ed2d8cc51618/java/foo/foo.dat
	 *  @parm	path : when access priviliges are checked, caution with java low level pathname e.g. File= "./../../".
	 *			The path and each of its parents are checked until one is refused.
	*/
	public static final boolean checkRead(String path, int orgId, int appId) throws SecurityException {
		String relPath = stripRoot(path);
		String rdDir = RootDigestMapper.getRootDigestCurrentApps();
		File file = new File(relPath);
		boolean result = false;

		// Walks from the path up through its parents. A refusal stops the walk with false, and
		// reaching the caller's orgId directory stops it with true; otherwise the last check's
		// result is returned. Example with orgId 6699: "/1a2b/3c/f.dat" checks "/1a2b/3c/f.dat"
		// and "/1a2b/3c", then stops at "/1a2b".
		while(true) {
			// The root test looks at the original relPath, so only a request for the root itself
			// short-circuits. A walk that climbs to "/" still checks it natively.
			if (File.separator.equals(relPath) || isOrgIdDir(file.getPath(), orgId)) {
				// this is already available -> OK;
				result = true;
				break;
			}
	
			String path2 = new StringBuffer().append(File.separator).append(rdDir).append(file.getPath()).toString();
	
			result = nCheckReadAccess(path2, orgId, appId);
			Log.debug(ENTNAME,"check for:"+file.getPath()+" OID="+""+orgId+" AID ="+appId);
			Log.debug(ENTNAME,"jbi path ="+path2+", returned = "+result);
	
			file = file.getParentFile();
			if (result==false) break;
			if (file==null) break;
			
		}
		return(result);
	}
	
	/*! @brief	Check for sights over /BDMV/BACKUP/aa/aa19111870d9a7433930ed2d8cc51618/bb/bb18111770d9a7433930ed2d8cc51618/java/foo/foo.dat
	 *		Only the path itself is checked, not its parents.
	*/
	public static final boolean checkWrite(String path, int orgId, int appId) throws SecurityException {
		String relPath = stripRoot(path);
		String rdDir = RootDigestMapper.getRootDigestCurrentApps();
		File file = new File(relPath);
		boolean result = false;
		
		// Uses the same shortcut as checkRead, but no parent is consulted afterwards.
		if (File.separator.equals(relPath) || isOrgIdDir(file.getPath(), orgId)) {
			// this is already available -> OK;
			result = true;
		}
		else
		{
			String path2 = new StringBuffer().append(File.separator).append(rdDir).append(file.getPath()).toString();
			result = nCheckWriteAccess(path2, orgId, appId);
			Log.debug(ENTNAME,"check for:"+file.getPath()+" OID="+""+orgId+" AID ="+appId);
			Log.debug(ENTNAME,"jbi path ="+path2+", returned = "+result);
			
			file = file.getParentFile();
		}
		
		return(result);
	}
	
	/**
	 * Returns an int status, which createDir passes back and the other callers in this class
	 * ignore.
	 */
	static native int nCreateDir( String path, int orgId, int appId, boolean isDirRecurseCreate);
	static native int nCreateFile( String path, int orgId, int appId, boolean isDirRecurseCreate);
	
	static native boolean nCheckReadAccess(String path, int orgId, int appId);
	static native boolean nCheckWriteAccess(String path, int orgId, int appId);

	static native boolean nExists(String path);
	
	private static final String ENTNAME = PersistentDataArea.class.getName(); 

}
