// Stand-in for the configurator host's key/value set symbol, which is the maker's program and
// not part of this project. Its value is the selected index into its list of key/value pairs.
package com.microchip.h3.database.symbol;

import com.microchip.h3.database.attribute.KeyValuePairListAttribute;

import java.util.List;

public class KeyValueSetSymbol extends ConfigSymbol
{
	/** Which field of a pair is shown to the user. */
	public enum DisplayMode
	{
		Key,
		Value,
		Description
	}

	private final List<KeyValuePairListAttribute.KeyValuePair> values;

	private final DisplayMode displayMode;

	public KeyValueSetSymbol(String id, int defaultIndex, List<KeyValuePairListAttribute.KeyValuePair> values, DisplayMode displayMode)
	{
		super(id, defaultIndex);
		this.values = values;
		this.displayMode = displayMode;
	}

	public List<KeyValuePairListAttribute.KeyValuePair> getValues()
	{
		return values;
	}

	public DisplayMode getDisplayMode()
	{
		return displayMode;
	}
}
