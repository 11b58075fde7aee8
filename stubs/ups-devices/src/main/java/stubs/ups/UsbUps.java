package stubs.ups;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the UPS on USB (the HID power device behind IUsbUps). It keeps the value and the
 * range of each usage it has and answers from them: a usage it does not have reads null and
 * refuses writes, a write outside the usage's range is refused, and a boolean usage reads as a
 * number 0 or 1 and the other way round.
 */
public class UsbUps implements IUsbUps
{
	private final Map<String, Object> theValues = new HashMap<>();
	private final Map<String, Integer[]> theRanges = new HashMap<>();
	private final List<String> theWrites = new ArrayList<>();
	private boolean isClosed = false;

	/**
	 * Adds a usage, or changes its value, as the UPS itself would.
	 * @param aValue an Integer, Boolean or String
	 */
	public synchronized UsbUps usage(String aUsage, Object aValue)
	{
		theValues.put(aUsage, aValue);
		return this;
	}

	public synchronized UsbUps usage(String aUsage, int aValue, int aMin, int aMax)
	{
		theRanges.put(aUsage, new Integer[] {aMin, aMax});
		return usage(aUsage, Integer.valueOf(aValue));
	}

	/** @return the writes the UPS took, as "usage=value", in order */
	public synchronized List<String> getWrites()
	{
		return new ArrayList<>(theWrites);
	}

	/** Closes the device: every later read throws DeviceClosedException and writes fail. */
	public synchronized void close()
	{
		isClosed = true;
	}

	@Override
	public synchronized Object get(String aUsage, int aType) throws DeviceClosedException
	{
		if (isClosed)
		{
			throw new DeviceClosedException("USB UPS is closed");
		}
		Object value = theValues.get(aUsage);
		if ((value == null) || (aType == 0))
		{
			return (value == null) ? null : value.toString();
		}
		int number = (value instanceof Boolean) ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
		return (aType == 2) ? (Object) Boolean.valueOf(number != 0) : (Object) Integer.valueOf(number);
	}

	@Override
	public synchronized boolean set(String aUsage, String aValue, int aType)
	{
		if (isClosed || !theValues.containsKey(aUsage))
		{
			return false;
		}
		Object value = aValue;
		if (aType != 0)
		{
			int number;
			try
			{
				number = Integer.parseInt(aValue.trim());
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			Integer[] range = theRanges.get(aUsage);
			if ((range != null) && ((number < range[0]) || (number > range[1])))
			{
				return false;
			}
			value = (aType == 2) ? (Object) Boolean.valueOf(number != 0) : (Object) Integer.valueOf(number);
		}
		theValues.put(aUsage, value);
		theWrites.add(aUsage + "=" + aValue);
		return true;
	}

	@Override
	public synchronized Integer getRange(String aUsage, int anIndex)
	{
		Integer[] range = theRanges.get(aUsage);
		return (range == null) ? null : range[anIndex];
	}
}
