package com.philips.bluray.security;

import java.net.URL;
import java.net.URLClassLoader;

import com.philips.bluray.application.lifecycle.AppContext;

/**
 * The class loader of one application's classes. Threads of the application have it as their
 * context class loader, which tells the platform the application a call comes from.
 */
public class BDJClassLoader extends URLClassLoader
{
	private final AppContext ctx;

	public BDJClassLoader(URL[] urls, AppContext ctx)
	{
		super(urls, BDJClassLoader.class.getClassLoader());
		this.ctx = ctx;
	}

	public AppContext getCtx()
	{
		return ctx;
	}
}
