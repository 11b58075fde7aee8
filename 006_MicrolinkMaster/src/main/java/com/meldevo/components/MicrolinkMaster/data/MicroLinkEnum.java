package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.components.MicrolinkMaster.util.Validator;

import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------
/**
 * MicroLinkEnum: a signed (2's complement) enumerated value.  Its allowed
 * values are the listed ranges (inclusive) and the listed values; with range
 * checking on, setEnumFromDecimalString rejects any other value.
 */
public class MicroLinkEnum extends AbstractMicroLinkDataType
{
    /** the ranges, each {start, end} */
    private Vector<long[]> theRanges = new Vector<long[]>();
    private Vector<String> theRangeDescriptions = new Vector<String>();
    /** the listed values and their names */
    private Hashtable<Integer, String> valueToStringMap = new Hashtable<Integer, String>();

    public MicroLinkEnum(final int aSize) throws Exception
    {
        super(false, aSize, true);
    }

    public int getType()
    {
        return TYPE_ENUMERATION;
    }

    /**
     * addEnumRangeInfo: a range of allowed values; its ends may come in either order.
     * @param aStart decimal start
     * @param anEnd decimal end
     * @param aDescription what the range means
     */
    public void addEnumRangeInfo(final String aStart, final String anEnd, final String aDescription)
        throws Exception
    {
        Validator.nullOrZeroLengthString("enumStartIndex", aStart);
        Validator.nullOrZeroLengthString("enumEndIndex", anEnd);
        long start = Long.parseLong(aStart.trim());
        long end = Long.parseLong(anEnd.trim());
        if (start > end)
        {
            long t = start;
            start = end;
            end = t;
        }
        if (start < getMinAsLong() || end > getMaxAsLong())
        {
            throw new Exception("Enum range " + start + " to " + end + " does not fit in " + getSize()
                + " byte(s)");
        }
        theRanges.add(new long[] { start, end });
        theRangeDescriptions.add(aDescription);
    }

    /**
     * addEnumValueInfo: an allowed value and its name.
     * @param anIndex decimal value
     */
    public void addEnumValueInfo(final String anIndex, final String aName, final String aDescription)
        throws Exception
    {
        Validator.nullOrZeroLengthString("enumIndex", anIndex);
        Validator.nullObject("enumName", aName);
        valueToStringMap.put(Integer.valueOf(anIndex.trim()), aName);
    }

    private boolean isEnumValue(final long aValue)
    {
        for (long[] r : theRanges)
        {
            if (aValue >= r[0] && aValue <= r[1])
            {
                return true;
            }
        }
        return aValue >= Integer.MIN_VALUE && aValue <= Integer.MAX_VALUE
            && valueToStringMap.containsKey(Integer.valueOf((int) aValue));
    }

    /**
     * setEnumFromDecimalString
     * @param aValue decimal value, may be negative
     */
    public void setEnumFromDecimalString(final String aValue) throws Exception
    {
        Validator.nullOrZeroLengthString("aValue", aValue);
        long v = Long.parseLong(aValue.trim());
        if (Connection.getRangeCheck() && !isEnumValue(v))
        {
            throw new Exception("Value " + v + " is not in any range or value of this enum");
        }
        setValueFromLong(v);
    }

    /** @return the name of the value when it is a listed one, else its decimal */
    public String toDescriptiveString()
    {
        long v = getValueAsLong();
        String name = valueToStringMap.get(Integer.valueOf((int) v));
        return name == null ? Long.toString(v) : v + " - \"" + name + "\"";
    }
}
