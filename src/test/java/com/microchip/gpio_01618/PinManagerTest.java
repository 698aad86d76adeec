/*
 * Checks the pin model against the example device and against small XML devices written inline,
 * reading results back through the shared in-memory symbol database. Each test starts from the
 * example device loaded headless in pin-number order. Tests that need other pins call load, which
 * replaces the pins and recreates their symbols. Symbols are numbered from one, so pin(0) owns the
 * BSP_PIN_1_* symbols. The database, the pin order mode and the core type are all process-wide, so
 * each test relies on the setup to reset them.
 */
package com.microchip.gpio_01618;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microchip.gpio_01618.PPSPin.Direction;
import com.microchip.gpio_01618.PPSPin.FixedAttribute;
import com.microchip.gpio_01618.PPSPin.Latch;
import com.microchip.gpio_01618.PPSPin.State;
import com.microchip.h3.database.ComponentManager;
import com.microchip.h3.database.attribute.KeyValuePairListAttribute.KeyValuePair;
import com.microchip.h3.database.symbol.KeyValueSetSymbol;
import com.microchip.mh3.Core;
import com.microchip.mh3.database.Database;

import example.ExampleHost;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Pins of the example device (B12, B13, A0) and of small devices of the tests' own. */
public class PinManagerTest
{
	/**
	 * One component manager serves the whole run, so values set by one test stay until
	 * createPinSymbols re-adds each pin's symbols with an empty default, replacing the old ones by
	 * ID.
	 */
	private final ComponentManager dB = Database.get().getComponentManager();

	@Before
	public void loadExample() throws Exception
	{
		// The order mode is static and pinsSortByPinsOrByPorts switches it to PORTS, so it is
		// reset here before other tests depend on pin order. Loading through ExampleHost also sets
		// the core back to headless after treeSyncWithTheGui switches it to the GUI.
		PPSState.setPinOrderMode(PPSState.PinOrderMode.PINS);
		ExampleHost.loadDevice("example/device.xml");
	}

	private static void load(String device) throws Exception
	{
		// Loading replaces only the pins and functions, so the symbols must be created for the new
		// pin count afterwards; otherwise value would read old symbols, or null past the old
		// count.
		PPSState.load(new ByteArrayInputStream(device.getBytes("UTF-8")));
		ExampleHost.createPinSymbols();
	}

	private static PPSPin pin(int index)
	{
		return PPSState.getPins().get(index);
	}

	private Object value(int pin, String symbol)
	{
		return dB.getSymbolValue(null, "core", "BSP_PIN_" + pin + "_" + symbol);
	}

	private static List<String> names(List<PPSPin> pins)
	{
		List<String> names = new ArrayList<String>();
		for (PPSPin pin : pins)
		{
			names.add(pin.getName());
		}
		return names;
	}

	@Test
	public void loadGivesPinsPortsAndSharedFunctions() throws Exception
	{
		PPSPin b12 = pin(0);
		PPSPin b13 = pin(1);
		assertEquals(Arrays.asList("B12", "B13", "A0"), names(PPSState.getPins()));
		assertEquals("27", b12.number());
		assertTrue(PPSState.isPPSDevice());
		assertSame(b12.port, b13.port);
		assertEquals(13, b13.port_pin);
		assertTrue(b13.get5V());
		// Functions keep the device file's order, highest priority first. U1RX, named on both B12
		// and B13, is one shared object, so locking it on one pin affects the other.
		assertEquals(Arrays.asList("U1RX", "RB12", "AN12", "RPB12", "CN12"), b12.function_names);
		assertSame(PPSState.getFunction("U1RX"), b13.functions.get(0));
		assertSame(b12.functions.get(0), b13.functions.get(0));
		assertNull(PPSState.getFunction("U2TX"));

		// The minimal device has no pps or port attribute: Boolean.parseBoolean of the empty
		// attribute gives false, and the pin falls into the port named by PPSPort.None.
		load("<device package='P'><pin name='X1'><number package='P' value='1'/></pin></device>");
		// The reload drops the old pin from the list and destroys it, after which its function
		// list reads null.
		assertNull(b12.functions);
		assertEquals(-1, PPSState.getPinIndex(b12));
		assertEquals(PPSPort.None, pin(0).port.name);
		assertFalse(PPSState.isPPSDevice());
	}

	@Test
	public void lockAndUnlock()
	{
		PPSPin b12 = pin(0);
		PPSPin b13 = pin(1);
		PPSFunction u1rx = PPSState.getFunction("U1RX");
		PPSFunction rb12 = PPSState.getFunction("RB12");
		assertEquals(State.AVAILABLE, b12.getFunctionState(rb12));
		// Locking by name with instance 1 records the lock on both sides: the pin reports U1RX,
		// and the shared function points back at the pin.
		assertTrue(b12.lock("U1RX", false, 1, false));
		assertEquals("U1RX", b12.getFunctionName());
		assertSame(b12, u1rx.getLockPin());
		assertEquals(State.LOCKED, b12.getState());
		assertEquals(State.LOCKED, b12.getFunctionState(u1rx));
		assertEquals(State.UNAVAILABLE, b12.getFunctionState(rb12));
		assertFalse(b12.canSelect(rb12));
		assertFalse(b12.lock(rb12, false, PPSPin.UNUSED_INSTANCE, false));

		// The shared function is taken: another pin gets it only by a permanent lock.
		assertFalse(b13.canSelect(u1rx));
		assertEquals(State.UNAVAILABLE, b13.getFunctionState(u1rx));
		// B13's first function is U1RX, which B12 holds, so without the flag only B13's second
		// function is offered; with the flag, all of B13's functions are offered.
		assertEquals(Arrays.asList(b13.functions.get(1)), b13.getAvailableFunctions(false));
		assertEquals(b13.functions, b13.getAvailableFunctions(true));
		assertFalse(b13.lock(u1rx, false, PPSPin.UNUSED_INSTANCE, false));
		assertTrue(b13.lock(u1rx, true, PPSPin.UNUSED_INSTANCE, false));
		assertSame(b13, u1rx.getLockPin());

		b12.unlock(true);
		assertNull(b12.getLockFunction());
		assertEquals(State.AVAILABLE, b12.getState());
		assertTrue(b12.canSelect(rb12));
		assertFalse(b12.lock("U9", false, PPSPin.UNUSED_INSTANCE, false));

		// Debug functions are never locked, and a pin with only those is unavailable.
		PPSPin a0 = pin(2);
		PPSFunction pged1 = PPSState.getFunction("PGED1");
		assertFalse(a0.lock(pged1, true, PPSPin.UNUSED_INSTANCE, false));
		assertEquals(State.UNAVAILABLE, a0.getState());
		assertFalse(a0.canSelect());
		assertFalse(a0.canSelect(pged1));
		assertEquals(State.LOCKED_DEBUG, a0.getFunctionState(pged1));
		assertEquals(State.UNAVAILABLE, a0.getFunctionState(rb12));
		// A0 has only the debug function, so its potential list is empty when the second argument
		// is true and holds just PGED1 when it is false. For B12, passing U1RX gives every
		// function after the first.
		assertTrue(a0.getPotentialFunctions(null, true).isEmpty());
		assertEquals(Arrays.asList(pged1), a0.getPotentialFunctions(null, false));
		assertEquals(b12.functions.subList(1, 5), b12.getPotentialFunctions(u1rx, true));
	}

	@Test
	public void names()
	{
		PPSPin b12 = pin(0);
		assertEquals("B12", b12.getDisplayName(true));
		assertEquals("", b12.getTableCustomDisplayName(false));
		b12.lock("AN12", false, PPSPin.UNUSED_INSTANCE, false);
		assertEquals("AN12", b12.getDisplayName(false));
		assertEquals("", b12.getTableCustomDisplayName(true));
		b12.unlock(true);
		// A locked GPIO function names the pin after itself and writes that name back.
		b12.lock("RB12", false, PPSPin.UNUSED_INSTANCE, false);
		// The custom name joins the function name and the pin name with an underscore: RB12 and
		// B12 give RB12_B12, and pin 1's FUNCTION_NAME symbol holds the same text.
		assertEquals("RB12_B12", b12.getTableCustomDisplayName(false));
		assertEquals("RB12_B12", value(1, "FUNCTION_NAME"));
		b12.setUserName("LED");
		assertEquals("LED", b12.getDisplayName(false));
		assertEquals("LED", b12.getTableCustomDisplayName(false));
		assertEquals("RB12", b12.getFunctionName());
	}

	@Test
	public void settingsRoundTripThroughTheSymbols()
	{
		PPSPin b12 = pin(0);
		b12.setDirection(Direction.Out);
		b12.setLatch(Latch.High);
		b12.setDrain(true);
		b12.setChangeNotification(true);
		b12.setPullUp(true);
		b12.setPullDown(true);
		assertEquals(Direction.Out, b12.getDirection());
		assertEquals(Latch.High, b12.getLatch());
		assertTrue(b12.getDrain() && b12.getChangeNotification() && b12.getPullUp() && b12.getPullDown());
		// Locking an analog function forces the pin to input.
		b12.lock("AN12", false, PPSPin.UNUSED_INSTANCE, false);
		assertEquals(Direction.In, b12.getDirection());
		assertEquals("", value(1, "DIR"));

		assertTrue(b12.getAnalog());
		b12.setAnalog(false);
		assertFalse(b12.getAnalog());
		assertEquals("DIGITAL", value(1, "MODE"));
		// The test writes a mixed-case value straight to the MODE symbol; once getAnalog has run,
		// the symbol reads DIGITAL again.
		dB.setSymbolUserValue(null, "core", "BSP_PIN_1_MODE", "Digital");
		assertFalse(b12.getAnalog());
		assertEquals("DIGITAL", value(1, "MODE"));

		// A 5V-tolerant pin stays digital, whatever is asked.
		PPSPin b13 = pin(1);
		b13.setAnalog(true);
		assertEquals("DIGITAL", value(2, "MODE"));
	}

	@Test
	public void slewRate()
	{
		PPSPin b12 = pin(0);
		assertEquals(Arrays.asList("FAST", "SLOW"), b12.getSlewRateValues());
		assertEquals("FAST", b12.getSlewRateSelectedValue());
		b12.setSlewRate("SLOW");
		assertEquals("SLOW", b12.getSlewRateSelectedValue());
		KeyValueSetSymbol sr = (KeyValueSetSymbol) dB.getSymbolByID(null, "core", "BSP_PIN_1_SR");
		// getSelectedIndex matches text against the field the symbol displays. MEDIUM is no key
		// and gives -1. In Value mode, "1" is the second pair's value and gives 1. In Description
		// mode, "Fast slew rate" is the first pair's description and gives 0.
		assertEquals(-1, b12.getSelectedIndex("MEDIUM", sr));
		List<KeyValuePair> pairs = sr.getValues();
		assertEquals(1, b12.getSelectedIndex("1", new KeyValueSetSymbol("SR", 0, pairs, KeyValueSetSymbol.DisplayMode.Value)));
		assertEquals(0, b12.getSelectedIndex("Fast slew rate", new KeyValueSetSymbol("SR", 0, pairs, KeyValueSetSymbol.DisplayMode.Description)));
	}

	@Test
	public void resetToDefaultClearsThePin()
	{
		PPSPin b12 = pin(0);
		b12.lock("RB12", false, PPSPin.UNUSED_INSTANCE, false);
		b12.setUserName("LED");
		b12.setDirection(Direction.Out);
		b12.setLatch(Latch.High);
		b12.setDrain(true);
		b12.setAnalog(false);
		b12.setChangeNotification(true);
		b12.setPullUp(true);
		b12.setPullDown(true);
		// The test expects the lock gone, every plain symbol of pin 1 back at empty, and the pin
		// analog again, even though setAnalog(false) was called.
		b12.resetToDefault();
		assertNull(b12.getLockFunction());
		for (String symbol : ExampleHost.PIN_SYMBOLS)
		{
			assertEquals(symbol, "", value(1, symbol));
		}
		assertTrue(b12.getAnalog());
	}

	@Test
	public void lookUps() throws Exception
	{
		PPSPin b12 = pin(0);
		assertEquals("RPB12", b12.getSharedName());
		assertEquals("AN12", b12.getAnalogFunction().getName());
		assertEquals("12", b12.getCNChannel());
		assertTrue(b12.getAnalogCapable());
		assertNull(pin(1).getAnalogChannel());
		assertNull(pin(1).getCNFunction());
		assertNull(pin(1).getSharedName());

		// RB3 is numbered in two packages. number() uses the device package SOIC and gives 7,
		// while number("DIP") gives 9. AN5 yields analog channel 5, yet this 5V-tolerant pin
		// reports itself not analog capable.
		load("<device package='SOIC'><pin name='RB3' tol5v='true'><number package='SOIC' value='7'/><number package='DIP' value='9'/>"
			+ "<function name='RPB3'/><function name='AN5' analog='true'/><function name='CN7'/></pin></device>");
		PPSPin rb3 = pin(0);
		assertEquals("CN7", rb3.getSharedName());
		assertEquals("5", rb3.getAnalogChannel());
		assertFalse(rb3.getAnalogCapable());
		assertEquals("9", rb3.number("DIP"));
		assertEquals("7", rb3.number());
	}

	// A tree read that unlocks queues a tree write behind it, so the event queue is run twice.
	private static void flushEventQueue() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	public void treeSyncWithTheGui() throws Exception
	{
		PPSPin b12 = pin(0);
		b12.lock("RB12", false, PPSPin.UNUSED_INSTANCE, false);
		dB.setSymbolUserValue(null, "core", "BSP_PIN_1_FUNCTION_TYPE", "AN12");
		// With the core headless, updateFromTree keeps the RB12 lock although the symbol names
		// AN12. Unlocking afterwards leaves AN12 in the symbol.
		b12.updateFromTree();
		flushEventQueue();
		assertEquals("RB12", b12.getLockFunction().getName());
		b12.unlock(true);
		assertEquals("AN12", value(1, "FUNCTION_TYPE"));

		// Under the GUI, the same read adopts the symbol's function, and an empty symbol unlocks
		// the pin. This setting lasts past the test until the next setup sets headless again.
		Core.getInstance().setType(Core.Type.Gui);
		b12.updateFromTree();
		flushEventQueue();
		assertEquals("AN12", b12.getLockFunction().getName());
		dB.setSymbolUserValue(null, "core", "BSP_PIN_1_FUNCTION_TYPE", "");
		b12.updateFromTree();
		flushEventQueue();
		assertNull(b12.getLockFunction());

		// A function the pin does not have unlocks it and is cleared from the tree.
		b12.lock("RB12", false, PPSPin.UNUSED_INSTANCE, false);
		dB.setSymbolUserValue(null, "core", "BSP_PIN_1_FUNCTION_TYPE", "RB13");
		b12.updateFromTree();
		flushEventQueue();
		assertNull(b12.getLockFunction());
		assertEquals("", value(1, "FUNCTION_TYPE"));
	}

	@Test
	public void pinsSortByPinsOrByPorts() throws Exception
	{
		List<PPSPin> pins = new ArrayList<PPSPin>(PPSState.getPins());
		pins.sort(new PPSPin.PinComparator());
		assertEquals(Arrays.asList("B13", "A0", "B12"), names(pins));

		load("<device package='BGA'><pin name='C2' port='C' bit='2'><number package='BGA' value='A1'/></pin>"
			+ "<pin name='VDD'><number package='QFN' value='1'/></pin>"
			+ "<pin name='A5' port='A' bit='5'><number package='BGA' value='A10'/></pin>"
			+ "<pin name='A3' port='A' bit='3'><number package='BGA' value='A2'/></pin>"
			+ "<pin name='B1' port='B' bit='1'><number package='BGA' value='B1'/></pin>"
			+ "<pin name='VSS'><number package='QFN' value='2'/></pin></device>");
		// The expected order A1, A2, A10, B1 puts C2, A3, A5 and B1 first. It shows that A10 is
		// not compared as plain text, which would place it before A2. VDD and VSS have no BGA
		// number and come last, in load order, because List.sort is stable.
		pins = new ArrayList<PPSPin>(PPSState.getPins());
		pins.sort(new PPSPin.PackageComparator());
		assertEquals(Arrays.asList("C2", "A3", "A5", "B1", "VDD", "VSS"), names(pins));
		// Port order goes by port name, then by bit: A3, A5, B1, C2, then the two pins with no
		// port. In PORTS mode PinComparator yields the same order.
		pins.sort(new PPSPin.PortComparator());
		assertEquals(Arrays.asList("A3", "A5", "B1", "C2", "VDD", "VSS"), names(pins));
		PPSState.setPinOrderMode(PPSState.PinOrderMode.PORTS);
		pins.sort(new PPSPin.PinComparator());
		assertEquals(Arrays.asList("A3", "A5", "B1", "C2", "VDD", "VSS"), names(pins));
		// Two pins that are both missing from the package compare equal, either way round.
		assertEquals(0, new PPSPin.PackageComparator().compare(pins.get(4), pins.get(5)));
		assertEquals(0, new PPSPin.PackageComparator().compare(pins.get(5), pins.get(4)));
	}

	@Test
	public void fixedAttributesHiddenPortsAndHover()
	{
		PPSPin b13 = pin(1);
		// B13's fixed PULLUP attribute reads True, and an attribute the pin does not fix gives
		// null. A0 was loaded hidden.
		assertEquals("True", b13.getFixedAttributeValue(FixedAttribute.PULLUP));
		assertNull(b13.getFixedAttributeValue(FixedAttribute.PULLDOWN));
		assertTrue(pin(2).getHidden());
		assertFalse(b13.getHidden());
		b13.hover(true);
		assertTrue(b13.hovering());
	}
}
