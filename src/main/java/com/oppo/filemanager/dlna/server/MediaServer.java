/*
 * Runs a UPnP MediaServer device backed by a local HTTP file server, shared through getInstance.
 * connectAndroidUpnpService first stops any earlier run, binds the jupnp AndroidUpnpServiceImpl
 * and starts an HTTP server thread on port 8962 at the Wi-Fi address. When the binding completes,
 * the connection callback builds the device once, with a ContentDirectory and a ConnectionManager
 * service, adds it to the registry and notifies the listener. stop unbinds and stops the thread,
 * and the static flag read by isRunning reports whether the last connect produced a server thread.
 */
package com.oppo.filemanager.dlna.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.oppo.filemanager.dlna.helper.WifiInfoHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

public class MediaServer {

	private static final String LOGTAG = "GNaP-MediaServer";
	private static final String deviceType = "MediaServer";
	private static final int version = 1;
	// jupnp refuses uniqueSystemIdentifier on Android: a name-based UUID of the same salt
	private UDN udn = new UDN(UUID.nameUUIDFromBytes(("GNaP-MediaServer1"
			+ System.currentTimeMillis()).getBytes()));
	private static final String TAG = "MediaServer";
	private Context mContext;
	/**
	 * Static, so isRunning reflects the last connect or stop made on any instance.
	 */
	private static boolean mAndroidUpnpServiceConnected = false;
	private boolean mOppoUpnpServiceConnected = false;
	private AndroidUpnpService mUpnpService;
	/**
	 * Caches the device built on the first connection so later reconnects register the same
	 * device.
	 */
	private LocalDevice mLocalDevice;
	private UpnpServiceConnectListener mListener;
	/**
	 * Set by createDevice and returned by getDevice; null until createDevice succeeds.
	 */
	private LocalDevice localDevice = null;
	private HttpServerThread httpServerThread;
	private String mMacAdress = null;

	private static MediaServer mMediaServer;

	public MediaServer(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setMacAdress(String mac_adress) {
		mMacAdress = mac_adress;
	}

	private LocalDevice createDevice() {

		UDADeviceType mediaserverdeviceType = new UDADeviceType(deviceType,
				version);

		// The friendly name is the MAC address given through setMacAdress, or the phone model when
		// none was set.
		String mmac_adress = mMacAdress;
		if (null == mmac_adress) {
			mmac_adress = Build.MODEL;
		}

		DeviceDetails mediaserverdeviceDetails = new DeviceDetails(
				mmac_adress,

				new ManufacturerDetails(Build.MANUFACTURER),
				new ModelDetails("GNaP",

				"GNaP MediaServer for Android", "v1"));

		// The ContentDirectory service is created lazily by its manager, with the Context current
		// at that time.
		@SuppressWarnings("rawtypes")
		LocalService contentDirectoryservice = new AnnotationLocalServiceBinder()
				.read(ContentDirectoryService.class);

		contentDirectoryservice
				.setManager(new DefaultServiceManager<ContentDirectoryService>(
						contentDirectoryservice, ContentDirectoryService.class) {
					@Override
					protected ContentDirectoryService createServiceInstance()
							throws Exception {
						return new ContentDirectoryService(mContext);
					}
				});

		final LocalService<ConnectionManagerService> connectionManagerService = new AnnotationLocalServiceBinder()
				.read(ConnectionManagerService.class);

		// Formats the ConnectionManager advertises as sources over HTTP GET, with DLNA profile
		// flags for MP3 and MPEG1.
		final ProtocolInfos sourceProtocols = new ProtocolInfos(
				new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/mpeg",
						"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01"),
				new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mpeg",
						"DLNA.ORG_PN=MPEG1;DLNA.ORG_OP=01;DLNA.ORG_CI=0"),
				new ProtocolInfo(Protocol.HTTP_GET, "*", "text/plain", ""),
				new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg", ""));

		connectionManagerService
				.setManager(new DefaultServiceManager<ConnectionManagerService>(
						connectionManagerService,
						ConnectionManagerService.class) {
					@Override
					protected ConnectionManagerService createServiceInstance()
							throws Exception {
						// No sink protocols are given, since this device only offers content and
						// does not play it.
						return new ConnectionManagerService(sourceProtocols,
								null);
					}
				});

		try {

			localDevice = new LocalDevice(new DeviceIdentity(udn),
					mediaserverdeviceType, mediaserverdeviceDetails,
					new LocalService[] { contentDirectoryservice,
							connectionManagerService });
		} catch (ValidationException e) {
			// On ValidationException the trace is printed and the previous localDevice value is
			// returned, which is null on the first call.
			e.printStackTrace();
		}

		return localDevice;
	}

	public boolean isRunning() {
		return mAndroidUpnpServiceConnected;
	}

	public void setOnServiceConnectListener(UpnpServiceConnectListener listener) {
		mListener = listener;
	}

	public void connectAndroidUpnpService() {
		Log.d(TAG, "dlnaconnecandroidupnpservice="
				+ mAndroidUpnpServiceConnected);
		// Skipped while running, so repeated calls do not rebind or restart the server.
		if (mAndroidUpnpServiceConnected == false) {
			// Drops any earlier binding and server thread first, so a failed run can be retried.
			this.stop();
			// bindService returns at once; the device is registered later in onServiceConnected on
			// the main thread.
			mContext.bindService(new Intent(mContext,
					AndroidUpnpServiceImpl.class), mServiceConnection,
					Context.BIND_AUTO_CREATE);
			this.start();
			Log.d(TAG, "dlnaconnecandroidupnpservice12="
					+ mAndroidUpnpServiceConnected);
			// The running flag means the HTTP thread was created; if it was not, stop undoes the
			// binding just requested.
			mAndroidUpnpServiceConnected = httpServerThread != null;
			if (!mAndroidUpnpServiceConnected) {
				this.stop();
			}
			mOppoUpnpServiceConnected = false;
		}
	}

	private void start() {
		// Serve on the Wi-Fi address, where the UPnP service announces the device
		InetAddress result = null;
		try {
			result = WifiInfoHelper.getWifiAddress(mContext);
			// A new thread is made on each call; an IOException from finding the Wi-Fi address or
			// opening the server leaves it null.
			httpServerThread = new HttpServerThread(8962, mContext, result);
		} catch (IOException e) {
			e.printStackTrace();
			httpServerThread = null;
		}

		if (httpServerThread != null) {
			if (httpServerThread.isAlive()) {
				Log.d(TAG, "rroe httpServerThread is already started");
			} else {
				Log.d(TAG, "httpServerThread.start");
				// setDaemon must be called before start, or Thread throws
				// IllegalThreadStateException.
				httpServerThread.setDaemon(false);
				try {
					httpServerThread.start();
				} catch (IllegalThreadStateException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "httpServerThread == null");
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(TAG, "AndroidUpnpService is successful start!");
			mUpnpService = (AndroidUpnpService) service;

			// Builds the device only on the first connection; the listener is told only after the
			// registry accepts it.
			if (mLocalDevice == null) {
				mLocalDevice = createDevice();
			}
			try {
				mUpnpService.getRegistry().addDevice(mLocalDevice);
				if (mListener != null) {
					mListener.onServiceConnected();
				}
				Log.d(TAG, "AndroidUpnpService is successful start!");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The binding was lost, so the registry is shut down and the service reference
			// dropped.
			mUpnpService.getRegistry().shutdown();
			mUpnpService = null;
		}
	};

	public void stop() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound; swallowing it
			// lets connect call stop before the first bind.
			mContext.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}

		if (httpServerThread != null) {
			httpServerThread.stopThread();
		}
		mAndroidUpnpServiceConnected = false;
		mOppoUpnpServiceConnected = false;
	}

	public LocalDevice getDevice() {
		return localDevice;
	}

	/**
	 * Synchronized so two first calls cannot create two instances; later calls swap in the
	 * caller's Context.
	 */
	public synchronized static MediaServer getInstance(Context mContext) {
		if (null == mMediaServer) {
			mMediaServer = new MediaServer(mContext);
		} else {
			mMediaServer.setContext(mContext);
		}

		return mMediaServer;
	}

	private void setContext(Context context) {
		mContext = context;
	}

}
