/*
 * Checked exception with a message only, thrown by RootCertificateList.
 */
package com.philips.bluray.security.certificate;

/**
 * Thrown when the root certificates of a disc cannot be had.
 */
public class RCLException extends Exception
{
	public RCLException(String message)
	{
		super(message);
	}
}
