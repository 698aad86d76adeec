package com.microchip.gpio_01618;

/** Represents an I/O port of the device */
public final class PPSPort implements Comparable<PPSPort>
{
	// Name of the port that pins with no port belong to.
	public static final String None = "None";

	// Port name, for example "B".
	public String name;

	// Should the pins of this port be hidden?
	private final boolean _hidden;

	PPSPort(String name, boolean hidden)
	{
		this.name = name;
		_hidden = hidden;
	}

	/** Should the pins of this port be hidden from the palette? */
	public boolean getHidden()
	{
		return _hidden;
	}

	/** Ports order by name. */
	public int compareTo(PPSPort p)
	{
		return name.compareTo(p.name);
	}
}
