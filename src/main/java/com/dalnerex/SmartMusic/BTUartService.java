/*
 * Keeps one Bluetooth serial link to a speaker, plus a local MediaPlayer, in one shared instance.
 * connectDevice starts a ConnectThread and moves state to 2. onSocketConnected then replaces any
 * worker thread with a ConnectedThread, moves state to 3, opens the headset and A2DP proxies,
 * registers a connection-state receiver and queues the first queries. Frames go out through
 * sendFrame, which fills in the checksum byte and writes only while state is 3. connectionFailed,
 * connectionLost and release return state to 1, and release also cancels the threads and closes
 * the proxies and receiver.
 */
package com.dalnerex.SmartMusic;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalnerex.util.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.UUID;

public class BTUartService extends Application {

	/**
	 * Gates both logDebug and logError, which log under the tag BTtest.
	 */
	public static boolean logEnabled = true;
	
	public Context context;
	/**
	 * Last value given to setStatus, which also broadcasts it under the extra "status".
	 */
	public int connectStatus;
	public int playPosition;
	public int playDuration;
	public boolean seeking;
	public BluetoothDevice device;

	private BluetoothProfile.ServiceListener profileListener;

	ProgressDialog progressDialog;
	Dialog dialog;
	public boolean userDisconnected = false;
    /**
     * Every frame starts with these two bytes, and sendFrame's checksum starts after them at index
     * 2.
     */
    public static byte syncByte1 = (byte) 0x55;  // 同步字节1
    public static byte syncByte2 = (byte) 0xAA;  // 同步字节2
    
    /**
     * Whenever one of these arrays passes through sendFrame, its last byte is overwritten in place
     * with the checksum of bytes 2 to length-2.
     */
    public static byte[] cmdStop = new byte[]{syncByte1,syncByte2,0x00,0x01,0x01,(byte) 0xFE};
    public static byte[] cmdModeQuery = new byte[]{syncByte1,syncByte2,0x00,0x01,0x03,(byte) 0xFC};
    public static byte[] cmdNext = new byte[]{syncByte1,syncByte2,0x00,0x03,0x01,(byte) 0xFC};
    public static byte[] cmdPrevious = new byte[]{syncByte1,syncByte2,0x00,0x03,0x02,(byte) 0xFB};
    public static byte[] cmdVolumeUp = new byte[]{syncByte1,syncByte2,0x00,0x03,0x03,(byte) 0xFA};
    public static byte[] cmdVolumeDown = new byte[]{syncByte1,syncByte2,0x00,0x03,0x06,(byte) 0xF8};
    public static byte[] cmdMute = new byte[]{syncByte1,syncByte2,0x00,0x03,0x04,(byte) 0xF9};
    public static byte[] cmdRepeat = new byte[]{syncByte1,syncByte2,0x00,0x03,0x07,(byte) 0xF8};
    public static byte[] cmdShuffle = new byte[]{syncByte1,syncByte2,0x00,0x03,0x08,(byte) 0xF9};
    public static byte[] cmdVolumeQuery = new byte[]{syncByte1,syncByte2,0x00,0x04,0x04,(byte) 0xF8};
    public static byte[] cmdLampStatusQuery = new byte[]{syncByte1,syncByte2,0x00,0x0A,0x01,(byte) 0xF8};

    /**
     * Per-instance frames whose payload is written before sending (switchMode and setVolume write
     * index 5), so a written byte stays in the array until the next write.
     */
    public byte[] cmdSwitchMode = new byte[] {syncByte1,syncByte2,0x01,0x01,0x02,0x00,0x00};
    public byte[] cmdDeviceInfo = new byte[] {syncByte1,syncByte2,0x04,0x03,0x0a,0x00,0x00,0x00,0x00,0x00};
    public byte[] cmdSetVolume = new byte[] {syncByte1,syncByte2,0x01,0x04,0x03,0x00,0x00};
    public byte[] cmdSdListQuery = new byte[] {syncByte1,syncByte2,0x00,0x02,0x03,0x00};
    public byte[] cmdSdPlayFile = new byte[] {syncByte1,syncByte2,0x04,0x03,0x0D,0x00,0x00,0x00,0x00,0x00};
    public byte[] cmdSdFileQuery = new byte[] {syncByte1,syncByte2,0x04,0x02,0x04,0x00,0x00,0x00,0x00,0x00};
    public byte[] cmdNextTrack = new byte[] {syncByte1,syncByte2,0x00,0x03,0x21,0x00};
    public byte[] cmdSdStatusQuery = new byte[] {syncByte1,syncByte2,0x00,0x03,0x20,0x00};
    public byte[] cmdSingerQuery = new byte[] {syncByte1,syncByte2,0x00,0x03,0x31,0x00};
    public byte[] cmdStopPlay = new byte[] {syncByte1,syncByte2,0x00,0x03,0x23,0x00};
    public byte[] cmdSetMode = new byte[] {syncByte1,syncByte2,0x01,0x03,0x22,0x00,0x00};
    public byte[] cmdEqPreset1 = new byte[] {syncByte1,syncByte2,0x00,0x08,0x01,0x00};
    public byte[] cmdEqPreset2 = new byte[] {syncByte1,syncByte2,0x00,0x08,0x02,0x00};
    public byte[] cmdEqPreset3 = new byte[] {syncByte1,syncByte2,0x00,0x08,0x03,0x00};
    public byte[] cmdEqCustom = new byte[] {syncByte1,syncByte2,0x01,0x08,0x04,0x00,0x00};
    public byte[] cmdEqGain = new byte[] {syncByte1,syncByte2,0x02,0x08,0x05,0x00,0x00,0x00};
    private byte[] cmdRepeatOn = new byte[] {syncByte1,syncByte2,0x00,0x09,0x0A,0x00};
    public byte[] cmdShuffleOn = new byte[] {syncByte1,syncByte2,0x01,0x09,0x0B,0x00,0x00};
    private byte[] cmdRequestStatus = new byte[] {syncByte1,syncByte2,0x01,0x09,0x04,0x05,0x00};
    private byte[] cmdRequestVersion = new byte[] {syncByte1,syncByte2,0x01,0x09,0x03,0x01,0x00};
    private byte[] cmdLightSyncQuery = new byte[] { syncByte1, syncByte2, 0x00, 0x0D, 0x08, 0x00};
    
	
	Handler uiHandler;
	/**
	 * Created by getInstance on first use; every getInstance() call inside this class refers to
	 * it.
	 */
	private static BTUartService instance = null;
	/**
	 * Set to 0 by the constructor, 2 while connecting, 3 once the socket is linked, and 1 after
	 * failure, loss, startListening or release. isConnected treats only 3 as connected.
	 */
	public int state;
	public String songTitle = "";
	public String artistName = "";
	public boolean playlistEmpty = false;

	private ConnectedThread connectedThread;
	private ListenThread listenThread;
	ConnectThread connectThread;


	public int currentIndex = 0;
	public int trackCount = 0;
	/**
	 * Fixed room for 2000 paths; playCurrentTrack opens playlist[currentIndex], so currentIndex
	 * must stay below trackCount and 2000.
	 */
	public String[] playlist = new String[2000];
	public int playOrder = 0;

	boolean ackReceived = false;
	boolean sendingFrame = false;
	public MediaPlayer mediaPlayer;
	boolean pausedFlag = false;
	boolean volumeLocked = false;
	boolean ackPending = false;
	boolean syncSent = false;
	int sendCounter = 0;
	int receiveCounter = 0;

	byte[] rxBuffer = new byte[300];

	/**
	 * Counts connectionLost retries and is reset to 0 by each successful onSocketConnected.
	 */
	public int reconnectAttempts = 0;
	public int speakerMode = 3;
	public int speakerVolume = 10;
	public int savedVolume = 0;
	public boolean muted = false;

	public boolean gateOpen = false;
	public boolean ready = false;
	int sendIndex = 0;
	/**
	 * True when sendFrame gets a non-zero delay, and then a SendTimerTask is started for that
	 * send.
	 */
	private boolean waitingAck = false;
	boolean sending = false;
	/**
	 * Set by sendFrame: a delay argument of 1 becomes 150, other non-zero values are stored as
	 * given, and 0 leaves it unchanged.
	 */
	public int delayMs = 300;
	public int errorCount = 0;
	public int commandSeq = 0;
	private boolean deviceChanged = false;
	public boolean resetRequested = false;
	public int repeatMode = 0;
	public boolean connecting = false;
	public boolean profileBusy = false;
	public int retryDelay = 10;
	public int lastStatus = 0;
	public int sendWindow = 40;
	public int playListType = 0;
	public boolean enabled = true;
	public boolean loopEnabled = false;
	public boolean pausedByUser = false;
	public int maxVolumeLevel = 90;
	public int[] levelBuffer = new int[300];
	public boolean cancelled = false;
	public boolean sendFailed = false;

	public boolean profileConnected = false;
	final BluetoothAdapter bluetoothAdapter; // Adapter
	public boolean a2dpReady = false;
	public boolean headsetReady = false;
	public boolean headsetConnected = false;
	public boolean a2dpConnected = false;
	public boolean profileTimerStarted = false;
	public boolean bluetoothEnabled = false;
	// Music_play while it is shown: received frames go to its parseFrame too.
	public boolean musicPageActive = false;
	public Context activeContext;
	public boolean sdScanActive = false;
	public boolean resumeLocalProgress = false;
	public boolean sdStopped = false;
	// Lamp on, pai index and lamp mode, handed from SoundControl to Music_play.onResume.
	public boolean lampPowerOn = false;
	public int paiIndex = 0;
	public int lampModeIndex = 0;


	/**
	 * Created lazily from context by playCurrentTrack, onSocketConnected and togglePlayPause.
	 */
	PrefsStore prefs; //Preferences

	/**
	 * Null means no proxy is held. onSocketConnected requests a proxy only while its field is
	 * null, and release closes and nulls both.
	 */
	BluetoothHeadset headset = null;
	BluetoothA2dp a2dp = null;
	private BroadcastReceiver stateReceiver = null;

	/**
	 * The well-known Serial Port Profile UUID.
	 */
	final String uuidString = "00001101-0000-1000-8000-00805F9B34FB";
	UUID serviceUuid = UUID.fromString(uuidString);		
	String deviceName = "";        

    /**
     * Lazily builds the shared instance with the plain constructor, which also creates the
     * MediaPlayer and starts the poll timer.
     */
    public static BTUartService getInstance() {
        if (instance == null) {
            instance = new BTUartService();
        }
        return instance;
    }
	public static void logDebug(String message) { // debug log use
		if (logEnabled) {
			Log.d("BTtest", message);
		}
	}
	/**
	 * Synchronized so that worker threads and the UI see one consistent value; several methods
	 * still read the field directly.
	 */
	private synchronized void setState(int state) { // Set connection mode
			this.state = state;
	}
	
	private synchronized int getState() {  // Get connection mode
		return state;
	}

	static void clearSending(BTUartService service) {
		service.sending = false;
	}

	/**
	 * Cancels the progress dialog, sets state 1 and status 10, clears both profile flags and
	 * returns speakerMode to 3. The message reads device and context, so both must be non-null.
	 */
	static void connectionFailed(BTUartService service) {
		if (service.progressDialog != null && service.progressDialog.isShowing()) {
			service.progressDialog.cancel();
		}
		service.setState(1);
		service.setStatus(10);
		service.headsetConnected = false;
		service.a2dpConnected = false;
		service.connecting = false;
		service.speakerMode = 3;
		service.setDeviceName(service.context.getString(R.string.title_connect_failed) + " " + service.device.getName());
	}

	static void clearConnectThread(BTUartService service) {
		service.connectThread = null;
	}

	/**
	 * Reports status 11. A disabled adapter still uses up an attempt: after two losses with no
	 * successful link in between, reconnectAttempts is 2 and a third loss only resets state.
	 */
	static void connectionLost(BTUartService service) {
		service.setState(1);
		service.setStatus(11);
		service.headsetConnected = false;
		service.a2dpConnected = false;
		service.connecting = false;
		service.speakerMode = 3;
		// Reconnect automatically at most twice unless the user disconnected
		if (!service.userDisconnected && service.reconnectAttempts < 2) {
			if (service.bluetoothAdapter.isEnabled()) {
				service.connectDevice(service.device);
			}
			service.reconnectAttempts++;
		}
	}


	/**
	 * Binds uiHandler to this instance and takes the default adapter. It starts a poll task whose
	 * first run is after 4000 ms and then every 800 ms, and hooks completion of the player to
	 * CompletionListener.
	 */
	public BTUartService()
	{	
        uiHandler = new MessageHandler(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // If null, bluetooth not supported
		state = 0;  // State

		mediaPlayer = new MediaPlayer();
		Timer timer = new Timer();
		PlaybackPollTask task = new PlaybackPollTask(this);	
		timer.schedule(task, 4000, 800);
		logDebug("onCreate");
		mediaPlayer.setOnCompletionListener(new CompletionListener(this));
	}	
	
	/**
	 * Works from the rightmost character, multiplying each digit's index in the uppercase table by
	 * 16 to the power of its position. For "1F": F gives 15*1 and 1 gives 1*16, so the result is
	 * 31.
	 */
	public static long hexStringToLong(String s) {
		long ret = 0;
		for (int ix = 1; ix <= s.length(); ix++) {
			ret += ("0123456789ABCDEF".indexOf(s
					.substring(s.length() - ix, s.length() - ix + 1)) * Math.pow(
					16.0, ix - 1));
		}
		return ret;
	}
	/**
	 * Builds digits from remainders and pads to an even length. For 300: 300%16=12 gives "C",
	 * 18%16=2 gives "2C", 1 gives "12C", and the odd length makes it "012C". Zero returns "00".
	 */
	private static String longToHexString(long value) {
		String temp = "";
		if (value == 0L)
			return "00";
		while (value > 0L) {
			int i = (int) value % 16;
			switch (i) {
			case 10:
				temp = "A" + temp;
				break;
			case 11:
				temp = "B" + temp;
				break;
			case 12:
				temp = "C" + temp;
				break;
			case 13:
				temp = "D" + temp;
				break;
			case 14:
				temp = "E" + temp;
				break;
			case 15:
				temp = "F" + temp;
				break;
			default:
				temp = i + temp;
				break;
			}
			value /= 16L;
		}
		if (temp.length() % 2 == 1)
			temp = "0" + temp;
		return temp;
	}
	/**
	 * Needs context to be set. An empty title falls back to the msg_title string, and the confirm
	 * button uses AlertConfirmListener.
	 */
	public final AlertDialog showAlert(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title.length() == 0)
			builder.setTitle(context.getString(R.string.msg_title));
		else
			builder.setTitle(title);
		builder.setMessage(message); 
		builder.setPositiveButton(context.getString(R.string.dialog_confirm), new AlertConfirmListener(this));
		return builder.show();
	}
	/**
	 * Runs only if the file exists. The shared player is stopped, reset, prepared synchronously
	 * and started, and only then is the index saved under "save_music_ch". Exceptions are printed
	 * and the index stays unsaved.
	 */
	public final void playCurrentTrack()
	{
		if (new File(playlist[currentIndex]).exists())
		{
			if (getInstance().mediaPlayer.isPlaying()) {
				getInstance().mediaPlayer.stop(); // 停止播放
			}
			getInstance().mediaPlayer.reset();
			try {
				getInstance().mediaPlayer.setDataSource(playlist[currentIndex]);
				getInstance().mediaPlayer.prepare();
				getInstance().mediaPlayer.start();
				if (prefs == null && context != null) {
                    prefs = new PrefsStore(context);
                }
                if (prefs != null) {
                    prefs.putInt("save_music_ch", currentIndex);
                }
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	
	/**
	 * Records the status and broadcasts it, so context must be non-null before any status change.
	 */
	public final synchronized void setStatus(int status) {
		this.connectStatus = status;

		Intent intent = new Intent("com.dalnerex.ZKModel.ACTION_BT_status");
			intent.putExtra("status", connectStatus);
		context.sendBroadcast(intent);
	}


	/**
	 * While linked (state 3), asking for a different address marks deviceChanged. Then any running
	 * connect or connected thread is cancelled, and a fresh ConnectThread starts before device and
	 * state are updated.
	 */
	public final synchronized void connectDevice(BluetoothDevice device)
	{
		
        if (state == 3) {
            String myAddress = device.getAddress();
        	if (!myAddress.equals(this.device.getAddress())) {
                deviceChanged = true;
        	}
		}
			
		// Tells uiHandler with what=5 before the threads are touched.
		Message msg = new Message();
		msg.what = 5;
		uiHandler.sendMessage(msg);

		// Cancel any thread attempting to make a connection
		if (this.state == 2) {
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
			try {
				// Sleeps 500 ms while holding this object's lock, so other synchronized calls wait
				// for it.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Cancel any thread currently running a connection
		if (this.connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		// Start the thread to connect with the given device
		connectThread = new ConnectThread(this, device);  // 去尝试联接设备
		connectThread.start();
		
		this.device = device;
		profileConnected=false;
		setState(2);  // 改变状态
		setStatus(2);       // 改变标记
	}


	/**
	 * Cancels all three worker threads so that only the new ConnectedThread owns the socket. It
	 * moves to state and status 3, saves the device address under "save_device", clears the retry
	 * count and deviceChanged, and prepares the profiles.
	 */
	public final synchronized void onSocketConnected(BluetoothSocket s) {

		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		if (listenThread != null) {
			listenThread.cancel();
			listenThread = null;
		}

		// Start the thread to manage the connection and perform transmissions
		this.connectedThread = new ConnectedThread(this, s);
		connectedThread.start();

		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			progressDialog.cancel(); //cancel
		}

		setState(3);
		setStatus(3);
		if (prefs == null && context != null) {
            prefs = new PrefsStore(context);
        }
        if (prefs != null) {	
            prefs.putString("save_device", getInstance().device.getAddress());	
        }

		reconnectAttempts = 0;
		deviceChanged = false;
		
		profileListener = new ProfileServiceListener(this);  //连接hfp
		// The proxies are opened once and kept until release closes them.
		if (headset == null)
			bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
		if (a2dp == null)
			bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);	
		// Registered once; later connections reuse the receiver until release unregisters it.
		if (stateReceiver == null) {
			stateReceiver = new BluetoothStateReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			context.registerReceiver(stateReceiver, filter);
		}
		// Cleared here so that only the profile listener and receiver set them for this link.
		headsetConnected=false;
		a2dpConnected=false;
		profileTimerStarted=false;
		// Each link starts its own SyncTimerTask, first after 10 ms and then every 10 ms.
		Timer timer = new Timer();	//定时器
		SyncTimerTask task = new SyncTimerTask(this);        
		timer.schedule(task, 10, 10);
		// The opening queries are staggered at 300, 800, 1200 and 1800 ms, each on its own
		// one-shot timer.
		sendDelayed(cmdLampStatusQuery, 300);
		sendDelayed(cmdVolumeQuery, 800);
		sendDelayed(cmdModeQuery, 1200);
		sendDelayed(cmdLightSyncQuery, 1800);
		
	}


	/**
	 * Does nothing unless state is 3. A delay of 0 sends without waiting for an acknowledgement.
	 * Any other value sets delayMs and starts a SendTimerTask, and then the frame is written
	 * through the current ConnectedThread.
	 */
	public final void sendFrame(byte frame[], int delay) {
		synchronized (this) {
			if (state != 3)
				return;
		
			sending = false;

			if (delay == 0){
				waitingAck = false;        
				}
			else if (delay == 1){
				delayMs = 150;
				waitingAck = true;
			}
			else{
				delayMs = delay;
				waitingAck = true;
			}
			
			// checksum: negated sum of the bytes after the sync header
			int sum = 0;
			for (int i = 2; i < frame.length-1; i++)
				sum = (sum -frame[i]) & 0xff;
			frame[frame.length - 1] = (byte) sum;
			
			ConnectedThread mConnectThread; // Create temporary object
			synchronized (this) {
				if (state != 3) {
					setStatus(12); // 连接失效
					showAlert(context.getString(R.string.title_connect_failed),"");
					return;
				}
				mConnectThread = connectedThread;
			}

			// Both are reset before the ack timer starts, so its first tick sees a fresh send.
			gateOpen = false;
			sendIndex = 0;

			if (waitingAck){
				Timer timer = new Timer(); // start timer
				SendTimerTask task = new SendTimerTask(this);
				timer.schedule(task, 10, 10); // delay for 10ms, repeat in 10ms
				
			}
			String temp_send="";
			// Each byte is masked to 0..255 before formatting, so 0xFE logs as "FE" rather than a
			// negative value.
			for (int i=0;i<frame.length ;i++) {
				temp_send += longToHexString(frame[i]&0xff)+" ";
			}
			logDebug("temp_send:"+temp_send);

			mConnectThread.write(frame);	
			
			if (waitingAck)
				sending = false;
		}
	}
	/**
	 * Resets commandSeq, writes the mode into byte 5, and passes type on as sendFrame's delay. It
	 * returns false without sending when not linked.
	 */
	public final boolean switchMode(int mode, int type) {
		boolean ok = false;
		commandSeq = 0;
		if (state == 3) { 
			// The mode goes into the first payload byte; the checksum is filled in by sendFrame.
			cmdSwitchMode[5] = (byte)mode;
			sendFrame(cmdSwitchMode, type);
			ok = true;
		}
		return ok;
	}

	/**
	 * When not connected and postDeviceName is true, it also posts the "none connected" title
	 * through setDeviceName.
	 */
	public final synchronized boolean isConnected(boolean postDeviceName) {
		boolean isConnected;
		if (getState() == 3)
			isConnected = true;
		else {
			if (postDeviceName) {
				setDeviceName(context.getString(R.string.title_bt_connected_none));
			}
			isConnected = false;
		}
		return isConnected;
	}


	/**
	 * Steps forward and wraps to the first track. With trackCount 3 and currentIndex 2 it goes to
	 * 0, and a single track always replays index 0.
	 */
	public final void playNext() {
		if (playlistEmpty)
			return;
		if (trackCount <= 0)
			return;
		if ((currentIndex < trackCount - 1) && (trackCount > 1)) {
			currentIndex++;
		} else {
			currentIndex = 0;
		}
		playCurrentTrack();
	}
	/**
	 * Fires once on its own Timer; a delay of 0 becomes 500 ms. The task holds the array itself,
	 * so a change to it before firing changes what is sent.
	 */
	public final void sendDelayed(byte[] data, int delay) {
		Timer timer = new Timer();
		DelayedSendTask task = new DelayedSendTask(this);
		task.frame = data;
		if (delay == 0)
			delay = 500;
		timer.schedule(task, delay);
	}


	/**
	 * Values outside 0..32 become 16 (40 becomes 16), while 0 is kept so that setMuted can mute.
	 * The frame is sent with delay 0, so no ack timer starts.
	 */
	public final boolean setVolume(int volume) {
		int i;
		commandSeq = 0;
		if (state == 3) {
			i = volume;
			if (i < 0 || i > 32)
				i = 16;
			cmdSetVolume[5] = (byte) i;
			sendFrame(cmdSetVolume, 0);
			return true;
		} else
			return false;
	}

	/**
	 * Returns false without touching savedVolume when not linked.
	 */
	public final boolean setMuted(boolean mute) {
		commandSeq = 0;
		if (state == 3) {
			if (mute) {
				// Muting keeps the speaker's volume in savedVolume. Unmuting before any mute
				// restores savedVolume's initial 0.
				savedVolume = speakerVolume;
				setVolume(0);
			} else {
				setVolume(savedVolume);
			}
			return true;
		}
		return false;
	}

    /**
     * If playing, it pauses and marks a user pause. If paused by the user, it resumes the same
     * track. Otherwise it starts the current index, restoring the saved one when the index is 0.
     */
    public final void togglePlayPause() {
        if (playlistEmpty || trackCount <= 0) return;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByUser = true;
        }
        else if (pausedByUser)
        {
        	mediaPlayer.start();
        }
        else {
            if (currentIndex == 0) {
                // Index 0 is treated as not chosen, so the saved index is restored.
                if (prefs == null) {
                    prefs = new PrefsStore(context);
                }
                currentIndex = prefs.getInt("save_music_ch");
            }
            playCurrentTrack();
        }
    }

	/**
	 * Cancels both connect and connected threads, starts a ListenThread only if none exists, and
	 * sets state 1.
	 */
	public final synchronized void startListening() {
		// Cancel any thread attempting to make a connection
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		// Cancel any thread currently running a connection
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		if (listenThread == null) {
			listenThread = new ListenThread(this);
			listenThread.start();
		}

		setState(1);
	}


	/**
	 * Looks up a public method named connect taking a BluetoothDevice at run time and invokes it
	 * on the A2DP proxy. Any exception, including a missing method, is printed and gives false.
	 */
	public final boolean connectA2dp() {
		commandSeq = 0;
		if (state != 3 || a2dp == null)
			return false;
		boolean result = false;
		Class cls = a2dp.getClass();
		Method method;
		try {
			method = cls.getMethod("connect", BluetoothDevice.class);
			method.invoke(a2dp, device);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Clears errorCount and commandSeq, then queues the lamp status query after 400 ms; it does
	 * nothing when not linked.
	 */
	public final void sendSync() {
		if (state == 3) {
			errorCount = 0;
			commandSeq = 0;
			sendDelayed(cmdLampStatusQuery, 400);
		}
	}

	/**
	 * Stores the name, then posts what=3 to uiHandler.
	 */
	final void setDeviceName(String name) {
		deviceName = name;
		Message message = new Message();
		message.what = 3;
		uiHandler.sendMessage(message);
	}
	
	
	/**
	 * Setting userDisconnected stops connectionLost from reconnecting. If a step throws, the error
	 * is logged and the remaining cleanup steps are skipped.
	 */
	public final void release() {

		logError("Sotp connected");

		userDisconnected = true;
		// No longer linked: later sends are dropped instead of reaching a closed thread.
		setState(1);

		try {
			if (connectThread != null) {
				connectThread.cancel();
				connectThread = null;
			}
			if (connectedThread != null) {
				connectedThread.cancel();
				connectedThread = null;
			}
			if (listenThread != null) {
				listenThread.cancel();
				listenThread = null;
			}
			if (stateReceiver != null) {
				if (context != null) {
					context.unregisterReceiver(stateReceiver);
				}
				// The next link registers it again.
				stateReceiver = null;
			}
			if (headset != null)
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
			if (a2dp != null)
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
			// Nulled so that the next onSocketConnected requests fresh proxies.
			headset = null;
			a2dp = null;
			headsetReady = false;
			a2dpReady = false;
		} catch (Exception e) {
			logError("Exception during onDestroy:" + e.getMessage());
		}
	}
	@Override
	public void onTerminate() {

		super.onTerminate();

	}


	public static void logError(String message) { // error log use
		if (logEnabled) {
			Log.e("BTtest", message);
		}
	}
}
