/*
 * A CodeSource that also carries two strings, a main path and a class path. BDJPolicy fills them
 * with the location and the entry name of a permission request file in the JAR, for
 * PermissionHandler.
 */
package com.philips.bluray.security;

import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;

/**
 * The code source of an application's classes: the location and signers of its JAR, with the
 * path of the main JAR ("file:/.../BDMV/JAR/nnnnn.jar!/...") and the class path in it.
 */
public class BDJCodeSource extends CodeSource
{
	private final String mainPath;

	private final String mainClassPath;

	public BDJCodeSource(URL location, Certificate[] certificates, String mainPath, String mainClassPath)
	{
		super(location, certificates);
		this.mainPath = mainPath;
		this.mainClassPath = mainClassPath;
	}

	public String getMainPath()
	{
		return mainPath;
	}

	public String getMainClassPath()
	{
		return mainClassPath;
	}
}
