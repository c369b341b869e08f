/*
 * Checked exception with no message, thrown when the requested sort order is not available.
 */
package javax.tv.service.navigation;

/**
 * Thrown when a ServiceList cannot be sorted in the requested order.
 */
public class SortNotAvailableException extends Exception
{
	public SortNotAvailableException()
	{
	}
}
