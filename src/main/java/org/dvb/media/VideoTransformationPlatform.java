/*
 * Describes a platform-made conversion with no clip, unit scaling and no position, so only its two
 * flags tell one instance from another.
 */
package org.dvb.media;

/**
 * A transformation the platform makes for a format conversion: pan and scan, or one where the
 * player chooses the conversion itself (platform managed).
 */
public class VideoTransformationPlatform extends VideoTransformation
{
	private final boolean platformManaged;

	public VideoTransformationPlatform(boolean panAndScan, boolean platformManaged)
	{
		super(null, 1.0f, 1.0f, null);
		// Sets the package field inherited from VideoTransformation, because the super constructor
		// takes no such flag.
		this.panAndScan = panAndScan;
		this.platformManaged = platformManaged;
	}

	public boolean isPlatformManaged()
	{
		return platformManaged;
	}
}
