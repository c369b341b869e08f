/*
 * A one-method test that callers use to accept or reject strings.
 */
package com.philips.bluray.filter;

/**
 * Decides whether a string, such as a path, passes.
 */
public interface StringFilter
{
	boolean pass(String value);
}
