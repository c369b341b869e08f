/*
 * A base class that ties a control to its player's handler and lets subclasses ask for the
 * handler's JMF state.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import java.awt.Component;

import javax.media.Control;
import javax.media.Controller;

/**
 * The base of the player's controls: the control of one player (its controller). The player hands
 * each control out wrapped in a ControlProxy.
 */
public abstract class GenericControl implements Control
{
	private final Handler controller;

	protected GenericControl(Handler controller)
	{
		this.controller = controller;
	}

	public Handler getController()
	{
		return controller;
	}

	/**
	 * The player is active while it holds the decoder: from Prefetched on, until it is deallocated
	 * or closed.
	 */
	boolean isPlayerActive()
	{
		// JMF states are ordered integers, so this is true for Prefetched and Started and false
		// for every earlier state.
		return controller.getState() >= Controller.Prefetched;
	}

	boolean isPlayerStarted()
	{
		return controller.getState() == Controller.Started;
	}

	/**
	 * Called when the player is closed; a control lets go of its listeners here.
	 */
	public void destroy()
	{
	}

	/**
	 * The controls have no user interface of their own.
	 */
	public Component getControlComponent()
	{
		// Returning null tells JMF callers that there is no component to show.
		return null;
	}
}
