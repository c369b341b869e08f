/*
 * Wraps a JAR manifest and answers, for each entry name, which DSM-CC object kind its section
 * declares.
 */
package com.philips.bluray.io.dsmcc;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The manifest of a disc JAR. An entry's section may give its DSM-CC object kind:
 * <pre>
 * Name: img/a.png
 * DSMCC-Object-Kind: stream        (or stream-event)
 * </pre>
 */
public class BDManifest
{
	private static final Attributes.Name OBJECT_KIND = new Attributes.Name("DSMCC-Object-Kind");

	private final Manifest manifest;

	BDManifest(Manifest manifest)
	{
		this.manifest = manifest;
	}

	public boolean isStream(String entryName)
	{
		return "stream".equals(getKind(entryName));
	}

	public boolean isStreamEvent(String entryName)
	{
		return "stream-event".equals(getKind(entryName));
	}

	private String getKind(String entryName)
	{
		Attributes attributes = manifest.getAttributes(entryName);
		// An entry with no section of its own, or with no kind attribute, gives null, so it is
		// neither a stream nor a stream event.
		return (attributes == null) ? null : attributes.getValue(OBJECT_KIND);
	}
}
