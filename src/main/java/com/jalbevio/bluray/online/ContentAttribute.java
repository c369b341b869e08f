/*
 * Stub whose getContentCertID returns null on every call.
 */
package com.jalbevio.bluray.online;

public class ContentAttribute {
	public byte[] getContentCertID()
	{
		return null;
	}
}
