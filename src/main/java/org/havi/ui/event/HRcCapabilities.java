package org.havi.ui.event;

import com.philips.bluray.application.util.SupportedKeys;
import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.dvb.ui.DVBColor;

/**
 * Static lookups for remote control keys: the default presentation of a key event and whether a
 * key is supported.
 */
public class HRcCapabilities extends HKeyCapabilities
{
	/**
	 * Name of this entity as given to localization utils. The class name is used to avoid any name clashes.
	 */
	private static final String ENTITY_NAME = HRcCapabilities.class.getName();

	/**
	 * Protected default constructor.
	 */
	protected HRcCapabilities()
	{
	}

	/**
	 * Return an instance of HEventRepresentation that represents the default presentation for the specified event.
	 *
	 * @param keyCode from KeyEvent
	 * @return an HEventRepresentation that represents the default presentation for the specified event. Note that this is a
	 * dynamic entity: the caller should not cache this value but instead call getRepresentation.
	 */
	public static HEventRepresentation getRepresentation(final int keyCode)
	{
		
		// Colour keys 0 to 3 get fixed red, green, yellow and blue backgrounds; a colour property
		// below overrides them.
		Color bgColor = null;
		Image image = null;
		String string = null;

		switch (keyCode)
		{
			case HRcEvent.VK_COLORED_KEY_0:
				bgColor = Color.red;
				break;
			case HRcEvent.VK_COLORED_KEY_1:
				bgColor = Color.green;
				break;
			case HRcEvent.VK_COLORED_KEY_2:
				bgColor = Color.yellow;
				break;
			case HRcEvent.VK_COLORED_KEY_3:
				bgColor = Color.blue;
				break;
			default:
				break;
		}

		// Look up the name of the static int field of the event class with this key code
		String name = (String) AccessController.doPrivileged(new PrivilegedAction()
		{
		    public Object run()
		    {
                // Runs privileged so the reflection does not depend on the caller's permissions.
                // getFields includes inherited public fields, and the first static int field
                // with this value supplies the name.
                Field[] fields = org.bluray.ui.event.HRcEvent.class.getFields();
                for (int i = 0; i < fields.length; i++)
                {
                    try
                    {
                        Field field = fields[i];
                        if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())
                                && (field.getInt(null) == keyCode))
                        {
                            return field.getName();
                        }
                    }
                    catch (IllegalArgumentException caughtException)
                    {
                        // A field that cannot be read is logged and skipped; null is returned when
                        // nothing matches.
                        Log.error(ENTITY_NAME, caughtException, "HRcEvent field cannot be accessed");
                    }
                    catch (IllegalAccessException caughtException)
                    {
                        Log.error(ENTITY_NAME, caughtException, "HRcEvent field cannot be accessed");
                    }
                }
                
                return null;
		    }
		});
		
		if (name != null)
		{
			// Get the entry for this name, providing the default, and colour
			String key = "havi.ui.event." + name;
			
			// System properties named after the field override the text, colour and symbol. The
			// default text drops the first three characters of the name, so VK_COLORED_KEY_0 gives
			// COLORED_KEY_0.
			string = getProperty(key + ".string", name.substring(3));
			String s = getProperty(key + ".color", null);
			if (s != null)
			{
				try
				{
					int rgb = Integer.parseUnsignedInt(s, 16);
					// Read as hexadecimal ARGB with alpha kept; an unparsable value is logged and
					// the earlier colour stays.
					bgColor = new DVBColor(rgb, true);
				}
				catch (NumberFormatException caughtException)
				{
					Log.warning(ENTITY_NAME, caughtException, s + "should have hexadecimal ARGB representation");
				}
			}
			s = HRcCapabilities.getProperty(key + ".symbol", name + ".gif");
			if (s != null)
			{
				// The symbol, by default the field name plus ".gif", is resolved relative to
				// HEventRepresentation; a missing resource leaves the image null. The platform
				// reads it with its own rights.
				final String symbol = s;
				final URL url = (URL) AccessController.doPrivileged(new PrivilegedAction()
				{
					public Object run()
					{
						return HEventRepresentation.class.getResource(symbol);
					}
				});
				if (url != null)
				{
					image = (Image) AccessController.doPrivileged(new PrivilegedAction()
					{
						public Object run()
						{
							return Toolkit.getDefaultToolkit().getImage(url);
						}
					});
				}
				else
				{
					Log.warning(ENTITY_NAME, s + "not found");
				}
			}
		}

		return new HEventRepresentation(bgColor, string, image);
	}

	/**
	 * Determines if any user input device is supported by the system.
	 *
	 * @return always true.
	 */
	public static boolean getInputDeviceSupported()
	{
		return true;
	}

	/**
	 * Returns a value which indicates if a specific key is supported by the system.
	 *
	 * @param keyCode - the key code to determine supportability e.g. VK_0
	 * @see KeyEvent
	 */
	public static boolean isSupported(int keyCode)
	{
		return SupportedKeys.isSupported(keyCode);
	}

	//
	// Utility methods
	//

	/**
	 * Get a global system property.
	 *
	 * @param key the name of the required property
	 * @param defaultValue the default value for the property should the property not be found
	 * @return the value of the system property, or the default if the property could not be found
	 */
	private static String getProperty(final String key, final String defaultValue) 
	{
		// Privileged so the property read does not depend on the caller's permissions.
		return (String)AccessController.doPrivileged(
            new PrivilegedAction()
            {
                public Object run()
                {
                    return System.getProperty(key, defaultValue);
                }
            });

	}

}
