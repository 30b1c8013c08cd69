/*
 * Manages one classic Bluetooth serial link on behalf of a native layer, which it informs through
 * the three static native callbacks. The singleton registers a broadcast receiver once; scan()
 * starts discovery, and each device found is stored in _devices and reported as JSON. connect()
 * either starts pairing, whose bond broadcast later calls connect() again, or opens an RFCOMM
 * socket on a worker thread and then starts read(). The reader splits incoming bytes into
 * length-prefixed frames for the native side. _status is shared by connect, disConnect, the
 * receiver and the reader thread, and it gates which of these steps may run.
 */
package com.solreren.funcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BlueToothManager {
	private static BlueToothManager s_instance = null;
	private final static String TAG = "BlueToothManager";	
	private final static String CONNECT_STATUS_IDLE = "CONNECT_STATUS_IDLE";                         //空闲 
	private final static String CONNECT_STATUS_CONNECTING = "CONNECT_STATUS_CONNECTING";			 //连接中
	private final static String CONNECT_STATUS_CONNECTED  = "CONNECT_STATUS_CONNECTED"; 				 //连接成功
	private final static String CONNECT_STATUS_DISCONNECTED  = "CONNECT_STATUS_DISCONNECTED"; 		 //连接断开
	private final static String CONNECT_STATUS_BOND_BONDING = "CONNECT_STATUS_BOND_BONDING"; 			 //配对中
	private final static String CONNECT_STATUS_BOND_BONDED = "CONNECT_STATUS_BOND_BONDED"; 	         //已经配对
	/**
	 * Only ever assigned one of the constants above, so the == checks elsewhere compare against
	 * those same references by identity.
	 */
	private String _status = CONNECT_STATUS_IDLE;

	private Thread _connectThread = null;
	private Thread _readThread = null;
	private BluetoothAdapter _blueadapter; 
	/**
	 * Cleared just before read() starts and set by the reader itself when a read throws; while
	 * false the reader keeps looping.
	 */
	private volatile boolean _stopThread = false;
	/**
	 * Written by the connect thread and by disConnect while other threads read it, hence volatile.
	 */
	private volatile BluetoothSocket _bluetoothSocket = null;
	/**
	 * Holds the devices found since the last scan(); a device reported more than once is added
	 * each time, and lookups return the first entry.
	 */
	private List<BluetoothDevice> _devices =  new ArrayList<BluetoothDevice>();
	
	private static native void notifyConnectStatus( String status);
	private static native void notifyFondBluetoothDevice( String bluetoothdevice);
	private static native void notifyAcceptMsg( byte []bluetoothdevice);
	
	
    public  static BlueToothManager getInstance()  
    {    
        // Created and initialised on the first call only, so init() and its receiver registration
        // happen once.
        if (s_instance == null)  
        {  
        	s_instance= new BlueToothManager();
        	s_instance.init();	
        }  
        
        // When the adapter is off, the user is asked to enable it with request code 1, and the
        // instance is returned without waiting for the answer.
        if (!s_instance._blueadapter.isEnabled()) 
        {
        	Activity activity = (Activity) AppActivity.getContext();
			Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, 1);
			return s_instance;
        }
        
        return s_instance; 
    } 
    
    private BlueToothManager(){
    }
    
    public  void  init () {
    	_blueadapter = BluetoothAdapter.getDefaultAdapter();
    	if (_blueadapter != null)
    	{
    		// Asks the adapter to turn on; the receiver below is registered whether or not this
    		// succeeds.
    		_blueadapter.enable();
    		// 注册Receiver来获取蓝牙设备相关的结果 
    		Activity activity = (Activity) AppActivity.getContext();
    		IntentFilter intent = new IntentFilter();
    		intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
    		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
    		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    		intent.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    		activity.registerReceiver(_broadcastReceiver, intent);
    		Log.i(TAG, "----------------registerReceiver Bluetooth");
    	}
    }
    
    public boolean  isEnabled () {
    	// Refreshes the adapter reference and shows a toast when the device has no Bluetooth at
    	// all.
    	_blueadapter = BluetoothAdapter.getDefaultAdapter();
    	if (_blueadapter == null)
    	{
    		Toast.makeText( AppActivity.getContext(), "Bluetooth is not available",Toast.LENGTH_LONG).show();
    		return false;
    	}
    	return _blueadapter.isEnabled();          
    }
    
    public String getName () {    	
    	String bluename="";
    	// Returns an empty name while the adapter is off.
    	if (_blueadapter.isEnabled())
    	{
    		bluename =  _blueadapter.getName();
    	}
    	return bluename;        
    }
    
    public void scan() {
    	// Cleared before discovery so that connect() and bondBlueToothDevice() only match devices
    	// from this scan.
    	_devices.clear();
    	Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable(){
        	@Override  
            public void run()  {
            		// A request made while discovery is already running starts nothing new;
            		// results keep arriving through the receiver.
            		if (_blueadapter.isDiscovering() == false) { 
            			Log.i(TAG, "----------------start scan bluetooth");
        				_blueadapter.startDiscovery();
        			}
            }	
        });		
      }
    
    public void connect(final String address) {
    	// The device is looked up first among those found since the last scan(). An address that
    	// was not seen in that scan is taken from the adapter instead.
    	BluetoothDevice found = getDeveceByAddress(address);
    	final BluetoothDevice device = found != null ? found : _blueadapter.getRemoteDevice(address);
               
        Log.i(TAG,"device.getBondState():" + device.getBondState());
        Log.i(TAG,"---------_status:" + _status);
        
        // Ignores the call while a connection or pairing is in progress or established, so
        // repeated taps do not open a second socket.
        if (_status == CONNECT_STATUS_CONNECTING  ||
				_status == CONNECT_STATUS_CONNECTED || 
				_status == CONNECT_STATUS_BOND_BONDING){
        	return;
        }
        
    	// An unpaired device is paired first, and the native side is told CONNECTING even though
    	// _status is BOND_BONDING. When pairing completes, the receiver sets BOND_BONDED and calls
    	// connect() again, which then passes the guard above and takes the else branch.
    	if (device.getBondState() == BluetoothDevice.BOND_NONE){    		
    		Log.i(TAG,"device.getBondState():" + device.getBondState() + " will bond");
    		_status = CONNECT_STATUS_BOND_BONDING;
    		notifyConnectStatus(CONNECT_STATUS_CONNECTING);
 		    bondBlueToothDevice(address);
    		return;
    	}else {
    		Log.i(TAG,"device.getBondState():" + device.getBondState() + " will connect");
    		_status = CONNECT_STATUS_CONNECTING;
    		notifyConnectStatus(CONNECT_STATUS_CONNECTING);
	        _connectThread = new Thread(new Runnable() {
				@Override
				public void run() {            
						
						// Discovery is cancelled first because an ongoing scan slows or disturbs
						// the RFCOMM connection attempt.
						if (_blueadapter.isDiscovering()) {
							Log.i(TAG, "bluetoothSocket cancelDiscovery begin ...");
							_blueadapter.cancelDiscovery();
							Log.i(TAG, "bluetoothSocket cancelDiscovery end ...");							
						}
						
						int currentapiVersion = Build.VERSION.SDK_INT;  
						try {
							_bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));	
		            		if (_bluetoothSocket != null)
		            		{
		            			Log.i(TAG, "bluetoothSocket connect ...");
		            			try {
									Thread.sleep(500);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
		            			// Blocks until the link is up; a failure throws IOException and
		            			// goes to the cleanup below.
		            			_bluetoothSocket.connect();
		            			Log.i(TAG, "bluetoothSocket connect success...");
		            			notifyConnectStatus(CONNECT_STATUS_CONNECTED);
		            			// The stop flag must be cleared before read() starts, or a flag
		            			// left true by a previous session would end the new reader at
		            			// once.
		            			_stopThread = false;
		            			read();    
		            			// Set only after the reader is running; the native side has
		            			// already been told CONNECTED.
		            			_status = CONNECT_STATUS_CONNECTED;
		            		}
						} catch (IOException e) {
							try {
								// On failure the half-open socket is closed, the reader flag is
								// set and the status returns to IDLE, so a later connect() is
								// allowed.
								if (_bluetoothSocket != null)
								{
									_stopThread = true;
									_bluetoothSocket.close();
		            			    _bluetoothSocket = null;
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
		            		
		            		e.printStackTrace();
		            		Log.i(TAG, "bluetoothSocket connect faild...");				
		            		_status = CONNECT_STATUS_IDLE;
		            		notifyConnectStatus(CONNECT_STATUS_IDLE);
						}
					
					_connectThread = null;
					return;				
				}						
	        });
	        _connectThread.start();
    	}
    }
    
    public void  disConnect() {    	
    	Log.d(TAG,"----disConnect _status = " + _status);
    	// Marking DISCONNECTED first means that the reader, which fails once the streams below are
    	// closed, finds _status not CONNECTED and does not call disConnect() a second time.
    	_status = CONNECT_STATUS_DISCONNECTED;  
    	if (_connectThread != null) {
			_connectThread.interrupt();
			_connectThread = null;
		}
		if (_bluetoothSocket != null) {
			try {
				_bluetoothSocket.getInputStream().close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				_bluetoothSocket.getOutputStream().close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				Log.d(TAG,"----disConnect _bluetoothSocket.close()");
				_bluetoothSocket.close();
				Log.d(TAG,"----disConnect _bluetoothSocket.close() end");
			} catch (IOException e) {
				e.printStackTrace();
			}
			_bluetoothSocket = null;
			// Only the handle is dropped; the reader thread ends by itself when its blocked read
			// throws on the closed stream.
			_readThread = null;
		}
		notifyConnectStatus(CONNECT_STATUS_DISCONNECTED);
		// Ends in IDLE so that connect() accepts a new attempt.
		_status = CONNECT_STATUS_IDLE;    
    }
    
    public void write(byte[] writebuf) {

		try {
			Log.d(TAG,"----bytes-write:" + Arrays.toString(writebuf));
			// A local copy keeps a concurrent disConnect() from nulling the field between the
			// check and the write; when there is no socket the data is silently dropped.
			BluetoothSocket socket = _bluetoothSocket;
			if (socket != null) {
				OutputStream out = socket
					.getOutputStream();
				out.write(writebuf);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    public void read() {
    	_readThread = new Thread() {
    		public void run() {
    			// Bytes of an unfinished frame stay at the front of this buffer, and carry counts
    			// them.
    			byte[] buffer = new byte[2048];
    			InputStream in = null;
    			try {
    				in = _bluetoothSocket.getInputStream();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			int carry = 0;
    			while (!_stopThread) {// 没有断开连接的时候
    				try {
    					int posLength = 0;  
                        // New data is appended after the carried bytes, so a split frame becomes
                        // contiguous again.
                        int count = in.read(buffer, carry, buffer.length - carry); 
                        // A read returning zero or -1 counts as nothing received and leaves carry
                        // and the buffer unchanged.
                        int sizeRead = count > 0 ? carry + count : 0; 
                        //一帧数据锁要解析的数据起始位置 
        				if (sizeRead > 0) { 
        					Log.i(TAG,Arrays.toString(buffer));
        					carry = 0;
        					// 每帧首字节为后续数据长度，逐帧拆分
        					while (posLength < sizeRead) {
        						Log.i(TAG,"posLength:"+posLength); 
        						// The length byte is read unsigned, from 0 to 255, so a frame is
        						// lenSingle + 1 bytes, at most 256.
        						int lenSingle = buffer[posLength] & 0xff;
        						Log.i(TAG,"lenSingle="+lenSingle); 
        						// A frame must fit inside this read. When its declared length runs
        						// past the bytes received, parsing stops here and those remaining
        						// bytes are moved to the front and completed by the next read.
        						if (lenSingle + 1 > sizeRead - posLength) {
        							// Example: with sizeRead 6 and bytes [3,a,b,c,5,d], the first
        							// frame takes 4 bytes; then lenSingle is 5, but only 2 bytes
        							// remain, so carry becomes 2 and [5,d] moves to index 0.
        							Log.i(TAG,"incomplete frame, lenSingle:" + lenSingle + " remaining:" + (sizeRead - posLength));
        							carry = sizeRead - posLength;
        							System.arraycopy(buffer, posLength, buffer, 0, carry);
        							break;
        						}
        						// The forwarded frame includes its leading length byte; for
        						// [2,d,e] the native side receives all three bytes.
        						byte[] buf_data = new byte[lenSingle + 1]; 
        						for (int i = posLength; i < (posLength + lenSingle + 1); i++) { 
                                    buf_data[i - posLength] = buffer[i]; 
                                } 
        						Log.i(TAG,Arrays.toString(buf_data) + " lenSingle:"+(lenSingle + 1)); 
                                // Example: with bytes [3,a,b,c,2,d,e] and sizeRead 7, posLength
                                // goes from 0 to 4 and then to 7, ending the loop after two
                                // frames.
                                posLength += lenSingle + 1; 
                                
                                notifyAcceptMsg(buf_data);
        					}
        				}
    				} catch (IOException e) {
    					e.printStackTrace();
    					_stopThread = true;    
    					Log.i(TAG,"_stopThread" + _stopThread);
    				}
    			}
    			// Reached when a read fails; if the connection was still marked CONNECTED, as when
    			// the remote side drops, this runs the full disconnect and notifies the native
    			// side.
    			if (_status == CONNECT_STATUS_CONNECTED){
    				disConnect();
    			}
    			_readThread = null;
    			Log.i(TAG,"read thread end...");  
    		}
    	};
    	_readThread.start();
    }
    
    public BluetoothDevice getDeveceByAddress(String address) {
    	BluetoothDevice dev = null;
    	// Linear search over this scan's results; returns null when the address was not seen.
    	for (int i=0; i < _devices.size(); i++){
    		if (_devices.get(i).getAddress().equals(address)){
    			dev = _devices.get(i);
    			break;
    		}
    	}
    	return dev;
    }    

    /**
     * createBond is called through reflection. If it fails or returns false, the status is reset
     * to IDLE; otherwise it stays BOND_BONDING until a bond broadcast arrives.
     */
    private void bondBlueToothDevice(String address) {
    	// Only devices from the last scan are matched. A null device makes invoke throw, which the
    	// catch below turns into a failed start.
    	BluetoothDevice device = getDeveceByAddress(address);
    	boolean started = false;
		try {			
			Method createBondMethod = BluetoothDevice.class
					.getMethod("createBond");			 
			Log.d("infelt", "start bond....");
			// Boolean.TRUE.equals also treats a null or non-Boolean result as not started.
			started = Boolean.TRUE.equals(createBondMethod.invoke(device));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!started) {
			_status = CONNECT_STATUS_IDLE;
			notifyConnectStatus(CONNECT_STATUS_IDLE);
		}
	}
    
    // 建立一个receiver来接收掃描结果
    private BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();
	        BluetoothDevice device = null;  
	        // Each found device is appended to _devices and sent to the native side as JSON with
	        // the keys name and bluetoothaddress.
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {  
	            // 取得已搜到的device   
	            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            if (device.getBondState() != BluetoothDevice.BOND_BONDED)
	            {
	            	
	            }
	            _devices.add(device);	            
	            JSONObject  jsonrsp = new JSONObject();
				try {
					jsonrsp.put("name", device.getName());
					jsonrsp.put("bluetoothaddress",device.getAddress());
				} catch (JSONException e) {
					e.printStackTrace();
				}				

	            notifyFondBluetoothDevice(jsonrsp.toString());

	        
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	Log.i(TAG,"ACTION_DISCOVERY_FINISHED ------ found bluetooth devices count:" + _devices.size());
	    	} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
	    		Log.i(TAG,"ACTION_CONNECTION_STATE_CHANGED ------");
	    		BluetoothDevice dev  = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    		int istate = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
	    		if (istate == BluetoothAdapter.STATE_CONNECTED){
	    			Log.i(TAG,"STATE_CONNECTED ------");
	    		}
	    		if (istate == BluetoothAdapter.STATE_DISCONNECTED){
	    			Log.i(TAG,"STATE_DISCONNECTED ------");
	    		}
	    	} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
	    		device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    		switch (device.getBondState()) {
		           case BluetoothDevice.BOND_BONDING:  
		               Log.i(TAG,"------BOND_BONDING");
		               break;  
		           case BluetoothDevice.BOND_BONDED:  
		        	   Log.i(TAG,"----- -BOND_BONDED");  
		        	   Log.i(TAG,"---------  case BluetoothDevice.BOND_BONDED:   _status:" + _status);
		        	   // A bond event during an active or pending connection is ignored so that
		        	   // connect() is not run again.
		        	   if (_status == CONNECT_STATUS_CONNECTING  ||
		        				_status == CONNECT_STATUS_CONNECTED ) 
		        		{
		        		 break;
		        		}
		        	   // Switching away from BOND_BONDING is required, because connect() returns
		        	   // early while that status is set.
		        	   _status = CONNECT_STATUS_BOND_BONDED;
		        	   connect(device.getAddress());
		        	   Log.i(TAG,"------BOND_BONDED connect");
		               break;  
		           case BluetoothDevice.BOND_NONE:  
		        	   Log.i(TAG,"------BOND_NONE");
		        	   // A bond loss that arrives while connecting or connected leaves the status
		        	   // alone; disConnect() or a read failure handles that case.
		        	   if (_status == CONNECT_STATUS_CONNECTING  ||
		        				_status == CONNECT_STATUS_CONNECTED ) 
		        		{
		        		 break;
		        		}
		        	   _status = CONNECT_STATUS_DISCONNECTED; 
		        	   notifyConnectStatus(CONNECT_STATUS_DISCONNECTED);
		        	   // After pairing fails or a bond is removed with no connection active or in
		        	   // progress, the status is reported as DISCONNECTED and then reset to IDLE so
		        	   // that a retry is allowed.
		        	   _status = CONNECT_STATUS_IDLE;
		               break;  
		           default:  
		               break;  
		        }
	    	}
    		

    	}
    };
}
