/*
 * Type-safe enumeration of title kinds built on ServiceType. The constants are told apart by
 * identity, so compare them with ==.
 */
package org.bluray.ti;

import javax.tv.service.ServiceType;

/**
 * The kinds of title.
 */
public class TitleType extends ServiceType
{
	/** A BD-J title played as a movie title */
	public static final TitleType BDJ_MOVIE = new TitleType();

	/** A BD-J interactive title */
	public static final TitleType BDJ_INTERACTIVE = new TitleType();

	protected TitleType()
	{
	}
}
