/*
 * Builds a Java Permissions collection for one Xlet from its XML permission request file, with
 * this class acting as the NanoXML builder that receives parse events. getPermissions opens the
 * file and readPRF drives the parser. The parser calls startElement, addAttribute,
 * elementAttributesProcessed, addPCData and endElement, which keep a stack of elements and hand
 * each finished element to assignPermissions. Because that happens on endElement, children are
 * handled before their parent: the root element's org and app ids are read when its attributes are
 * done, credential children fill the shared Credential before the enclosing credential element
 * adds it, and the root's service permissions come last. All grants build up in
 * grantedPermissions.
 */
package com.philips.bluray.security.permission;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.SocketPermission;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextPermission;

import net.n3.nanoxml.IXMLBuilder;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParseException;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppID;
import org.dvb.application.AppsControlPermission;
import org.dvb.media.DripFeedPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

/**
 * Class to parse the permission request file (PRF) and creates a permission
 * collection based on that.
 * Note: CA specific permissions and returnChannel permissions will not be supported.
 */
public class PermissionHandler implements IXMLBuilder {
	/**
	 * Source tag passed to every Log call from this class.
	 */
	private static final transient String ENTNAME = PermissionHandler.class.getName();

	/* permission types */
	private static final int FILE = 1;
	/**
	 * Type codes for the switch in assignPermissions; an element with no entry in the types map
	 * gets code 0 and reaches the default branch.
	 */
	private static final int CASYSTEMID = 2; //not supported
    private static final int APPLIFECYCLECONTROL = 3;
    private static final int DEFAULTISP = 4;
    private static final int PHONENUMBER = 5;
    private static final int TUNING = 6; //not supported
    private static final int SERVICESEL = 7;
    private static final int USERPREFERENCES = 8;
    private static final int HOST = 9;
    private static final int GRANTORIDENTIFIER = 10;
    private static final int EXPIRATIONDATE = 11;
    private static final int FILENAME = 12;
    private static final int SIGNATURE = 13;
    private static final int CERTCHAINFILEID = 14;
    private static final int DRIPFEED = 15;
    private static final int PERSISTENT_FILE_CREDENTIAL = 16;
    private static final int BD_BINDINGUNITAREA = 17;
    private static final int BD_BINDINGUNITAREA_CREDENTIAL = 18;
    private static final int BD_VFS = 19;
    private static final int PERMISSIONREQUESTFILE = 20;

    /* xml tags */
    private static final String TAGNAME_FILE="file";
    /**
     * Tag names compared with the element name the parser reports, so they must match the file
     * exactly, including case.
     */
    private static final String TAGNAME_CASYSTEMID="casystemid";
    private static final String TAGNAME_APPLIFECYCLECONTROL="applifecyclecontrol";
    private static final String TAGNAME_DEFAULTISP="defaultisp";
    private static final String TAGNAME_PHONENUMBER="phonenumber";
    private static final String TAGNAME_TUNING="tuning";
    private static final String TAGNAME_SERVICESEL="servicesel";
    private static final String TAGNAME_USERPREFERENCES="userpreferences";
    private static final String TAGNAME_HOST="host";
    private static final String TAGNAME_GRANTORIDENTIFIER="grantoridentifier";
    private static final String TAGNAME_EXPIRATIONDATE="expirationdate";
    private static final String TAGNAME_FILENAME="filename";
    private static final String TAGNAME_SIGNATURE="signature";
    private static final String TAGNAME_CERTCHAINFILEID="certchainfileid";
    private static final String TAGNAME_DRIPFEED="dripfeed";
    private static final String TAGNAME_BD_BINDINGUNITAREA="bd-bindingunitarea";
    private static final String TAGNAME_BD_VFS="bd-vfs";
    private static final String TAGNAME_CAPERMISSION="capermission";
    private static final String TAGNAME_RETURNCHANNEL="returnchannel";
    private static final String TAGNAME_NETWORK="network";
    private static final String TAGNAME_PERSISTENTFILECREDENTIAL = "persistentfilecredential";
    private static final String TAGNAME_BD_BINDINGUNITAREACREDENTIAL = "bd-bindingunitareacredential";
    private static final String TAGNAME_PERMISSIONREQUESTFILE = "permissionrequestfile";

    /* xml attribute values */
    private static final String PATTERN_PHONENUMBER="^(\\+\\d)?(\\d)*$";
    /**
     * Accepts "0x" followed by lowercase hex digits only, for example "0x1a"; "0X1A" and "0x1A"
     * are rejected, and setIds then leaves the id at 0.
     */
    private static final String PATTERN_ID="^(0x([0-9]|[a-f])+)$";
    /**
     * Two digits, a slash, two digits, a slash, four digits; the digits themselves are not range
     * checked.
     */
    private static final String PATTERN_DATE="^\\d{2}/\\d{2}/\\d{4}$";
    private static final String[] PATTERN_FILENAME = {
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*([A-Z]|[a-z]|[0-9]|_)+$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*([A-Z]|[a-z]|[0-9]|_)+\\.$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*([A-Z]|[a-z]|[0-9]|_)+\\.([A-Z]|[a-z]|[0-9]|_)+$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*\\*$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*\\-$"
    };
    /**
     * With the "0x" prefix this allows at most eight hex digits, so the org id fits in 32 bits.
     */
    private static final int MAX_ORGID_LENGTH = 10;
    /**
     * With the "0x" prefix this allows at most four hex digits, so the app id fits in 16 bits.
     */
    private static final int MAX_APPID_LENGTH = 6;

    private static final String APPLICATION_DATA_ROOT_PROPERTY = "dvb.persistent.root";
    /**
     * Read once when the class loads; if the property is unset the paths built from it start at
     * the file separator.
     */
    private static final String BINDING_UNIT_DATA_ROOT = System.getProperty("bluray.bindingunit.root", "");

    /**
     * Set by createRCPermission; createSocketPermission grants nothing until this is true, so a
     * host element only counts if a phone number or default ISP element ended earlier in the file.
     */
    private boolean rcPerm = false;
    /**
     * Cleared by a servicesel element with value "false"; read by addServicePermissions when the
     * root element ends or when no file exists.
     */
    private boolean addServicePermission = true;

  	/**
  	 * Maps tag names to the type codes used by assignPermissions.
  	 */
  	private final Map types = new HashMap();
    /**
     * Names whose end tag skips assignPermissions entirely; the exclusion is per element, so their
     * child elements are still handled when they end.
     */
    private final List excludeTypes = new ArrayList();
    /**
     * Compiled patterns shared by all instances, keyed by pattern text and only touched under
     * reMatcherLock.
     */
    private static final Map rePrograms = new HashMap();
    /**
     * One matcher per handler, reused by switching its program for each pattern.
     */
    private RE reMatcher = null;
    private static final Object reMatcherLock = new Object();

    /**
     * Parsed from the root element's orgid and appid; they stay 0 if the attribute is missing or
     * invalid, and getPermissions then compares them with the Xlet's own ids.
     */
    private int xmlOrgID = 0;
    private short xmlAppID = 0;
    /**
     * Gathers grantor, expiry, filename, signature and certificate chain details from child
     * elements until the enclosing credential element ends.
     */
    private Credential credential = null;
    /**
     * The single collection that every create method adds to; it is never cleared, so grants build
     * up over the life of the handler.
     */
    private Permissions grantedPermissions = null;
    private AppID xletAppId = null;

    /**
     * Open elements, top being the element now receiving attributes and text; created in
     * startBuilding.
     */
    private Stack stack = null;
    /**
     * Used only as a factory for new elements.
     */
    private IXMLElement prototype = null;

    /**
     * The code source is handed to the Credential; the AppID is used both when adding credential
     * permissions and for the id check in getPermissions.
     */
    public PermissionHandler(AppID xletAppId, BDJCodeSource source) {
        prototype = new XMLElement();
        grantedPermissions = new Permissions();
        credential = new Credential(source);
        this.xletAppId = xletAppId;

        /* put types in a map, and connect them for easy lookup */
        types.put(TAGNAME_FILE, new Integer(FILE));
        // Each supported tag maps to its own code so the switch can dispatch on a small int.
        types.put(TAGNAME_CASYSTEMID, new Integer(CASYSTEMID));
        types.put(TAGNAME_APPLIFECYCLECONTROL, new Integer(APPLIFECYCLECONTROL));
        types.put(TAGNAME_DEFAULTISP, new Integer(DEFAULTISP));
        types.put(TAGNAME_PHONENUMBER, new Integer(PHONENUMBER));
        types.put(TAGNAME_TUNING, new Integer(TUNING));
        types.put(TAGNAME_SERVICESEL, new Integer(SERVICESEL));
        types.put(TAGNAME_USERPREFERENCES, new Integer(USERPREFERENCES));
        types.put(TAGNAME_HOST, new Integer(HOST));
        types.put(TAGNAME_GRANTORIDENTIFIER, new Integer(GRANTORIDENTIFIER));
        types.put(TAGNAME_EXPIRATIONDATE, new Integer(EXPIRATIONDATE));
        types.put(TAGNAME_FILENAME, new Integer(FILENAME));
        types.put(TAGNAME_SIGNATURE, new Integer(SIGNATURE));
        types.put(TAGNAME_CERTCHAINFILEID, new Integer(CERTCHAINFILEID));
        types.put(TAGNAME_DRIPFEED, new Integer(DRIPFEED));
        types.put(TAGNAME_BD_BINDINGUNITAREA, new Integer(BD_BINDINGUNITAREA));
        types.put(TAGNAME_BD_VFS, new Integer(BD_VFS));
        types.put(TAGNAME_PERSISTENTFILECREDENTIAL, new Integer(PERSISTENT_FILE_CREDENTIAL));
        types.put(TAGNAME_BD_BINDINGUNITAREACREDENTIAL, new Integer(BD_BINDINGUNITAREA_CREDENTIAL));
        types.put(TAGNAME_PERMISSIONREQUESTFILE, new Integer(PERMISSIONREQUESTFILE));

        /**************************************************************************************/
        /* list of element types ignored by PermissionHandler, since they do not affect the   */
        /* Permission Collection                                                              */
        /**************************************************************************************/
        excludeTypes.add(TAGNAME_CAPERMISSION);
        // Elements that end with these names grant nothing.
        excludeTypes.add(TAGNAME_RETURNCHANNEL); //urls will be ignored
        excludeTypes.add(TAGNAME_NETWORK);       //will be ignored
        excludeTypes.add("grantor_certificate_digest");
    }

    /**
     * Tests if value matches the regular expression.
     * @param pattern to be matched.
     * @param value value to be tested.
     * @return true if value matches.
     */
     private boolean matchPattern(String[] pattern, String value) {
        // Returns true as soon as one pattern matches, so the order of patterns only changes how
        // many are tried.
        boolean match = false;

        for (int i=0;i<pattern.length;i++) {
            if ( matchPattern(pattern[i], value) == true ) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Tests if value matches the regular expression.
     * @param pattern to be matched.
     * @param value value to be tested.
     * @return true if value matches.
     */
    private boolean matchPattern(String pattern, String value) {
        // Patterns are compiled once and cached; later calls only look up the program and point
        // the reused matcher at it.
        REProgram reProgram;
        // compile RE pattern
        synchronized (reMatcherLock) {
            reProgram = (REProgram)rePrograms.get(pattern);
            if (reProgram == null) {
                reProgram = (new RECompiler().compile(pattern));
                rePrograms.put(pattern, reProgram);
            }

            if (reMatcher == null) {
                reMatcher = new RE(reProgram);
            } else {
                reMatcher.setProgram(reProgram);
            }
        }

        // test value
        return reMatcher.match(value);
    }

     /**
      * Assigns the permissions to the Permission Collection based on the provided xml-tag.
      * @param element xml element.
      */
     private void assignPermissions(IXMLElement element) {
         // Called once per finished element, after its attributes, text and children are complete,
         // so attributes and content read here are final.
         Integer type = (Integer)(types.get(element.getName()));
         // unknown tag names fall through to the default case
         switch (type == null ? 0 : type.intValue()) {
                case FILE:
                    // A missing value attribute gives "", which is not "false", so the area is
                    // granted; only an explicit "false" refuses it.
                    createApplicationDataAreaFilePermissions(element.getAttribute("value", ""));
                    break;
                case CASYSTEMID:
                    //CA specific permissions are not supported
                    break;
                case APPLIFECYCLECONTROL:
                    createAppsControlPermission(element.getAttribute("value", "true"));
                    break;
                case DEFAULTISP:
                    createRCPermission("default");
                    break;
                case PHONENUMBER:
                    // Phone number is the element's text; a present number must match the pattern
                    // and gets a trailing wildcard, so "+31" becomes the target "+31*", while an
                    // element with no text grants any number.
                    String value = element.getContent();
                    if (value!=null) {
                        if (matchPattern(PATTERN_PHONENUMBER, value) == true) {
                            createRCPermission(value + "*");
                        } else {
                            Log.info(ENTNAME, "Invalid phone number found in Permission Request File: " + value);
                        }
                    } else {
                        createRCPermission("*");
                    }
                    break;
                case TUNING:
                    //Tuning-permissions are not supported
                    break;
                case SERVICESEL:
                    createServicePermission(element.getAttribute("value", "true"));
                    break;
                case USERPREFERENCES:
                    createUserPreferencePermission(element.getAttribute("read", "true"), element.getAttribute("write", "false"));
                    break;
                case HOST:
                    createSocketPermission(element.getContent(), element.getAttribute("action", ""));
                    break;
                case GRANTORIDENTIFIER:
                    credential.setGrantorid(element.getAttribute("id", ""));
                    break;
                case EXPIRATIONDATE:
                    // An invalid date is dropped without a log, leaving the credential without an
                    // expiration date.
                    String date = element.getAttribute("date", "");
                    if (matchPattern(PATTERN_DATE, date) == true) {
                        credential.setExpirationDate(date);
                    }
                    break;
                case FILENAME:
                    String filename = element.getContent();
                    // A filename matching none of the patterns is skipped silently and the rest of
                    // the credential is kept.
                    if (matchPattern(PATTERN_FILENAME, filename) == true) {
                        credential.addFilename(filename,
                                                "true".equalsIgnoreCase(element.getAttribute("read", "")),
                                                "true".equalsIgnoreCase(element.getAttribute("write", "")));

                    }
                    break;
                case SIGNATURE:
                    credential.setSignature(element.getContent());
                    break;
                case CERTCHAINFILEID:
                    credential.setCertChainFileId(element.getContent());
                    break;
                case DRIPFEED:
                    createDripfeedPermission(element.getAttribute("value", "true"));
                    break;
                case PERSISTENT_FILE_CREDENTIAL:
                    // By this point the credential's children have ended and filled it; it is
                    // applied as type 0, then reset so the next credential element starts empty.
                    credential.setCredentialType((byte) 0);
                    credential.addPermissions(grantedPermissions, xletAppId, "");
                    credential.reset();
                    break;
                case BD_BINDINGUNITAREA:
                    createBindingUnitAreaFilePermissions(element.getAttribute("value", ""));
                    break;
                case BD_BINDINGUNITAREA_CREDENTIAL:
                    // Same as the persistent file credential but applied as type 1.
                    credential.setCredentialType((byte) 1);
                    credential.addPermissions(grantedPermissions, xletAppId, "");
                    credential.reset();
                    break;
                case BD_VFS:
                    createVFSPermission(element.getAttribute("value", ""));
                    break;
                // The root element ends last, so a servicesel element anywhere inside it has
                // already had its say on addServicePermission.
                case PERMISSIONREQUESTFILE:
                    addServicePermissions();
                    break;
                default:
                    Log.info(ENTNAME, "Unknown Element found in Permission Request File: " + element.getName());
                    break;
            }
    }

    /**
     * Only an explicit "false" refuses the permission; assignPermissions passes "true" when the
     * attribute is absent.
     */
    private void createAppsControlPermission(String value) {
        if ("false".equalsIgnoreCase(value)) {
            return;
        }
        AppsControlPermission acPerm = new AppsControlPermission();
        grantedPermissions.add(acPerm);
    }

    /**
     * Unlike the other toggles this one needs an explicit "true" (the default passed in); any
     * other value grants nothing.
     */
    private void createDripfeedPermission(String value) {
        if ("true".equalsIgnoreCase(value)) {
            DripFeedPermission dfp = new DripFeedPermission("");
            grantedPermissions.add(dfp);
        }
    }

    private void createApplicationDataAreaFilePermissions(String value) {
        if ("false".equalsIgnoreCase(value)) {
            return;
        }
        // Ids are written as hex without leading zeros, so org id 0x1 and app id 0x2 give the
        // directories "1" and "2".
        String oidStr = Integer.toHexString(xmlOrgID);
    	String aidStr = Integer.toHexString(xmlAppID);
        String path;
    	FilePermission fp;
    	String appDataRoot = System.getProperty(APPLICATION_DATA_ROOT_PROPERTY, "");

        // grant read permission on the data root directory
        fp = new FilePermission(new StringBuffer(appDataRoot).append(File.separator).toString(), "read");
        grantedPermissions.add(fp);

        // grant read permission on the entries of the root directory
        fp = new FilePermission(new StringBuffer(appDataRoot).append(File.separator).append("*").toString(), "read");
        grantedPermissions.add(fp);

        // grant full permission to rw/del: the application's org id directory
        path = new StringBuffer(appDataRoot).append(File.separator).append(oidStr).append(File.separator).toString();
        // The trailing separator targets the org directory itself, while the "*" form that follows
        // covers only the files directly inside it.
        fp = new FilePermission(path, "read,write,delete");
        grantedPermissions.add(fp);

        // grant recursive permission to rw/del: the application's org id directory
        path = new StringBuffer(appDataRoot).append(File.separator).append(oidStr).append(File.separator).append("*").toString();
        fp = new FilePermission(path, "read,write,delete");
        grantedPermissions.add(fp);

        // grant full permission to rw/del: the application's application id directory
        path = new StringBuffer(appDataRoot).append(File.separator).append(oidStr).append(File.separator).append(aidStr).append(File.separator).toString();
        fp = new FilePermission(path, "read,write,delete");
        grantedPermissions.add(fp);

        // grant full integral recursive permission to rw/del in the application's root data directory
        path = new StringBuffer(appDataRoot).append(File.separator).append(oidStr).append(File.separator).append(aidStr).append(File.separator).append("-").toString();
        fp = new FilePermission(path, "read,write,delete");
        grantedPermissions.add(fp);

        /* Create default dirs. */
        PersistentDataArea.createDefaultDirs(RootDigestMapper.getRootDigestCurrentApps(), xmlOrgID, xmlAppID);

        // Logs the whole collection built so far, not only the entries this method added.
        Log.debug(ENTNAME, "createApplicationDataAreaFilePermissions granted the following permissions: " + grantedPermissions);
    }

    private void createBindingUnitAreaFilePermissions(String value) {
        if ("false".equalsIgnoreCase(value)) {
            return;
        }
        String oidStr = Integer.toHexString(xmlOrgID);

        // The value from AppInfo is passed on to BindingunitDataArea.createDefaultDirs; no
        // permission path uses it.
        String last5DE = (AppInfo.getInstance()).getLastDiscExLeadZeros();
        FilePermission fp;

        // grant read permission on the entries of the root directory
        fp = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).append(File.separator).append("*").toString(), "read");
        grantedPermissions.add(fp);

        fp = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).toString(), "read");
        grantedPermissions.add(fp);

        // recursive + integral permission to: "RootDir" + "/" + "XETL's organization id" + "/" + "-" (delete all)
        fp = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).append(File.separator).append(oidStr).append(File.separator).append("-").toString(), "read,write,delete");
        grantedPermissions.add(fp);

        // permission to: "RootDir" + "/" + "XETL's organization id"
        fp = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).append(File.separator).append(oidStr).toString(), "read,write,delete");
        grantedPermissions.add(fp);

        /* Create default dirs. */
        BindingunitDataArea.createDefaultDirs(RootDigestMapper.getRootDigestCurrentApps(), xmlOrgID, last5DE);

        Log.debug(ENTNAME, "createBindingUnitAreaFilePermissions granted the following permissions: " + grantedPermissions);
    }

    private void createRCPermission(String target) {
        // Only the presence of the property is checked; its value is never read.
        String profiles = System.getProperty("bluray.profile.2");

        if (profiles != null) {
            //add the RCPermission
            RCPermission rcPerm = new RCPermission("target:" + target);
            grantedPermissions.add(rcPerm);
            // Lets later host elements create socket permissions.
            this.rcPerm =true;
        } else {
            Log.info(ENTNAME, "Creation of RCPermission denied for NON-profile 2 player");
        }
    }

    private void createServicePermission(String value) {
        if ("false".equalsIgnoreCase(value)) {
            this.addServicePermission = false;
        }
    }

    private void createSocketPermission(String host, String action) {
        String profiles = System.getProperty("bluray.profile.2");
        if (profiles != null) {
            // Depends on document order: a host element that ends before any phone number or
            // default ISP element is only logged.
            if (rcPerm) {
                // Only this exact host text is replaced; any other host, including null text, is
                // passed to SocketPermission unchanged with the action attribute.
                if ("svcguide.example".equals(host)) {
                    // this bare domain is granted on its www host instead
                    SocketPermission socPerm = new SocketPermission("www.svcguide.example", action);
                    grantedPermissions.add(socPerm);
                } else {
                    SocketPermission socPerm = new SocketPermission(host, action);
                    grantedPermissions.add(socPerm);
                }
            } else {
                Log.info(ENTNAME, "To be able to request permission for a socket connection to : ");
                Log.info(ENTNAME, host);
                Log.info(ENTNAME, ", you first need to request permission for the return channel.");
            }
        } else {
            Log.info(ENTNAME, "Creation of SocketPermission denied for NON-profile 2 player");
        }

    }

    private void createUserPreferencePermission(String read, String write) {
        UserPreferencePermission userPerm = null;

        // Read and write are granted independently; assignPermissions defaults read to "true" and
        // write to "false" when absent.
        if ("true".equalsIgnoreCase(read)) {
            userPerm = new UserPreferencePermission("read");
            grantedPermissions.add(userPerm);
        }

        if ("true".equalsIgnoreCase(write)) {
            userPerm = new UserPreferencePermission("write");
            grantedPermissions.add(userPerm);
        }
    }

    /**
     * Creates a VFS permission to allow the application to read or write files from SecondaryVideo,
     * PIP, SecondaryAudio and/or Slideshow virtual file trees.
     * Based on values set for the given element.
     * @param value value of the element.
     */
    private void createVFSPermission(String value) {
         if ("false".equalsIgnoreCase(value)) {
            return;
        }
        // The "*" target covers every virtual file tree; only an explicit "false" value refuses
        // it.
        VFSPermission vfsPerm = new VFSPermission("*", null);
        grantedPermissions.add(vfsPerm);
    }

    private void addServicePermissions() {
        // Both permissions use the "*" target with "own" actions and are added only while no
        // servicesel element has set the flag to false.
        if (this.addServicePermission) {
            SelectPermission selPerm = null;
            selPerm = new SelectPermission("*", "own");
            grantedPermissions.add(selPerm);

            ServiceContextPermission scPerm = new ServiceContextPermission("*", "own");
            grantedPermissions.add(scPerm);
        }
    }

    /**
     * Parses the PRF and creates a permission collection based on that.
     * @param prfPathName path name to the PRF.
     * @return permissions.
     */
	public Permissions getPermissions(String prfPathName) {
        Permissions result = null;

	    // Assumes xletAppId is not null.
	    Log.debug(ENTNAME, "getPermissions("+prfPathName+"): xletAppId=(" + xletAppId.getOID() + "," + xletAppId.getAID()+")");
	    InputStream prf = null;
	    try {
	      prf = new BufferedInputStream(new FileInputStream(prfPathName));
		  if (readPRF(prf)==true) {
            // Permissions are returned only when the file parsed and its root ids equal the Xlet's
            // ids; on a mismatch or parse failure the result is null even though
            // grantedPermissions was filled.
            if (xletAppId.getOID()==xmlOrgID && xletAppId.getAID()==xmlAppID) {
			    result = grantedPermissions;
            } else {
                Log.debug(ENTNAME, "Xlet org/app id [" + xletAppId.getOID() + "," + xletAppId.getAID()
                        + "] does not match PRFile [" + xmlOrgID + "," + xmlAppID + "]");
    		}
		 }
		} catch (FileNotFoundException e) {
		    // A missing file is not an error: the caller gets only the service selection
		    // permissions, and only if the flag is still set.
		    Log.debug(ENTNAME, "PermissionHandler.getPermissions: No PRF: " + prfPathName);

            //without a PRF only the basic service permissions are granted
            addServicePermissions();
		    result = grantedPermissions;
		} finally {
		  if (prf!=null) {
		    try {
              prf.close();
		    } catch (IOException e1) {
		    }
		  }
		}

        // A null result means the caller grants nothing from this file.
        if (result != null) {
           Log.debug(ENTNAME, "requested (and granted) permissions : " + result.toString());
        } else {
            Log.debug(ENTNAME, "no permissions granted.");
        }
        return result;
	}

    /**
     * Parses the PermissionRequestFile and adds the permissions the PermissionRequestFile asks for if the
     *  SecurityManager approves of this.
     * @param reader data reader.
     * @return true if the PRF is read and added successfully to the permission attribute permissions.
     */

    private boolean readPRF(InputStream reader) {
        boolean result = false;
        try {
            // PRFXMLParser skips DOCTYPE declarations, and the non-validating validator skips DTD
            // checks.
            IXMLParser parser = new PRFXMLParser();
            parser.setValidator(new NonValidator());
            // This handler receives every parse event, so all permissions are granted as a side
            // effect of parse().
            parser.setBuilder(this);
            parser.setReader(new StdXMLReader(reader));
            parser.parse();
            // Reached only when the whole document parsed; an error part way through leaves any
            // permissions already granted in grantedPermissions but makes getPermissions return
            // null.
            result = true;
        } catch (XMLException xe) {
            Log.error(ENTNAME, xe, "XMLException occurred: " + xe.getMessage());
        } catch (IOException ioe) {
            Log.error(ENTNAME, ioe,  "IOException : " + ioe.getMessage());
        } catch (final ClassCastException cce) {
            Log.error(ENTNAME, cce, "ClassCastException occurred");
        }

        return result;
    }


    /**
     * Returns no result.
     * {@inheritDoc}
     */
    public Object getResult() {
        // Results go to grantedPermissions rather than an element tree, so the parser's result is
        // unused.
        return null;
    }

    /**
     * Extracts DVB_OID and APPLICATION_ID from element and stores this private variables.
     * {@inheritDoc}
     */
    public void elementAttributesProcessed(String name, String nsPrefix, String nsName) {
        // Ids are taken as soon as the root's attributes are known, before any child ends, so the
        // data area permissions built for child elements use them.
        if (TAGNAME_PERMISSIONREQUESTFILE.equals(name)) {
            IXMLElement element = (IXMLElement)stack.peek();
            setIds(element.getAttribute("orgid",""), element.getAttribute("appid",""));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilding(String systemID, int lineNr) {
        // A fresh stack per parse, so elements from an earlier parse are not carried over.
        stack = new Stack();
    }

    /**
     * No implementation.
     * {@inheritDoc}
     */
    public void newProcessingInstruction(String target, Reader reader) {

    }

    /**
     * Fills the stack.
     * When encountering a TAGNAME_PERSISTENTFILECREDENTIAL tag, than the credential is reset including permission settings.
     * When encountering a TAGNAME_BD_BINDINGUNITAREACREDENTIAL tag, than the credential is reset including permission settings.
     * {@inheritDoc}
     */
    public void startElement(String name, String nsPrefix, String nsName, String systemID, int lineNr) {
        // A credential element starts from an empty credential; leftover state from elements
        // outside a credential is logged and discarded rather than merged.
        if (TAGNAME_PERSISTENTFILECREDENTIAL.equals(name) || TAGNAME_BD_BINDINGUNITAREACREDENTIAL.equals(name)) {
            if (!credential.isReset()) {
                Log.warning(ENTNAME, "Incomplete credential found: " + credential);
            }
            credential.reset();
        }
        // With a namespace prefix the stored name is "prefix:name"; the name passed to endElement
        // and compared with excludeTypes is still the bare name.
        String fullName = name;
        if (nsPrefix != null) {
            fullName = new StringBuffer().append(nsPrefix).append(':').append(name).toString();
        }
        IXMLElement element = prototype.createElement(fullName, nsName, systemID, lineNr);
        // Each element is linked as a child of the element above it, keeping the tree intact while
        // it is built.
        if (!stack.empty()) {
            IXMLElement top = (IXMLElement)stack.peek();
            top.addChild(element);
        }
        stack.push(element);
    }

    /**
     * Removes the element from the stack and calls assignPermissions if needed.
     * {@inheritDoc}
     */
    public void endElement(String name, String nsPrefix, String nsName) {
        // The popped element is always the one this end tag closes, since the parser reports
        // nested tags in order.
        IXMLElement element = (IXMLElement)stack.pop();
        // Exclusion tests the bare element name, without any namespace prefix.
        if (!excludeTypes.contains(name)) {
            assignPermissions(element);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addAttribute(String key, String nsPrefix, String nsName, String value, String type) throws XMLParseException {
        String fullName = key;
        if (nsPrefix != null) {
            fullName = new StringBuffer().append(nsPrefix).append(':').append(key).toString();
        }
        IXMLElement top = (IXMLElement)stack.peek();
        // A repeated attribute aborts the parse with XMLParseException, so readPRF returns false
        // and getPermissions returns null.
        if (top.hasAttribute(fullName)) {
            throw new XMLParseException(top.getSystemID(), top.getLineNr(), "Duplicate attribute: " + key);
        }
        // Prefixed attributes keep their namespace; unprefixed ones are stored by name only.
        if (nsPrefix != null) {
            top.setAttribute(fullName, nsName, value);
        } else {
            top.setAttribute(fullName, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addPCData(Reader reader, String systemID, int lineNr) {
        // Reads the text in chunks of up to 2048 chars until end of stream, so the content of an
        // element can be any length.
        int buffer_size = 2048;
        int read = 0;
        StringBuffer buffer = new StringBuffer(buffer_size);
        char[] tmp = new char[buffer_size];
        do {
            if (read >= buffer_size) {
                buffer_size *= 2;
                buffer.ensureCapacity(buffer_size);
            }
            try {
                // A negative count marks end of stream and ends the loop.
                int len = reader.read(tmp);
                if (len < 0) {
                    break;
                }
                buffer.append(tmp, 0, len);
                read += len;
            } catch (IOException e) {
                // A read error ends the loop and keeps whatever text was read so far.
                break;
            }
        } while (true);
        // The text goes onto the element now open, replacing any text set earlier on it.
        IXMLElement top = (IXMLElement)stack.peek();
        top.setContent(buffer.toString());
    }

    /**
     * Converts the provided orgid and appid String to hex.
     * @param orgid organization id.
     * @param appid application id.
     */
    private void setIds(String orgid, String appid) {
        try {
            // Length and pattern are both checked first; "0x" plus eight hex digits passes, a
            // ninth digit or uppercase hex is ignored and xmlOrgID keeps its previous value.
            if (orgid.length() <= MAX_ORGID_LENGTH && matchPattern(PATTERN_ID, orgid) == true) {
                // Decoding as long and narrowing to int keeps the low 32 bits, so "0xffffffff"
                // becomes -1.
                xmlOrgID = (int)(Long.decode(orgid)).longValue();
            }
          } catch(NumberFormatException nfe) {
            Log.error(ENTNAME, "XML orgid incorrect : " + nfe.getMessage());
          }
          try {
            // "0x" plus at most four lowercase hex digits passes; longer or uppercase ids leave
            // xmlAppID unchanged.
            if (appid.length() <= MAX_APPID_LENGTH && matchPattern(PATTERN_ID, appid) == true) {
                // The narrowing to short keeps the low 16 bits, so "0x8000" becomes -32768.
                xmlAppID = (short)(Integer.decode(appid)).intValue();
            }
          } catch(NumberFormatException nfe) {
            Log.error(ENTNAME, "XML appid incorrect : " + nfe.getMessage());
          }
    }

    /**
     * Parser whose only change is a DOCTYPE handler that skips the declaration instead of handling
     * it.
     */
    static class PRFXMLParser extends StdXMLParser {

        /**
         * NanoXML does not support !DOCTYPE tags, so we have to override processDocType().
         * This version just ignores any DOCTYPE tag.
         */
        protected void processDocType()
                throws XMLParseException, IOException {
            // The input is positioned right after "<!D", so the rest of the keyword must follow
            // exactly or the parse fails.
            IXMLReader data = getReader();
            int i, nextChar;

            // read the constant part
            String go = "OCTYPE";
            int len = go.length();
            for (i=0; i < len; i++) {
                nextChar = data.read();
                if (nextChar != go.charAt(i)) {
                    throw new XMLParseException(data.getSystemID(),
                            data.getLineNr(), "Expected: <!DOCTYPE");
                }
            }
            String skippedChars = "";
            // Starts at 1 for the "<" that opened the declaration; inner declarations such as
            // "<!ELEMENT x>" raise and lower the count, and the loop ends at the ">" that balances
            // the first "<".
            int matchingLT = 1; // count matching < > pairs
            // now read the rest, after the 'begin-code' marker
            while (matchingLT > 0) {
                nextChar = data.read();
                skippedChars = skippedChars + (char) nextChar;
                // Only angle brackets are counted; quotes and comments inside the declaration are
                // not treated specially.
                if (nextChar == '<') {
                    matchingLT++;
                } else if (nextChar == '>') {
                    matchingLT--;
                }
            }
        }
    }
}
