package example;

import com.microchip.gpio_01618.PPSFunction;
import com.microchip.gpio_01618.PPSPin;
import com.microchip.gpio_01618.PPSState;
import com.microchip.h3.database.ComponentManager;
import com.microchip.h3.database.attribute.KeyValuePairListAttribute.KeyValuePair;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.KeyValueSetSymbol;
import com.microchip.mh3.Core;
import com.microchip.mh3.database.Database;
import com.microchip.mh3.plugin.gpio_02467.PPSGeneratorInterface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of the example: loads a device file, creates the symbols the host holds for
 * its pins, locks one function and runs the code generation hook, then prints the pins.
 */
public final class ExampleHost
{
	// Suffixes of the plain "core" symbols of each pin, BSP_PIN_<n>_<suffix>.
	public static final String[] PIN_SYMBOLS = { "FUNCTION_TYPE", "FUNCTION_NAME", "DIR", "LAT", "OD", "MODE", "CN", "PU", "PD" };

	public static void main(String[] args) throws Exception
	{
		loadDevice(args[0]);
		// Lock the first available function of the first pin that has one.
		for (PPSPin pin : PPSState.getPins())
		{
			List<PPSFunction> funcs = pin.getAvailableFunctions(false);
			if (!funcs.isEmpty())
			{
				pin.lock(funcs.get(0).getName(), false, PPSPin.UNUSED_INSTANCE, false);
				break;
			}
		}
		PPSGeneratorInterface generator = new PPSGeneratorInterface();
		generator.preGenerateEvent();
		System.out.println("Validation: " + generator.interfaceValidationEvent());
		for (PPSPin pin : PPSState.getPins())
		{
			PPSFunction lock = pin.getLockFunction();
			System.out.println(pin.number() + "\t" + pin.getName() + "\t" + pin.getState() + "\t" + (lock == null ? "-" : lock.getName()) + "\t" + pin.getDisplayName(true));
		}
	}

	/** Load a device file with the host headless, and create its pins' symbols. */
	public static void loadDevice(String file) throws Exception
	{
		Core.getInstance().setType(Core.Type.Headless);
		try (InputStream device = new FileInputStream(file))
		{
			PPSState.load(device);
		}
		createPinSymbols();
	}

	/** Create the "core" symbols of each loaded pin, as the host does. */
	public static void createPinSymbols()
	{
		ComponentManager dB = Database.get().getComponentManager();
		for (int n = 1; n <= PPSState.getPins().size(); n++)
		{
			for (String name : PIN_SYMBOLS)
			{
				dB.addSymbol("core", new ConfigSymbol("BSP_PIN_" + n + "_" + name, ""));
			}
			dB.addSymbol("core", new KeyValueSetSymbol("BSP_PIN_" + n + "_SR", 0,
				Arrays.asList(new KeyValuePair("FAST", "0", "Fast slew rate"), new KeyValuePair("SLOW", "1", "Slow slew rate")), KeyValueSetSymbol.DisplayMode.Key));
		}
	}
}
