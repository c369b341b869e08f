/*
 * Names the permission for the video decoder's drip feed mode; it is built from a name alone, with
 * null as ActionPermission's second argument.
 */
package org.dvb.media;

import com.philips.bluray.security.ActionPermission;

/**
 * Permission to use the drip feed mode of the video decoder. The name may be empty.
 */
public final class DripFeedPermission extends ActionPermission
{
	public DripFeedPermission(String name)
	{
		super(name, null);
	}
}
