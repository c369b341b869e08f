/*
 * Immutable pair of organisation id and application id, usable as a map key.
 */
package org.dvb.application;

/**
 * Identifies an application by its organisation id and application id.
 */
public class AppID
{
	private final int oid;

	private final int aid;

	public AppID(int oid, int aid)
	{
		this.oid = oid;
		this.aid = aid;
	}

	public int getOID()
	{
		return oid;
	}

	public int getAID()
	{
		return aid;
	}

	public boolean equals(Object other)
	{
		// Equal only to another AppID with the same two ints.
		return (other instanceof AppID) && ((AppID) other).oid == oid && ((AppID) other).aid == aid;
	}

	public int hashCode()
	{
		// Consistent with equals; for example oid 1 and aid 2 give 1*31+2 = 33.
		return oid * 31 + aid;
	}

	public String toString()
	{
		// Hex without padding or prefix, for example oid 0x1A and aid 0x4001 give "1a.4001".
		return Integer.toHexString(oid) + "." + Integer.toHexString(aid);
	}
}
