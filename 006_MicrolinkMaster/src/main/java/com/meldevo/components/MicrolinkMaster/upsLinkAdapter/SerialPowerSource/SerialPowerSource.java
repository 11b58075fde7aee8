package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The power source of a UPS on the serial line, as far as its translators use it: the device
 * lock that keeps one command sequence at a time on the port, and the count of threads that use
 * the port on their own.
 */
public class SerialPowerSource
{
	public final DeviceTranslator theDeviceTranslator = new DeviceTranslator();

	public static class DeviceTranslator
	{
		/** Threads that are using the port outside the power source's own polling. */
		public final AtomicInteger asyncPortThreadCount = new AtomicInteger(0);

		private final ReentrantLock theDeviceLock = new ReentrantLock();

		/**
		 * Waits until the port is free and takes it for the calling thread.
		 */
		public void lockDevice() throws InterruptException
		{
			try
			{
				theDeviceLock.lockInterruptibly();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new InterruptException("Interrupted while waiting for the device lock");
			}
		}

		/**
		 * Frees the port if the calling thread holds it.
		 */
		public void unlockDevice()
		{
			if (theDeviceLock.isHeldByCurrentThread())
			{
				theDeviceLock.unlock();
			}
		}
	}
}
