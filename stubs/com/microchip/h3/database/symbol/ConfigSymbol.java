// Stand-in for the configurator host's configuration symbol, which is the maker's program and
// not part of this project. A symbol has an ID, a default value and, once set, a user value.
package com.microchip.h3.database.symbol;

public class ConfigSymbol
{
	private final String id;

	private final Object defaultValue;

	// Null while no user value is set.
	private Object userValue;

	public ConfigSymbol(String id, Object defaultValue)
	{
		this.id = id;
		this.defaultValue = defaultValue;
	}

	public String getID()
	{
		return id;
	}

	/** The user value when one is set, else the default. */
	public Object getValue()
	{
		return userValue != null ? userValue : defaultValue;
	}

	public void setUserValue(Object value)
	{
		userValue = value;
	}

	public void clearUserValue()
	{
		userValue = null;
	}
}
