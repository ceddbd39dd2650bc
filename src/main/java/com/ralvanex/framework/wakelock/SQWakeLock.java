/*
 * Wraps one full wake lock, created through the SQActivity singleton. release checks isHeld, so
 * calling it when the lock is not held does nothing.
 */
package com.ralvanex.framework.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.ralvanex.framework.SQActivity;

public class SQWakeLock
{
	private PowerManager.WakeLock m_wakelock;
	
	public SQWakeLock()
	{
		PowerManager pm = (PowerManager)SQActivity.getInstance().getSystemService(Context.POWER_SERVICE);
		m_wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
	}
	
	public void acquire()
	{
		m_wakelock.acquire();
	}
	
	public void acquire(long timeout)
	{
		m_wakelock.acquire(timeout);
	}
	
	public void release()
	{
		if (m_wakelock.isHeld())
			m_wakelock.release();
	}
}
