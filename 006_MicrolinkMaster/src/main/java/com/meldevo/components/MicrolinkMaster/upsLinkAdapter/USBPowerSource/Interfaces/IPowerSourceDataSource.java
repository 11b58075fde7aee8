/*
 * Adds to IDataSource one more lookup by ObjectId, getNonCached, which returns a GetResult or
 * fails with an invalid-id, communication or invalid-value exception.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;

public interface IPowerSourceDataSource extends IDataSource
{
	public GetResult getNonCached(ObjectId theId) throws InvalidObjectIdException,
			CommunicationException, InvalidValueException;
}
