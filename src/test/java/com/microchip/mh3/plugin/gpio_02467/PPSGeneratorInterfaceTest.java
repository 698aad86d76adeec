/*
 * Drives the generation hook over the example device and checks what it prints and what it leaves
 * in the symbols. Each test reloads the device headless and adds a uart1 enable symbol. generate
 * runs preGenerateEvent with System.out redirected into a buffer and returns what was printed.
 */
package com.microchip.mh3.plugin.gpio_02467;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.microchip.gpio_01618.PPSPin;
import com.microchip.gpio_01618.PPSState;
import com.microchip.h3.database.ComponentManager;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.mh3.database.Database;

import example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/** Code generation over the example device. */
public class PPSGeneratorInterfaceTest
{
	private final ComponentManager dB = Database.get().getComponentManager();

	private final PPSGeneratorInterface generator = new PPSGeneratorInterface();

	@Before
	public void loadExample() throws Exception
	{
		ExampleHost.loadDevice("example/device.xml");
		// The symbol starts False, so the first generate prints nothing. Once it reads True, both
		// pins report U1RX as available, so U1RX's use depends on this symbol.
		dB.addSymbol("uart1", new ConfigSymbol("UART1_ENABLE", "False"));
	}

	private String generate()
	{
		// The old stream is put back in the finally block, so a throwing hook cannot leave later
		// output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			generator.preGenerateEvent();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void priorityMessageOnceTheHigherFunctionIsUsable()
	{
		// B13 is locked to its last function, B12 to one in the middle.
		PPSState.getPins().get(0).lock("RB12", false, PPSPin.UNUSED_INSTANCE, false);
		PPSState.getPins().get(1).lock("RB13", false, PPSPin.UNUSED_INSTANCE, false);
		assertEquals("", generate());
		dB.setSymbolUserValue(null, "uart1", "UART1_ENABLE", "True");
		String printed = generate();
		assertTrue(printed, printed.contains("Pin B12 (27) is locked to RB12, but the higher priority function U1RX is now available."));
		assertTrue(printed, printed.contains("Pin B13 (8) is locked to RB13, but the higher priority function U1RX is now available."));
	}

	@Test
	public void headlessGenerationWritesTheLocksToTheTree()
	{
		PPSPin b12 = PPSState.getPins().get(0);
		b12.lock("RB12", false, PPSPin.UNUSED_INSTANCE, false);
		b12.unlock(true);
		assertEquals("RB12", b12.getFunctionName());
		generator.preGenerateEvent();
		// unlock left the function name at RB12. The headless generation event brings it back to
		// empty, in line with the pin having no lock.
		assertEquals("", b12.getFunctionName());
		assertTrue(generator.interfaceValidationEvent());
	}
}
