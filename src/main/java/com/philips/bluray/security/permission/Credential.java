/*
 * Decides whether a credential read from a permission request file holds for a grantee and, if it
 * does, turns its file entries into FilePermissions and makes the matching storage directories. A
 * parser fills the object through the setters and addFilename, then calls addPermissions, and may
 * call reset to reuse the object for the next credential. addPermissions first runs isValid, which
 * checks that the credential is complete, that it has not passed its expiration day, that the
 * grantor certificate belongs to the grantor's organisation, and the SHA1withRSA signature over
 * signedData. Any failure is only logged and grants nothing. The type field picks the storage root
 * and the directory maker.
 */
package com.philips.bluray.security.permission;

import java.io.File;
import java.io.FilePermission;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Permissions;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.dvb.application.AppID;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.certificate.CertificateChain;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

/**
 * A credential of a permission request file: another organisation (the grantor) grants the
 * application access to files of its local storage, until a date.
 * <p>
 * The grantor's certificate is in the signature block of the application's JAR; certchainfileid
 * holds its DER IssuerAndSerialNumber in Base64. The signature (Base64, SHA1withRSA with the
 * grantor's key) is over the UTF-8 text of these lines, each ending with "\n": the grantee's org
 * id (8 hex digits) and app id (4 hex digits), the grantor id, the expiration date, then per file
 * "r" or "-", "w" or "-" and the file name.
 */
public class Credential
{
	private static final String ENTNAME = Credential.class.getName();

	/**
	 * Source of the application's JAR signers; isValid searches its certificate chain for the
	 * grantor's certificate.
	 */
	private final BDJCodeSource codeSource;

	private String grantorId;

	private String expirationDate;

	/**
	 * Each entry is an Object[] of name (String), read (Boolean) and write (Boolean). The list
	 * order is the order of the signed lines, so it must follow the file's order for the signature
	 * to verify.
	 */
	private List files;

	private String signature;

	private String certChainFileId;

	/** 0: a persistent file credential, 1: a binding unit area credential */
	private byte type;

	public Credential(BDJCodeSource codeSource)
	{
		this.codeSource = codeSource;
		// Called here so that files is a list from the start; without it, addFilename and isReset
		// would fail on a null list.
		reset();
	}

	public void setGrantorid(String grantorId)
	{
		this.grantorId = grantorId;
	}

	public void setExpirationDate(String date)
	{
		this.expirationDate = date;
	}

	public void addFilename(String name, boolean read, boolean write)
	{
		files.add(new Object[] { name, Boolean.valueOf(read), Boolean.valueOf(write) });
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public void setCertChainFileId(String certChainFileId)
	{
		this.certChainFileId = certChainFileId;
	}

	public void setCredentialType(byte type)
	{
		this.type = type;
	}

	public void reset()
	{
		grantorId = null;
		expirationDate = null;
		files = new ArrayList();
		signature = null;
		certChainFileId = null;
		type = 0;
	}

	/**
	 * type is left out, so a credential with only its type set still counts as reset.
	 */
	public boolean isReset()
	{
		return grantorId == null && expirationDate == null && files.isEmpty() && signature == null && certChainFileId == null;
	}

	/**
	 * Grants the files to the grantee when the credential holds: it has not expired, the grantor's
	 * certificate is found and is of the grantor's organisation, and the signature is the
	 * grantor's. It then also makes the files' directories.
	 *
	 * @param prefix a path between the storage root and the file names, "" for none
	 */
	public void addPermissions(Permissions permissions, AppID grantee, String prefix)
	{
		if (!isValid(grantee))
		{
			return;
		}
		// Any type other than 0 goes to the binding unit root, not only type 1.
		String root = (type == 0) ? PathFactory.getRootPrs() : PathFactory.getRootBnd();
		for (int i = 0; i < files.size(); i++)
		{
			Object[] file = (Object[]) files.get(i);
			boolean read = ((Boolean) file[1]).booleanValue();
			boolean write = ((Boolean) file[2]).booleanValue();
			if (read || write)
			{
				// Read and write gives "read,write", read alone gives "read" and write alone gives
				// "write". An entry with neither gets no permission but still gets its directories
				// below.
				String actions = read ? (write ? "read,write" : "read") : "write";
				// No separator is put between root and prefix, so a non-empty prefix supplies its
				// own. With prefix "" and file name n, the path is root + separator + n.
				permissions.add(new FilePermission(root + prefix + File.separator + file[0], actions));
			}
			if (type == 0)
			{
				// Persistent area directories are keyed by the disc's root digest and the
				// grantee's organisation and application ids; the binding unit area takes only the
				// digest and the name.
				PersistentDataArea.createCredentialDirs(RootDigestMapper.getRootDigestCurrentApps(), (String) file[0], grantee.getOID(), grantee.getAID());
			}
			else
			{
				BindingunitDataArea.createCredentialDirs(RootDigestMapper.getRootDigestCurrentApps(), (String) file[0]);
			}
		}
		Log.debug(ENTNAME, "Granted " + this + " to " + grantee);
	}

	private boolean isValid(AppID grantee)
	{
		// A credential with no files passes this check and, if its signature verifies, grants
		// nothing.
		if (grantorId == null || expirationDate == null || signature == null || certChainFileId == null)
		{
			Log.warning(ENTNAME, "Incomplete credential: " + this);
			return false;
		}
		try
		{
			// A new formatter is made on each call because SimpleDateFormat keeps parse state.
			// parse yields midnight at the start of the given day in the default time zone, and
			// the check below adds 86,400,000 ms to that, so the credential fails from the
			// following midnight on.
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			// With leniency off, a day 32 or a month 13 throws ParseException instead of rolling
			// over into the next month or year.
			format.setLenient(false);
			// valid through the day of expiration
			if (new Date().getTime() >= format.parse(expirationDate).getTime() + 24L * 60 * 60 * 1000)
			{
				Log.info(ENTNAME, "Credential expired: " + this);
				return false;
			}
			// getMimeDecoder ignores line breaks and other characters outside the Base64 alphabet,
			// so a wrapped value still decodes.
			X509Certificate grantor = new CertificateChain(codeSource).findCertificate(Base64.getMimeDecoder().decode(certChainFileId));
			if (grantor == null)
			{
				Log.info(ENTNAME, "Grantor certificate not found: " + this);
				return false;
			}
			// Long.decode reads ids prefixed with "0x" or "#" as hex, a leading 0 as octal and
			// anything else as decimal. intValue keeps the low 32 bits, so "0xFFFFFFFF" is
			// compared as -1.
			if (!CertificateHandler.verifyOrganizationIdentifier(grantor, Long.decode(grantorId).intValue()))
			{
				Log.info(ENTNAME, "Grantor certificate is not of organisation " + grantorId);
				return false;
			}
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(grantor.getPublicKey());
			// The grantee's ids are part of the signed text, so a credential signed for one
			// application fails for any other.
			verifier.update(signedData(grantee).getBytes(StandardCharsets.UTF_8));
			if (!verifier.verify(Base64.getMimeDecoder().decode(signature)))
			{
				Log.info(ENTNAME, "Credential signature does not verify: " + this);
				return false;
			}
			return true;
		}
		catch (ParseException e)
		{
			Log.info(ENTNAME, "Invalid expiration date: " + this);
		}
		catch (GeneralSecurityException e)
		{
			Log.info(ENTNAME, "Credential not verified: " + e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			// NumberFormatException from Long.decode and malformed Base64 in either field both
			// arrive here as IllegalArgumentException.
			Log.info(ENTNAME, "Invalid credential data: " + e.getMessage());
		}
		return false;
	}

	private String signedData(AppID grantee)
	{
		StringBuffer data = new StringBuffer();
		// An organisation id 0x1A2B and application id 0x4001 give "00001a2b4001\n": lower case,
		// zero padded to 8 and 4 digits.
		data.append(String.format("%08x%04x\n", Integer.valueOf(grantee.getOID()), Integer.valueOf(grantee.getAID())));
		data.append(grantorId).append('\n').append(expirationDate).append('\n');
		for (int i = 0; i < files.size(); i++)
		{
			Object[] file = (Object[]) files.get(i);
			data.append(((Boolean) file[1]).booleanValue() ? 'r' : '-');
			data.append(((Boolean) file[2]).booleanValue() ? 'w' : '-');
			// Each file line is the two flag characters followed by the name, so a read-only
			// "data.bin" becomes "r-data.bin\n".
			data.append(file[0]).append('\n');
		}
		return data.toString();
	}

	public String toString()
	{
		StringBuffer text = new StringBuffer("Credential[type " + type + ", grantor " + grantorId + ", expires " + expirationDate + ", files");
		for (int i = 0; i < files.size(); i++)
		{
			text.append(' ').append(((Object[]) files.get(i))[0]);
		}
		return text.append("]").toString();
	}
}
