/*
 * Supplies the name of the main outlet group as a read-only MicroLinkString of length 16; writes
 * are always refused. The name is read once from a properties resource bundle for the locale
 * configured in IPCBESettings. If that lookup fails or gives an empty string, it falls back to
 * "Main Group". The name and the built value are both static, so the first value built
 * successfully is shared by every instance and is returned again on later reads.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.util.Utils;

import java.io.IOException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is for the FQUN outlet name, which displays the name of the main outlet group.
 * */

public class OutletNameTranslator implements IFQUIDDataTranslator {

    private static final Logger logger = LogManager.getLogger(OutletNameTranslator.class);
    private static final int OUTLET_NAME_LENGTH = 16;
    private static final String RESOURCE_BUNDLE_NAME =
            "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceResources";
    private static final String DEFAULT_OUTLET_NAME = "Main Group";  // NOPMD
    /**
     * This is a static cache that getOutletName fills on its first call; later changes to the
     * locale are not picked up.
     */
    private static String theOutletName = null;
    /**
     * This is a static cache of the value returned by readData; it stays null until a
     * MicroLinkString is built successfully.
     */
    private static MicroLinkString returnValue = null;

    @Override
    public boolean writeData(ISerialUPS ups, char[] data) throws IOException {
        return false; // Not a command implemented by the UPS
    }

    @Override
    public IMicroLinkDataType readData(ISerialUPS ups) throws Exception {
        logger.traceEntry();
        
        // If building the string throws, returnValue stays null, this call returns null, and the
        // next read tries again.
        if (null == returnValue) {
            try {
                returnValue = new MicroLinkString(OUTLET_NAME_LENGTH, getOutletName());
            } catch (Exception e) {
                Utils.logWithThreshold(logger, Level.ERROR, "Problem creating microlink datatype, returning null");
            }
        }
        return returnValue;
    }

    @Override
    public Integer[] getRange(ISerialUPS ups) {
        return null;
    }

    /**
     * Returns the cached name, loading it on first use; the result is never null or empty.
     */
    private String getOutletName() {
        logger.traceEntry();
        try {
            // the Outlet name is read only once
            if (null == theOutletName) {
                logger.debug("Getting Outlet Name from properties file");
                // get the resource string using the configured locale
                ResourceBundle stringsBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME,
                        ((IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class)).getLocale(),
                        ResourceBundle.Control
                                .getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));

                theOutletName= stringsBundle.getString("UPSLinkMainOutletGroupName"); // NOSONAR
            }
        } catch (Exception e) {
            // Any failure sets the default name: a missing bundle or key, or a registry or cast
            // error.
            theOutletName = DEFAULT_OUTLET_NAME;
        }
        // An empty value from the bundle is also replaced by the default.
        if (theOutletName == null || theOutletName.isEmpty()) {
            theOutletName = DEFAULT_OUTLET_NAME;
        }
        return logger.traceExit(theOutletName);
    }
}
