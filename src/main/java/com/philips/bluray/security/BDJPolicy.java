package com.philips.bluray.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.tv.media.MediaSelectPermission;

import org.dvb.application.AppID;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.permission.PermissionHandler;

/**
 * The platform's security policy. The platform's own code has every permission; the code of an
 * xlet (the classes of a BDJClassLoader) has what the title's BDJO lets it read (BDJOPermissions)
 * and, when its JAR is signed by a chain of the disc's root certificate, what its permission
 * request file grants: the file bluray.&lt;xlet class&gt;.perm of the JAR that names the xlet's
 * organisation and application id. A signed JAR without such a file gets the basic service
 * selection permissions. Every xlet may select the streams of the disc's playlists.
 */
public class BDJPolicy extends Policy
{
	private static final String ENTNAME = BDJPolicy.class.getName();

	/** every xlet's: the media select control lets it select only streams of the playlist it plays */
	private static final Permission MEDIA_SELECT = new MediaSelectPermission("*", null);

	/** the permission request file's permissions per xlet protection domain */
	private final Map requested = new WeakHashMap();

	private BDJPolicy()
	{
	}

	/**
	 * Installs the policy.
	 */
	public static synchronized void init()
	{
		if (!(Policy.getPolicy() instanceof BDJPolicy))
		{
			Policy.setPolicy(new BDJPolicy());
			Log.info(ENTNAME, "BD-J security policy installed");
		}
	}

	public boolean implies(ProtectionDomain domain, Permission permission)
	{
		if (!(domain.getClassLoader() instanceof BDJClassLoader))
		{
			return true;
		}
		return MEDIA_SELECT.implies(permission) || BDJOPermissions.getInstance().getPermissions().implies(permission)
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
		permissions.add(MEDIA_SELECT);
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

	private synchronized PermissionCollection getRequested(ProtectionDomain domain)
	{
		PermissionCollection permissions = (PermissionCollection) requested.get(domain);
		if (permissions == null)
		{
			// a permission check while the file is read finds no permission
			requested.put(domain, new Permissions());
			permissions = readRequested(domain);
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
		AppID id = ((BDJClassLoader) domain.getClassLoader()).getCtx().getAppId();
		CodeSource source = domain.getCodeSource();
		Certificate[] certs = source.getCertificates();
		if (certs == null || certs.length == 0)
		{
			Log.info(ENTNAME, "Application " + id + " is not signed: it gets the permissions of its BDJO only");
			return new Permissions();
		}
		String jar = new File(source.getLocation().getPath()).getPath();
		if (!isTrusted(jar, certs, id))
		{
			Log.warning(ENTNAME, "Application " + id + " is not signed by the disc: it gets the permissions of its BDJO only");
			return new Permissions();
		}
		List files = permissionRequestFiles(jar);
		if (files.isEmpty())
		{
			// the handler grants the basic service permissions to an application without a file
			BDJCodeSource bdjSource = new BDJCodeSource(source.getLocation(), certs, "file:" + jar + "!/", "");
			return new PermissionHandler(id, bdjSource).getPermissions(jar + "!/bluray.perm");
		}
		Permissions permissions = null;
		for (int i = 0; i < files.size() && permissions == null; i++)
		{
			String[] file = (String[]) files.get(i);
			BDJCodeSource bdjSource = new BDJCodeSource(source.getLocation(), certs, "file:" + jar + "!/" + file[0], file[0]);
			permissions = new PermissionHandler(id, bdjSource).getPermissions(file[1]);
			new File(file[1]).delete();
		}
		return (permissions == null) ? new Permissions() : permissions;
	}

	/**
	 * The signature blocks of the JAR must be as BD-J has them, and the signer's chain must end
	 * at the disc's root certificate and belong to the application's organisation.
	 */
	private static boolean isTrusted(String jar, Certificate[] certs, AppID id)
	{
		CertificateHandler handler = CertificateHandler.getInstance();
		try
		{
			List blocks = new ArrayList();
			JarFile file = new JarFile(jar, false);
			try
			{
				for (Enumeration e = file.entries(); e.hasMoreElements();)
				{
					JarEntry entry = (JarEntry) e.nextElement();
					String name = entry.getName().toUpperCase();
					if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA")))
					{
						InputStream in = file.getInputStream(entry);
						blocks.add(in.readAllBytes());
						in.close();
					}
				}
			}
			finally
			{
				file.close();
			}
			return handler.checkSignatureBlocks(blocks, "file:" + jar + "!/")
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
		return false;
	}

	/**
	 * @return the permission request files (bluray.*.perm) of the JAR: their entry names and
	 *         copies of them as files
	 */
	private static List permissionRequestFiles(String jar)
	{
		List files = new ArrayList();
		try
		{
			JarFile file = new JarFile(jar, false);
			try
			{
				for (Enumeration e = file.entries(); e.hasMoreElements();)
				{
					JarEntry entry = (JarEntry) e.nextElement();
					String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
					if (name.startsWith("bluray.") && name.endsWith(".perm"))
					{
						File copy = File.createTempFile("bluray", ".perm");
						InputStream in = file.getInputStream(entry);
						Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
						in.close();
						files.add(new String[] { entry.getName(), copy.getPath() });
					}
				}
			}
			finally
			{
				file.close();
			}
		}
		catch (IOException e)
		{
			Log.error(ENTNAME, e, "Cannot read the permission request files of " + jar);
		}
		return files;
	}
}
