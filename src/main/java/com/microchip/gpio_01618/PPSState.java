package com.microchip.gpio_01618;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** State of the loaded device: its pins, functions and package */
public final class PPSState
{
	/** How pins are ordered. */
	public enum PinOrderMode
	{
		PINS,		// By package pin number
		PORTS		// By port, then port pin number
	}

	// Pins in device order. A pin's index gives its BSP_PIN_<index + 1>_* symbols.
	private static List<PPSPin> pins = new ArrayList<PPSPin>();

	// All functions of the device by name. A function named on several pins is shared.
	private static Map<String, PPSFunction> functions = new HashMap<String, PPSFunction>();

	// Package the pin numbers are read for.
	private static String devicePackage = "";

	// Does this device have remappable pins?
	private static boolean ppsDevice = false;

	private static PinOrderMode pinOrderMode = PinOrderMode.PINS;

	private PPSState()
	{
	}

	/**
	 * Load a device description, replacing the pins of the device loaded before. Each pin gives
	 * its functions in priority order, the first ranked highest.
	 */
	public static void load(InputStream device) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(device).getDocumentElement();
		for (PPSPin pin : pins)
		{
			pin.destroy();
		}
		pins = new ArrayList<PPSPin>();
		functions = new HashMap<String, PPSFunction>();
		devicePackage = root.getAttribute("package");
		ppsDevice = Boolean.parseBoolean(root.getAttribute("pps"));
		Map<String, PPSPort> ports = new HashMap<String, PPSPort>();
		for (Element e : elements(root, "port"))
		{
			ports.put(e.getAttribute("name"), new PPSPort(e.getAttribute("name"), Boolean.parseBoolean(e.getAttribute("hidden"))));
		}
		for (Element e : elements(root, "pin"))
		{
			PPSPin pin = new PPSPin();
			pin.setName(e.getAttribute("name"));
			pin.set5V(Boolean.parseBoolean(e.getAttribute("tol5v")));
			pin._hidden = Boolean.parseBoolean(e.getAttribute("hidden"));
			String portName = e.hasAttribute("port") ? e.getAttribute("port") : PPSPort.None;
			if (!ports.containsKey(portName))
			{
				ports.put(portName, new PPSPort(portName, false));
			}
			pin.port = ports.get(portName);
			if (e.hasAttribute("bit"))
			{
				pin.port_pin = Integer.parseInt(e.getAttribute("bit"));
			}
			for (Element n : elements(e, "number"))
			{
				pin.pin_map.put(n.getAttribute("package"), n.getAttribute("value"));
			}
			for (Element f : elements(e, "function"))
			{
				String name = f.getAttribute("name");
				PPSFunction func = functions.get(name);
				if (func == null)
				{
					func = new PPSFunction(name, Boolean.parseBoolean(f.getAttribute("analog")), Boolean.parseBoolean(f.getAttribute("debug")),
						Boolean.parseBoolean(f.getAttribute("gpio")), Boolean.parseBoolean(f.getAttribute("pps")));
					for (Element c : elements(f, "constraint"))
					{
						func.addConstraint(c.getAttribute("component"), c.getAttribute("symbol"), c.getAttribute("value"));
					}
					functions.put(name, func);
				}
				pin.function_names.add(name);
				pin.functions.add(func);
			}
			for (Element a : elements(e, "fixed"))
			{
				pin.addFixedAttribute(PPSPin.FixedAttribute.valueOf(a.getAttribute("attribute")), a.getAttribute("value"));
			}
			pins.add(pin);
		}
		rebuild();
	}

	private static List<Element> elements(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	public static List<PPSPin> getPins()
	{
		return pins;
	}

	/** Index of the pin in the loaded device, or -1 if it is not loaded. */
	public static int getPinIndex(PPSPin pin)
	{
		return pins.indexOf(pin);
	}

	/** Function by name, or null if the device has none. */
	public static PPSFunction getFunction(String name)
	{
		return functions.get(name);
	}

	public static String getPackage()
	{
		return devicePackage;
	}

	public static boolean isPPSDevice()
	{
		return ppsDevice;
	}

	/** Rebuild every pin. */
	public static void rebuild()
	{
		for (PPSPin pin : pins)
		{
			pin.rebuild();
		}
	}

	/** Write every pin's lock and mode to the tree, also when the core is headless. */
	public static void updateTree()
	{
		for (PPSPin pin : pins)
		{
			pin.updateFunctionTypeAndMode();
		}
	}

	/** No pin view is part of this code, so there is nothing to redraw. */
	public static void repaint()
	{
	}

	public static PinOrderMode getPinOrderMode()
	{
		return pinOrderMode;
	}

	public static void setPinOrderMode(PinOrderMode mode)
	{
		pinOrderMode = mode;
	}
}
