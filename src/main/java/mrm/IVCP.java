/*
 * Exposes a native hardware-control library to Java through pairs of members: a private native
 * method and a public ivcp_ wrapper that takes the static SYNCLOCK_IVCP lock, calls it, and
 * returns its int status unchanged. Because the lock is static, native calls from every thread and
 * every instance of this class run one at a time. Wrappers return only that status; any other
 * result is exchanged through the array or object arguments the caller supplies. The only
 * Java-side state is the static debug-log flag and the G-sensor alarm handler, which receives a
 * Message each time onNativeEventGsensorAlarm runs, until it is replaced or unset.
 */
package mrm;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import mrm.define.IVCP.IVCP_ALARM_REAL_TIME;
import mrm.define.IVCP.IVCP_ALARM_WAKEUP_TIME;
import mrm.define.IVCP.IVCP_GSENSOR_VALUE;

/*
 * IVCP-MRM Virtual Control Panel Java API
 * 
 */
public class IVCP {

    /**
     * Log tag shared by every line that log writes, so all output of this class can be filtered
     * under one tag.
     */
    final static String TAG = "SDKv4 IVCP JNI_JAVA";

    /**
     * Static, so one switch governs logging for all instances; it starts true, so debug lines
     * appear until ivcp_toggle_debug_log(false) is called. It is written under SYNCLOCK_IVCP but
     * read by log without the lock.
     */
    static boolean mIsDebugLogEnabled = true;

    /**
     * Debug log method for internal MRM  log flag option.
     * 
     * @param logStr the string which will shown on the log.
     */
	void log(String logStr) {
		
		 // The check happens inside log, so callers build their message string even when logging
		 // is off; only the Log.d call is skipped.
		 if(mIsDebugLogEnabled){
			 // Prefixes the process and thread ids so interleaved calls from several threads can
			 // be told apart; for example, pid 1234 and tid 1240 with the text "abc" produce
			 // "PID[1234], TID[1240] :  abc".
			 Log.d(TAG, String.format("PID[%d], TID[%d] :  %s", android.os.Process.myPid(),android.os.Process.myTid(),logStr));			 
	   }
		
	}

    /*
     *  SYNCLOCK_IVCP used for all JNI native calls and native event handler
     *  - synchronized (SYNCLOCK_IVCP) { ..... }
     *
     *  Caution: All native method should be synchronized under SYNCLOCK_IVCP for thread sefety
     */
    private static final Object SYNCLOCK_IVCP = new Object();



    /**
     * Native callback for a G-sensor alarm event.
     *
     * <p>Forwards the event to the registered alarm handler, if any.
     */
    public void onNativeEventGsensorAlarm(){

        // Becomes Message.what, the only field set on the message, so a handler that also serves
        // other messages can recognise this event by what == 0.
        int event_id = 0x0000; // gsensor alram event id
		// This callback reads the handler field once, without taking SYNCLOCK_IVCP, so it may see
		// a value set or cleared concurrently by the set/unset methods, but never loses it
		// between the null check and its use.
		Handler handler = mNativeEventHandlerGsensorAlarm;
		if (handler != null) {			
			// obtainMessage reuses a Message from Android's shared pool and sets its target to
			// this handler, which is what lets sendToTarget below deliver it without naming the
			// handler again.
			Message tempMessage = handler.obtainMessage();			
			
			// No arg1, arg2 or obj is filled in, so the message reports only that an alarm
			// happened; the handler has to query any details through separate calls.
			tempMessage.what = event_id;
			
			// Enqueues the message and returns at once; the handler runs later on its own Looper
			// thread, so the thread that invoked this callback does not wait on handler code and
			// does not take SYNCLOCK_IVCP here.
			tempMessage.sendToTarget();
	
		} else {
			// With no handler registered the event is dropped; this line is the only trace of it,
			// and it appears only while the debug flag is on.
			log("Service's event handler for RecevedMsg  event is NOT SET.  Do nothing.  ");
		}

    }

    /**
     * Native half of the debug toggle; its return value is passed back to the caller as is.
     */
    private native int ivcpToggledebugLogNative(boolean status);

    /**
     * Updates the Java flag first and then the native side; the Java flag takes the new value
     * whatever status the native call returns.
     */
    public int ivcp_toggle_debug_log(boolean status)
    {
    	
         // Holding the lock across both steps keeps two concurrent toggles from interleaving, so
         // the Java flag and the native setting end up with the value of whichever caller got the
         // lock last.
         synchronized (SYNCLOCK_IVCP) {
	   	   mIsDebugLogEnabled = status;
	    	return ivcpToggledebugLogNative(status);
       }
    }


    /**
     * Lifecycle natives. No Java code here checks that ivcp_init ran before other calls or that
     * ivcp_deinit is not followed by more calls; any such rule is left to the native side and the
     * caller.
     */
    private native int ivcpInitNative();
    private native int ivcpDeinitNative();
    private native int ivcpGetVersionNative(byte[] version);

    private native int ivcpGetPlatformNameNative(byte[] name);    
    private native int ivcpGetDeviceSerialNumberNative(byte[] serial_num);    

    /**
     * Returns the native status unchanged; a repeated call goes straight to the native code again,
     * with no Java-side flag remembering an earlier init.
     */
    public int ivcp_init()
    {
	 synchronized (SYNCLOCK_IVCP) {
     		return ivcpInitNative();
       }
    	
    }
    /**
     * Only the native side is torn down here; the registered G-sensor handler and the debug flag
     * keep their values.
     */
    public int ivcp_deinit()
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	return ivcpDeinitNative();
       }
    }

    /**
     * The caller allocates the byte array; this wrapper neither sizes nor reads it, it only passes
     * the same reference to native code, so any bytes written there are visible in the caller's
     * array afterwards.
     */
    public int ivcp_get_version(byte[] version)
    {
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpGetVersionNative(version);
       }
  	
    }
        
    /**
     * Same pattern as ivcp_get_version: a caller-allocated byte array passed through untouched
     * under the lock.
     */
    public int ivcp_get_platform_name(byte[] name)
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpGetPlatformNameNative(name);
       }
  	
    }    
    /**
     * Same byte-array pattern as the two wrappers above.
     */
    public int ivcp_get_device_serial_number(byte[] serial_num)
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpGetDeviceSerialNumberNative(serial_num);
       }
  	
    }    

    // Firmware
    private native int ivcpFirmwareGetVersionNative(byte[] version);
    /**
     * Firmware natives. The two version getters use caller-supplied byte arrays like the platform
     * getters; load and save take no arguments and report only a status.
     */
    private native int ivcpFirmwareGetBootloaderVersionNative(byte[] version);
    private native int ivcpFirmwareLoadDefaultNative();
    private native int ivcpFirmwareSaveDefaultNative();
    /**
     * Passes the caller's array reference through; the wrapper adds nothing but the lock.
     */
    public int ivcp_firmware_get_version(byte[] version)
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpFirmwareGetVersionNative(version);
       }
    }
    public int ivcp_firmware_get_bootloader_version(byte[] version)
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	   return ivcpFirmwareGetBootloaderVersionNative(version);
       }    	
    }
    /**
     * No argument and no Java-side state; the result is only the native status.
     */
    public int ivcp_firmware_load_default()
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	   return ivcpFirmwareLoadDefaultNative();
       } 
    }
    /**
     * Counterpart of ivcp_firmware_load_default; the two are separate native calls, so any
     * ordering between them is up to the caller.
     */
    public int ivcp_firmware_save_default()
    {
        
	 synchronized (SYNCLOCK_IVCP) {
	 	return ivcpFirmwareSaveDefaultNative();
       }  
    }
    
    // Power Management
    private native int ivcpPmPowerOffNative();
    /**
     * Power-management natives. Getters take arrays instead of primitives because Java passes
     * primitives by value, so an array element is the way to hand a value back to the caller;
     * setters take plain values.
     */
    private native int ivcpPmGetIgnitionStatusNative(boolean[] status);
    private native int ivcpPmGetPowerStatusNative(boolean[] status);
    private native int ivcpPmGetVoltageNative(float[] voltage);
    private native int ivcpPmGetEventDelayNative(int event_type, int[] second);
    private native int ivcpPmSetEventDelayNative(int event_type, int second);
    private native int ivcpPmSetPowerModeNative(byte mode);
    private native int ivcpPmGetPowerModeNative(byte[] mode);
    private native int ivcpPmGetAliveModeNative(boolean[] status);
    private native int ivcpPmSetAliveModeNative(boolean status);
    private native int ivcpPmGetATModeNative(boolean[] status);
    private native int ivcpPmSetATModeNative(boolean status);
    private native int ivcpPmGetLastWakeupSourceNative(int[] source);
    private native int ivcpPmIgnitionWakeupEnableNative();
    private native int ivcpPmIgnitionWakeupDisableNative();
    private native int ivcpPmGetIgnitionWakeupStatusNative(boolean[] status);
    private native int ivcpPmGetLvpRangeNative(float[] min, float[] max, float[] def);
    private native int ivcpPmResetLvpThresholdNative();
    private native int ivcpPmLVPPrebootGetStatusNative(boolean[] status);
    private native int ivcpPmLVPPrebootEnableNative();
    private native int ivcpPmLVPPrebootDisableNative();
    private native int ivcpPmLVPPostbootGetStatusNative(boolean[] status);
    private native int ivcpPmLVPPostbootEnableNative();
    private native int ivcpPmLVPPostbootDisableNative();
    private native int ivcpPmGetLVPPrebootThresholdNative(float[] voltage);
    private native int ivcpPmSetLVPPrebootThresholdNative(float voltage);
    private native int ivcpPmGetLVPPostbootThresholdNative(float[] voltage);
    private native int ivcpPmSetLVPPostbootThresholdNative(float voltage);
    private native int ivcpPmGetShutdownMaskNative(int mask, boolean[] status);
    private native int ivcpPmSetShutdownMaskNative(int mask, boolean status);
    private native int ivcpPmForceShutdownEnableNative();
    private native int ivcpPmForceShutdownDisableNative();
    private native int ivcpPmGetForceShutdownStatusNative(boolean[] status);
    private native int ivcpPmGetForceShutdownDelayNative(int[] second);
    private native int ivcpPmSetForceShutdownDelayNative(int second);
    /**
     * Takes a java.util.Date object rather than a number, so any conversion of the time happens in
     * native code.
     */
    private native int ivcpPmInitIgnitionLogNative(java.util.Date ts);
    /**
     * Takes a requested count and three parallel arrays plus a one-value holder; the wrapper
     * passes them on unchanged and does not compare size with the array lengths, so sizing them
     * together is left to the caller.
     */
    private native int ivcpPmReadIgnitionLogNative(int size, long[] timestamp, int[] event_type, int[] return_number);
    private native int ivcpPmClearIgnitionLogNative();
    /**
     * Takes no argument; like every wrapper it only returns the native status, and nothing on the
     * Java side changes.
     */
    public int ivcp_pm_power_off()
    {
        
	 synchronized (SYNCLOCK_IVCP) {	
    	    return ivcpPmPowerOffNative();
       }    	
    }
    /**
     * Holder-style getter: the caller's boolean array goes to native code unchanged under the
     * lock.
     */
    public int ivcp_pm_get_ignition_status(boolean[] status)
    {
     
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetIgnitionStatusNative(status);
       }    	
    }
    public int ivcp_pm_get_power_status(boolean[] status)
    {
        
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetPowerStatusNative(status);
       }  
    }
    public int ivcp_pm_get_voltage(float[] voltage)
    {
	 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetVoltageNative(voltage);
       }  
    }
    /**
     * event_type selects which delay is read; the wrapper does not check its range before the
     * native call.
     */
    public int ivcp_pm_get_event_delay(int event_type, int[] second)
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetEventDelayNative(event_type, second);
		 }  
    }
    /**
     * Setter counterpart of ivcp_pm_get_event_delay; both values go to native code unvalidated.
     */
    public int ivcp_pm_set_event_delay(int event_type, int second)
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	   return ivcpPmSetEventDelayNative(event_type, second);
	     }  
    }
    /**
     * Takes a single byte, while the matching getter takes a byte array as a holder.
     */
    public int ivcp_pm_set_power_mode(byte mode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetPowerModeNative(mode);
	     }  
    }
    public int ivcp_pm_get_power_mode(byte[] mode)
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetPowerModeNative(mode);
	     }  
    }
    public int ivcp_pm_get_alive_mode(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetAliveModeNative(status);
	     }  
    }
    public int ivcp_pm_set_alive_mode(boolean status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetAliveModeNative(status);
	     }  
    }
    public int ivcp_pm_get_at_mode(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetATModeNative(status);
	     }  
    }
    public int ivcp_pm_set_at_mode(boolean status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetATModeNative(status);
	     }  
    }
    /**
     * Int-array holder, passed through unchanged like the other getters.
     */
    public int ivcp_pm_get_last_wakeup_source(int[] source)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetLastWakeupSourceNative(source);
	     }  
    }
    public int ivcp_pm_ignition_wakeup_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmIgnitionWakeupEnableNative();
	     }  
    }
    public int ivcp_pm_ignition_wakeup_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmIgnitionWakeupDisableNative();
	     }  
    }
    public int ivcp_pm_get_ignition_wakeup_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetIgnitionWakeupStatusNative(status);
	     }  
    }
    /**
     * Exchanges three values in one native call, so all three belong to a single hold of the lock;
     * three separate calls could have another thread's call run between them.
     */
    public int ivcp_pm_get_lvp_range(float[] min, float[] max, float[] def)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetLvpRangeNative(min, max, def);
	     }  
    }
    /**
     * No argument; it returns only the native status.
     */
    public int ivcp_pm_reset_lvp_threshold()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmResetLvpThresholdNative();
	     }  
    }
    /**
     * The preboot and postboot LVP groups below mirror each other: get status, enable, disable,
     * and a threshold getter and setter for each.
     */
    public int ivcp_pm_lvp_preboot_get_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmLVPPrebootGetStatusNative(status);
	     }  
    }
    public int ivcp_pm_lvp_preboot_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmLVPPrebootEnableNative();
	     }  
    }
    public int ivcp_pm_lvp_preboot_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmLVPPrebootDisableNative();
	     }  
    }
    public int ivcp_pm_lvp_postboot_get_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmLVPPostbootGetStatusNative(status);
	     }  
    }
    public int ivcp_pm_lvp_postboot_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmLVPPostbootEnableNative();
	     }  
    }
    public int ivcp_pm_lvp_postboot_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmLVPPostbootDisableNative();
	     }  
    }
    /**
     * Float-array holder for the preboot threshold; the setter below takes a plain float.
     */
    public int ivcp_pm_get_lvp_preboot_threshold(float[] voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetLVPPrebootThresholdNative(voltage);
	     }  
    }
    public int ivcp_pm_set_lvp_preboot_threshold(float voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetLVPPrebootThresholdNative(voltage);
	     }  
    }
    public int ivcp_pm_get_lvp_postboot_threshold(float[] voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetLVPPostbootThresholdNative(voltage);
	     }  
    }
    public int ivcp_pm_set_lvp_postboot_threshold(float voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetLVPPostbootThresholdNative(voltage);
	     }  
    }
    /**
     * The mask argument selects the entry and the boolean array is the holder; the wrapper does
     * not check the mask before passing it on.
     */
    public int ivcp_pm_get_shutdown_mask(int mask, boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetShutdownMaskNative(mask, status);
	     }  
    }
    /**
     * Setter counterpart of ivcp_pm_get_shutdown_mask; mask and status go to native code as given.
     */
    public int ivcp_pm_set_shutdown_mask(int mask, boolean status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetShutdownMaskNative(mask, status);
	     }  
    }
    public int ivcp_pm_force_shutdown_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmForceShutdownEnableNative();
	     }  
    }
    public int ivcp_pm_force_shutdown_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmForceShutdownDisableNative();
	     }  
    }
    public int ivcp_pm_get_force_shutdown_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetForceShutdownStatusNative(status);
	     }  
    }
    /**
     * Int-array holder for the force-shutdown delay; the setter below takes the value directly.
     */
    public int ivcp_pm_get_force_shutdown_delay(int[] second)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmGetForceShutdownDelayNative(second);
	     }  
    }
    public int ivcp_pm_set_force_shutdown_delay(int second)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmSetForceShutdownDelayNative(second);
	     }  
    }
    /**
     * Passes the caller's Date object reference to native code; the wrapper neither copies nor
     * checks it, and a null is passed through as is.
     */
    public int ivcp_pm_init_ignition_log_time(java.util.Date ts)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmInitIgnitionLogNative(ts);
	     }  
    }
    /**
     * Arguments go through exactly as given; see the native declaration for how they line up.
     */
    public int ivcp_pm_read_ignition_log(int size, long[] timestamp, int[] event_type, int[] return_number)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmReadIgnitionLogNative(size, timestamp, event_type, return_number);
	     }  
    }
    /**
     * No argument; it returns only the native status.
     */
    public int ivcp_pm_clear_ignition_log()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPmClearIgnitionLogNative();
	     }  
    }

    // RTC Alarm Wakeup
    private native int ivcpAlarmGetWakeupStatusNative(boolean[] status);
    /**
     * RTC alarm natives. The real-time and wakeup-time calls take objects rather than arrays; the
     * native code receives the caller's own object reference, so any field it reads or writes is
     * the caller's field.
     */
    private native int ivcpAlarmWakeupEnableNative();
    private native int ivcpAlarmWakeupDisableNative();
    private native int ivcpAlarmGetRealTimeNative(IVCP_ALARM_REAL_TIME realTime);
    private native int ivcpAlarmSetRealTimeNative(IVCP_ALARM_REAL_TIME realTime);
    private native int ivcpAlarmGetWakeupTimeNative(IVCP_ALARM_WAKEUP_TIME alarmWakeupTime);
    private native int ivcpAlarmSetWakeupTimeNative(IVCP_ALARM_WAKEUP_TIME alarmWakeupTime);
    private native int ivcpAlarmGetWakeupModeNative(int[] mode);
    private native int ivcpAlarmSetWakeupModeNative(int mode);
    
    /**
     * Boolean-array holder passed through under the lock.
     */
    public int ivcp_alarm_get_wakeup_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmGetWakeupStatusNative(status);
	    }  
    }	
    public int ivcp_alarm_wakeup_enable()
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmWakeupEnableNative();
	    }  
    }
    public int ivcp_alarm_wakeup_disable()
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmWakeupDisableNative();
	    }  
    }
    /**
     * The caller's IVCP_ALARM_REAL_TIME object is passed by reference; the wrapper neither creates
     * nor copies it.
     */
    public int ivcp_alarm_get_real_time(IVCP_ALARM_REAL_TIME realTime)
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmGetRealTimeNative(realTime);
	    }  
    }
    /**
     * Same object-passing pattern as the getter above.
     */
    public int ivcp_alarm_set_real_time(IVCP_ALARM_REAL_TIME realTime)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmSetRealTimeNative(realTime);
	    }  
    }
    /**
     * The caller's IVCP_ALARM_WAKEUP_TIME object is passed through by reference.
     */
    public int ivcp_alarm_get_wakeup_time(IVCP_ALARM_WAKEUP_TIME alarmWakeupTime)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmGetWakeupTimeNative(alarmWakeupTime);
	    }  
    }
    public int ivcp_alarm_set_wakeup_time(IVCP_ALARM_WAKEUP_TIME alarmWakeupTime)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmSetWakeupTimeNative(alarmWakeupTime);
	    }  
    }
    /**
     * Int-array holder; the setter below takes the mode directly.
     */
    public int ivcp_alarm_get_wakeup_mode(int[] mode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmGetWakeupModeNative(mode);
	    }  
    }
    public int ivcp_alarm_set_wakeup_mode(int mode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpAlarmSetWakeupModeNative(mode);
	    }  
    }

  
    // Watchdog
    private native int ivcpWatchdogEnableNative();
    /**
     * Watchdog natives. Getters use one int-array holder each; enable, disable and trigger take no
     * arguments.
     */
    private native int ivcpWatchdogDisableNative();
    private native int ivcpWatchdogGetTimeNative(int[] second);
    private native int ivcpWatchdogSetTimeNative(int second);
    private native int ivcpWatchdogGetCurrentTimeNative(int[] second);
    private native int ivcpWatchdogTriggerNative();

    /**
     * The wrappers here add no ordering of their own, so the sequence of set_time, enable and
     * trigger calls is decided by the caller.
     */
    public int ivcp_watchdog_enable()
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpWatchdogEnableNative();
	   }  
    }
    public int ivcp_watchdog_disable()
    {
        
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpWatchdogDisableNative();
	   }  
    }
    public int ivcp_watchdog_get_time(int[] second)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpWatchdogGetTimeNative(second);
	   }  
    }
    public int ivcp_watchdog_set_time(int second)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpWatchdogSetTimeNative(second);
	   }  
    }
    /**
     * Same int-array holder pattern as ivcp_watchdog_get_time, passed on unchanged.
     */
    public int ivcp_watchdog_get_current_time(int[] second)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpWatchdogGetCurrentTimeNative(second);
	   }  
    }
    /**
     * No argument; the lock only serialises it with the other native calls.
     */
    public int ivcp_watchdog_trigger()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpWatchdogTriggerNative();
	   }  
    }

 
    // Peripheral Management    
    private native int ivcpPeripheralControlAvailableNative(int controlType, boolean[] supported);
    /**
     * Peripheral natives. Most take an id or type as a plain int plus, for getters, an array
     * holder; none of these ids is checked on the Java side.
     */
    private native int ivcpPeripheralPowerOnNative(int powerID);
    private native int ivcpPeripheralPowerOffNative(int powerID);
    private native int ivcpPeripheralGetPowerStatusNative(int powerID, boolean[] status);
    private native int ivcpPeripheralWwanWakeupEnableNative();
    private native int ivcpPeripheralWwanWakeupDisableNative();
    private native int ivcpPeripheralGetWwanWakeupStatusNative(boolean[] status);
    private native int ivcpPeripheralGetSimNative(int[] simID);
    private native int ivcpPeripheralSetSimNative(int simID);
    private native int ivcpPeripheralAutoRearviewEnableNative();
    private native int ivcpPeripheralAutoRearviewDisableNative();
    private native int ivcpPeripheralGetAutoRearviewStatusNative(boolean[] status);
    private native int ivcpPeripheralGetRearViewNative(int[] id);
    private native int ivcpPeripheralSetRearViewNative(int id);
    private native int ivcpPeripheralGetComportModeNative(int[] mode, boolean[] terminationStatus);
    private native int ivcpPeripheralSetComportModeNative(int mode, boolean terminationStatus);
    private native int ivcpPeripheralGetAudioInputNative(int[] type);
    private native int ivcpPeripheralSetAudioInputNative(int type);
    private native int ivcpPeripheralGetGPSAntennaStatusNative(byte[] status);
    private native int ivcpPeripheralGPSLnaEnableNative();
    private native int ivcpPeripheralGPSLnaDisableNative();
    private native int ivcpPeripheralGetGPSLnaStatusNative(boolean[] status);
    private native int ivcpPeripheralCANTerminationEnableNative();
    private native int ivcpPeripheralCANTerminationDisableNative();
    private native int ivcpPeripheralGetCANTerminationStatusNative(boolean[] status);
    private native int ivcpPeripheralGetAudioNative(int type, boolean[] status);
    private native int ivcpPeripheralSetAudioNative(int type, boolean status);
    
    /**
     * controlType is passed unchecked and the caller's boolean array is the holder.
     */
    public int ivcp_peripheral_control_available(int controlType, boolean[] supported)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralControlAvailableNative(controlType, supported);
	   }  
    }
    /**
     * powerID goes to native code as given.
     */
    public int ivcp_peripheral_power_on(int powerID)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralPowerOnNative(powerID);
	   }  
    }
    public int ivcp_peripheral_power_off(int powerID)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralPowerOffNative(powerID);
	   }  
    }
    /**
     * powerID selects the peripheral; the boolean array is the holder.
     */
    public int ivcp_peripheral_get_power_status(int powerID, boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetPowerStatusNative(powerID, status);
	   }  
    }
    public int ivcp_peripheral_wwan_wakeup_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralWwanWakeupEnableNative();
	   }  
    }
    public int ivcp_peripheral_wwan_wakeup_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralWwanWakeupDisableNative();
	   }  
    }
    public int ivcp_peripheral_get_wwan_wakeup_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetWwanWakeupStatusNative(status);
	   }  
    }
    /**
     * Int-array holder; the setter below takes the id directly.
     */
    public int ivcp_peripheral_get_sim(int[] simID)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetSimNative(simID);
	   }  
    }
    public int ivcp_peripheral_set_sim(int simID)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralSetSimNative(simID);
	   }  
    }
    public int ivcp_peripheral_auto_rearview_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralAutoRearviewEnableNative();
	   }  
    }   
    public int ivcp_peripheral_auto_rearview_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralAutoRearviewDisableNative();
	   }  
    }
    public int ivcp_peripheral_get_auto_rearview_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetAutoRearviewStatusNative(status);
	   }  
    }
    /**
     * Int-array holder for the rear-view id.
     */
    public int ivcp_peripheral_get_rearview(int[] id)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetRearViewNative(id);
	   }  
    }
    public int ivcp_peripheral_set_rearview(int id)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralSetRearViewNative(id);
	   }  
    }	
    /**
     * Two holders filled in a single native call, so mode and termination status belong to one
     * hold of the lock.
     */
    public int ivcp_peripheral_get_comport_mode(int[] mode, boolean[] terminationStatus)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetComportModeNative(mode, terminationStatus);
	   }  
    }
    /**
     * Sets both values in one native call rather than two separate wrapper calls.
     */
    public int ivcp_peripheral_set_comport_mode(int mode, boolean terminationStatus)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralSetComportModeNative(mode, terminationStatus);
	   }  
    }
    public int ivcp_peripheral_get_audio_input(int[] type)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	   return ivcpPeripheralGetAudioInputNative(type);
	   }  
    }

    public int ivcp_peripheral_set_audio_input(int type)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralSetAudioInputNative(type);
	   }  
    }
    
    /**
     * Uses a byte array as the holder, unlike the boolean arrays of the neighbouring status
     * getters.
     */
    public int ivcp_peripheral_get_gps_antenna_status(byte[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetGPSAntennaStatusNative(status);
	   }  
    }
    public int ivcp_peripheral_gps_lna_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGPSLnaEnableNative();
	   }  
    }
    public int ivcp_peripheral_gps_lna_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGPSLnaDisableNative();
	   }  
    }
    public int ivcp_peripheral_get_gps_lna_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetGPSLnaStatusNative(status);
	   }  
    }
    public int ivcp_peripheral_can_termination_enable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralCANTerminationEnableNative();
	   }  
    }
    public int ivcp_peripheral_can_termination_disable()
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralCANTerminationDisableNative();
	   }  
    }
    public int ivcp_peripheral_get_can_termination_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetCANTerminationStatusNative(status);
	   }  
    }

    /**
     * type selects the audio entry and the boolean array is the holder, passed through unchanged.
     */
    public int ivcp_peripheral_get_audio(int type, boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralGetAudioNative(type, status);
	   }  
    }
    /**
     * Setter counterpart of ivcp_peripheral_get_audio; type and status go to native code as given.
     */
    public int ivcp_peripheral_set_audio(int type, boolean status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpPeripheralSetAudioNative(type, status);
	   }  
    }

    // Digital I/O - DIO
    private native int ivcpDioGetInputNumberNative(byte[] number);
    /**
     * Digital I/O natives. Per-pin calls take the pin id as an int, which the wrapper passes
     * through without range checks.
     */
    private native int ivcpDioGetOutputNumberNative(byte[] number);
    private native int ivcpDioGetDiWakeupStatusNative(int id, boolean[] status);
    private native int ivcpDioDiWakeupEnableNative(int id);
    private native int ivcpDioDiWakeupDisableNative(int id);
    private native int ivcpDioReadInputNative(int id, boolean[] status);
    private native int ivcpDioReadInputMultipleNative(int[] status);
    private native int ivcpDioWriteOutputNative(int id, boolean status);
    private native int ivcpDioReadOutputNative(int id, boolean[] status);
    private native int ivcpDioGetInputTypeNative(int[] type);
    private native int ivcpDioSetInputTypeNative(int type);
    private native int ivcpDioGetReferenceVoltageNative(float[] voltage);
    private native int ivcpDioSetReferenceVoltageNative(float voltage);
    private native int ivcpDioGetPinInputTypeNative(int id, int[] type);
    private native int ivcpDioSetPinInputTypeNative(int id, int type);

    /**
     * Byte-array holder, passed through under the lock.
     */
    public int ivcp_dio_get_input_number(byte[] number)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioGetInputNumberNative(number);
		}
    }
    public int ivcp_dio_get_output_number(byte[] number)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioGetOutputNumberNative(number);
		 }
    }
    public int ivcp_dio_get_di_wakeup_status(int id, boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    	    return ivcpDioGetDiWakeupStatusNative(id, status);
	   }  
    }
    public int ivcp_dio_di_wakeup_enable(int id)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioDiWakeupEnableNative(id);
	   }  
    }
    public int ivcp_dio_di_wakeup_disable(int id)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioDiWakeupDisableNative(id);
	    }  
    }
    /**
     * id selects the input; the boolean array is the holder.
     */
    public int ivcp_dio_read_input(int id, boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioReadInputNative(id, status);
	    }  
    }
    /**
     * Takes an int array instead of the boolean holder of ivcp_dio_read_input and reads in one
     * native call, so any values it returns come from a single hold of the lock rather than one
     * call per pin.
     */
    public int ivcp_dio_read_input_multiple(int[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioReadInputMultipleNative(status);
	   }  
    }
    /**
     * id and status go to native code unchanged.
     */
    public int ivcp_dio_write_output(int id, boolean status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioWriteOutputNative(id, status);
	   }  
    }
    public int ivcp_dio_read_output(int id, boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioReadOutputNative(id, status);
	   }  
    }
    /**
     * Whole-port input type; the per-pin variant is ivcp_dio_get_pin_input_type further down.
     */
    public int ivcp_dio_get_input_type(int[] type)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioGetInputTypeNative(type);
	   }  
    }
    public int ivcp_dio_set_input_type(int type)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioSetInputTypeNative(type);
	   }  
    }
    
    public int ivcp_dio_get_reference_voltage(float[] voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioGetReferenceVoltageNative(voltage);
	    }  
    }
    public int ivcp_dio_set_reference_voltage(float voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioSetReferenceVoltageNative(voltage);
	    }  
    }
    
    /**
     * Per-pin input type: id selects the pin, the int array is the holder.
     */
    public int ivcp_dio_get_pin_input_type(int id, int[] type)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioGetPinInputTypeNative(id, type);
	   }  
    }
    /**
     * Per-pin setter; id and type are passed unchecked.
     */
    public int ivcp_dio_set_pin_input_type(int id, int type)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpDioSetPinInputTypeNative(id, type);
	    }  
    }

    // Battery
    private native int ivcpBatteryGetStatusNative(boolean[] status);
    /**
     * Battery natives, mostly getters with array holders of the element type shown in each
     * declaration.
     */
    private native int ivcpBatteryGetStartChargeThresholdNative(float[] voltage);
    private native int ivcpBatterySetStartChargeThresholdNative(float voltage);
    private native int ivcpBatteryGetStateOfChargeNative(int[] percentage);
    private native int ivcpBatteryGetTimeToEmptyNative(int[] minute);
    private native int ivcpBatteryGetTemperatureNative(float[] temperature);
    private native int ivcpBatteryGetVoltageNative(int[] mV);
    private native int ivcpBatteryGetAverageCurrentNative(int[] mA);
    
    public int ivcp_battery_get_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetStatusNative(status);
	   }  
    }
    public int ivcp_battery_get_start_charge_threshold(float[] voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetStartChargeThresholdNative(voltage);
	   }  
    }
    /**
     * Plain float setter for the start-charge threshold; the getter above uses a float array.
     */
    public int ivcp_battery_set_start_charge_threshold(float voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatterySetStartChargeThresholdNative(voltage);
	   }  
    }
    public int ivcp_battery_get_state_of_charge(int[] percentage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetStateOfChargeNative(percentage);
	   }  
    }
    public int ivcp_battery_get_time_to_empty(int[] minute)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetTimeToEmptyNative(minute);
	   }  
    }
    public int ivcp_battery_get_temperature(float[] temperature)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetTemperatureNative(temperature);
	   }  
    }
    /**
     * Int-array holder for the battery voltage, passed through unchanged.
     */
    public int ivcp_battery_get_voltage(int[] mV)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetVoltageNative(mV);
	   }  
    }
    public int ivcp_battery_get_average_current(int[] mA)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpBatteryGetAverageCurrentNative(mA);
	   }  
    }    
 
    // Speed-Pulse
    private native int ivcpSpeedcounterGetCounterNative(int[] counter);
    /**
     * Speed-pulse natives: counter access and a float threshold.
     */
    private native int ivcpSpeedcounterResetCounterNative();
    private native int ivcpSpeedcounterGetAndResetCounterNative(int[] counter);
    private native int ivcpSpeedcounterGetThresholdNative(float[] voltage);
    private native int ivcpSpeedcounterSetThresholdNative(float voltage);
    
    /**
     * Int-array holder, passed through under the lock.
     */
    public int ivcp_speedcounter_get_counter(int[] counter)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpSpeedcounterGetCounterNative(counter);
	   }  
    }
    public int ivcp_speedcounter_reset_counter()
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpSpeedcounterResetCounterNative();
	   }  
    }
    /**
     * One native call under one hold of the lock; calling ivcp_speedcounter_get_counter and then
     * ivcp_speedcounter_reset_counter releases the lock in between, so another thread's native
     * call can run between the read and the reset.
     */
    public int ivcp_speedcounter_get_and_reset_counter(int[] counter)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpSpeedcounterGetAndResetCounterNative(counter);
	   }  
    }
    public int ivcp_speedcounter_get_threshold(float[] voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpSpeedcounterGetThresholdNative(voltage);
	   }  
    }
    public int ivcp_speedcounter_set_threshold(float voltage)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpSpeedcounterSetThresholdNative(voltage);
	   }  
    }
    
    // Storage
    private native int ivcpStorageGetSizeNative(int[] size);
    /**
     * Storage natives. Block read and write take an address, a caller-owned buffer, a size and a
     * one-value holder; single-byte variants take an address and a byte or byte holder.
     */
    private native int ivcpStorageReadNative(int address, byte[] data, int size, int[] readbyte);
    private native int ivcpStorageWriteNative(int address, byte[] data, int size, int[] writebyte);
    private native int ivcpStorageReadByteNative(int address, byte[] data);
    private native int ivcpStorageWriteByteNative(int address, byte data);
    
    /**
     * Int-array holder for the storage size.
     */
    public int ivcp_storage_get_size(int[] size)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpStorageGetSizeNative(size);
	   }  
    }
    /**
     * The buffer, size and readbyte holder are passed through unchanged; the wrapper does not
     * compare size or address with the buffer length or with ivcp_storage_get_size.
     */
    public int ivcp_storage_read(int address, byte[] data, int size, int[] readbyte)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpStorageReadNative(address, data, size, readbyte);
	   }  
    }
    /**
     * Same argument shape as ivcp_storage_read; the caller's buffer goes to native code unchanged.
     */
    public int ivcp_storage_write(int address, byte[] data, int size, int[] writebyte)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpStorageWriteNative(address, data, size, writebyte);
	   }  
    }
    /**
     * Byte-array holder for a single address.
     */
    public int ivcp_storage_read_byte(int address, byte[] data)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpStorageReadByteNative(address, data);
	   }  
    }
    /**
     * Passes one byte by value; only the read variant needs an array.
     */
    public int ivcp_storage_write_byte(int address, byte data)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpStorageWriteByteNative(address, data);
	   }  
    }

    // Cradle
    private native int ivcpCradleSetDetachEventNative();
    /**
     * Cradle natives: attach and detach events, status, LED brightness and per-key keycodes.
     */
    private native int ivcpCradleSetAttachEventNative();
    private native int ivcpCradleGetStatusNative(boolean[] status);
    private native int ivcpCradleSetLedBrightnessNative(int brightness);
    private native int ivcpCradleGetLedBrightnessNative(int[] brightness);
    private native int ivcpCradleSetKeycodeUSNative(int id, int keycode);
    private native int ivcpCradleGetKeycodeUSNative(int id, int[] keycode);
    private native int ivcpCradleSetKeycodeHidNative(int id, int keycode);
    private native int ivcpCradleGetKeycodeHidNative(int id, int[] keycode);
    
    /**
     * No argument; it returns only the native status and registers nothing on the Java side,
     * unlike the G-sensor alarm handler.
     */
    public int ivcp_cradle_set_detach_event()
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleSetDetachEventNative();
	   }  
    }
    public int ivcp_cradle_set_attach_event()
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleSetAttachEventNative();
	   }  
    }
    public int ivcp_cradle_get_status(boolean[] status)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleGetStatusNative(status);
	   }  
    }
    public int ivcp_cradle_set_led_brightness(int brightness)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleSetLedBrightnessNative(brightness);
	   }  
    }
    public int ivcp_cradle_get_led_brightness(int[] brightness)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleGetLedBrightnessNative(brightness);
	   }  
    }
    /**
     * id selects the key; both values are passed unchecked.
     */
    public int ivcp_cradle_set_keycode_us(int id, int keycode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleSetKeycodeUSNative(id, keycode);
	   }  
    }
    public int ivcp_cradle_get_keycode_us(int id, int[] keycode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleGetKeycodeUSNative(id, keycode);
	   }  
    }
    /**
     * Same shape as ivcp_cradle_set_keycode_us, routed to its own native method.
     */
    public int ivcp_cradle_set_keycode_hid(int id, int keycode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleSetKeycodeHidNative(id, keycode);
	   }  
    }
    public int ivcp_cradle_get_keycode_hid(int id, int[] keycode)
    {
		 synchronized (SYNCLOCK_IVCP) {
    		return ivcpCradleGetKeycodeHidNative(id, keycode);
	   }  
    }

    
    // Gsensor
    private native int ivcpGsensorAvailableNative(boolean[] supported);
    /**
     * G-sensor natives. Value reads use IVCP_GSENSOR_VALUE objects passed by reference; settings
     * use plain ints or array holders.
     */
    private native int ivcpGsensorEnableNative();
    private native int ivcpGsensorDisableNative();
    private native int ivcpGsensorGetStatusNative(boolean[] status);
    private native int ivcpGsensorReadNative(IVCP_GSENSOR_VALUE value);
    private native int ivcpGsensorGetResolutionNative(int[] res);
    private native int ivcpGsensorSetResolutionNative(int res);

    private native int ivcpGsensorWakeupEnableNative();
    private native int ivcpGsensorWakeupDisableNative();
    private native int ivcpGsensorGetWakeupStatusNative(boolean[] status);
    private native int ivcpGsensorGetWakeupThresholdNative(int[] mg);
    private native int ivcpGsensorSetWakeupThresholdNative(int mg);

    /**
     * Alarm natives. Only ivcpGsensorSetAlarmEventNative and ivcpGsensorUnsetAlarmEventNative
     * touch the Java handler field, through their wrappers.
     */
    private native int ivcpGsensorSetAlarmEventNative();
    private native int ivcpGsensorGetAlarmNative(boolean[] status);
    private native int ivcpGsensorSetAlarmNative(boolean status);
    private native int ivcpGsensorGetAlarmThresholdNative(int[] mg);
    private native int ivcpGsensorSetAlarmThresholdNative(int mg);
    private native int ivcpGsensorGetAlarmDataNative(IVCP_GSENSOR_VALUE value);
    private native int ivcpGsensorUnsetAlarmEventNative();

    private native int ivcpGsensorGetOffsetNative(IVCP_GSENSOR_VALUE offset);
    private native int ivcpGsensorSetOffsetNative(IVCP_GSENSOR_VALUE offset);

	/**
	 * Written only while holding SYNCLOCK_IVCP, in the set and unset wrappers, but read without
	 * the lock by onNativeEventGsensorAlarm; volatile makes each write visible to that reader.
	 */
	private volatile Handler mNativeEventHandlerGsensorAlarm = null;

	Intent gsensorAlarmBroadcast = new Intent("mrm.gsensor.action.GsensorAlarm");
	
    public int ivcp_gsensor_available(boolean[] supported)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorAvailableNative(supported);
		}
    }
    public int ivcp_gsensor_enable()
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorEnableNative();
		}
    }
    public int ivcp_gsensor_disable()
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorDisableNative();
		}
    }
    public int ivcp_gsensor_get_status(boolean[] status)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetStatusNative(status);
		}
    }
    /**
     * The caller's IVCP_GSENSOR_VALUE object is passed by reference; the wrapper neither creates
     * nor copies it.
     */
    public int ivcp_gsensor_read(IVCP_GSENSOR_VALUE value)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorReadNative(value);
		}
    }
    public int ivcp_gsensor_get_resolution(int[] res)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetResolutionNative(res);
		}
    }
    /**
     * Plain int setter; the getter above uses an int-array holder.
     */
    public int ivcp_gsensor_set_resolution(int res)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorSetResolutionNative(res);
		}
    }
    public int ivcp_gsensor_wakeup_enable()
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorWakeupEnableNative();
		}
    }
    public int ivcp_gsensor_wakeup_disable()
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorWakeupDisableNative();
		}
    }
    public int ivcp_gsensor_get_wakeup_status(boolean[] status)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetWakeupStatusNative(status);
		}
    }
    /**
     * Threshold holder, passed through under the lock like the other G-sensor getters.
     */
    public int ivcp_gsensor_get_wakeup_threshold(int[] mg)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetWakeupThresholdNative(mg);
		}
    }
    public int ivcp_gsensor_set_wakeup_threshold(int mg)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorSetWakeupThresholdNative(mg);
		}
    }

    /**
     * Registers the Handler that onNativeEventGsensorAlarm posts to; the Java field and the native
     * registration are changed under one hold of the lock, so an unset call cannot interleave with
     * them.
     */
    public int ivcp_gsensor_set_alarm_event_handler(Handler handler)
    {

		synchronized (SYNCLOCK_IVCP) {
			// A null handler is rejected before any state changes: the field keeps its previous
			// value, no native call is made, and this fixed status is returned.
			if (handler == null)  {
				return 268435457;
			}

			// Compares by reference: registering h1, then h1 again, returns 0 the second time
			// without another native call; registering h2 afterwards repeats the native
			// registration.
			if (mNativeEventHandlerGsensorAlarm == handler) {
				log("mNativeEventHandlerGsensorAlarm not changed. skip set ....");
				return 0;
			}

			log("mNativeEventHandlerGsensorAlarm changed. set  handler !");
			// The field is assigned before the native registration call; a failing native call
			// clears it again, so a retry with the same handler registers again.
			mNativeEventHandlerGsensorAlarm =  handler;

			int ret = ivcpGsensorSetAlarmEventNative();
			// On a non-zero status the field is left null, not restored, so after a failed change
			// no handler is set even if one was set before.
			if (ret != 0) {
				mNativeEventHandlerGsensorAlarm = null;
			}
			return ret;

		}
    }

    /**
     * Stops delivery of alarm messages; unlike the set method it has no early return for an
     * already-empty field.
     */
    public int ivcp_gsensor_unset_alarm_event_handler()
    {
		synchronized (SYNCLOCK_IVCP) {
			log("Unset mNativeEventHandlerGsensorAlarm ...");
			// Cleared before the native call and not restored, so even when that call returns a
			// failure status, later callbacks only log and drop the event.
			mNativeEventHandlerGsensorAlarm =  null;

			return ivcpGsensorUnsetAlarmEventNative();

		}
    }

    /**
     * Boolean-array holder; separate from the handler registration methods above.
     */
    public int ivcp_gsensor_get_alarm(boolean[] status)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetAlarmNative(status);
		}
    }
    /**
     * Passes the flag to native code; it does not change mNativeEventHandlerGsensorAlarm.
     */
    public int ivcp_gsensor_set_alarm(boolean status)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorSetAlarmNative(status);
		}
    }
    public int ivcp_gsensor_get_alarm_threshold(int[] mg)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetAlarmThresholdNative(mg);
		}
    }
    /**
     * Plain int setter for the alarm threshold.
     */
    public int ivcp_gsensor_set_alarm_threshold(int mg)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorSetAlarmThresholdNative(mg);
		}
    }
    /**
     * Fills the caller's object by reference, like ivcp_gsensor_read, through a separate native
     * method.
     */
    public int ivcp_gsensor_get_alarm_data(IVCP_GSENSOR_VALUE value)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetAlarmDataNative(value);
		}
    }
    public int ivcp_gsensor_get_offset(IVCP_GSENSOR_VALUE offset)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorGetOffsetNative(offset);
		}
    }
    /**
     * Passes the caller's offset object through; the wrapper neither copies nor checks it.
     */
    public int ivcp_gsensor_set_offset(IVCP_GSENSOR_VALUE offset)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpGsensorSetOffsetNative(offset);
		}
    }

    // Psensor
    private native int ivcpPsensorAvailableNative(boolean[] supported);
    /**
     * Pressure-sensor natives: availability, enable and disable, status, and an int pressure
     * reading.
     */
    private native int ivcpPsensorEnableNative();
    private native int ivcpPsensorDisableNative();
    private native int ivcpPsensorGetStatusNative(boolean[] status);
    private native int ivcpPsensorGetPressureNative(int[] mbar);
    
    /**
     * Boolean-array holder for support, passed through under the lock.
     */
    public int ivcp_psensor_available(boolean[] supported)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpPsensorAvailableNative(supported);
		}
    }
    public int ivcp_psensor_enable()
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpPsensorEnableNative();
		}
    }
    public int ivcp_psensor_disable()
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpPsensorDisableNative();
		}
    }
    public int ivcp_psensor_get_status(boolean[] status)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpPsensorGetStatusNative(status);
		}
    }
    /**
     * Int-array holder for the pressure reading.
     */
    public int ivcp_psensor_get_pressure(int[] mbar)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpPsensorGetPressureNative(mbar);
		}
    }

    // Hotkey
    private native int ivcpHotkeySetKeycodeNative(int hotkeyId, int keycode);
    /**
     * Hotkey natives: a keycode per hotkey id plus one brightness value.
     */
    private native int ivcpHotkeyGetKeycodeNative(int hotkeyId, int[] keycode);
    private native int ivcpHotkeySetBrightnessNative(int brightness);
    private native int ivcpHotkeyGetBrightnessNative(int[] brightness);
    
    /**
     * hotkeyId and keycode go to native code unchecked.
     */
    public int ivcp_hotkey_set_keycode(int hotkeyId, int keycode)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpHotkeySetKeycodeNative(hotkeyId, keycode);
		}
    }
    public int ivcp_hotkey_get_keycode(int hotkeyId, int[] keycode)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpHotkeyGetKeycodeNative(hotkeyId, keycode);
		}
    }
    public int ivcp_hotkey_set_brightness(int brightness)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpHotkeySetBrightnessNative(brightness);
		}
    }
    /**
     * Int-array holder; the setter above takes the brightness directly.
     */
    public int ivcp_hotkey_get_brightness(int[] brightness)
    {
		synchronized (SYNCLOCK_IVCP) {
			return ivcpHotkeyGetBrightnessNative(brightness);
		}
    }

    /**
     * java class static initializer
     */
    static {
        // load libraries
        System.loadLibrary("ivcp");
        // Runs once when the class is initialised, loading ivcp and then ivcpJni before any native
        // method here can be called; if either library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and class initialisation fails, so no instance can be created.
        System.loadLibrary("ivcpJni");
    }
    
}
