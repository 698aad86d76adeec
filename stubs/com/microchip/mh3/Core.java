// Stand-in for the configurator host's core, which is the maker's program and not part of this
// project. It only tells whether the host runs headless or with its GUI.
package com.microchip.mh3;

public final class Core
{
	public enum Type
	{
		Headless,
		Gui
	}

	private static final Core instance = new Core();

	// The host starts headless.
	private volatile Type type = Type.Headless;

	public static Core getInstance()
	{
		return instance;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}
}
