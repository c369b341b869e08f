package org.davic.media;

/**
 * Thrown when access to the content is not authorized.
 */
public class NotAuthorizedException extends Exception
{
}
