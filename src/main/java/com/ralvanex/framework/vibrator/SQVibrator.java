package com.ralvanex.framework.vibrator;

import android.content.Context;
import android.os.Vibrator;

import com.ralvanex.framework.SQActivity;

import java.lang.reflect.Method;

public class SQVibrator {

    static final long VIBRATE_TIME = 250;
    static final long VIBRATE_INTERVAL = 250;
    
    private Vibrator m_vibrator = (Vibrator) SQActivity.getInstance().
                                  getSystemService(Context.VIBRATOR_SERVICE);
    /**
     * Reports false only when there is no vibrator service or hasVibrator returns false. Lookup or
     * invoke failures count as present.
     */
    public boolean isAvailable() {
        if (m_vibrator == null)
          return false; //no sense while null pointer
        //try to detect hasVibrator via reflection, it may be absent on older SDKs
        Method hasVibrator = null;
        try {
           hasVibrator = m_vibrator.getClass().getMethod("hasVibrator");
        } catch (NoSuchMethodException  e) {
        }
        if (hasVibrator == null) {
           return true; //no access to hasVibrator method - let's think it exist!
        }  
        try  {
           return (Boolean) hasVibrator.invoke(m_vibrator);
        } catch(Exception e){
        }
        return true; //invoke error - let's think it exist!
    }
    
    public void vibrate(int times) {
      if (m_vibrator == null)
         return;
      // Entries alternate between 250 ms values. times = 3 gives six entries, 1500 ms in all. Zero
      // gives an empty pattern, and a negative count throws here.
      long[] times_array = new long[times * 2];
      for(int i = 0; i < times; i++) {
         times_array[i * 2] = VIBRATE_TIME;
         times_array[i * 2 + 1] = VIBRATE_INTERVAL;
      }
      // A repeat index of -1 plays the pattern once.
      m_vibrator.vibrate(times_array, -1); 
    }
    
    public void vibrate_pattern(long[] pattern_array) {
      if (m_vibrator == null)
          return;
      m_vibrator.vibrate(pattern_array, -1);
    }
    
    public void cancelVibrate() {
      if (m_vibrator == null)
         return;
      m_vibrator.cancel();
    }
}
