package com.microchip.gpio_01618;

/** Tells the user about the pins of the loaded device */
public final class PPSManager
{
	private PPSManager()
	{
	}

	/** Print one line for each locked pin whose higher priority function is now available. */
	public static void printMessageForPriorityPins()
	{
		for (PPSPin pin : PPSState.getPins())
		{
			PPSFunction func = pin.checkForHigherPriorityPeripheral();
			if (func != null)
			{
				System.out.println("Pin " + pin.getName() + " (" + pin.number() + ") is locked to " + pin.getLockFunction().getName()
					+ ", but the higher priority function " + func.getName() + " is now available.");
			}
		}
	}
}
