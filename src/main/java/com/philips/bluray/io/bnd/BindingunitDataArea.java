/*
 * Builds and checks binding unit storage directories through native calls. createDefaultDirs and
 * createCredentialDirs join paths under a root directory, with the organisation id as a lowercase
 * hex segment. They ask nCreateDir for each level from the top down so that parents exist before
 * children, and creation failures are only logged. checkRead and checkWrite strip the binding root
 * from a path, prefix the root digest directory returned by RootDigestMapper, and hand the result
 * to the native access checks. The class keeps no state, and everything except the StringFilter
 * check is static.
 */
package com.philips.bluray.io.bnd;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.File;
import java.util.StringTokenizer;

public final class BindingunitDataArea implements StringFilter{
	
	/**
	 * Accepts a path only when the native layer reports that it exists.
	 */
	public final boolean pass(String path) {
		return(nExists(path));
	}
	
	
	/*! @brief	Creates the rootDir/orgId/discId full directory, used at the beginning of an application
	 *			Important: is no root digest mapping is applied here, mainly because
	 *				- the directory structure  (rootDir/orgId/discId) must be fixed
	 *				- orgid and discid have no hashing mapping for security reasons
	 *	@return void
	 *	@exception none
	*/
	public static final void createDefaultDirs(String rootDir, int orgId, String discid) {
		String path0;
		String path1;
		String path2;
		
		// Example: rootDir "bu", orgId 6699 and discid "d1" give "/bu", "/bu/1a2b" and
		// "/bu/1a2b/d1". Each level is attempted even if the one above failed, since errors are
		// only logged.
		path0 = new StringBuffer().append(File.separator).append(rootDir).toString();
		path1 = new StringBuffer().append(path0).append(File.separator).append(Integer.toHexString(orgId).toLowerCase()).toString();
		path2 = new StringBuffer().append(path1).append(File.separator).append(discid).toString();

		
		if(nCreateDir(path0 ) != 0) { // create root dir
			Log.error(ENTNAME,"Failed creation of rootDir"+path0);
		}
		if(nCreateDir(path1) != 0) { // create orgId dir
			Log.error(ENTNAME,"Failed creation of orgIdDir:"+path1);
		}
		if(nCreateDir(path2) != 0) { // create discId dir
			Log.error(ENTNAME,"Failed creation of discIdDir:"+path2);
			Log.error(ENTNAME,"BU speed = "+System.getProperty("bluray.localstorage.level"));
		}
	}

	/*! @brief	Creates a directory structure under the application rootDir
	 *			Each directory segment of rootDir/credentialPath (the leaf entry excluded) is created in turn.
	 *			The second segment is the orgid in hexadecimal; nothing more is created if it is not a valid orgid.
	 *	@return void
	 *	@throw none
	*/
	public static final void createCredentialDirs(String rootDir, String credentialPath){
		if (credentialPath != null && credentialPath.length()>0) {
			
			// Only directories are created, because the last segment is dropped below:
			// "bu/1a2b/d1/f.dat" yields "/bu", "/bu/1a2b" and "/bu/1a2b/d1". The joined string
			// always contains the inserted separator, so pos is never negative here.
			String path = new StringBuffer().append(rootDir).append(File.separator).append(credentialPath).toString();

			// remove leaf entry i.e. all path elements, until the last directory entry
			// (we are only interested in creating the directories of credentialPath, not the stuff after it)
			String dirPath;
			int pos;
			pos = path.lastIndexOf(File.separator);
			if (pos<0) pos = 0;
			dirPath = path.substring(0, pos);
			
			// Assume this is java valid (since we have passed this setter)
			// i.e. non-conformance with the bluray specification may appear here.
			StringTokenizer st = new StringTokenizer(dirPath,File.separator);
			int nbTkn = st.countTokens();


			StringBuffer currentPath = new StringBuffer();
			long id4Hex=-1 ;


			for (int i=0;i<nbTkn;i++) {
				String segment = st.nextToken();
				
				// Only the second segment is validated: it must parse as hex in 0..0xffffffff, or
				// else the method returns with only the root segment created.
				if(i == 1)  //orgid, which is in hexadecimal
				{
					if (segment != null) {						
						if(id4Hex == -1L) {
							try { 
								id4Hex= Long.parseLong(segment, 16);
								if ( id4Hex < 0 || id4Hex > 0xffffffffL) {
									id4Hex = -1L;
								}
							} catch(NumberFormatException e) { 
								id4Hex = -1L;
							}
							if (id4Hex == -1L) return; // sanity check failed, let return
						}
					}
				} 

				// currentPath grows by one segment per pass and always starts with a separator,
				// whatever rootDir held.
				currentPath.append(File.separator);
				currentPath.append(segment);
				
				if(nCreateDir(currentPath.toString()) != 0) {
					Log.error(ENTNAME,"Failed creation of dir:"+currentPath.toString());
					Log.error(ENTNAME,"BU speed = "+System.getProperty("bluray.localstorage.level"));
				}	

			}
		} else {
			Log.warning(PersistentDataArea.class.getName(),"credential path <= 0");
		}
	}
	
	
	/*! @brief	Check for sights over /BDMV/BACKUP/aa/aa19111870d9a7433930ed2d8cc51618/bb/bb18111770d9a7433930ed2d8cc51618/java/foo/foo.dat
	 * 			Part of java io.File class interface
	*/
	public static final boolean checkRead(String path, int orgId) throws SecurityException {
		// The checked path is "/" + root digest directory + the path below the binding root, and
		// File.getPath collapses duplicate and trailing separators first.
		String relPath = PathFactory.stripRoot(path, PathFactory.getRootBnd(), false);
		File file = new File(relPath);
		String filePath = file.getPath();
		String rdDir = RootDigestMapper.getRootDigestBUDA(relPath,false /*no service*/, false /*no create*/);
		
	
		return(nCheckReadAccess(new StringBuffer().append(File.separator).append(rdDir).append(filePath).toString(), orgId));
	}
	
	/*! @brief	Check for sights over /BDMV/BACKUP/aa/aa19111870d9a7433930ed2d8cc51618/bb/bb18111770d9a7433930ed2d8cc51618/java/foo/foo.dat
	 * 			Part of java io.File class interface
	*/
	public static final boolean checkWrite(String path, int orgId) throws SecurityException {
		String relPath = PathFactory.stripRoot(path, PathFactory.getRootBnd(), false);
		File file = new File(relPath);
		String filePath = file.getPath();
		// Composed the same way as in checkRead, except that the mapper receives true as its
		// second argument.
		String rdDir = RootDigestMapper.getRootDigestBUDA(relPath,true, false /*no create*/);
		boolean result;

		result = nCheckWriteAccess(new StringBuffer().append(File.separator).append(rdDir).append(filePath).toString(), orgId);
		Log.debug(ENTNAME, "checkWrite(" + path + ", " + orgId + ")");
		Log.debug(ENTNAME, "isOrgId = " + isOrgIdDir(filePath, orgId));
		Log.debug(ENTNAME, "result = " + result);
		return result;
	}
	private static boolean isOrgIdDir(String path, int intOrgId) {
		// Matches "/" plus the lowercase hex orgId, with or without a trailing separator: orgId
		// 6699 matches "/1a2b" and "/1a2b/".
		String orgIdService = new StringBuffer().append(File.separator).append(Integer.toHexString(intOrgId).toLowerCase()).toString();

		return path.equals(orgIdService)
			|| path.equals(new StringBuffer().append(orgIdService).append(File.separator).toString());
	}


	
	/**
	 * Returns 0 on success, and the callers above log any other value as a failure.
	 */
	static native int nCreateDir(String path);
	
	static native boolean nCheckReadAccess(String path, int orgId);
	static native boolean nCheckWriteAccess(String path, int orgId);
	
	static native boolean nExists(String path);
	
	
	private static final String ENTNAME = BindingunitDataArea.class.getName(); 

}
