package org.havi.ui;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * A text that can have the focus, shown by its look (an HTextLook at first) in its area.
 */
public class HText extends HVisible implements HNavigable
{
	private static HTextLook defaultLook = new HTextLook();

	private final FocusManager focusManager;

	/**
	 * A text at (0, 0) of no size, with the text for all states.
	 */
	public HText(String text)
	{
		this(text, 0, 0, 0, 0);
	}

	/**
	 * A text at (x, y) of the size, with the text for all states.
	 */
	public HText(String text, int x, int y, int width, int height)
	{
		super(null, x, y, width, height);
		setTextContent(text, ALL_STATES);
		try
		{
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
		focusManager = new FocusManager(this);
	}

	public void setMove(int keyCode, HNavigable target)
	{
		focusManager.setMove(keyCode, target);
	}

	public HNavigable getMove(int keyCode)
	{
		return focusManager.getMove(keyCode);
	}

	public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right)
	{
		focusManager.setFocusTraversal(up, down, left, right);
	}

	public boolean isSelected()
	{
		return focusManager.isSelected();
	}

	public void setGainFocusSound(HSound sound)
	{
		focusManager.setGainFocusSound(sound);
	}

	public void setLoseFocusSound(HSound sound)
	{
		focusManager.setLoseFocusSound(sound);
	}

	public HSound getGainFocusSound()
	{
		return focusManager.getGainFocusSound();
	}

	public HSound getLoseFocusSound()
	{
		return focusManager.getLoseFocusSound();
	}

	public void addHFocusListener(HFocusListener l)
	{
		focusManager.addHFocusListener(l);
	}

	public void removeHFocusListener(HFocusListener l)
	{
		focusManager.removeHFocusListener(l);
	}

	public int[] getNavigationKeys()
	{
		return focusManager.getNavigationKeys();
	}

	public void processHFocusEvent(HFocusEvent event)
	{
		focusManager.processHFocusEvent(event);
	}
}
