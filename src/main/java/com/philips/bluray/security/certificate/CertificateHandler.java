/*
 * Checks the signature files, signature blocks and certificate chains of JARs, and keeps per-JAR
 * results so a JAR that already passed is not checked again. checkSignatures and
 * checkSignatureBlocks key their caches by the name from getJarName. addCertificates keys its
 * cache by the raw path passed through getHash. addCertificates builds chains from each leaf with
 * CertificateChain, verifies each child against its parent in isVerified, then accepts the root
 * through isTrusted against the RootCertificateList entries for the last disc, or through
 * isSelfSigned when allowed. updateDisc empties all three caches so every JAR is checked again.
 */
package com.philips.bluray.security.certificate;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import misc.bluray.jvmbi.PKCS7Exception;
import misc.bluray.jvmbi.PKCS7Handler;

import org.dvb.application.AppID;

public class CertificateHandler {

	/**
	 * Lazily created by getInstance; every caller shares the same caches.
	 */
	static CertificateHandler instance = null;
	/**
	 * Jar name from getJarName to the List of signature-file byte arrays that all passed
	 * checkSignature; stored only on full success.
	 */
	private Map signatures;
	/**
	 * Jar name from getJarName to the PKCS7Handler array built by checkSignatureBlocks, in the
	 * same order as the input blocks.
	 */
	private Map pkcs7blocks;
	/**
	 * getHash(jarFilePath) to the accepted chain, leaf at index 0 and root last.
	 */
	private Map certificates;

	static private final String BDJ_SIGNATURE_VERSION = "BDJ-Signature-Version";
	static private final String SIGNATURE_VERSION = "Signature-Version";
	static private final String SHA1_DIGEST_MANIFEST = "SHA1-Digest-Manifest";

	static private final String ENTNAME = CertificateHandler.class.getName();
	static private final String SHA1WITHRSA = "SHA1withRSA";
	static private final int X509_CERTIFICATE_VERSION = 3;
	static private final String SIGNED_DATA_OID = "1.2.840.113549.1.7.2";
	static private final String DATA_OID = "1.2.840.113549.1.7.1";

	/**
	 * Synchronized so two first calls cannot create two instances with separate caches.
	 */
	static synchronized public CertificateHandler getInstance() {
		if (instance == null) {
			instance = new CertificateHandler();
		}

		return instance;
	}

	CertificateHandler() {
		signatures = new Hashtable();
		pkcs7blocks = new Hashtable();
		certificates = new Hashtable();

		// The maps are already empty here; the call reuses the same reset path that later callers
		// invoke.
		updateDisc();
	}

	public final void updateDisc() {
		signatures.clear();
		pkcs7blocks.clear();
		certificates.clear();
	}

	/**
	 * Returns true only if every entry passes checkSignature, or if the same jar name already
	 * passed before; in that case the new list is not examined. A null or empty list or a null
	 * path gives false.
	 */
	public boolean checkSignatures(List sigs, String absPathToJar) {
		Log.debug(ENTNAME, "checkSignatures called for absPathToJar: " + absPathToJar);
		boolean bRetval = false;
		if (sigs == null || sigs.isEmpty() || absPathToJar == null) {
			if (sigs == null) {
				Log.error(ENTNAME, "checkSignatures: sigs == null");
			}
			if (sigs != null && sigs.isEmpty()) {
				Log.error(ENTNAME, "checkSignatures: isEmpty() == true");
			}
			if (absPathToJar == null) {
				Log.error(ENTNAME, "checkSignatures: absPathToJar == null");
			}
			bRetval = false;
		} else {
			bRetval = true;

			// An empty result means neither the "file:"/"http:"..."!/" form nor a "/"..."jar" form
			// was found, and the call fails.
			String jarName = getJarName(absPathToJar);
			if (jarName == null || jarName.length() <= 0) {
				bRetval = false;
				Log.error(ENTNAME, "checkSignatures: failed to extract JAR name from '" + absPathToJar + "'");
			} else {
				// Check to see if this JAR has been validated already
				if (signatures.get(jarName) != null) {
					Log.debug(ENTNAME, "checkSignatures: already validated JAR '" + jarName + "'");
					bRetval = true;
				} else {
					bRetval = true;
					int sigSize = sigs.size();

					// Stops at the first failing entry, so later entries are never parsed once one
					// fails.
					for (int a = 0; a < sigSize && bRetval; a++) {
						byte[] oneSig = (byte[]) sigs.get(a);
						bRetval = checkSignature(oneSig);
					}

					// Caching only on success means a failed jar is checked again in full on the
					// next call.
					if (bRetval) {
						signatures.put(jarName, sigs);
					}

					Log.debug(ENTNAME, "checkSignatures: returning: " + bRetval);
				}
			}
		}

		return bRetval;
	}

	/**
	 * Accepts bytes that start with the text "Signature-Version" and whose main manifest
	 * attributes have BDJ-Signature-Version and Signature-Version both equal to "1.0" plus a
	 * SHA1-Digest-Manifest value.
	 */
	private boolean checkSignature(byte[] sig) {
		boolean bRetval = false;
		// Fetch the leading characters of the file.
		// These should be "Signature-Version".

		String sigStr = new String(sig);
		// The bytes are decoded with the platform default charset, and must be at least as long as
		// the header name or substring throws.
		String compare = sigStr.substring(0, SIGNATURE_VERSION.length());

		ByteArrayInputStream bais = new ByteArrayInputStream(sig);

		if (SIGNATURE_VERSION.compareTo(compare) == 0) {
			try {
				Manifest sigFile = new Manifest();

				// Manifest.read parses only the section format; no digest value is compared with
				// any manifest here.
				sigFile.read(bais);
				Attributes atts = sigFile.getMainAttributes();

				String bdjSigVer = atts.getValue(new Attributes.Name(BDJ_SIGNATURE_VERSION));
				String stdSigVer = atts.getValue(new Attributes.Name(SIGNATURE_VERSION));
				String digestManifest = atts.getValue(new Attributes.Name(SHA1_DIGEST_MANIFEST));

				bRetval = "1.0".equals(bdjSigVer) && "1.0".equals(stdSigVer) && digestManifest != null;
			} catch (IOException e) {
				Log.error(ENTNAME, "checkSignature: Unable to open signature file");
			}
		} else {
			Log.debug(ENTNAME, "checkSignature: invalid first line in signature file: '" + sigStr + "'");
		}

		if (!bRetval) {
			Log.error(ENTNAME, "checkSignature: returning " + bRetval);
		}

		return bRetval;
	}

	/**
	 * Same all-or-nothing pattern as checkSignatures, but each block is parsed into a PKCS7Handler
	 * and the handler array is what gets cached.
	 */
	public boolean checkSignatureBlocks(List sigBlocks, String absPathToJar) {
		boolean bRetval = false;

		if (sigBlocks == null || sigBlocks.isEmpty() || absPathToJar == null) {
			if (sigBlocks == null) {
				Log.error(ENTNAME, "checkSignatureBlocks: sigBlocks == null");
			}
			if (sigBlocks != null && sigBlocks.isEmpty()) {
				Log.error(ENTNAME, "checkSignatureBlocks: sigBlocks.isEmpty() == true");
			}
			if (absPathToJar == null) {
				Log.error(ENTNAME, "checkSignatureBlocks: absPathToJar == null");
			}
			bRetval = false;
		} else {
			bRetval = true;

			String jarName = getJarName(absPathToJar);

			Log.debug(ENTNAME, "checkSignatureBlocks: adsPathToJar = '" + absPathToJar + "', jarName = '" + jarName + "'");
			if (jarName == null || jarName.length() <= 0) {
				Log.error(ENTNAME, "checkSignatureBlocks: failed to extract JAR name from '" + absPathToJar + "'");
				bRetval = false;
			} else {
				// A jar name seen before returns true without looking at the new blocks.
				if (pkcs7blocks.get(jarName) != null) {
					Log.debug(ENTNAME, "checkSignatureBlocks: already validated: '" + jarName + "'");
					bRetval = true;
				} else {
					int sigBlockSize = sigBlocks.size();
					// Slots are filled by index; the array is stored only when the loop ends with
					// every slot set.
					PKCS7Handler[] myHandler = new PKCS7Handler[sigBlockSize];

					PKCS7Handler handler = null;
					Log.debug(ENTNAME, "checkSignatureBlocks: adding " + sigBlockSize + " signature blocks");
					bRetval = true;
					for (int a = 0; a < sigBlockSize && bRetval; a++) {

						byte[] oneSigBlock = (byte[]) sigBlocks.get(a);
						handler = checkSignatureBlock(oneSigBlock);
						bRetval = handler != null;

						if (bRetval) {
							myHandler[a] = handler;
						}
					}

					if (bRetval) {
						pkcs7blocks.put(jarName, myHandler);
					}
					
					Log.debug(ENTNAME, "checkSignatureBlocks: checked " + sigBlocks.size() + " signature blocks, returning " + bRetval );					
				}
			}
		}

		return bRetval;
	}

	/**
	 * Returns the parsed handler, or null when parsing or closing the stream fails. A content type
	 * other than SIGNED_DATA_OID or DATA_OID, a version other than 0 or 1, a signer count other
	 * than 1, a SignerInfo version other than 1, or a digest other than SHA1/SHA throws
	 * SecurityException. No catch here handles that exception, so it leaves this method and
	 * checkSignatureBlocks.
	 */
	private PKCS7Handler checkSignatureBlock(byte[] signatureBlock) {

		PKCS7Handler handler = null;

		ByteArrayInputStream inStream = new ByteArrayInputStream(signatureBlock);

		try {
			handler = new PKCS7Handler(inStream);
			String contentType = handler.getContentType();

			if (!(SIGNED_DATA_OID.equals(contentType) || DATA_OID.equals(contentType)))
				throw new SecurityException("Signature block file must be of content type = SignedData");

			int version = handler.getVersion();
			if (version != 0 && version != 1) {
				throw new SecurityException("Signature block file must be version 0 or 1");
			}

			int signerInfoCount = handler.getSignerInfoCount();
			if (signerInfoCount != 1)
				throw new SecurityException("SignerInfos collection must be length 1");

			int sigVersion = handler.getSignerInfoVersion();

			if (sigVersion != 1)
				throw new SecurityException("SignerInfo version must be 1");

			// Compared without case, so "sha1" and "SHA" both pass.
			String digestAlg = handler.getSignerAlgorithm();

			if (!("SHA1".equalsIgnoreCase(digestAlg) || "SHA".equalsIgnoreCase(digestAlg)))
				throw new SecurityException("SignerInfo digest algorithm must be SHA1 not " + digestAlg);

		} catch (PKCS7Exception e) {
			handler = null;
		} catch (IOException e) {
			handler = null;
		} finally {
			// Runs on every path; a close failure turns even a fully checked handler into null.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					handler = null;
				}
			}
		}

		if (handler == null) {
			Log.error(ENTNAME, "checkSignatureBlock: returning " + handler);
		}

		return handler;
	}

	/**
	 * Returns true if a chain from some leaf in orig verifies and ends in a root accepted by
	 * isTrusted, or by isSelfSigned when allowSelfSigned is set. A leaf whose organization id
	 * differs from appId.getOID() throws SecurityException instead of returning false. A
	 * SecurityException from isVerified also passes through.
	 */
	public boolean addCertificates(Certificate[] orig, String jarFilePath, boolean allowSelfSigned, AppID appId) {

		if (orig == null || jarFilePath == null) {
			return false;
		}

		// The cache lookup uses the full path, not getJarName, so two spellings of one jar are two
		// entries.
		if (getCertificates(jarFilePath) != null) {
			Log.debug(ENTNAME, "Call to getCertificates in addCertificates returned true");
			return true;
		}

		// With no leaf found the loop does not run, valid stays false and nothing is stored.
		X509Certificate[] leaves = getLeafCertificates(orig);
		boolean valid = false;
		X509Certificate[] certs = null;

		// iterate
		for (int i = 0; i < leaves.length && !valid; i++) {

			// build a chain from the leaf to the root
			List certChain = CertificateChain.getCertificateChain(leaves[i], orig);
			// After the loop, certs holds the last chain tried, which is the accepted one when
			// valid is true.
			certs = (X509Certificate[]) certChain.toArray(new X509Certificate[certChain.size()]);

			// once in the chain, verify against the parents
			valid = isVerified(certs);

			if (valid) {
				// Only the chain's last certificate, its root, is tested against the root list.
				boolean trusted = isTrusted(certs[certs.length - 1]);

				if (!trusted && allowSelfSigned) {
					trusted = isSelfSigned(certs[certs.length - 1]);
				}

				valid = trusted;
			}

		}

		if (valid) {
			// certs[0] is the leaf the chain was built from.
			if (!verifyOrganizationIdentifier(certs[0], appId.getOID())) {
				throw new SecurityException("Leaf certificate organization id does not match BDJO organization id ["
						+ appId.getOID() + "]");
			}

			// once everything has passed verification, we add the certificates
			// to the map
			String hash = getHash(jarFilePath);

			certificates.put(hash, certs);
		}

		return valid;	}

	/**
	 * Returns null for a path never accepted by addCertificates, or after updateDisc.
	 */
	public Certificate[] getCertificates(String jarFilePath) {
		String hash = getHash(jarFilePath);

		return (Certificate[]) certificates.get(hash);
	}
	
	/**
	 * The key is used as given, so callers must pass the name form produced by getJarName, which
	 * is how entries were stored.
	 */
	public PKCS7Handler[] getSignatureBlocks(String jarFile ) {
		return (PKCS7Handler[]) pkcs7blocks.get( jarFile );
	}

	/**
	 * Returns the path unchanged, so certificate cache keys are the exact path strings.
	 */
	private static String getHash(String jar) {
		// TODO: perhaps a real hashing algorithm?

		return jar;
	}

	/**
	 * Checks whether the certificate is one of the root certificates listed
	 * for the current disc, or is signed by one of them.
	 */
	static boolean isTrusted(X509Certificate caCert) {
		X509Certificate[] trustedCerts = null;
		// The root list is chosen by the disc id AppInfo reports as last, so the same certificate
		// can pass for one disc and fail for another.
		String discId = AppInfo.getInstance().getLastDisc();
		Log.debug(ENTNAME, "isTrusted: found disc id: " + discId);

		try {
			// Any RCLException, such as no list for this disc, makes the answer false before any
			// comparison.
			trustedCerts = RootCertificateList.getInstance().getCertificates(discId);
		} catch (RCLException rclException) {
			Log.debug(ENTNAME, "isTrusted: generated RCLException");
			return false;
		}

		// First pass: a certificate equal to a listed root, subject and full equals both, passes
		// at once.
		for (int a = 0; a < trustedCerts.length; a++) {
			Log.debug(ENTNAME, "isTrusted: cert subject = '" + caCert.getSubjectDN() + ", trusted CA subject = '"
					+ trustedCerts[a].getSubjectDN());

			if (caCert.getSubjectDN().equals(trustedCerts[a].getSubjectDN()) && caCert.equals(trustedCerts[a])) {
				Log.debug(ENTNAME, "certificate and trusted certificate " + a + " are identical");
				return true;
			} else {
				Log.debug(ENTNAME, "isTrusted: subjects do not match");
			}
		}

		boolean overallGood = false;

		// Second pass: the certificate passes if its issuer names a listed root and its signature
		// verifies with that root's public key; the loop ends at the first success.
		for (int a = 0; a < trustedCerts.length && !overallGood; a++) {

			Log.debug(ENTNAME, "isTrusted: cert issuer = '" + caCert.getIssuerDN() + ", trusted CA subject = '"
					+ trustedCerts[a].getSubjectDN());

			// Only the distinguished names are matched to pick a candidate; the verify call below
			// does the actual check.
			if (caCert.getIssuerDN().equals(trustedCerts[a].getSubjectDN())) {
				try {
					Log.debug(ENTNAME, "isTrusted: verifying public key for trusted CA: " + trustedCerts[a].getPublicKey());
					caCert.verify(trustedCerts[a].getPublicKey());

					overallGood = true;
				} catch (CertificateException e) {
					Log.debug(ENTNAME, "isTrusted: got CertificateException");
				} catch (InvalidKeyException e) {
					Log.debug(ENTNAME, "isTrusted: got InvalidKeyException");
				} catch (NoSuchAlgorithmException e) {
					Log.debug(ENTNAME, "isTrusted: got NoSuchAlgorithmException");
				} catch (NoSuchProviderException e) {
					Log.debug(ENTNAME, "isTrusted: got NoSuchProviderException");
				} catch (SignatureException e) {
					Log.debug(ENTNAME, "isTrusted: got SignatureException");
				}
			}
		}

		Log.debug(ENTNAME, "isTrusted returning: " + overallGood);

		return overallGood;
	}

	/**
	 * True only when issuer and subject names are equal and the certificate verifies with its own
	 * public key; any verify exception leaves false.
	 */
	private static boolean isSelfSigned(X509Certificate root) {
		boolean bRetval = false;

		// we know this is our last point
		if (root.getIssuerDN().equals(root.getSubjectDN())) {
			// if we are here, we are self-signed
			try {
				root.verify(root.getPublicKey());
				bRetval = true;
			} catch (InvalidKeyException e) {
			} catch (CertificateException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (NoSuchProviderException e) {
			} catch (SignatureException e) {
			}
		}

		return bRetval;
	}

	/**
	 * Example: "jar:file:/disc/app.jar!/Main.class" gives "file:/disc/app.jar". Without "!/",
	 * "/disc/app.jar" gives "file:/disc/app.jar" via the slash and ".jar" positions. Anything else
	 * gives "". The argument must not be null.
	 */
	public static String getJarName(String absPathToJar) {
		int filePortionIndex = absPathToJar.indexOf("file:");
		int filePortionEnd = absPathToJar.indexOf("!/");
		String jarName = "";

		if (filePortionIndex == -1) {
			filePortionIndex = absPathToJar.indexOf("http:");
		}

		// Both markers are needed; a "file:" with no "!/" falls to the slash branch, which always
		// adds "file:" again.
		if (filePortionIndex >= 0 && filePortionEnd >= 0) {
			jarName = absPathToJar.substring(filePortionIndex, filePortionEnd);
		} else {
			int locOfSlash = absPathToJar.indexOf("/");
			int locOfJar = absPathToJar.indexOf(".jar");

			if (locOfSlash >= 0 && locOfJar >= 0) {
				// Adds 4 to the ".jar" position to keep the extension, and starts at the first "/"
				// in the string.
				jarName = absPathToJar.substring(locOfSlash, locOfJar + 4); // +4
																			// =
																			// add
																			// ".jar"
				jarName = "file:" + jarName;
			}
		}

		Log.debug(ENTNAME, "getJarName: jarPath = '" + absPathToJar + "', jarName = '" + jarName + "'");

		return jarName;
	}

	/**
	 * Used only by verifyOrganizationIdentifier: the organization field marker, the separator
	 * before the id, and the id length in hex digits.
	 */
	final static private String ORGANIZATION_IDENTIFIER = "O=";
	final static private String ORGANIZATION_SEPARATOR = ".";
	final static private int ORGANIZATION_LENGTH = 8;

	/**
	 * Finds the first "O=" in the subject name, the first "." after it, then reads the next 8
	 * characters as hex. Example: "O=Studio.0000002A" gives "0000002A", which is 42 and must equal
	 * bdjorgid. No "O=" or no dot returns false. Fewer than 8 characters after the dot makes
	 * substring throw, and non-hex text throws NumberFormatException.
	 */
	public static boolean verifyOrganizationIdentifier(X509Certificate certificate, int bdjorgid) {
		// the 'O=' field should appear in the object name
		// it is possible to have more than one, but the spec says that the
		// fields will be stuck together so we only need to grab the first one
		String subject = certificate.getSubjectDN().toString();

		int orgfield = subject.indexOf(ORGANIZATION_IDENTIFIER);
		boolean bReturn = false;

		Log.debug(ENTNAME, "verifyOrganizationIdentifier: subject = '" + subject + "', orgfield = " + orgfield);

		// If we cannot find the string "O=" then we have no organization id
		// we will then fail out
		if (orgfield >= 0) {
			orgfield = subject.indexOf(ORGANIZATION_SEPARATOR, orgfield + ORGANIZATION_IDENTIFIER.length());
			Log.debug(ENTNAME, "verifyOrganizationIdentifier: subject = '" + subject + "', orgfield = " + orgfield);

			// dots separate the fields, so we find the dot. If the dot is not
			// found, we have a malformed DN
			if (orgfield >= 0) {

				String orgStr = subject.substring(orgfield + ORGANIZATION_SEPARATOR.length(), orgfield
						+ ORGANIZATION_LENGTH + ORGANIZATION_SEPARATOR.length());

				// Parsed as long then narrowed, so "FFFFFFFF" becomes 4294967295 and then -1,
				// which matches a negative int id.
				int orgidint = (int) Long.parseLong(orgStr, 16);

				Log.debug(ENTNAME, "verifyOrganizationIdentifier: orgStr = '" + orgStr + "', orgidint = " + orgidint
						+ " [" + orgStr + "]");
				Log.debug(ENTNAME,
						"verifyOrganizationIdentifier: AppInfo.getInstance().getAppId() = " + bdjorgid + " ["
								+ Long.toHexString(bdjorgid) + "]");
				Log.debug(ENTNAME, "verifyOrganizationIdentifier: bdjorgid = " + bdjorgid);

				bReturn = (orgidint == bdjorgid);

				if (bReturn == false)
					Log.debug(ENTNAME, "verifyOrganizationIdentifier: leaf orgid [" + orgidint + "(" + orgStr
							+ ")] != BDJO orgid [" + Long.toHexString(bdjorgid) + "]");
			}
		}

		return bReturn;
	}

	/**
	 * Walks the chain leaf to root, checking each child with its parent's public key. Each child
	 * must also use SHA1withRSA, be version 3 and be within its validity dates. The last
	 * certificate is only used as a parent here. A chain of one certificate returns true.
	 */
	static boolean isVerified(Certificate[] certChain) {

		boolean valid = true;

		// From getLeaf, they will be in give order leaf -> root.
		Log.debug(ENTNAME, "isVerified: validating chain of length: " + certChain.length);
		for (int j = 0; j < certChain.length - 1; j++) {
			X509Certificate child = (X509Certificate) certChain[j];
			X509Certificate parent = (X509Certificate) certChain[j + 1];

			try {
				child.verify(parent.getPublicKey());

				// These SecurityExceptions are not among the caught types and reach
				// addCertificates' caller, unlike the logged failures below.
				if (!child.getSigAlgName().equals(SHA1WITHRSA)) {
					throw new SecurityException("Certificate algorithm is not " + SHA1WITHRSA + ", but is instead "
							+ child.getSigAlgName());
				}

				if (child.getVersion() != X509_CERTIFICATE_VERSION) {
					throw new SecurityException("Certificate version is not " + X509_CERTIFICATE_VERSION
							+ ", but is instead " + child.getVersion());
				}

				// An expired or not-yet-valid certificate throws a CertificateException subclass
				// and is caught below as a plain failure.
				child.checkValidity();
			} catch (InvalidKeyException e) {
				Log.debug(ENTNAME, "isVerified: addCertificates: got InvalidKeyException: " + e);
				valid = false;
				break;
			} catch (CertificateException e) {
				Log.debug(ENTNAME, "isVerified: addCertificates: got CertificateException: " + e);
				valid = false;
				break;
			} catch (NoSuchAlgorithmException e) {
				Log.debug(ENTNAME, "isVerified: addCertificates: got NoSuchAlgorithmException: " + e);
				valid = false;
				break;
			} catch (NoSuchProviderException e) {
				Log.debug(ENTNAME, "isVerified: addCertificates: got NoSuchProviderException: " + e);
				valid = false;
				break;
			} catch (SignatureException e) {
				Log.debug(ENTNAME, "isVerified: addCertificates: got SignatureException: " + e);
				valid = false;
				break;
			}
		}

		return valid;
	}

	X509Certificate[] getLeafCertificates(Certificate[] orig) {
		X509Certificate[] certs = null;

		if (orig != null) {
			// determine the leaf certificates by comparing the
			// identity of all certificates to all other certificates
			// A leaf certificate is not an issuer of any other
			// certificate.

			int len = orig.length;
			int x = len;
			boolean[] leaves = new boolean[len];

			for (int a = 0; a < len; a++) {
				leaves[a] = true;

				// Skipping a == b keeps a self-issued root from ruling itself out; only another
				// certificate it issued does that.
				for (int b = 0; b < len; b++) {
					if (a != b) {
						X509Certificate a_cert = (X509Certificate) (orig[a]);
						X509Certificate b_cert = (X509Certificate) (orig[b]);

						if (a_cert.getSubjectDN().equals(b_cert.getIssuerDN())) {
							leaves[a] = false;
							x--;
							// The break keeps x from being decremented more than once per
							// certificate, so x ends as the exact leaf count used to size the
							// array.
							break;
						}
					}
				}
			}

			certs = new X509Certificate[x];

			x = 0;
			for (int a = 0; a < len; a++) {
				if (leaves[a] == true) {
					certs[x++] = (X509Certificate) (orig[a]);
				}
			}
		}

		return certs;
	}
}
