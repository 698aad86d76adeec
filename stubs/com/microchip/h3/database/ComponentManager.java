// Stand-in for the configurator host's component manager, which is the maker's program and not
// part of this project. Symbols are kept in memory, keyed by component ID and symbol ID; the
// context argument is not used.
package com.microchip.h3.database;

import com.microchip.h3.database.symbol.ConfigSymbol;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager
{
	private final Map<String, Map<String, ConfigSymbol>> components = new HashMap<String, Map<String, ConfigSymbol>>();

	/** Add a symbol to a component, replacing one with the same ID. */
	public void addSymbol(String componentID, ConfigSymbol symbol)
	{
		components.computeIfAbsent(componentID, k -> new HashMap<String, ConfigSymbol>()).put(symbol.getID(), symbol);
	}

	/** Returns null when there is no such symbol. */
	public ConfigSymbol getSymbolByID(Object context, String componentID, String symbolID)
	{
		Map<String, ConfigSymbol> symbols = components.get(componentID);
		return symbols == null ? null : symbols.get(symbolID);
	}

	/** Returns null when there is no such symbol. */
	public Object getSymbolValue(Object context, String componentID, String symbolID)
	{
		ConfigSymbol symbol = getSymbolByID(context, componentID, symbolID);
		return symbol == null ? null : symbol.getValue();
	}

	public void setSymbolUserValue(Object context, String componentID, String symbolID, Object value)
	{
		ConfigSymbol symbol = getSymbolByID(context, componentID, symbolID);
		if (symbol != null)
		{
			symbol.setUserValue(value);
		}
	}
}
