/*
 * Wraps a native vehicle-bus library, reached through JNI, in Java calls for device setup,
 * firmware and five buses: CAN, J1939, OBD2, J1708 and J1587. Each public method that calls native
 * code holds the single static lock SYNCLOCK_VCIL around that call, so native calls from every
 * thread and every VCIL instance run one at a time. Many methods that take an object or array
 * return 268435457 without touching native code when it is null; otherwise they return the native
 * int result, and the Java side treats 0 as success. For each bus, a Handler registered through
 * its set_event_handler method is kept in a volatile field, and native code calls
 * onNativeEventReceivedMsg with an event ID that is posted to that Handler unless the bus's
 * wait_event flag is false. The read_multi methods repeat single native reads into a caller's list
 * under one hold of the lock.
 */
package mrm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import mrm.define.VCIL.VCIL_CAN_ERROR_STATUS;
import mrm.define.VCIL.VCIL_CAN_MASK;
import mrm.define.VCIL.VCIL_CAN_MESSAGE;
import mrm.define.VCIL.VCIL_J1587_MESSAGE;
import mrm.define.VCIL.VCIL_J1708_MESSAGE;
import mrm.define.VCIL.VCIL_J1939_CONFIG;
import mrm.define.VCIL.VCIL_J1939_MESSAGE;
import mrm.define.VCIL.VCIL_OBD2_MESSAGE;

public class VCIL {
	static {
		// Both libraries load when the class is first initialized; if either cannot be loaded,
		// class initialization fails and no method of VCIL can be used.
		System.loadLibrary("vcil");
		System.loadLibrary("vcilJni");		
	}
	
	/**
	* For Debug Logging..
	*/
	final static String 	TAG 				= "SDKv4 VCIL JNI_JAVA";			
	/**
	 * Static, so the flag is shared by every instance; it gates only log(), while logError always
	 * writes, and vcil_toggle_debug_log changes it.
	 */
	static boolean		mIsDebugLogEnabled 	= true;				

	private String formatLogString(String logStr) {
		// Prefixes the process and thread IDs, for example "PID[1234], TID[1240] :  text", so
		// lines written from different threads can be told apart.
		return String.format("PID[%d], TID[%d] :  %s", android.os.Process.myPid(), android.os.Process.myTid(), logStr);
	}
	
	private void log(String logStr) {
		if (mIsDebugLogEnabled == true) 
			Log.d(TAG, formatLogString(logStr));
	}
	
	/**
	 * Package-private and not gated by mIsDebugLogEnabled, so errors are logged even when debug
	 * logging is off.
	 */
	void logError(String logStr) {
		Log.e(TAG, formatLogString(logStr));
	}

	
	/**
	* For Internal JNI 
	* 	- called from native code 
	*/
	private static final int VCIL_EVENT_ID_UNKNOWN = -1;	
	/**
	 * onNativeEventReceivedMsg maps these IDs to the per-bus handler and serving fields; the same
	 * value becomes the Message's what field, and any ID outside 0..4 finds no handler.
	 */
	private static final int VCIL_EVENT_ID_RECEIVED_MSG_CAN		= 0;
	private static final int VCIL_EVENT_ID_RECEIVED_MSG_J1939	= 1;
	private static final int VCIL_EVENT_ID_RECEIVED_MSG_OBD2	= 2;
	private static final int VCIL_EVENT_ID_RECEIVED_MSG_J1708	= 3;
	private static final int VCIL_EVENT_ID_RECEIVED_MSG_J1587	= 4;
	
	//////For CAN	
	private volatile Handler mNativeEventHandler_ReceivedMsgCAN 	= null;
	//////for J1939
	private volatile Handler mNativeEventHandler_ReceivedMsgJ1939 	= null;
	//////for OBD2
	private volatile Handler mNativeEventHandler_ReceivedMsgOBD2 	= null;
	//////for J1708
	private volatile Handler mNativeEventHandler_ReceivedMsgJ1708 	= null;
	//////for J1587
	private volatile Handler mNativeEventHandler_ReceivedMsgJ1587 	= null;
	
	//////For CAN
	private volatile boolean mServingStatus_NativeEventHandler_ReceivedMsgCAN 	= true;
	//////for J1939
	private volatile boolean mServingStatus_NativeEventHandler_ReceivedMsgJ1939 	= true;
	//////for OBD2
	private volatile boolean mServingStatus_NativeEventHandler_ReceivedMsgOBD2 	= true;
	//////for J1708
	private volatile boolean mServingStatus_NativeEventHandler_ReceivedMsgJ1708 	= true;
	//////for J1587
	private volatile boolean mServingStatus_NativeEventHandler_ReceivedMsgJ1587 	= true;
	
	
	
	
	
	/**
	 * Reached only through JNI, so Java sees no caller; the serving flags start true, so events
	 * are posted as soon as a handler is registered, with no wait_event call needed.
	 */
	@SuppressWarnings("unused")
	private void onNativeEventReceivedMsg(int eventID) 
	{
		// The handler and status fields are read here without taking SYNCLOCK_VCIL, even though
		// their setters write them under that lock; they are volatile, so the latest values are seen.
		Handler		h 		= null;				
		Message	m 		= null;							
		boolean		status	= false;			

		// An unknown event ID leaves h null and takes the same error-log path as a bus whose
		// handler was never set.
		switch (eventID) {	
			case VCIL_EVENT_ID_RECEIVED_MSG_CAN:	
				h			= mNativeEventHandler_ReceivedMsgCAN;			
				status		= mServingStatus_NativeEventHandler_ReceivedMsgCAN;	
				break;
			case VCIL_EVENT_ID_RECEIVED_MSG_J1939:
				h			= mNativeEventHandler_ReceivedMsgJ1939;			
				status		= mServingStatus_NativeEventHandler_ReceivedMsgJ1939;	
				break;
			case VCIL_EVENT_ID_RECEIVED_MSG_OBD2:
				h			= mNativeEventHandler_ReceivedMsgOBD2;			
				status		= mServingStatus_NativeEventHandler_ReceivedMsgOBD2;	
				break;
			case VCIL_EVENT_ID_RECEIVED_MSG_J1708:
				h			= mNativeEventHandler_ReceivedMsgJ1708;			
				status		= mServingStatus_NativeEventHandler_ReceivedMsgJ1708;	
				break;
			case VCIL_EVENT_ID_RECEIVED_MSG_J1587:
				h			= mNativeEventHandler_ReceivedMsgJ1587;			
				status		= mServingStatus_NativeEventHandler_ReceivedMsgJ1587;	
				break;
				
			default:
				h = null;
				break;
		}
		
		// A handler field is null until its set_event_handler succeeds, and becomes null again
		// after a failed set or a successful unset.
		if (h != null) {
			m = h.obtainMessage(eventID);  	// The event ID tells the handler which bus fired

			// Events are ignored while serving is switched off
			if (status == true) { 
				// sendToTarget queues the Message on the Handler's Looper, so the handler code
				// runs on that thread and not on the thread native code called from; with serving
				// off, the obtained Message is never sent and the event is dropped, not kept for
				// later.
				m.sendToTarget();
			}
		}
		else {
			logError("Handler for VCIL native event is NOT SET. Do nothing.  ");
		}
	}
	
	
	
	
	private native int vcilToggledebugLogNative(boolean status);
	/**
	 * The Java flag is set before the native call and stays set whatever the native result is; the
	 * method returns the native result.
	 */
	public int vcil_toggle_debug_log(boolean status) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			mIsDebugLogEnabled = status;
			retVal = vcilToggledebugLogNative(status);
		}
		return retVal;
	}
	
	private native int vcilInitNative(String port);
	private native int vcilDeinitNative();
	private native int vcilGetVersionNative(byte[] version);
	private native int vcilSetModeNative(int can_port0, int can_port1, int j1708_port0);
	private native int vcilGetModeNative(int[] can_port0, int[] can_port1, int[] j1708_port0);
	
	/**
	 * Static, so two VCIL objects still share one lock and their native calls never overlap; the
	 * event-handler and serving fields are also written under it.
	 */
	private static final Object SYNCLOCK_VCIL = new Object();
	
	/**
	 * The port string is passed to native code as given, with no null check in Java; the native
	 * result is returned unchanged.
	 */
	public int vcil_init(String port) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilInitNative(port);
		}
		return retVal;
	}

	/**
	 * The registered handler fields are not cleared here; only the unset_event_handler methods
	 * clear them.
	 */
	public int vcil_deinit() {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilDeinitNative();
		}
		return retVal;
	}

	/**
	 * The array goes straight to native code without the null check that the message methods make.
	 */
	public int vcil_get_version(byte[] version) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilGetVersionNative(version);
		}
		return retVal;
	}

	/**
	 * The three mode values are passed through with no range check in Java.
	 */
	public int vcil_set_mode(int can_port0, int can_port1, int j1708_port0) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilSetModeNative(can_port0, can_port1, j1708_port0);
		}
		return retVal;
	}

	/**
	 * Each array is handed to native code as an out-parameter; Java checks neither null nor
	 * length.
	 */
	public int vcil_get_mode(int[] can_port0, int[] can_port1, int[] j1708_port0) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilGetModeNative(can_port0, can_port1, j1708_port0);
		}
		return retVal;
	}
 	
	
	
	

	

/**
 * Firmware
 */
private native int vcilFirmwareGetVersionNative(byte[] version);
/**
 * Firmware calls take the same shared lock as the bus calls, so a reset cannot overlap a read or
 * write from another thread.
 */
private native int vcilFirmwareResetNative();

	// Firmware

	public int vcil_firmware_get_version(byte[] version) {
		// The caller's array is passed without a null check, like vcil_get_version.
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilFirmwareGetVersionNative(version);
		}
		return retVal;
	}

	/**
	 * Returns the native result directly; handler fields and serving flags are left untouched.
	 */
	public int vcil_firmware_reset() {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = 	vcilFirmwareResetNative();
		}
		return retVal;
	}   


	
	
	
	
	/**
	 * CAN Function
	 */
	private native int vcilCanReadNative(VCIL_CAN_MESSAGE rxMsg);
	/**
	 * Each native read and write fills or sends the caller's message object in place; the Java
	 * wrappers below only add the null check and the lock.
	 */
	private native int vcilCanWriteNative(VCIL_CAN_MESSAGE txMsg);
	private native int vcilCanSetSpeedNative(byte channel, int speed);
	private native int vcilCanSetSpeedListenModeNative(byte channel, int speed);
	private native int vcilCanGetSpeedNative(byte channel, int[] speed, int[] mode);
	private native int vcilCanGetBusErrorStatusNative(byte channel, VCIL_CAN_ERROR_STATUS errStatus);
	private native int vcilCanSetMaskNative(byte channel, VCIL_CAN_MASK canMask);
	private native int vcilCanGetMaskNative(byte channel, VCIL_CAN_MASK canMask);
	private native int vcilCanRemoveMaskNative(byte channel, byte type);
	private native int vcilCanResetMaskNative(byte channel);
	private native int vcilCanSetEventNative();
	private native int vcilCanUnsetEventNative();
	
	/**
	 * A null message returns 268435457 before the lock is taken, so no native call happens.
	 */
	public int vcil_can_read(VCIL_CAN_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilCanReadNative(message);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * The list is appended to, never cleared, and the count covers only this call; for example
	 * desiredReadNum 5 with three queued messages gives reads 1 to 3 returning 0, read 4 returning
	 * 50331657, resultReadNum[0] 3 and a return of 0. With nothing queued it returns 50331657 and
	 * count 0; any other code stops the loop and is returned, while messages read before it stay
	 * in the list and the count. A desiredReadNum of 0 or less skips the loop and returns 0.
	 */
	public int vcil_can_read_multi (ArrayList<VCIL_CAN_MESSAGE> messages, int desiredReadNum, int[] resultReadNum) 
	{
		int retVal = 0;
		
		if (messages != null && resultReadNum != null) {
			// Holding the lock for the whole loop keeps another thread's read from taking messages
			// between these reads.
			synchronized (SYNCLOCK_VCIL) {	// ATOMIC OPERATION		
				VCIL_CAN_MESSAGE tempObj = null;
				
				resultReadNum[0] = 0;	// Initialize the result...
				
				// Perform Read.
				for (int i = 0; i < desiredReadNum; i++) {
				    // A fresh object per pass is needed because each one is stored in the list;
				    // reusing one object would make every entry the same message.
				    tempObj 	= 	new VCIL_CAN_MESSAGE();
					retVal 		= 	vcilCanReadNative(tempObj);
					if (retVal == 0) {
						messages.add(tempObj);
						resultReadNum[0] = resultReadNum[0] + 1;
					}
					else if (retVal == 50331657) {
						// To exit from for-loop..
						if (resultReadNum[0] > 0) {
							// If read atleast one message, then return OK by clearing the error cause is that no more messages in strorage.
							// Normally, every next read function call will report this reason as error...
							retVal = 0;
						}
						break;
					}
					else {
						break;
					}
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	   public int vcil_can_write(VCIL_CAN_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
		       synchronized (SYNCLOCK_VCIL) {
				retVal = 	vcilCanWriteNative(message);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * Channel and speed are passed with no range check; an invalid value is reported only through
	 * the native result.
	 */
	public int vcil_can_set_speed(byte channel, int speed) {
		int retVal = 0;
		
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilCanSetSpeedNative(channel, speed);
		}
		
		return retVal;
	}
	
	/**
	 * Same arguments as vcil_can_set_speed, passed to a separate native call.
	 */
	public int vcil_can_set_speed_listen_mode(byte channel, int speed) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = 	vcilCanSetSpeedListenModeNative(channel, speed);
		}
		return retVal;
	}

	/**
	 * Both out-arrays are checked, since native code needs a place for the speed and the mode.
	 */
	public int vcil_can_get_speed(byte channel, int[] speed, int[] mode) {
		int retVal = 0;
		
		if (speed != null && mode != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilCanGetSpeedNative(channel, speed, mode);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}

	public int vcil_can_get_bus_error_status(byte channel, VCIL_CAN_ERROR_STATUS errStatus) {
		int retVal = 0;
		
		if (errStatus  != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilCanGetBusErrorStatusNative(channel, errStatus);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}
	
	/**
	 * All four id and mask fields must be non-negative or the method returns 2 without calling
	 * native code; for example id1 = -1 gives 2 even though the other three are valid.
	 */
	public int vcil_can_set_mask(byte channel, VCIL_CAN_MASK canMask) { 
		int retVal = 0;
		
		if (canMask != null) {
			synchronized (SYNCLOCK_VCIL) {

				if ((canMask.id1 >= 0 &&  canMask.mask1 >= 0) &&
						(canMask.id2 >= 0 && canMask.mask2 >= 0)) {
					retVal = vcilCanSetMaskNative(channel, canMask);
				}
				else {
					retVal = 2;
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}
	
	/**
	 * Runs the same non-negative check even though it reads, so the caller's object must already
	 * hold non-negative values in all four fields, or 2 comes back and nothing is filled.
	 */
	public int vcil_can_get_mask(byte channel, VCIL_CAN_MASK canMask) { 
		int retVal = 0;

		if (canMask != null) {
			synchronized (SYNCLOCK_VCIL) {			
				if ((canMask.id1 >= 0 &&  canMask.mask1 >= 0) &&
						(canMask.id2 >= 0 && canMask.mask2 >= 0)) {
					retVal = vcilCanGetMaskNative(channel, canMask);
				}
				else {
					retVal = 2;
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * filterType is passed as given; no value check is done in Java.
	 */
	public int vcil_can_remove_mask(byte channel, byte filterType) {  
		int retVal = 0;
		
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilCanRemoveMaskNative(channel, filterType);
		}
		
		return retVal;
	}

	public int vcil_can_reset_mask(byte channel) {    
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = 	vcilCanResetMaskNative(channel);
		}
		return retVal;
	}

	/**
	 * Passing the handler already registered returns 0 without calling native code again. A
	 * different handler replaces the field before the native call. If that call fails, the field
	 * is cleared, so a retry with the same handler registers again.
	 */
	public int vcil_can_set_event_handler(Handler handler) {
		// Storing the handler before the native call means an event that fires as soon as native
		// registration takes effect already finds a target; a null handler returns 268435457 with
		// no state change.
		int retVal = 0;
		
		if (handler != null) {
			synchronized (SYNCLOCK_VCIL) {
				if (mNativeEventHandler_ReceivedMsgCAN == handler) {
					retVal = 0;
					log("mNativeEventHandler_ReceivedMsgCAN not changed. skip set ....");
				}
				else {
					log("mNativeEventHandler_ReceivedMsgCAN changed. set  handler !");
					mNativeEventHandler_ReceivedMsgCAN = handler;
					retVal = 	vcilCanSetEventNative();	
					if (retVal != 0) {
						mNativeEventHandler_ReceivedMsgCAN = null;
					}
				}
			}
		}
		else {
			retVal = 268435457;
		}
	
		return retVal;
	}

	/**
	 * The field is cleared only when native code reports success; on failure the old handler stays
	 * and events keep being posted to it. The serving flag is not reset.
	 */
	public int vcil_can_unset_event_handler() {
		log("vcil_can_unset_event_handler() called");
		int retVal = 	0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilCanUnsetEventNative();
			if (retVal == 0) {
				mNativeEventHandler_ReceivedMsgCAN = null;
			}
		}
		return retVal;
	}

	/**
	 * Only flips the serving flag and always returns 0; false stops posting without unregistering
	 * natively, and true resumes it for later events only.
	 */
	public int vcil_can_wait_event(boolean status) {
		synchronized (SYNCLOCK_VCIL) {
			mServingStatus_NativeEventHandler_ReceivedMsgCAN = status;	
		}
		return 0;
	}
	
	
	
	
	
	/**
	 * J1939 Specific Function
	 */
	private native int vcilJ1939ReadNative(VCIL_J1939_MESSAGE rxMsg);
	/**
	 * J1939 masks are keyed by PGN per channel rather than by id and mask pairs as for CAN.
	 */
	private native int vcilJ1939WriteNative(VCIL_J1939_MESSAGE txMsg);
	private native int vcilJ1939AddMaskNative(byte channel, int pgn);
	private native int vcilJ1939GetMaskNumberNative(byte channel, int[] iReturn);
	private native int vcilJ1939GetAllMaskNative(byte channel, int[] pgnList);
	private native int vcilJ1939RemoveMaskNative(byte channel, int pgn);
	private native int vcilJ1939RemoveAllMaskNative(byte channel);
	private native int vcilJ1939SetConfigNative(byte channel, VCIL_J1939_CONFIG config) ;
	private native int vcilJ1939GetConfigNative(byte channel, VCIL_J1939_CONFIG config) ;
	private native int vcilJ1939SetEventNative() ;
	private native int vcilJ1939UnsetEventNative();
	
	// For J1939

	public int vcil_j1939_read(VCIL_J1939_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1939ReadNative(message);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}
	
	/**
	 * Same loop and result rules as vcil_can_read_multi, using the J1939 native read; 50331657
	 * after at least one message becomes 0.
	 */
	public int vcil_j1939_read_multi (ArrayList<VCIL_J1939_MESSAGE> messages, int desiredReadNum, int[] resultReadNum) 
	{
		int retVal = 0;
		
		if (messages != null && resultReadNum != null) {
			synchronized (SYNCLOCK_VCIL) {	// ATOMIC OPERATION		
			
				VCIL_J1939_MESSAGE tempObj = null;
				
				resultReadNum[0] = 0;	// Initialize the result...
				
				// Perform Read.
				for (int i = 0; i < desiredReadNum; i++) {
				    // A new object each pass, because the list keeps every one.
				    tempObj 	= 	new VCIL_J1939_MESSAGE();
					retVal 		= 	vcilJ1939ReadNative(tempObj);
					if (retVal == 0) {
						messages.add(tempObj);
						resultReadNum[0] = resultReadNum[0] + 1;
					}
					else if (retVal == 50331657) {
						// To exit from for-loop..
						if (resultReadNum[0] > 0) {
							// If read atleast one message, then return OK by clearing the error cause is that no more messages in strorage.
							// Normally, every next read function call will report this reason as error...
							retVal = 0;
						}
						break;
					}
					else {
						break;
					}
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}	

	public int vcil_j1939_write(VCIL_J1939_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal =vcilJ1939WriteNative(message);
			
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * The PGN is passed with no check in Java; duplicates or invalid values are left to native
	 * code.
	 */
	public int vcil_j1939_add_mask(byte channel, int pgn) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1939AddMaskNative(channel, pgn);
		}
		return retVal;
	} 
	
	
	/**
	 * iReturn is an out-parameter for the mask count; only null is checked.
	 */
	public int vcil_j1939_get_mask_number(byte channel, int[] iReturn) {
		int retVal = 0;
		
		if (iReturn != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal =vcilJ1939GetMaskNumberNative(channel, iReturn);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * The array's length is not compared with the count from vcil_j1939_get_mask_number; it is
	 * passed to native code as given.
	 */
	public int vcil_j1939_get_all_mask(byte channel, int[] pgnList) {
		int retVal = 0;
		
		if (pgnList != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal =vcilJ1939GetAllMaskNative(channel,pgnList);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * Removes one PGN on one channel; vcil_j1939_remove_all_mask clears the channel instead.
	 */
	public int vcil_j1939_remove_mask(byte channel, int pgn) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1939RemoveMaskNative(channel, pgn);
		}
		return retVal;
	}

	public int vcil_j1939_remove_all_mask(byte channel) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1939RemoveAllMaskNative(channel);
		}
		return retVal;
	}

	/**
	 * A null config returns 268435457; the object's fields are not validated in Java.
	 */
	public int vcil_j1939_set_config(byte channel, VCIL_J1939_CONFIG config) {
		int	retVal	=	0;
		
		if (config != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1939SetConfigNative(channel, config);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * Fills the caller's config object; null returns 268435457.
	 */
	public int vcil_j1939_get_config(byte channel, VCIL_J1939_CONFIG config) {
		int retVal = 0;
		
		if (config != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1939GetConfigNative(channel, config);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}
	
	/**
	 * Passing the handler already registered returns 0 without calling native code again. A
	 * different handler replaces the field before the native call. If that call fails, the field
	 * is cleared, so a retry with the same handler registers again.
	 */
	public int vcil_j1939_set_event_handler(Handler handler) {
		// Same flow as vcil_can_set_event_handler, using the J1939 field and native registration.
		int retVal = 0;
		
		if (handler != null) {
			synchronized (SYNCLOCK_VCIL) {
				if (mNativeEventHandler_ReceivedMsgJ1939 == handler) {
					retVal = 0;			
					log("mNativeEventHandler_ReceivedMsgJ1939 not changed. skip set ....");
				}
				else {
					log("mNativeEventHandler_ReceivedMsgJ1939 changed. set  handler !");
					mNativeEventHandler_ReceivedMsgJ1939 = handler;
					retVal = vcilJ1939SetEventNative();	
					if (retVal != 0) {
						mNativeEventHandler_ReceivedMsgJ1939 = null;
					}
				}
			}
		}
		else {
			retVal = 268435457;				
		}	
		
		return retVal;
	}

	/**
	 * As with CAN, a failed native unset keeps the current handler in place.
	 */
	public int vcil_j1939_unset_event_handler() {
		log("vcil_j1939_unset_event_handler() called");			
		int retVal = 	0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1939UnsetEventNative();
			if (retVal == 0) {
				mNativeEventHandler_ReceivedMsgJ1939 = null;
			}
		}		
		return retVal;
	}
	
	/**
	 * Affects only J1939 events; the other buses keep their own flags.
	 */
	public int vcil_j1939_wait_event(boolean status) {
		synchronized (SYNCLOCK_VCIL) {
			mServingStatus_NativeEventHandler_ReceivedMsgJ1939 = status;	
		}
		return 0;
	}
	
	
	/**
	 * OBD2 specific function..
	 */
	private native int vcilObd2ReadNative(VCIL_OBD2_MESSAGE rxMsg);
	/**
	 * OBD2 masks are keyed by an int PID key per channel.
	 */
	private native int vcilObd2WriteNative(VCIL_OBD2_MESSAGE txMsg);
	private native int vcilObd2AddMaskNative(byte channel, int pidKey);
	private native int vcilObd2GetMaskNumberNative(byte channel, int[] iReturn);
	private native int vcilObd2GetAllMaskNative(byte channel, int[] pidKeyList);
	private native int vcilObd2RemoveMaskNative(byte channel, int pidKey);
	private native int vcilObd2RemoveAllMaskNative(byte channel);
	private native int vcilObd2SetEventNative();
	private native int vcilObd2UnsetEventNative();
	
	
	// For OBD2

	public int vcil_obd2_read(VCIL_OBD2_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilObd2ReadNative(message);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * Same loop and result rules as vcil_can_read_multi, using the OBD2 native read.
	 */
	public int vcil_obd2_read_multi (ArrayList<VCIL_OBD2_MESSAGE> messages, int desiredReadNum, int[] resultReadNum) 
	{
		int retVal = 0;
		
		if (messages != null && resultReadNum != null) {
			synchronized (SYNCLOCK_VCIL) {	// ATOMIC OPERATION		
			
				VCIL_OBD2_MESSAGE tempObj = null;
				
				resultReadNum[0] = 0;	// Initialize the result...
				
				// Perform Read.
				for (int i = 0; i < desiredReadNum; i++) {
				    // Fresh object per pass because each is kept in the list.
				    tempObj 	= 	new VCIL_OBD2_MESSAGE();
					retVal 		= 	vcilObd2ReadNative(tempObj);
					if (retVal == 0) {
						messages.add(tempObj);
						resultReadNum[0] = resultReadNum[0] + 1;
					}
					else if (retVal == 50331657) {
						// To exit from for-loop..
						if (resultReadNum[0] > 0) {
							// If read atleast one message, then return OK by clearing the error cause is that no more messages in strorage.
							// Normally, every next read function call will report this reason as error...
							retVal = 0;
						}
						break;
					}
					else {
						break;
					}
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	public int vcil_obd2_write(VCIL_OBD2_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = 	vcilObd2WriteNative(message);	
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * pidKey is passed unchecked; native code decides what is valid.
	 */
	public int vcil_obd2_add_mask(byte channel, int pidKey) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilObd2AddMaskNative(channel, pidKey);
		}
		return retVal;
	}

	/**
	 * Out-parameter for the number of OBD2 masks on the channel.
	 */
	public int vcil_obd2_get_mask_number(byte channel, int[] iReturn) {
		int retVal = 0;
		if (iReturn != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal =vcilObd2GetMaskNumberNative(channel, iReturn);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}

	/**
	 * The array is passed as given; its length is not checked in Java.
	 */
	public int vcil_obd2_get_all_mask(byte channel, int[] pidKeyList) {
		int retVal = 0;
		if (pidKeyList != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilObd2GetAllMaskNative(channel, pidKeyList);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}


	public int vcil_obd2_remove_mask(byte channel, int pidKey) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilObd2RemoveMaskNative(channel, pidKey);
		}
		return retVal;
	}

	public int vcil_obd2_remove_all_mask(byte channel) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilObd2RemoveAllMaskNative(channel);
		}
		return retVal;
	}
	
	/**
	 * Passing the handler already registered returns 0 without calling native code again. A
	 * different handler replaces the field before the native call. If that call fails, the field
	 * is cleared, so a retry with the same handler registers again.
	 */
	public int vcil_obd2_set_event_handler(Handler handler) {
		// Same flow as the CAN handler registration, using the OBD2 field.
		int retVal = 0;
		
		if (handler != null) {
			synchronized (SYNCLOCK_VCIL) {
				if (mNativeEventHandler_ReceivedMsgOBD2 == handler) {
					retVal = 0;		
					log("mNativeEventHandler_ReceivedMsgOBD2 not changed. skip set ....");
				}
				else {
					log("mNativeEventHandler_ReceivedMsgOBD2 changed. set  handler !");
					mNativeEventHandler_ReceivedMsgOBD2 = handler;
					retVal =vcilObd2SetEventNative();
					if (retVal != 0) {
						mNativeEventHandler_ReceivedMsgOBD2 = null;
					}
				}
			}
		}
		else {
			retVal = 268435457;				
		}	
		
		return retVal;
	}

	/**
	 * The OBD2 field is cleared only on native success.
	 */
	public int vcil_obd2_unset_event_handler() {
			log("vcil_obd2_unset_event_handler() called");
			int retVal = 	0;
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilObd2UnsetEventNative();
				if (retVal == 0) {
					mNativeEventHandler_ReceivedMsgOBD2 = null;
				}
			}				
			return retVal;
	}

	/**
	 * Affects only OBD2 event posting; always returns 0.
	 */
	public int vcil_obd2_wait_event(boolean status) {
		synchronized (SYNCLOCK_VCIL) {
			mServingStatus_NativeEventHandler_ReceivedMsgOBD2 = status;	
		}
		return 0;
	}
	
	/**
	 * J1708
	 */ 
	private native int vcilJ1708ReadNative(VCIL_J1708_MESSAGE rxMsg);
	/**
	 * J1708 calls take no channel argument, and mask keys are single bytes.
	 */
	private native int vcilJ1708WriteNative(VCIL_J1708_MESSAGE txMsg);
	private native int vcilJ1708AddMaskNative(byte pidKey);
	private native int vcilJ1708GetMaskNumberNative(int[] iReturn);
	private native int vcilJ1708GetAllMaskNative(byte[] pidKeyList);
	private native int vcilJ1708RemoveMaskNative(byte pidKey);
	private native int vcilJ1708RemoveAllMaskNative();
	private native int vcilJ1708SetEventNative();
	private native int vcilJ1708UnsetEventNative();
	
	
	// For J1708

	public int vcil_j1708_read(VCIL_J1708_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1708ReadNative(message);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * Same loop and result rules as vcil_can_read_multi, using the J1708 native read.
	 */
	public int vcil_j1708_read_multi (ArrayList<VCIL_J1708_MESSAGE> messages, int desiredReadNum, int[] resultReadNum) 
	{
		int retVal = 0;
		
		if (messages != null && resultReadNum != null) {
			synchronized (SYNCLOCK_VCIL) {	// ATOMIC OPERATION		
			
				VCIL_J1708_MESSAGE tempObj = null;
				
				resultReadNum[0] = 0;	// Initialize the result...
				
				// Perform Read.
				for (int i = 0; i < desiredReadNum; i++) {
				    // Fresh object per pass because each is kept in the list.
				    tempObj 	= 	new VCIL_J1708_MESSAGE();
					retVal 		= 	vcilJ1708ReadNative(tempObj);
					if (retVal == 0) {
						messages.add(tempObj);
						resultReadNum[0] = resultReadNum[0] + 1;
					}
					else if (retVal == 50331657) {
						// To exit from for-loop..
						if (resultReadNum[0] > 0) {
							// If read atleast one message, then return OK by clearing the error cause is that no more messages in strorage.
							// Normally, every next read function call will report this reason as error...
							retVal = 0;
						}
						break;
					}
					else {
						break;
					}
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	public int vcil_j1708_write(VCIL_J1708_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = 	vcilJ1708WriteNative(message);	
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * The byte is signed in Java, so a value such as 200 arrives as -56 and is passed unchanged to
	 * native code.
	 */
	public int vcil_j1708_add_mask(byte mID) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1708AddMaskNative(mID);
		}
		return retVal;
	}


	/**
	 * Out-parameter for the J1708 mask count; only null is checked.
	 */
	public int vcil_j1708_get_mask_number(int[] iReturn) {
		int retVal = 0;
		if (iReturn != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1708GetMaskNumberNative(iReturn);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}

	/**
	 * A byte array, matching the byte keys used by add and remove; its length is not checked.
	 */
	public int vcil_j1708_get_all_mask(byte[] mIDList) {
		int retVal = 0;
		if (mIDList != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1708GetAllMaskNative(mIDList);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}


	/**
	 * Removes one byte key; vcil_j1708_remove_all_mask clears every J1708 mask.
	 */
	public int vcil_j1708_remove_mask(byte mID) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1708RemoveMaskNative(mID);
		}
		return retVal;
	}

	public int vcil_j1708_remove_all_mask() {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1708RemoveAllMaskNative();
		}
		return retVal;
	}
	
	/**
	 * Passing the handler already registered returns 0 without calling native code again. A
	 * different handler replaces the field before the native call. If that call fails, the field
	 * is cleared, so a retry with the same handler registers again.
	 */
	public int vcil_j1708_set_event_handler(Handler handler) {
		// Same flow as the CAN handler registration, using the J1708 field.
		int retVal = 0;
		
		if (handler != null) {
			synchronized (SYNCLOCK_VCIL) {
				if (mNativeEventHandler_ReceivedMsgJ1708 == handler) {
					retVal = 0;		
					log("mNativeEventHandler_ReceivedMsgJ1708 not changed. skip set ....");
				}
				else {
					log("mNativeEventHandler_ReceivedMsgJ1708 changed. set  handler !");
					mNativeEventHandler_ReceivedMsgJ1708 = handler;
					retVal = vcilJ1708SetEventNative();
					if (retVal != 0) {
						mNativeEventHandler_ReceivedMsgJ1708 = null;
					}
				}
			}
		}
		else {
			retVal = 268435457;				
		}	
		
		return retVal;
	}

	/**
	 * The J1708 field is cleared only on native success.
	 */
	public int vcil_j1708_unset_event_handler() {
			log("vcil_j1708_unset_event_handler() called");
			
			int retVal = 	0;
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1708UnsetEventNative();
				if (retVal == 0) {
					mNativeEventHandler_ReceivedMsgJ1708 = null;
				}
			}				
			return retVal;
	}

	/**
	 * Affects only J1708 event posting; always returns 0.
	 */
	public int vcil_j1708_wait_event(boolean status) {
		synchronized (SYNCLOCK_VCIL) {
			mServingStatus_NativeEventHandler_ReceivedMsgJ1708 = status;	
		}
		return 0;
	}
	
	
	/**
	 * J1587
	 */ 
	private native int vcilJ1587ReadNative(VCIL_J1587_MESSAGE rxMsg);
	/**
	 * J1587, like J1708, takes no channel argument, but its mask keys are ints.
	 */
	private native int vcilJ1587WriteNative(VCIL_J1587_MESSAGE txMsg);
	private native int vcilJ1587AddMaskNative(int pidKey);
	private native int vcilJ1587GetMaskNumberNative(int[] iReturn);
	private native int vcilJ1587GetAllMaskNative(int[] pidKeyList);
	private native int vcilJ1587RemoveMaskNative(int pidKey);
	private native int vcilJ1587RemoveAllMaskNative();
	private native int vcilJ1587SetEventNative();
	private native int vcilJ1587UnsetEventNative();
	
	
	// For J1587

	public int vcil_j1587_read(VCIL_J1587_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1587ReadNative(message);
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * Same loop and result rules as vcil_can_read_multi, using the J1587 native read.
	 */
	public int vcil_j1587_read_multi (ArrayList<VCIL_J1587_MESSAGE> messages, int desiredReadNum, int[] resultReadNum) 
	{
		int retVal = 0;
		
		if (messages != null && resultReadNum != null) {
			synchronized (SYNCLOCK_VCIL) {	// ATOMIC OPERATION		
			
				VCIL_J1587_MESSAGE tempObj = null;
				
				resultReadNum[0] = 0;	// Initialize the result...
				
				// Perform Read.
				for (int i = 0; i < desiredReadNum; i++) {
				    // Fresh object per pass because each is kept in the list.
				    tempObj 	= 	new VCIL_J1587_MESSAGE();
					retVal 		= 	vcilJ1587ReadNative(tempObj);
					if (retVal == 0) {
						messages.add(tempObj);
						resultReadNum[0] = resultReadNum[0] + 1;
					}
					else if (retVal == 50331657) {
						// To exit from for-loop..
						if (resultReadNum[0] > 0) {
							// If read atleast one message, then return OK by clearing the error cause is that no more messages in strorage.
							// Normally, every next read function call will report this reason as error...
							retVal = 0;
						}
						break;
					}
					else {
						break;
					}
				}
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	public int vcil_j1587_write(VCIL_J1587_MESSAGE message) {
		int retVal = 0;
		
		if (message != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = 	vcilJ1587WriteNative(message);	
			}
		}
		else {
			retVal = 268435457;
		}
		
		return retVal;
	}

	/**
	 * The int key is passed with no range check in Java.
	 */
	public int vcil_j1587_add_mask(int pidKey) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1587AddMaskNative(pidKey);
		}
		return retVal;
	}


	/**
	 * Out-parameter for the J1587 mask count; only null is checked.
	 */
	public int vcil_j1587_get_mask_number(int[] iReturn) {
		int retVal = 0;
		if (iReturn != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1587GetMaskNumberNative(iReturn);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}

	/**
	 * An int array to match the int keys; its length is not checked in Java.
	 */
	public int vcil_j1587_get_all_mask(int[] pidKeyList) {
		int retVal = 0;
		if (pidKeyList != null) {
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1587GetAllMaskNative(pidKeyList);
			}
		}
		else {
			retVal = 268435457;
		}
		return retVal;
	}


	/**
	 * Removes one key; vcil_j1587_remove_all_mask clears them all.
	 */
	public int vcil_j1587_remove_mask(int pidKey) {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1587RemoveMaskNative(pidKey);
		}
		return retVal;
	}

	public int vcil_j1587_remove_all_mask() {
		int retVal = 0;
		synchronized (SYNCLOCK_VCIL) {
			retVal = vcilJ1587RemoveAllMaskNative();
		}
		return retVal;
	}
	
	/**
	 * Passing the handler already registered returns 0 without calling native code again. A
	 * different handler replaces the field before the native call. If that call fails, the field
	 * is cleared, so a retry with the same handler registers again.
	 */
	public int vcil_j1587_set_event_handler(Handler handler) {
		// Same flow as the CAN handler registration, using the J1587 field.
		int retVal = 0;
		
		if (handler != null) {
			synchronized (SYNCLOCK_VCIL) {
				if (mNativeEventHandler_ReceivedMsgJ1587 == handler) {
					retVal = 0;		
					log("mNativeEventHandler_ReceivedMsgJ1587 not changed. skip set ....");
				}
				else {
					log("mNativeEventHandler_ReceivedMsgJ1587 changed. set  handler !");
					mNativeEventHandler_ReceivedMsgJ1587 = handler;
					retVal = vcilJ1587SetEventNative();
					if (retVal != 0) {
						mNativeEventHandler_ReceivedMsgJ1587 = null;
					}
				}
			}
		}
		else {
			retVal = 268435457;				
		}	
		
		return retVal;
	}

	/**
	 * The J1587 field is cleared only on native success; otherwise events still go to the old
	 * handler.
	 */
	public int vcil_j1587_unset_event_handler() {
			log("vcil_j1587_unset_event_handler() called");
			
			int retVal = 	0;
			synchronized (SYNCLOCK_VCIL) {
				retVal = vcilJ1587UnsetEventNative();
				if (retVal == 0) {
					mNativeEventHandler_ReceivedMsgJ1587 = null;
				}
			}				
			return retVal;
	}

	/**
	 * Affects only J1587 event posting; always returns 0 and makes no native call.
	 */
	public int vcil_j1587_wait_event(boolean status) {
		synchronized (SYNCLOCK_VCIL) {
			mServingStatus_NativeEventHandler_ReceivedMsgJ1587 = status;	
		}
		return 0;
	}
	
	
}
