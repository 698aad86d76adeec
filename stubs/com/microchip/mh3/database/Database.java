// Stand-in for the configurator host's database, which is the maker's program and not part of
// this project. It holds the one in-memory component manager.
package com.microchip.mh3.database;

import com.microchip.h3.database.ComponentManager;

public final class Database
{
	private static final Database instance = new Database();

	private final ComponentManager componentManager = new ComponentManager();

	public static Database get()
	{
		return instance;
	}

	public ComponentManager getComponentManager()
	{
		return componentManager;
	}
}
