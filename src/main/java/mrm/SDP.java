/*
 * Exposes the functions of a native SDP library to Java: firmware, backlight levels and
 * brightness, hotkeys, speaker, USB and a lux sensor. Every public method except the native hotkey
 * callback takes one class-wide lock, calls its native counterpart and returns that call's int
 * status; getters pass caller-supplied arrays straight through to native code. Hotkey events
 * travel from native code into onNativeEventHotkeyStatusChanged, which forwards them to the
 * Handler stored by sdp_hotkey_set_event_handler. Clearing that Handler through
 * sdp_hotkey_clear_event_handler stops the forwarding.
 */
package mrm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import mrm.define.SDP.SDP_KEYS_VALUE;

public class SDP {

    //***************************************************************************************************************************************
    // MRM SDP library related.
    //***************************************************************************************************************************************

    static final String TAG = "SDKv4 SDP JNI_JAVA";
    /**
     * Static, so one flag covers every SDP instance; only sdp_toggle_debug_log changes it.
     */
    static boolean mIsDebugLogEnabled = false;
    /**
     * Returns before String.format runs when logging is off. The PID and TID prefix shows whether
     * a line came from a caller's thread or from the native callback's thread.
     */
    void log(String logStr) {
        if (!mIsDebugLogEnabled) return;

        Log.d(TAG, String.format("PID[%d], TID[%d] :  %s", android.os.Process.myPid(), android.os.Process.myTid(), logStr));

    }

    static { /* Loading SDP shared object and JNI shared object */
        // Loads sdp before sdpJni when the class is first initialized, before any native method
        // can run. If either load fails, class initialization fails and the class cannot be used.
        System.loadLibrary("sdp");
        System.loadLibrary("sdpJni");
    }

    /**
     * Static, so calls from different SDP instances are also serialized against each other in the
     * native library.
     */
    private static final Object SYNCLOCK_SDP = new Object();

    /**
     * Volatile because it is written under the lock but read by the callback without it, so a new
     * or cleared Handler is seen by the native callback thread.
     */
    volatile Handler mNativeEventHandlerHotkeyStatusChanged = null;
    /**
     * Called from native code with a key value object. It posts the object as a Message with what
     * = 0 to the registered Handler, so it runs on that Handler's thread, not the caller's. It
     * does not take SYNCLOCK_SDP and reads the field once, so a concurrent clear cannot null it
     * between the check and the use.
     */
    public void onNativeEventHotkeyStatusChanged(SDP_KEYS_VALUE hotkeyMsgObj) {
        Handler handler = mNativeEventHandlerHotkeyStatusChanged;
        if (handler != null) {
            Message tempMsg = handler.obtainMessage();
            tempMsg.what = 0;
            tempMsg.obj = hotkeyMsgObj;
            tempMsg.sendToTarget();
        } else {
            log("Service's event handler is NOT SET.  Do nothing.  ");
        }
    }

    // Debug log
    private native int sdpToggledebugLogNative(boolean status);
    /**
     * The Java flag is set before the native call and stays set even if that call returns an
     * error, so the Java and native logging states can differ.
     */
    public int sdp_toggle_debug_log(boolean status) {
        synchronized (SYNCLOCK_SDP) {
            mIsDebugLogEnabled = status;
            return sdpToggledebugLogNative(status);
        }
    }

	// Init
    private native int sdpInitNative();
	private native int sdpDeinitNative();
    private native int sdpGetVersionNative(byte[] version);
    private native int sdpGetPlatformNameNative(byte[] name);
	/**
	 * Neither init nor deinit keeps any Java-side state. Whether the library is initialized is
	 * known only to native code.
	 */
	public int sdp_init() {
        synchronized (SYNCLOCK_SDP) {
            return sdpInitNative();
        }
    }
	public int sdp_deinit() {
		synchronized (SYNCLOCK_SDP) {
            return sdpDeinitNative();
		}
    }
    public int sdp_get_version(byte[] version) {
        synchronized (SYNCLOCK_SDP) {
            return sdpGetVersionNative(version);
        }
    }
    public int sdp_get_platform_name(byte[] name) {
        synchronized (SYNCLOCK_SDP) {
            return sdpGetPlatformNameNative(name);
        }
    }

	// Firmware
	private native int sdpFirmwareGetVersionNative(byte[] version);
	private native int sdpFirmwareLoadDefaultNative();
	private native int sdpFirmwareSaveDefaultNative();
	private native int sdpFirmwareResetNative();
	/**
	 * The firmware calls take no Java arguments except the version array, so their effect is
	 * decided entirely in native code.
	 */
	public int sdp_firmware_get_version(byte[] version) {
		synchronized(SYNCLOCK_SDP) {
			return sdpFirmwareGetVersionNative(version);
		}
	}
	public int sdp_firmware_load_default() {
		synchronized(SYNCLOCK_SDP) {
			return sdpFirmwareLoadDefaultNative();
		}
	}
	public int sdp_firmware_save_default() {
		synchronized(SYNCLOCK_SDP) {
			return sdpFirmwareSaveDefaultNative();
		}
	}
	public int sdp_firmware_reset() {
		synchronized(SYNCLOCK_SDP) {
			return sdpFirmwareResetNative();
		}
	}

	// Backlight
    private native int sdpBacklightGetLevelRangeNative(byte[] max, byte[] min);
    private native int sdpBacklightSetLevelRangeNative(byte max, byte min);
    private native int sdpBacklightGetMaxLevelRangeNative(byte[] max, byte[] min);
    private native int sdpBacklightGetLevelNative(byte[] level);
    private native int sdpBacklightSetLevelNative(byte level);
    private native int sdpBacklightGetBrightnessNative(byte level, byte[] per);
    private native int sdpBacklightSetBrightnessNative(byte level, byte per);
    
    /**
     * Levels and percentages are Java bytes, which are signed: a value such as 200 must be passed
     * as (byte) 200, which is -56 in Java. Values read back into the arrays must be masked with
     * 0xFF to recover 200.
     */
    public int sdp_backlight_get_level_range(byte[] max, byte[] min) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightGetLevelRangeNative(max, min);
    	}
    }
    public int sdp_backlight_set_level_range(byte max, byte min) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightSetLevelRangeNative(max, min);
    	}
    }    
    public int sdp_backlight_get_max_level_range(byte[] max, byte[] min) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightGetMaxLevelRangeNative(max, min);
    	}
    }  
    public int sdp_backlight_get_level(byte[] level) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightGetLevelNative(level);
    	}
    }      
    public int sdp_backlight_set_level(byte level) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightSetLevelNative(level);
    	}
    }   
    public int sdp_backlight_get_brightness(byte level, byte[] per) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightGetBrightnessNative(level, per);
    	}
    }      
    public int sdp_backlight_set_brightness(byte level, byte per) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpBacklightSetBrightnessNative(level, per);
    	}
    }     

	// Hotkey
    private native int sdpHotkeyReadNative(SDP_KEYS_VALUE keys);
    private native int sdpHotkeyGetNumberNative(int[] num);
    private native int sdpHotkeySetEventHandlerNative();
    private native int sdpHotkeyClearEventHandlerNative();
    private native int sdpHotkeyEnableHandlerNative();
    private native int sdpHotkeyDisableHandlerNative();
    private native int sdpHotkeyGetBrightnessNative(byte[] brightness);
    private native int sdpHotkeySetBrightnessNative(byte brightness);
    
    /**
     * The caller's SDP_KEYS_VALUE is passed in directly, unlike the callback path, which receives
     * its object from native code.
     */
    public int sdp_hotkey_read(SDP_KEYS_VALUE keys) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpHotkeyReadNative(keys);
    	}
    }    
    public int sdp_hotkey_get_number(int[] num) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpHotkeyGetNumberNative(num);
    	}
    }  

    /**
     * A null handler returns the error code without touching the field or native code. Passing the
     * Handler already stored returns 0 with no native call, so repeated calls register once. Any
     * other Handler replaces the stored one and triggers a fresh native registration.
     */
    public int sdp_hotkey_set_event_handler(Handler handler) {
        synchronized (SYNCLOCK_SDP) {

            if (handler == null) {
                // Error code for a null handler
                return 268435457;
            } else if (mNativeEventHandlerHotkeyStatusChanged == handler) {
                log( "mNativeEventHandlerHotkeyStatusChanged not changed. skip set ...." );
                return 0;
            } else {
                log( "mNativeEventHandlerHotkeyStatusChanged changed. set  handler !" );
                // The field is set before the native registration so that events the native side
                // sends right after registering find a handler. If the native call fails, the
                // field is cleared, so a retry with the same handler registers again.
                mNativeEventHandlerHotkeyStatusChanged = handler;
                int ret = sdpHotkeySetEventHandlerNative();
                if (ret != 0) {
                    mNativeEventHandlerHotkeyStatusChanged = null;
                }
                return ret;
            }
        }
    }

    /**
     * The field is cleared before the native call and stays cleared even if that call fails.
     * Events arriving afterwards are only logged and dropped by the callback.
     */
    public int sdp_hotkey_clear_event_handler() {
        synchronized (SYNCLOCK_SDP) {
            mNativeEventHandlerHotkeyStatusChanged = null;
            return sdpHotkeyClearEventHandlerNative();
        }
    }


    /**
     * Enable and disable leave the stored Handler untouched, so a registered Handler receives
     * events again after re-enabling without being set again.
     */
    public int sdp_hotkey_enable_handler() {
        synchronized (SYNCLOCK_SDP) {
            return sdpHotkeyEnableHandlerNative();
        }
    }

    public int sdp_hotkey_disable_handler() {
        synchronized (SYNCLOCK_SDP) {
            return sdpHotkeyDisableHandlerNative();
        }
    }    
    /**
     * Hotkey brightness has its own native call, separate from the backlight brightness methods
     * above.
     */
    public int sdp_hotkey_get_brightness(byte[] brightness) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpHotkeyGetBrightnessNative(brightness);
    	}
    }  
    public int sdp_hotkey_set_brightness(byte brightness) {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpHotkeySetBrightnessNative(brightness);
    	}
    }   
    
	// Speaker
    private native int sdpSpeakerEnableNative();
    private native int sdpSpeakerDisableNative();
    private native int sdpSpeakerGetStatusNative(boolean[] status);

    /**
     * The speaker status getter takes a boolean array rather than a byte array, unlike the
     * backlight getters.
     */
    public int sdp_speaker_enable() {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpSpeakerEnableNative();
    	}
    }    
    public int sdp_speaker_disable() {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpSpeakerDisableNative();
    	}
    }  
    public int sdp_speaker_get_status(boolean[] status) {
    	synchronized (SYNCLOCK_SDP) {
    		return sdpSpeakerGetStatusNative(status);
    	}
    }   

	// USB
    private native int sdpUsbEnableNative();
    private native int sdpUsbDisableNative();
    private native int sdpUsbGetStatusNative(boolean[] status);

    /**
     * The USB group follows the same enable, disable and status-array pattern as the speaker
     * group.
     */
    public int sdp_usb_enable() {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpUsbEnableNative();
    	}
    }    
    public int sdp_usb_disable() {
    	synchronized(SYNCLOCK_SDP) {
    		return sdpUsbDisableNative();
    	}
    }  
    public int sdp_usb_get_status(boolean[] status) {
    	synchronized (SYNCLOCK_SDP) {
    		return sdpUsbGetStatusNative(status);
    	}
    }  

    // Sensor
    // Lux
    private native int sdpSensorGetLuxNative(int[] lux);
    /**
     * The lux value is passed as an int array, so the sensor's reading is not limited to the byte
     * range used by the backlight calls.
     */
    public int sdp_sensor_get_lux(int[] lux) {
        synchronized (SYNCLOCK_SDP) {
            return sdpSensorGetLuxNative(lux);
        }
	}

}
