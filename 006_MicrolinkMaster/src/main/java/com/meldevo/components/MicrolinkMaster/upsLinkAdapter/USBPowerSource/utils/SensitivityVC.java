package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

//--------------------------------------------------------------------------
/**
 * Validator/converter for the transfer sensitivity values. The range of values
 * reported by the device is mapped to 'L', 'M', 'H' in the component format,
 * with 'A' added when the device reports four values, and vice versa.
 */
public class SensitivityVC extends ValueValidatorConverter
{
    /**
     * Constructor.
     *
     * @param theDT
     *            the communicator interface object.
     * @param theOID
     *            the reference OID of the OID's range to use within this class.
     */
    public SensitivityVC(IUPSCommunicator theDT, ObjectId theOID)
    {
        // The range OID passed here is queried lazily, on the first allowed-values, validation or
        // conversion call, not in the constructor.
        super(theDT, theOID);
    }

    /**
     * This call is overloaded to determine if the 'Auto' allowed sensitivity
     * value to be included in the list of allowed values (returned by calls to
     * {@link #getAllowedValues} and {@link #validateValue} based upon the
     * number of allowed values reported by the device, 3 or 4).
     */
    @Override
    protected Object[] convertAllowedFormat(Object[] theValues)
    {
        // Any count other than 3 or 4, or a null input, returns null, which leaves the base class
        // map unset; validation then fails and conversions throw InvalidValueException.
        String[] mNewAllowedValues = null;

        if (theValues != null)
        {
            if (theValues.length == 3)
            {
                // Entries pair with the device values by index, so with a positive step the lowest
                // device value maps to "L".
                mNewAllowedValues = cAutoNoValues;
            }
            else if (theValues.length == 4)
            {
                mNewAllowedValues = cAutoYesValues;
            }
        }

        return mNewAllowedValues;
    }

    private static String[] cAutoYesValues;
    private static String[] cAutoNoValues;

    /**
     * Array order matters: index i of these arrays is paired with the i-th generated device value.
     */
    static
    {
        cAutoNoValues = new String[3];
        cAutoNoValues[0] = "L";
        cAutoNoValues[1] = "M";
        cAutoNoValues[2] = "H";

        cAutoYesValues = new String[4];
        cAutoYesValues[0] = "L";
        cAutoYesValues[1] = "M";
        cAutoYesValues[2] = "H";
        cAutoYesValues[3] = "A";
    }
}
