/*
 * Checked exception for a signature block that cannot be read as SignedData.
 */
package misc.bluray.jvmbi;

/**
 * Thrown when a PKCS#7 signature block is not a valid SignedData structure.
 */
public class PKCS7Exception extends Exception
{
	public PKCS7Exception(String message)
	{
		super(message);
	}
}
