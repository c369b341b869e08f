/*
 * Parses one BD-J object file for a title into the object from BDJObject.getInstance() and answers
 * queries from it: playlist access, key interest, terminal settings, the application cache and the
 * application table. The title constructor turns the number into a five-digit name and reads
 * BDMV/BDJO/<name>.bdjo under the root VFS. Each getter only reads that object. Application cache
 * entries are first filtered against the language in PSR 18, then turned into JAR paths or
 * read-access lists. Supported application entries become BDJAppData records that carry
 * attributes, class path and initial class.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;
import com.philips.bluray.application.lifecycle.AppIconImpl;
import com.philips.bluray.application.lifecycle.BDJEnv;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;

public class BDJOControl {
	/**
	 * Tag passed to every Log call in this class.
	 */
	private final String ENTNAME = getClass().getName();
	/**
	 * Built with the platform separator, so on a system using "/" it is "/BDMV/JAR/".
	 */
	private static final String JAR_DIR = File.separator + "BDMV" + File.separator + "JAR" + File.separator;
	/**
	 * Language code value that marks a fallback entry in the application cache; see the filtering
	 * rules below.
	 */
	private static final int FALLBACK = 255;
	/** the language code "*.*", packed as PSR 18 packs a language code */
	private static final int WILDCARD = ('*' << 16) | ('.' << 8) | '*';
	/**
	 * Parsing and every getter go through this one object.
	 */
	private BDJObject bdjo = BDJObject.getInstance();
	private static final String SLASH = "/";
	private static final String DOTDOT = "..";

	/**
	 * Reads no file, so getters return whatever the object from getInstance already holds.
	 */
	BDJOControl()
	{
	}

	public BDJOControl(int titleNumber) throws IOException, BDJOParseException
	{
		// Throws IllegalArgumentException before any file access if the number is negative or has
		// more than five digits.
		String bdjoName = getFixedName(titleNumber);
		// I/O and parse failures from readBDJObject propagate, so construction completes only
		// after a successful read.
		readBDJObject(PathFactory.getPath(PathFactory.getRootVfs(),
				"BDMV/BDJO/" + bdjoName + ".bdjo"));
	}

	/**
	 * The 5digits should be filled with zeroes if the title number is less
	 * than 5 digits.
	 * @param titleNumber the number of the title
	 * @return the BDJO name
	 */
	static String getFixedName(int titleNumber)
	{
		if (titleNumber < 0) {
			throw new IllegalArgumentException("Invalid title number: " + titleNumber);
		}

		// Example: 42 gives "42", which is padded below to "00042"; 123456 has six digits and is
		// rejected.
		String fiveDigitsTitle = Integer.toString(titleNumber);
		if (fiveDigitsTitle.length() > 5) {
			throw new IllegalArgumentException("Title number "
					+ titleNumber + "contains more than 5 digits");
		}
		// A capacity of 5 fits the result, which the length check keeps at five characters or
		// fewer.
		StringBuffer param = new StringBuffer(5);
		param.insert(0, fiveDigitsTitle);
		// 0を足して5桁にする
		while (param.length() < 5) {
			param.insert(0, '0');
		}
		return param.toString();
	}

	/**
	 * Delegates to getAppDataList; service_id becomes the hex part of each application's service
	 * locator.
	 */
	public Vector getBDJAppDataList(String p_diskID, int service_id)
	{
		return getAppDataList(p_diskID, service_id);
	}

	public BDJPlayListData getBDJPlayListData()
	{
		// Builds a new BDJPlayListData from the three playlist access fields on each call.
		TableOfAccessiblePlayLists bdjato = bdjo.getTableOfAccessiblePlayLists();
		return new BDJPlayListData(bdjato.isAccessToAllFlag(), bdjato.isAutostartFirstPlayListFlag(), bdjato.getListOfPlayListFileName());
	}

	public TableOfAccessiblePlayLists getTableOfAccessiblePlayLists()
	{
		return bdjo.getTableOfAccessiblePlayLists();
	}

	public List getKeys()
	{
		return bdjo.getKeyInterestTable().getKeys();
	}

	public boolean getTitleSearchMask()
	{
		return bdjo.getTerminalInfo().isTitleSearchMask();
	}

	public boolean getMenuCallMask()
	{
		return bdjo.getTerminalInfo().isMenuCallMask();
	}

	public String getDefaultFont()
	{
		return bdjo.getTerminalInfo().getDefaultFontFileName();
	}

	/**
	 * Returns the same value as getDefaultHAViConfigurationId.
	 */
	public int getDefaultResolution()
	{
		return bdjo.getTerminalInfo().getDefaultHAViConfigurationId();
	}

	public String[] getAppCacheList()
	{
		return getFilteredAppCacheList(bdjo.getAppCacheInfo());
	}

	/**
	 * Package-visible form of getAppCacheList that takes the cache info as an argument; it filters
	 * by language, then prefixes each name with JAR_DIR in place.
	 */
	String[] getFilteredAppCacheList(AppCacheInfo appCacheInfo)
	{
		String[] paths = getPlainFilteredAppCacheList(appCacheInfo);

		for (int i = 0; i < paths.length; i++)
		{
			paths[i] = JAR_DIR + paths[i];
		}
		return paths;
	}

	/**
	 * Returns bare names in cache order: type 1 entries get ".jar" appended and the rest are
	 * returned as stored. For example, the entries [PSR 18 match, FF, "*.*", FF] keep the match,
	 * skip the first FF (which resets the flag), keep "*.*" and keep the last FF.
	 */
	private String[] getPlainFilteredAppCacheList(AppCacheInfo appCacheInfo)
	{
		// 対象となるエントリ
		// 1. LangCodeがPSR18の言語コードと一致するもの
		// 2. LangCodeがFFのもの(直前のFF/"*.*"以降に一致したエントリがない場合のみ)
		// 3. LangCodeが"*.*"のもの
		// 以上に合致しないものは対象外
		List<AppCacheInfoEntry> filteredList = appCacheInfo.getListOfEntries();

		List<AppCacheInfoEntry> resultList = new Vector<AppCacheInfoEntry>();

		// isFallbackLang=true:直前のFF/"*.*"エントリ以降、言語コードが合致したエントリがない
		boolean isFallbackLang = true;

		// 3バイト言語コードの配列 (first - second - third)
		int INDEX_FIRST = 0;
		int INDEX_SECOND = 1;
		int INDEX_THIRD = 2;
		// Read once per call; it is compared directly against l3code, which is packed the same
		// way.
		int psrLangCode = RegisterAccess.getInstance().getPSR(18);

		for (int i = 0, n = filteredList.size(); i < n; i++)
		{
			AppCacheInfoEntry e = filteredList.get(i);
			// Uses the platform default charset. Codes that are not three bytes long become 0
			// below, so they are kept only when PSR 18 reads 0.
			byte[] langCodeBytes = e.getLanguageCode().getBytes();

			// 3文字コードであればtrue
			final boolean isThreeLetterCode = langCodeBytes.length == 3;

			// 3バイト言語コードから数値に変換: one byte each, first in bits 23-16, as PSR 18 holds it
			final int l3code = isThreeLetterCode ?
								//first - second - third
								( (langCodeBytes[INDEX_FIRST] << 16) | (langCodeBytes[INDEX_SECOND] << 8) | langCodeBytes[INDEX_THIRD] )
								: 0;

			// Entries are kept in order: wildcard ("*.*") entries always, PSR 18 matches always, and
			// fallback (255) entries only when no match was seen since the previous fallback or
			// wildcard entry.
			if (l3code == FALLBACK)
			{
				if (isFallbackLang)
				{
					// 言語コードが合致したエントリがなければ、File名を登録
					// isFallBackLangにはtrueのままで次にそなえる
					resultList.add(e);
				}
				else
				{
					// 直前に言語コードが合致したエントリがある。isFallbackLangをtrueにする
					isFallbackLang = true;
				}
			}
			else if (l3code == WILDCARD)
			{
				// 言語コードが*の場合そのエントリを登録
				// 直前がfallbackではなかったとしてもそのエントリは登録する。
				resultList.add(e);
				isFallbackLang = true;
			}
			else if (l3code == psrLangCode)
			{
				// 言語コードが合致していれば登録し、
				// 続くfallbackエントリは登録しない
				resultList.add(e);
				isFallbackLang = false;
			}
		}
		// Same length and order as resultList.
		String[] paths = new String[resultList.size()];
		for (int i = 0, n = resultList.size(); i < n; i++)
		{
			AppCacheInfoEntry e = resultList.get(i);
			// Only entry type 1 gets the ".jar" suffix; getFilesAndDirectories later sorts names
			// by that suffix.
			if (e.getEntryType() == 1)
			{
				paths[i] = e.getRefToName() + ".jar";
			}
			else
			{
				paths[i] = e.getRefToName();
			}
		}
		return paths;
	}

	/**
	 * This method returns the list of files that need to read access.
	 * @param fileList list of files (list of String objects)
	 * @param jarList list of archives (list of String objects)
	 */
	public void getFilesAndDirectories(List fileList, List jarList)
	{
		// Uses the unprefixed names because each one is joined to "BDMV/JAR/" under the root VFS
		// here.
		String[] appCacheList = getPlainFilteredAppCacheList(bdjo.getAppCacheInfo());
		for (int i = 0; i < appCacheList.length; i++)
		{
			String nameentry = appCacheList[i];

			// Sorting is by name suffix, so a non-type-1 entry whose stored name already ends in
			// ".jar" also goes into jarList.
			if (nameentry.endsWith(".jar"))
			{
				jarList.add(PathFactory.getPath(
						PathFactory.getRootVfs(),
						"BDMV/JAR/" + nameentry));
			}
			else
			{
				fileList.add(PathFactory.getPath(
						PathFactory.getRootVfs(),
						"BDMV/JAR/" + nameentry));
			}
		}
		FileAccessInfo fai = bdjo.getFileAccessInfo();
		// Directory paths are separated by ";"; StringTokenizer drops empty segments, so "a;;b"
		// yields "a" and "b".
		for (StringTokenizer st = new StringTokenizer(fai.getDirectoryPaths(), ";"); st.hasMoreTokens();)
		{
			String pp = st.nextToken();
			// Paths that start with "/" and any path containing ".." are logged and skipped, so
			// only relative paths without ".." are joined to the root VFS.
			if (pp.startsWith(SLASH))
			{
				Log.warning(ENTNAME, "Slash used in fileaccessinfo. Skipped");
				continue;
			}
			if (pp.indexOf(DOTDOT) != -1)
			{
				Log.warning(ENTNAME, ".. used inf fileaccessinfo. Skipped");
				continue;
			}

			fileList.add(PathFactory.getPath(PathFactory.getRootVfs(), pp));
		}
	}

	/**
	 * Wraps the file for unsigned reads before handing it to bdjo.read; the finally block closes
	 * the file whether or not parsing throws.
	 */
	private void readBDJObject(String p_bdjoName) throws IOException, BDJOParseException
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(p_bdjoName);
			UnsignedByteEnabledInputStream is = new UnsignedByteEnabledInputStream(fis);
			bdjo.read(is);
		}
		finally
		{
			if (fis != null) {
				fis.close();
			}
		}
	}

	private String[] getClassPathExtention(String p_classPathExtension)
	{
		// A null extension yields an empty array rather than a one-element array.
		if (p_classPathExtension == null)
		{
			// NPEを防ぐ
			return new String[]{};
		}
		String[] cps = null;
		StringTokenizer st = new StringTokenizer(p_classPathExtension, ";");
		// countTokens sizes the array exactly because empty segments are not counted;
		// "a.jar;;b.jar" gives two entries.
		cps = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			cps[i] = st.nextToken();
			++i;
		}
		return cps;
	}

	/**
	 * Builds one BDJAppData for each application whose entry and descriptor both report supported;
	 * any others are skipped without logging. The same disc ID and service number go into every
	 * entry's service locator.
	 */
	private Vector getAppDataList(String diskID, int service_id)
	{
		Vector appList = new Vector();
		for (
			int i = 0, n = bdjo.getApplicationManagementTable().getListOfApplications().size();
			i < n ;
			++i)
		{
			boolean isEntrySupported = false;
			ApplicationInfo ai = (ApplicationInfo) bdjo.getApplicationManagementTable().getListOfApplications().elementAt(i);
			isEntrySupported = ai.isSupported() ;
			if (!isEntrySupported) {
				continue;
			}

			// Entry is supported
			//ここから情報をテーブル構成に構築し、格納する。
			int appInfoId = ai.getApplicationId();
			int orgId = ai.getOrganizationId();
			ApplicationDescriptor desc = ai.getAppDescriptor();
			boolean isDescSupported = false;
			isDescSupported = desc.isSupported();

			if (!isDescSupported)	{
				continue;
			}

			String baseDir = desc.getBaseDirectory();
			String extClass = desc.getClasspathExtension();

			// Absolute class path string for BDJAppData; the raw extension is also split
			// separately for AppAttributesImpl below.
			String cp = BDJEnv.getAbsoluteClassPaths(baseDir, extClass);

			Log.debug(ENTNAME, "Basedir= " + baseDir + ", Classpath=" + extClass);
			Log.debug(ENTNAME, "cp=" + cp);

			String initClass = ai.getAppDescriptor().getInitialClassName();
			int nltmp = desc.getListOfParameters().size();
			String[] params = new String[nltmp];
			for (int j = 0, n2 = nltmp; j < n2; ++j) {
				params[j] = (String) desc.getListOfParameters().elementAt(j);
			}
			BitSet aic = new BitSet();
			aic.set(desc.getApplicationIconFlags());

			AppIconImpl appIcon = null;

			// An icon is built only for a non-blank locator. An invalid locator logs a warning and
			// leaves the application without an icon; the application is still added.
			if (desc.getApplicationIconLocator() != null && ! "".equals(desc.getApplicationIconLocator().trim())) {
				try {
					String iconLocatorForm = "bd://JAR:" + baseDir + "/" + desc.getApplicationIconLocator();
					BDLocator iconLocator = new BDLocator(iconLocatorForm);
					Log.debug(ENTNAME, "Icon locator form=" + iconLocatorForm + ", result=" + iconLocator);
					appIcon = new AppIconImpl(
						iconLocator,
						makeBitSet(desc.getApplicationIconFlags())
					);
				}	catch (InvalidLocatorException ile) {
					Log.warning(ENTNAME, "Invalid icon locator :" + desc.getApplicationIconLocator());
					appIcon = null;
				}
			}
			BDLocator sLocator = null;
			String serviceLocatorForm = null;
			try {
				// The service number is written in lowercase hex, so 26 gives "1a" after the dot.
				// If the locator is rejected, the error is logged and the application keeps a null
				// locator.
				serviceLocatorForm = "bd://" + diskID + "." + Integer.toHexString(service_id);
				serviceLocatorForm = serviceLocatorForm.trim();
				sLocator = new BDLocator(serviceLocatorForm);
				Log.debug(ENTNAME, "Service locator = " + sLocator);
			}	catch (InvalidLocatorException ile2) {
				Log.error(ENTNAME, ile2, "Invalid service locator " + serviceLocatorForm);
			}

			boolean serviceBound = false;

			// Control code 1 is passed as the autostart flag, both to the log line and to
			// BDJAppData.
			boolean autoApp = ai.getApplicationControlCode() == 1;
			// Bindings 0 and 1 are both excluded, so only other values mark the application
			// service-bound; the fifth constructor argument below is true for any non-zero
			// binding.
			serviceBound = (desc.getApplicationBinding() != 0) && (desc.getApplicationBinding() != 1);
			AppID aid = new AppID(orgId, appInfoId);

			// True as soon as one profile reports supported; an empty profile list leaves it
			// false.
			boolean hasStartableProfile = false;
			for (ApplicationProfile ap : (Vector<ApplicationProfile>) desc.getListOfApplicationProfiles())
			{
				if (ap.isSupported())
				{
					hasStartableProfile = true;
					break;
				}
			}
			Log.debug(ENTNAME, "Application appId=" + aid + " found. ServiceBound =" + serviceBound + ", autostart=" + autoApp + ", startable=" + hasStartableProfile);

			AppAttributesImpl aa = new AppAttributesImpl(
				aid,
				desc.getListOfApplicationNames(),
				desc.getListOfApplicationLanguageCodes(),
				appIcon,
				desc.getApplicationBinding() != 0,
				serviceBound,
				desc.getApplicationPriority(),
				desc.getListOfApplicationProfiles(),
				sLocator,
				hasStartableProfile,
				desc.getVisibility() != 0,
				params,
				baseDir,
				getClassPathExtention(extClass)
			);

			appList.add(new BDJAppData(
				aa,
				cp,
				initClass,
				baseDir,
				ai.getApplicationControlCode() == 1));
		}
		return appList;
	}

	/**
	 * Unlike getAppCacheList, there is no language filtering and no ".jar" suffix: the stored name
	 * of each type 1 entry is returned in cache order.
	 */
	public List getMountableJars()
	{
		List l = bdjo.getAppCacheInfo().getListOfEntries();
		List jarList = new Vector();
		for (int i = 0, n = l.size(); i < n; ++i) {
			AppCacheInfoEntry aie = (AppCacheInfoEntry) l.get(i);
			if (aie.getEntryType() == 1) {
				jarList.add(aie.getRefToName());
			}
		}
		return jarList;
	}

	/**
	 * Copies only the low 16 bits: 5 sets bits 0 and 2, and bits 16 and above are ignored.
	 */
	private BitSet makeBitSet(int value)
	{
		BitSet bs = new BitSet(16);
		for (int i = 0, n = 16; i < n; ++i) {
			if (((value >> i) & 1) != 0) {
				bs.set(i);
			}
		}
		return bs;
	}

	public int getDefaultHAViConfigurationId()
	{
		return bdjo.getTerminalInfo().getDefaultHAViConfigurationId();
	}

	/**
	 * Returns true at the first entry whose application entry and descriptor are both supported
	 * and whose binding is 0; unsupported entries are ignored.
	 */
	public boolean hasDiscUnboundXlet()
	{
		// 通常はdisc-boundしかないはずだが、unboundがあればtrueを返す。
		for (
			int i = 0, n = bdjo.getApplicationManagementTable().getListOfApplications().size();
			i < n ;
			++i)
		{
			boolean isEntrySupported = false;
			ApplicationInfo ai = (ApplicationInfo) bdjo.getApplicationManagementTable().getListOfApplications().elementAt(i);
			isEntrySupported = ai.isSupported() ;
			if (!isEntrySupported) {
				continue;
			}

			// Entry is supported
			ApplicationDescriptor desc = ai.getAppDescriptor();
			boolean isDescSupported = false;
			isDescSupported = desc.isSupported();

			if (!isDescSupported)	{
				continue;
			}

			if (desc.getApplicationBinding() == 0) {
				return true;
			}
		}
		return false;
	}
}
