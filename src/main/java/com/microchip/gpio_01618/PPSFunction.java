package com.microchip.gpio_01618;

import com.microchip.h3.database.ComponentManager;
import com.microchip.mh3.database.Database;

import java.util.ArrayList;
import java.util.List;

/** Represents a function that pins can be assigned to */
public final class PPSFunction
{
	// Function name, for example "U1RX".
	private final String name;

	// Is this an analog function?
	private final boolean _analog;

	// Is this a debugging function?
	private final boolean _debug;

	// Is this a general purpose I/O function?
	private final boolean _gpio;

	// Is this a remappable peripheral function?
	private final boolean _pps;

	// Host symbols that must hold a value for this function to be usable: component, symbol ID
	// and value.
	private final List<String[]> _constraints = new ArrayList<String[]>();

	// Pin this function is locked to, or null.
	private PPSPin _lockPin;

	// Peripheral instance given with the lock.
	private int _lockInstance = PPSPin.UNUSED_INSTANCE;

	PPSFunction(String name, boolean analog, boolean debug, boolean gpio, boolean pps)
	{
		this.name = name;
		_analog = analog;
		_debug = debug;
		_gpio = gpio;
		_pps = pps;
	}

	void addConstraint(String component, String symbol, String value)
	{
		_constraints.add(new String[] { component, symbol, value });
	}

	public String getName()
	{
		return name;
	}

	public boolean getAnalog()
	{
		return _analog;
	}

	public boolean getDebug()
	{
		return _debug;
	}

	public boolean isGPIO()
	{
		return _gpio;
	}

	public boolean isPPS()
	{
		return _pps;
	}

	/** Record the pin and peripheral instance this function is locked to. */
	public void lock(PPSPin pin, int instance, boolean overrideUserSettings)
	{
		_lockPin = pin;
		_lockInstance = instance;
	}

	/** Release the lock. */
	public void unlock()
	{
		_lockPin = null;
		_lockInstance = PPSPin.UNUSED_INSTANCE;
	}

	public boolean getLocked()
	{
		return _lockPin != null;
	}

	public PPSPin getLockPin()
	{
		return _lockPin;
	}

	/** True when every constraint's symbol holds its value. A function with none passes. */
	public boolean testAllConstraints()
	{
		ComponentManager dB = Database.get().getComponentManager();
		for (String[] constraint : _constraints)
		{
			Object value = dB.getSymbolValue(null, constraint[0], constraint[1]);
			if (value == null || !value.toString().equals(constraint[2]))
			{
				return false;
			}
		}
		return true;
	}

	public String toString()
	{
		return name;
	}
}
