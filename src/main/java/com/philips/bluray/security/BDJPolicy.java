/*
 * Decides permissions by the protection domain's class loader: code not loaded by a BDJClassLoader
 * passes every check, and xlet code passes when any of four sources implies the permission. The
 * request file source is read once per domain by getRequested, with the platform's rights. It
 * checks the JAR's signature files and chain with CertificateHandler, copies the signed
 * bluray.*.perm entries to temporary files and hands them to PermissionHandler. Results are cached
 * per domain in a WeakHashMap. init installs both this policy and BDJSecurityManager.
 */
package com.philips.bluray.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.tv.media.MediaSelectPermission;
import javax.tv.service.selection.SelectPermission;

import org.dvb.application.AppID;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.permission.PermissionHandler;

/**
 * The platform's security policy. The platform's own code has every permission; the code of an
 * xlet (the classes of a BDJClassLoader) has what the JVM's policy grants all code, what every
 * xlet has (EVERY_XLET), what the title's BDJO lets it read (BDJOPermissions) and, when its JAR
 * is signed by a chain of the disc's root certificate, what its permission request file grants:
 * the file bluray.&lt;xlet class&gt;.perm of the JAR, signed with the xlet's classes, that names
 * the xlet's organisation and application id. A signed JAR without such a file gets the basic
 * service selection permissions.
 */
public class BDJPolicy extends Policy
{
	private static final String ENTNAME = BDJPolicy.class.getName();

	/**
	 * what every xlet has: it reads the platform's properties (the disc and storage roots, the
	 * root of the JAR mount point, the package of the bd: URL handler), selects titles in its
	 * own title context and streams of the disc's playlists (the media select control lets it
	 * select only streams of the playlist it plays)
	 */
	private static final Permissions EVERY_XLET = new Permissions();

	static
	{
		// A trailing wildcard such as bluray.* covers every property name with that prefix.
		String[] properties = { "bluray.*", "dvb.*", "java.io.tmpdir", "java.protocol.handler.pkgs" };
		for (int i = 0; i < properties.length; i++)
		{
			EVERY_XLET.add(new PropertyPermission(properties[i], "read"));
		}
		EVERY_XLET.add(new SelectPermission("*", "own"));
		EVERY_XLET.add(new MediaSelectPermission("*", null));
		// Read-only, so no later add can widen what every xlet gets.
		EVERY_XLET.setReadOnly();
	}

	/** the permission request file's permissions per xlet protection domain */
	private final Map requested = new WeakHashMap();

	/** the JVM's policy that this one replaces */
	private final Policy base;

	private BDJPolicy(Policy base)
	{
		this.base = base;
	}

	/**
	 * Installs the policy, then the security manager that holds the xlets to it.
	 */
	public static synchronized void init()
	{
		// The checks make init safe to repeat: a second call keeps the installed policy instead of
		// wrapping it around itself.
		if (!(Policy.getPolicy() instanceof BDJPolicy))
		{
			// The current policy becomes base, so the JVM's grants still apply to xlets.
			Policy.setPolicy(new BDJPolicy(Policy.getPolicy()));
			Log.info(ENTNAME, "BD-J security policy installed");
		}
		if (!(System.getSecurityManager() instanceof BDJSecurityManager))
		{
			// The policy is installed first, so the manager's first checks already use it.
			System.setSecurityManager(new BDJSecurityManager());
		}
	}

	/**
	 * Reads the permission request file of an xlet's classes as the xlet is loaded, so that what
	 * it grants, and the storage directories it makes, are there when the xlet is initialised.
	 */
	public static void readRequestFile(Class xlet)
	{
		Policy policy = Policy.getPolicy();
		// Before init installs the policy this does nothing.
		if (policy instanceof BDJPolicy)
		{
			((BDJPolicy) policy).getRequested(xlet.getProtectionDomain());
		}
	}

	public boolean implies(ProtectionDomain domain, Permission permission)
	{
		// Platform code passes without consulting any source.
		if (!(domain.getClassLoader() instanceof BDJClassLoader))
		{
			return true;
		}
		// Sources are tried in order and the first that implies ends the check; the BDJO set is
		// rebuilt on every call, and the request file is read on the first check for a domain.
		return base.implies(domain, permission) || EVERY_XLET.implies(permission)
			|| BDJOPermissions.getInstance().getPermissions().implies(permission)
			|| getRequested(domain).implies(permission);
	}

	public PermissionCollection getPermissions(ProtectionDomain domain)
	{
		Permissions permissions = new Permissions();
		if (!(domain.getClassLoader() instanceof BDJClassLoader))
		{
			permissions.add(new AllPermission());
			return permissions;
		}
		// The base grants come first, then the same three sources that implies uses, merged into
		// one collection.
		add(permissions, base.getPermissions(domain));
		add(permissions, EVERY_XLET);
		add(permissions, BDJOPermissions.getInstance().getPermissions());
		add(permissions, getRequested(domain));
		return permissions;
	}

	private static void add(Permissions to, PermissionCollection from)
	{
		for (Enumeration e = from.elements(); e.hasMoreElements();)
		{
			to.add((Permission) e.nextElement());
		}
	}

	private synchronized PermissionCollection getRequested(final ProtectionDomain domain)
	{
		PermissionCollection permissions = (PermissionCollection) requested.get(domain);
		// The lock is reentrant, so a check on this thread during the read comes back here and
		// gets the placeholder instead of starting a second read.
		if (permissions == null)
		{
			// a permission check while the file is read finds no permission
			requested.put(domain, new Permissions());
			// the JAR is read with the platform's rights, also when the xlet's check asks first
			permissions = (PermissionCollection) AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					return readRequested(domain);
				}
			});
			// Made read-only before it is cached, so no caller can add to it.
			permissions.setReadOnly();
			requested.put(domain, permissions);
		}
		return permissions;
	}

	/**
	 * @return the permissions that the xlet's permission request file grants, none when the
	 *         xlet's JAR is not signed by a chain of the disc's root
	 */
	private PermissionCollection readRequested(ProtectionDomain domain)
	{
		// The cast assumes an xlet domain; implies and getPermissions only get here when the
		// loader is a BDJClassLoader.
		AppID id = ((BDJClassLoader) domain.getClassLoader()).getCtx().getAppId();
		CodeSource source = domain.getCodeSource();
		Certificate[] certs = source.getCertificates();
		// With no signers, no request file is looked at.
		if (certs == null || certs.length == 0)
		{
			Log.info(ENTNAME, "Application " + id + " is not signed: it gets the permissions of its BDJO only");
			return new Permissions();
		}
		// Turns the location URL's path into a file path for JarFile.
		String jar = new File(source.getLocation().getPath()).getPath();
		if (!isTrusted(jar, certs, id))
		{
			Log.warning(ENTNAME, "Application " + id + " is not signed by the disc: it gets the permissions of its BDJO only");
			return new Permissions();
		}
		// null and an empty list differ: null means a request file signed by others or changed,
		// which gets nothing, and an empty list means no file, which gets the basic grants below.
		List files = permissionRequestFiles(jar, certs);
		if (files == null)
		{
			Log.warning(ENTNAME, "Application " + id + " has a permission request file that its signers did not sign: it gets the permissions of its BDJO only");
			return new Permissions();
		}
		if (files.isEmpty())
		{
			// the handler grants the basic service permissions to an application without a file
			BDJCodeSource bdjSource = new BDJCodeSource(source.getLocation(), certs, "file:" + jar + "!/", "");
			return new PermissionHandler(id, bdjSource).getPermissions(jar + "!/bluray.perm");
		}
		Permissions permissions = null;
		// Files are tried in JAR order and the first one whose handler returns permissions wins;
		// if the first gives null, the second's result is used.
		for (int i = 0; i < files.size() && permissions == null; i++)
		{
			String[] file = (String[]) files.get(i);
			BDJCodeSource bdjSource = new BDJCodeSource(source.getLocation(), certs, "file:" + jar + "!/" + file[0], file[0]);
			permissions = new PermissionHandler(id, bdjSource).getPermissions(file[1]);
			// The temporary copy is deleted once it has been read, whether or not it produced
			// permissions.
			new File(file[1]).delete();
		}
		return (permissions == null) ? new Permissions() : permissions;
	}

	/**
	 * The signature files and blocks of the JAR must be as BD-J has them, and the signer's chain must
	 * end at the disc's root certificate and belong to the application's organisation.
	 */
	private static boolean isTrusted(String jar, Certificate[] certs, AppID id)
	{
		CertificateHandler handler = CertificateHandler.getInstance();
		try
		{
			List signatures = new ArrayList();
			List blocks = new ArrayList();
			// Opened without verification: the signature files are read as raw bytes for
			// CertificateHandler to check.
			JarFile file = new JarFile(jar, false);
			try
			{
				for (Enumeration e = file.entries(); e.hasMoreElements();)
				{
					JarEntry entry = (JarEntry) e.nextElement();
					// Upper-cased, so extensions match in any case.
					String name = entry.getName().toUpperCase();
					if (name.startsWith("META-INF/") && (name.endsWith(".SF") || name.endsWith(".RSA") || name.endsWith(".DSA")))
					{
						InputStream in = file.getInputStream(entry);
						(name.endsWith(".SF") ? signatures : blocks).add(in.readAllBytes());
						in.close();
					}
				}
			}
			finally
			{
				file.close();
			}
			// All three checks must pass in order; addCertificates runs only after both file
			// checks succeed.
			return handler.checkSignatures(signatures, "file:" + jar + "!/")
				&& handler.checkSignatureBlocks(blocks, "file:" + jar + "!/")
				&& handler.addCertificates(certs, "file:" + jar, false, id);
		}
		catch (IOException e)
		{
			Log.error(ENTNAME, e, "Cannot read " + jar);
		}
		catch (SecurityException e)
		{
			Log.warning(ENTNAME, e, "Signature of " + jar + " refused");
		}
		// Any read or signature failure counts as untrusted.
		return false;
	}

	/**
	 * @return the permission request files (bluray.*.perm) of the JAR: their entry names and
	 *         copies of them as files; null when one of them is not signed by the signers of the
	 *         xlet's classes (certs), or was changed after signing
	 */
	private static List permissionRequestFiles(String jar, Certificate[] certs)
	{
		List files = new ArrayList();
		try
		{
			List names = new ArrayList();
			List contents = new ArrayList();
			JarFile file = new JarFile(jar, true);
			try
			{
				for (Enumeration e = file.entries(); e.hasMoreElements();)
				{
					JarEntry entry = (JarEntry) e.nextElement();
					// Only the last path element is matched, so a bluray.*.perm entry in any
					// directory of the JAR counts.
					String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
					if (name.startsWith("bluray.") && name.endsWith(".perm"))
					{
						// reading the entry verifies it; its signers are known then
						InputStream in = file.getInputStream(entry);
						contents.add(in.readAllBytes());
						in.close();
						// The entry's certificates are compared in order with those of the xlet's
						// classes; an unsigned entry gives null, which differs from the non-empty
						// certs, so it too makes the whole result null.
						if (!Arrays.equals(entry.getCertificates(), certs))
						{
							return null;
						}
						names.add(entry.getName());
					}
				}
			}
			finally
			{
				file.close();
			}
			// Copies are written after the JAR is closed, from the bytes read while it was
			// verified.
			for (int i = 0; i < names.size(); i++)
			{
				File copy = File.createTempFile("bluray", ".perm");
				Files.write(copy.toPath(), (byte[]) contents.get(i));
				files.add(new String[] { (String) names.get(i), copy.getPath() });
			}
		}
		catch (IOException e)
		{
			// On an IOException the list built so far is returned, which is empty when reading the
			// JAR failed.
			Log.error(ENTNAME, e, "Cannot read the permission request files of " + jar);
		}
		catch (SecurityException e)
		{
			Log.warning(ENTNAME, e, "A permission request file of " + jar + " was changed after signing");
			return null;
		}
		return files;
	}
}
