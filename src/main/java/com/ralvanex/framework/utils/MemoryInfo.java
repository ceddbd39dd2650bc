/*
 * Reports this process's private dirty memory and the system's available memory, both in bytes.
 */
package com.ralvanex.framework.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.ralvanex.framework.SQActivity;

public class MemoryInfo
{
	/**
	 * The same array is filled and returned by every getInfo call, so an earlier result changes
	 * after a later call.
	 */
	int[] result = new int[2];
	/**
	 * Field initializers run at construction, so SQActivity.getInstance() must be non-null when a
	 * MemoryInfo is created.
	 */
	private Context m_context = SQActivity.getInstance().getApplicationContext();
	private ActivityManager  m_activity_manager = (ActivityManager)m_context.getSystemService( Context.ACTIVITY_SERVICE );
	ActivityManager.MemoryInfo m_info = new ActivityManager.MemoryInfo();
	android.os.Debug.MemoryInfo m_pinfo = new android.os.Debug.MemoryInfo();

	public int[] getInfo()
	{
		m_activity_manager.getMemoryInfo(m_info);
		android.os.Debug.getMemoryInfo(m_pinfo);
		// getTotalPrivateDirty reports kilobytes; multiplying by 1024 gives bytes.
		result[0] = m_pinfo.getTotalPrivateDirty() * 1024;
		// Above what an int holds, the available memory reads as Integer.MAX_VALUE.
		result[1] = (int) Math.min(m_info.availMem, Integer.MAX_VALUE);
		return result;
	}
}
