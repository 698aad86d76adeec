package com.microchip.gpio_01618;

import com.microchip.h3.database.ComponentManager;
import com.microchip.h3.database.attribute.KeyValuePairListAttribute;
import com.microchip.h3.database.symbol.ConfigSymbol;
import com.microchip.h3.database.symbol.KeyValueSetSymbol;
import com.microchip.mh3.Core;
import com.microchip.mh3.database.Database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

/** Represents a physical pin on a package */
public final class PPSPin
{
	// Master pin name.
	private String name = "";

	// Pin name depending on package. Does not include functions.
	public Map<String, String> pin_map;

	// List of all functions this pin can be assigned to, in string form.
	// Includes functions that are not currently available.
	public List<String> function_names;

	// List of all functions this pin can be assigned to.
	// Includes functions that are not currently available.
	public List<PPSFunction> functions;

	public static int UNUSED_INSTANCE = -1;

	// Port this pin belongs to.
	public PPSPort port;

	// Port pin number this pin represents.
	public int port_pin;

	// Latest locked function.
	private PPSFunction _lock;

	public enum FixedAttribute
	{
		DIRECTION,
		CHANGE_NOTICE,
		PULLUP,
		PULLDOWN
	}

	private final Map<FixedAttribute, String> FIXED_ATTRIBUTE_MAP = new HashMap<FixedAttribute, String>();

	/** Pins' state */
	public enum State
	{
		/** This pin is unavailable. */
		UNAVAILABLE,
		/** This pin is available. */
		AVAILABLE,
		/** This pin is locked. */
		LOCKED,
		/** This pin only has debugging functions active. */
		LOCKED_DEBUG;
	}

	public enum Direction
	{
		Out,		// Output
		In			// Input
	}

	public enum Latch
	{
		High,
		Low
	}

	// Has this pin been extracted and now its attributes are locked.
	private boolean _attributesLocked = false;

	// Is this a 5v tolerant pin?
	private boolean _tol5v;

	// Pin state.
	private State _state;

	// Should this pin be hidden?
	public boolean _hidden;

	// Mouse pointer hovering over pin?
	private boolean _hover;

	// Does this pin have debug functions?
	private boolean _debug = false;

	// Component Manager...
	private final ComponentManager dB;

	public PPSPin()
	{
        dB = Database.get().getComponentManager();
		this.pin_map = new HashMap<String, String>();
		this.function_names = new ArrayList<String>();
		this.functions = new ArrayList<PPSFunction>();
		_hover = false;
		_hidden = false;
		_tol5v = false;
		_state = State.AVAILABLE;
	}

	/**
	 * Any call after destroy() fails, because the function lists and pin map are gone.
	 */
	public void destroy()
	{
		pin_map.clear();
		pin_map = null;
		function_names.clear();
		function_names = null;
		functions.clear();
		functions = null;
		port = null;
	}

	/** Reset pin by releasing its lock. */
	public void reset()
	{
		unlock(true);
	}

	/**
	 * The lock is released first, so the function name it would write cannot overwrite the reset.
	 * Pins that can do analog go back to analog mode. The user values are cleared last, so each
	 * symbol falls back to its own default.
	 */
	public void resetToDefault()
	{
		setUserName("");
		unlock(false);
		int idx = PPSState.getPinIndex(this);
		// Symbol IDs are 1-based, so pin index 0 maps to BSP_PIN_1_*. A pin not found by
		// getPinIndex() gives -1, which becomes 0 here; it has no symbols and nothing is written.
		idx = idx + 1;
		if (idx == 0)
		{
			return;
		}
		setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE", ""); // BSP_PIN_X_FUNCTION_TYPE
		setDirection(Direction.In);
		setLatch(Latch.Low);
		setDrain(false);
		setAnalog(getAnalogCapable());
		setChangeNotification(false);
		setPullUp(false);
		setPullDown(false);
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_NAME"); // BSP_PIN_X_FUNCTION_NAME
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE"); // BSP_PIN_X_FUNCTION_TYPE
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_DIR"); // BSP_PIN_X_DIR
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_LAT"); // BSP_PIN_X_LAT
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_OD"); // BSP_PIN_X_OD
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_MODE"); // BSP_PIN_X_MODE
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_CN"); // BSP_PIN_X_CN
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_PU"); // BSP_PIN_X_PU
		clearUserValueFromSymbol("BSP_PIN_" + String.valueOf(idx) + "_PD"); // BSP_PIN_X_PD
	}

	private void clearUserValueFromSymbol(String symName)
	{
		ConfigSymbol sym = (ConfigSymbol) dB.getSymbolByID(null, "core", symName);
		if (Objects.nonNull(sym))
		{
			sym.clearUserValue();
		}
	}

	private void setSymbolValue(String symbol, String value)
	{
		// Writes only when the symbol exists and the value actually differs. An unchanged value
		// therefore never becomes a user value, and a missing symbol is silently skipped.
		Object val = dB.getSymbolValue(null, "core", symbol);
		if (Objects.nonNull(val))
		{
			if (!value.equals(val.toString()))
			{
				dB.setSymbolUserValue(null, "core", symbol, value);
			}
		}
	}

	public String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name;
	}

	public boolean get5V()
	{
		return _tol5v;
	}

	void set5V(boolean tolerant)
	{
		_tol5v = tolerant;
	}

	/** Get the user defined custom display name. */
	public String getUserName()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		return dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_NAME").toString();
	}

	/** Get the Function Type - can be used to find out if the pin is locked already */
	public String getFunctionName()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		return dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE").toString();
	}

	public void setUserName(String name)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_NAME", name);
	}

	/** Get the pin name to display, including functions info. */
	public String getDisplayName(boolean pinNameOk)
	{
		String userName = getUserName();
		if(userName != null && !userName.isEmpty())
			return userName;
		// This has a side effect: a locked GPIO function with no user name writes its generated
		// name back to the tree. For example, function F on pin B12 stores "F_B12".
		if (getState() == State.LOCKED && getLockFunction() != null)
		{
			if (getLockFunction().isGPIO())
			{
				setUserName(getLockFunction().getName() + "_" + name);
				return getLockFunction().getName() + "_" + name;
			}
			return getLockFunction().getName();
		}
		if (pinNameOk)
			return name;
		return "";
	}

	/** Get the pin's custom name as it appears in the Pin Table. */
	public String getTableCustomDisplayName(boolean pinNameOk)
	{
		String userName = getUserName();
		if(userName != null && !userName.isEmpty())
			return userName;
		// Unlike getDisplayName(), a locked function that is not GPIO shows an empty custom name
		// here.
		if (getState() == State.LOCKED && getLockFunction() != null)
		{
			if (getLockFunction().isGPIO())
			{
				setUserName(getLockFunction().getName() + "_" + name);
				return getLockFunction().getName() + "_" + name;
			}
			else
				return "";
		}
		if (pinNameOk)
			return name;

		return "";
	}

	public boolean getDebug()
	{
		return _debug;
	}

	/** Rebuild the pin. */
	public void rebuild()
	{
		// Debug functions never count toward availability and set only the _debug flag. A pin
		// offering only debug functions becomes UNAVAILABLE and loses its lock.
		List<PPSFunction> funcs = new ArrayList<PPSFunction>();
		Iterator<PPSFunction> itr = functions.iterator();
		_debug = false;
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if (!func.getDebug())					// Only add non-debug functions.
			{
				funcs.add(func);
			}
			else
			{
				_debug = true;
			}
		}
		if (funcs.isEmpty())
		{
			if (_lock != null)
			{
				unlock(true);
			}
			_state = State.UNAVAILABLE;
		}
		else
		{
			if (_lock != null)
			{
				_state = State.LOCKED;
			}
			else
			{
				_state = State.AVAILABLE;
			}
		}
	}

	private class UpdateRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// A null field means this update was cancelled after it was queued. lock() and
			// unlock() clear the field so that a stale tree value cannot undo a lock they just
			// made.
			if (_updateRunnable == null)
			{
				return;
			}
			_updateFromTree();
			_updateRunnable = null;
		}
	}

	private UpdateRunnable _updateRunnable = null;

	/** Update this pin if information in the tree was modified. */
	public void updateFromTree()
	{
		// Nothing to do when headless.
		if (Core.getInstance().getType() == Core.Type.Headless)
		{
			return;
		}
		// At most one tree read is queued per pin. Further requests are merged until the queued
		// one runs.
		if (_updateRunnable != null)
		{
			return;
		}
		_updateRunnable = new UpdateRunnable();
		SwingUtilities.invokeLater(_updateRunnable);
	}
	/** Update this pin if information in the tree was modified. */
	public void _updateFromTree()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;

		if (functions == null || functions.isEmpty())
		{
			return;
		}
		String lockFunction = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE").toString();
		if (lockFunction == null)
		{
			return;
		}
		if (lockFunction.trim().isEmpty())
		{
			if (_lock != null)
			{
				unlock(true);
			}
		}
		else
		{
			if (_lock != null)
			{
				if (_lock != null && !_lock.getName().equals(lockFunction))
				{
					// will unlock if true
				}
				else
				{
					return;
				}
			}
			PPSFunction func = PPSState.getFunction(lockFunction);
			if (func != null && functions.contains(func))
			{
				unlock(true);
				// Relocking from the tree passes no instance and keeps user settings.
				lock(func, false, UNUSED_INSTANCE, false);
			}
			else
			{
				unlock(true);
				updateTree();
			}
		}
	}

	private class UpdateTreeRunnable implements Runnable
	{

		@Override
		public void run()
		{
			if (_updateTreeRunnable == null)
			{
				return;
			}
			// The field is cleared before the work runs, so a request made during
			// updateFunctionTypeAndMode() can queue a new update.
			_updateTreeRunnable = null;
			updateFunctionTypeAndMode();
		}
	}

	private UpdateTreeRunnable _updateTreeRunnable = null;

	/** Update the tree if the pin information was modified. */
	public void updateTree()
	{
		// Nothing to do when headless.
		if (Core.getInstance().getType() == Core.Type.Headless)
		{
			return;
		}
		if (_updateTreeRunnable != null)
		{
			return;
		}
		_updateTreeRunnable = new UpdateTreeRunnable();
		SwingUtilities.invokeLater(_updateTreeRunnable);
	}

	public void updateTreePortInfo()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		if( get5V() )
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "DIGITAL"); // BSP_PIN_X_MODE
		}
	}

	public void updateFunctionTypeAndMode()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		if (_lock != null)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE", _lock.getName()); // BSP_PIN_X_FUNCTION_TYPE
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_FUNCTION_TYPE", ""); // BSP_PIN_X_FUNCTION_TYPE
		}
		updateTreePortInfo();
	}

	/** Get the number of this pin for the specific device package. */
	public String number(String pkg)
	{
		return pin_map.get(pkg);
	}

	/** Get the number of the pin in the current package. */
	public String number()
	{
		return pin_map.get(PPSState.getPackage());
	}

	/** Find and return the Analog function this pin represents or null if none. */
	public PPSFunction getAnalogFunction()
	{
		Iterator<PPSFunction> itr = functions.iterator();
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if (func.getName().matches("^AN[0-9]+"))
				return func;
		}
		return null;
	}

	/** Find and return the Analog channel this pin represents or null if none. Does not interact with pin's lock directly, returns information for pending pin config. */
	public String getAnalogChannel()
	{
		PPSFunction func = getAnalogFunction();
		if (func != null)
		{
			// Strips the two-letter prefix: "AN12" gives "12". getCNChannel() does the same for
			// "CN7", giving "7".
			return func.getName().substring(2);
		}
		return null;
	}

	/** Find and return the CN function this pin represents or null if none. */
	public PPSFunction getCNFunction()
	{
		Iterator<PPSFunction> itr = functions.iterator();
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if (func.getName().matches("^CN[0-9]+"))
				return func;
		}
		return null;
	}

	/** Find and return the CN channel this pin represents or null if none. */
	public String getCNChannel()
	{
		PPSFunction func = getCNFunction();
		if (func != null)
		{
			return func.getName().substring(2);
		}
		return null;
	}

	/** Is this pin analog capable? */
	public boolean getAnalogCapable()
	{
		Iterator<PPSFunction> itr = functions.iterator();
		// A 5V-tolerant pin is never analog capable, whatever its functions say.
		if( get5V() )
		{
			return false;
		}
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if (func.getAnalog())
			return true;
		}
		return false;
	}

	/** Is this pin set to analog mode? Does not interact with pin's lock directly, returns information for pending pin config. Use getAnalogCapable() to check if pin can take an analog function. */
	public boolean getAnalog()
	{
		if (get5V() == true)
			return false;
		if (getAnalogCapable()==true)
		{
			int idx = PPSState.getPinIndex(this);
			idx = idx + 1;
			if(idx == 0)
				return false;
			String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_MODE").toString();
			if (val.equals("Digital"))
			{
				setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "DIGITAL");
			}
			return !val.toUpperCase().equals("DIGITAL");
		}
		return false;
	}

	/** Set whether the pin is in analog mode or not. */
	public void setAnalog(boolean b)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
		{
			return;
		}
		if((b==true)&&(get5V()==false))
		{
			// An empty mode string is what marks the pin as analog.
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "");
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_MODE", "DIGITAL"); // BSP_PIN_X_MODE
		}

		updateTreePortInfo();

		// Non-PPS devices rebuild the whole state after this change. PPS devices skip the rebuild.
		if(!PPSState.isPPSDevice()) // Non-PPS devices rebuild the whole state
		{
			PPSState.rebuild();
		}
	}

	/** Get slew rate control values.*/
	public List<String> getSlewRateValues()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		return getKeyValueSymbolSelectedValues("BSP_PIN_" + String.valueOf(idx) + "_SR"); // BSP_PIN_X_SR
	}

	public String getSlewRateSelectedValue()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		return getKeyValueSymbolSelectedValue("BSP_PIN_" + String.valueOf(idx) + "_SR"); // BSP_PIN_X_SR
	}

	public void setSlewRate(String value)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		// Only pins whose 1-based index falls within the pin list have a slew-rate symbol.
		if(idx == 0 || idx > PPSState.getPins().size())
			return;
		setKeyValueSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_SR", value); // BSP_PIN_X_SR
	}

	private void setKeyValueSymbolValue(String symbolID, Object value)
	{
		KeyValueSetSymbol symbol = (KeyValueSetSymbol) dB.getSymbolByID(null, "core", symbolID);
		symbol.setUserValue(getSelectedIndex(value, symbol));
	}

	/**
	 * Which field is matched depends on the symbol's display mode. Returns -1 when nothing
	 * matches. An unsupported display mode throws only if the list has at least one entry.
	 */
	public int getSelectedIndex(Object anItem, KeyValueSetSymbol symbol)
	{
		List<KeyValuePairListAttribute.KeyValuePair> l = symbol.getValues();
		for (KeyValuePairListAttribute.KeyValuePair k : l)
		{
			switch (symbol.getDisplayMode())
			{
				case Key:
				{
					if ( k.key.equals(anItem.toString()) )
					return l.indexOf(k);
					continue;
				}
				case Value:
				{
					if ( k.value.equals(anItem.toString()) )
					return l.indexOf(k);
					continue;
				}
				case Description:
				{
					if ( k.description.equals(anItem.toString()) )
					return l.indexOf(k);
					continue;
				}
				default:
				{
					throw new IllegalArgumentException("showItemType " + symbol.getDisplayMode().name() + " is not supported");
				}
			}
		}
		return -1;      // not found
	}

	private String getKeyValueSymbolSelectedValue(String symbolID)
	{
		KeyValueSetSymbol symbol = (KeyValueSetSymbol) dB.getSymbolByID(null, "core", symbolID);
		// The symbol's value is an index into its key/value list, and the key at that index is
		// returned.
		KeyValuePairListAttribute.KeyValuePair k = symbol.getValues().get((int) symbol.getValue());
		return k.key;
	}

	private List<String> getKeyValueSymbolSelectedValues(String symbolID)
	{
		KeyValueSetSymbol symbol = (KeyValueSetSymbol) dB.getSymbolByID(null, "core", symbolID);
		List<KeyValuePairListAttribute.KeyValuePair> l = symbol.getValues();
		ArrayList<String> names = new ArrayList<String>();
		for (KeyValuePairListAttribute.KeyValuePair k : l)
		{
			names.add(k.key);
		}
		return names;
	}
	/** Get this pin's direction. Does not interact with pin's lock directly, returns information for pending pin config. */
	public Direction getDirection()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_DIR").toString(); // BSP_PIN_X_DIR
		if (val.equals("Out"))
			return Direction.Out;
		return Direction.In;
	}

	/** Set the pin's direction. */
	public void setDirection(Direction d)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		// Input, low latch and no open drain are stored as an empty string. Only the other state
		// writes a value.
		if (d == Direction.In)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_DIR", ""); // BSP_PIN_X_DIR
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_DIR", Direction.Out.toString()); // BSP_PIN_X_DIR
		}
		updateTreePortInfo();
	}

	/** Get this pin's latch value. Does not interact with pin's lock directly, returns information for pending pin config. */
	public Latch getLatch()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_LAT").toString(); // BSP_PIN_X_LAT
		if (val.equals("High"))
		return Latch.High;
		return Latch.Low;
	}

	/** Set the pin's latch value. */
	public void setLatch(Latch l)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		if (l == Latch.High)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_LAT", Latch.High.toString()); // BSP_PIN_X_LAT
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_LAT", ""); // BSP_PIN_X_LAT
		}

		updateTreePortInfo();
	}

	/** Get this pin's drain value. */
	public boolean getDrain()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_OD").toString(); // BSP_PIN_X_OD
		return val.equals("True");
	}

	/** Set whether the pin is in open-drain mode or not. */
	public void setDrain(boolean b)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		if (b)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_OD", "True"); // BSP_PIN_X_OD
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_OD", ""); // BSP_PIN_X_OD
		}
		updateTreePortInfo();
	}

	/** Get whether the pin is in change notification mode or not. */
	public boolean getChangeNotification()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_CN").toString(); // BSP_PIN_X_CN
		return val.equals("True");
	}

	/** Set whether the pin is in change notification mode or not. */
	public void setChangeNotification(boolean b)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if (b)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_CN", "True"); // BSP_PIN_X_CN
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_CN", ""); // BSP_PIN_X_CN
		}
		updateTreePortInfo();

		if(!PPSState.isPPSDevice()) // Non-PPS devices rebuild the whole state
		{
			PPSState.rebuild();
		}
	}

	/** Get whether the pin has weak pull-up or not. */
	public boolean getPullUp()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_PU").toString(); // BSP_PIN_X_PU
		return val.equals("True");
	}

	/** Set whether the pin has weak pull-up or not. */
	public void setPullUp(boolean b)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if (b)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PU", "True"); // BSP_PIN_X_PU
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PU", ""); // BSP_PIN_X_PU
		}
		updateTreePortInfo();

		if(!PPSState.isPPSDevice()) // Non-PPS devices rebuild the whole state
		{
			PPSState.rebuild();
		}

	}

	/** Get whether the pin has weak pull-down or not. */
	public boolean getPullDown()
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		String val = dB.getSymbolValue(null, "core", "BSP_PIN_" + String.valueOf(idx) + "_PD").toString(); // BSP_PIN_X_PD
		return val.equals("True");
	}

	/** Set whether the pin has weak pull-down or not. */
	public void setPullDown(boolean b)
	{
		int idx = PPSState.getPinIndex(this);
		idx = idx + 1;
		if(idx == 0)
			return;
		if (b)
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PD", "True"); // BSP_PIN_X_PD
		}
		else
		{
			setSymbolValue("BSP_PIN_" + String.valueOf(idx) + "_PD", ""); // BSP_PIN_X_PD
		}
		updateTreePortInfo();
	}

	public void addFixedAttribute(FixedAttribute attribute, String value)
	{
		FIXED_ATTRIBUTE_MAP.put(attribute, value);
	}

	public boolean IsFixedAttribute(FixedAttribute attribute)
	{
		return FIXED_ATTRIBUTE_MAP.containsKey(attribute);
	}

	/**
	 * Returns null when the attribute was never fixed for this pin.
	 */
	public String getFixedAttributeValue(FixedAttribute attribute)
	{
		if (IsFixedAttribute(attribute))
		{
			return FIXED_ATTRIBUTE_MAP.get(attribute);
		}
		return null;
	}

	/** Should this pin be hidden from the palette? */
	public boolean getHidden()
	{
		if (port != null && port.getHidden())
		{
			return true;
		}
		return _hidden;
	}

	/** Get the current state of the pin. */
	public State getState()
	{
		return _state;
	}

	/**
	* Get the pin name shared between all functions that can be locked to this pin by the peripheral selector.
	*/
	public String getSharedName()
	{
		// A PPS device names the pin by its remappable function, for example "RPB3". Other devices
		// use the change-notice function, for example "CN7". Returns null if there is none.
		Iterator<String> itr = function_names.iterator();
		if (PPSState.isPPSDevice())
		{
			while (itr.hasNext())
			{
				String func = itr.next();
				if (func.matches("^RP[A-Z][0-9]+"))
				return func;
			}
		}
		else
		{
			while (itr.hasNext())
			{
				String func = itr.next();
				if (func.matches("^CN[0-9]+"))
				return func;
			}
		}
		return null;
	}

	/**
	* Lock the specified function name, only if this pin is able to use that function.
	* @param 	name	the function name to lock to.
	* @param	permanent	this lock is from a permanent changed to the pin's state.
	* @return true: locked the function, false: failed to find function, invalid function, or state is unlockable.
	*/
	public boolean lock(String name, boolean permanent, int instance, boolean overrideUserSettings)
	{
		Iterator<PPSFunction> itr = functions.iterator();
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if (func.getName().equals(name))
			{
				return lock(func, permanent, instance, overrideUserSettings);
			}
		}
		return false;
	}

	/**
	* Lock the specified function, only if this pin is able to use that function.
	* @param 	func	the function to lock to.
	* @param	permanent	this lock is from a permanent changed to the pin's state.
	* @return true: locked the function, false: failed to find function, invalid function, or state is unlockable.
	*/
	public boolean lock(PPSFunction func, boolean permanent, int instance, boolean overrideUserSettings)
	{
		if (func == null)
			return false;
		// Debug functions cannot be locked to.
		if (func.getDebug())
			return false;
		if ((_lock == null) && functions.contains(func) == true)
		{
			if (func.getLocked() == false || permanent)	// Not locked or forcing lock.
			{
				// Order matters here. _lock is set before the tree is written, so
				// updateFunctionTypeAndMode() stores the new function name. A pending tree read is
				// cancelled so it cannot unlock again from the old symbol value.
				_state = State.LOCKED;
				// Analog functions force the pin to input.
				if (func.getAnalog() == true)
					this.setDirection(Direction.In);
				_lock = func;
				func.lock(this, instance, overrideUserSettings);
				_updateRunnable = null;
				updateFunctionTypeAndMode();
				PPSState.rebuild();
				return true;
			}
		}
		return false;
	}

	/**
	* Unlock this pin, releasing its locked function.
	* @param	force	not used.
	*/
	public void unlock(boolean force)
	{
		if (_lock == null)
		return;
		_lock.unlock();
		_lock = null;
		_updateRunnable = null;
		updateTree();
		PPSState.rebuild();
	}

	public PPSFunction getLockFunction()
	{
		return _lock;
	}

	/** Cursor hovering over this pin? */
	public boolean hovering()
	{
		return _hover;
	}

	/** Manually trigger a hover action. */
	public void hover(boolean b)
	{
		_hover = b;
		PPSState.repaint();
	}

	/** Find a list of functions that are currently right to connect to the pin. */
	public List<PPSFunction> getPotentialFunctions(PPSFunction mask, boolean ignoreDebug)
	{
		List<PPSFunction> funcs = new ArrayList<PPSFunction>();
		Iterator<PPSFunction> itr = functions.iterator();
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if (func != mask)
			{
				if(!(ignoreDebug && func.getDebug()))
				funcs.add(func);
			}
		}
		return funcs;
	}

	/** Find a list of functions that are currently right to connect to the pin. */
	public List<PPSFunction> getAvailableFunctions(boolean includeLocked)
	{
		List<PPSFunction> funcs = new ArrayList<PPSFunction>();
		Iterator<PPSFunction> itr = functions.iterator();
		while (itr.hasNext())
		{
			PPSFunction func = itr.next();
			if ((includeLocked == false && func.getLocked()) || func.getDebug())
			continue;
			funcs.add(func);
		}
		return funcs;
	}

	public int compareTo(PPSPin p, PPSState.PinOrderMode mode)
	{
		if (mode == PPSState.PinOrderMode.PINS)
		{
			return comparePinNumbers(this, p);
		} else if (mode == PPSState.PinOrderMode.PORTS)
		{
			// In port order, pins sort by port and then by port pin number. Pins with no port fall
			// back to package pin number.
			int res = port.compareTo(p.port);
			if (res != 0)
			{
				return res;
			}
			else if (port.name.equals(PPSPort.None))
				return comparePinNumbers(this, p);
			else if (port_pin < p.port_pin)
				return -1;
			else if (p.port_pin < port_pin)
				return 1;
			else
				return 0;
		}
		return 0;
	}

	/** Compare two pins within the package, return -1 if less than, 0 if equal to, 1 if greater than. */
	private static int comparePinNumbers(PPSPin p1, PPSPin p2)
	{
		String pkg = PPSState.getPackage();
		if (p1 == null || p2 == null)
		{
			return 1;
		}
		else if (p1.pin_map.containsKey(pkg) == false && p2.pin_map.containsKey(pkg) == true)
		{
			return 1; // pins missing from the package sort after pins that have it
		}
		else if (p1.pin_map.containsKey(pkg) == true && p2.pin_map.containsKey(pkg) == false)
		{
			return -1;
		}
		else if (p1.pin_map.containsKey(pkg) == false && p2.pin_map.containsKey(pkg) == false)
		{
			return 0;
		}
		String s1 = p1.pin_map.get(pkg);
		String s2 = p2.pin_map.get(pkg);
		int i1;
		int i2;
		if (s1.replaceAll("[0-9]", " ").trim().isEmpty())
		{
			i1 = 0;
			i2 = 0;
			try
			{
				i1 = Integer.parseInt(s1);
				i2 = Integer.parseInt(s2);
			}
			catch (Exception ex)
			{
			}
			// If the package is totally number only, this is needed.
			if (i1 < i2)
			{
				return -1;
			}
			else if (i1 > i2)
			{
				return 1;
			}
		}
		else
		{
			String v1;
			String v2;
			v1 = s1.replaceAll("[0-9]", " ").trim();
			v2 = s2.replaceAll("[0-9]", " ").trim();
			int res = v1.compareTo(v2);
			if (res < 0) return -1;
			else if (res > 0) return 1;
			v1 = s1.replaceAll("[a-zA-Z]", " ").trim();
			v2 = s2.replaceAll("[a-zA-Z]", " ").trim();
			i1 = 0;
			i2 = 0;
			try
			{
				i1 = Integer.parseInt(v1);
				i2 = Integer.parseInt(v2);
			}
			catch (Exception ex)
			{
			}
			if (i1 < i2)
			{
				return -1;
			}
			else if (i1 > i2)
			{
				return 1;
			}
		}

		return 0;
	}

	/** Comparator used to sort pins. */
	public static class PinComparator implements Comparator<PPSPin>
	{
		public int compare(PPSPin p1, PPSPin p2)
		{
			// Follows the global order mode in effect at each comparison.
			return p1.compareTo(p2, PPSState.getPinOrderMode());
		}
	}

	/** Comparator used to sort pins. */
	public static class PackageComparator implements Comparator<PPSPin>
	{
		/**
		 * Always orders by package pin number, whatever the current order mode.
		 */
		public int compare(PPSPin p1, PPSPin p2)
		{
			return p1.compareTo(p2, PPSState.PinOrderMode.PINS);
		}
	}

	/** Comparator used to sort pins. */
	public static class PortComparator implements Comparator<PPSPin>
	{
		/**
		 * Always orders by port and port pin number, whatever the current order mode.
		 */
		public int compare(PPSPin p1, PPSPin p2)
		{
			return p1.compareTo(p2, PPSState.PinOrderMode.PORTS);
		}
	}

	/** Get whether the pin can be selected or not. */
	public boolean canSelect()
	{
		return _state != State.UNAVAILABLE;
	}

	/** Get whether the pin can be selected with specfied function or not. */
	public boolean canSelect(PPSFunction func)
	{
		if (functions.contains(func) == false)
			return false;
		if (func.getDebug())
			return false;
		if (_state == State.AVAILABLE)
		{
			if (func.getLocked() == true && _lock != func)
				return false;
			return true;
		}
		else if (_state == State.UNAVAILABLE)
		{
			return false;
		}
		else if (_state == State.LOCKED)
		{
			return _lock == func;
		}
		else // LOCKED_DEBUG
			return true;
	}

	/** Get a function's current state. */
	public State getFunctionState(PPSFunction f)
	{
		if (f == null || functions.contains(f) == false)
			return State.UNAVAILABLE;
		if (f.getDebug())
			return State.LOCKED_DEBUG;
		switch (_state)
		{
			case UNAVAILABLE:
				return State.UNAVAILABLE;
			case AVAILABLE:
				if (f.isPPS())
				{
					if (f.getLocked() == false || f.getLockPin() == this)
					return State.AVAILABLE;
					return State.UNAVAILABLE;
				}
				else
					return State.AVAILABLE;
			case LOCKED:
				if (f == _lock)
					return State.LOCKED;
				if (f.isPPS())
					return State.UNAVAILABLE;
				return State.UNAVAILABLE;
		}
		return State.UNAVAILABLE;
	}

	/**
	 * The function list order is the priority order, with earlier entries ranked higher. Returns
	 * the first higher-ranked function whose constraints now pass, or null. Debug functions are
	 * left out of the ranking.
	 */
	PPSFunction checkForHigherPriorityPeripheral()
	{
		if (_lock == null)
			return null;
		List<PPSFunction> funcs = getPotentialFunctions(null, true);
		int currentIdx = funcs.indexOf(_lock);
		int enabledIdx = -1;
		if (currentIdx == 0)
			return null;
		for (int i = 0; i < currentIdx; i++)
		{
			PPSFunction func = funcs.get(i);
			if (func.testAllConstraints())
			{
				enabledIdx = i; // Higher priority peripheral is now available for use.
				break;
			}
		}
		if (enabledIdx == -1)
			return null;
		return funcs.get(enabledIdx);
	}

	/** Use for debugging! Returns string representation of the pin. */
	public String toString()
	{
		return "Pin Name: " + name + "  pin_map: " + pin_map + "  function_names: " + function_names + "  Functions: " + functions;
	}
}
