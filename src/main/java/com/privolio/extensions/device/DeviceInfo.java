/*
 * Gathers device facts through a lazily created singleton and static getters. initialize must run
 * first with an Activity. It loads the cpuinfo native library that the CPU queries need and caches
 * screen size and tablet status. It also registers a battery receiver that keeps the charge fields
 * current, restores the saved orientation and builds a shared HttpClient. finalize saves the
 * orientation, unregisters the receiver and clears the singleton. The identifier, locale, storage
 * and RAM getters read the platform on each call, mostly through
 * ExtensionsManager.sharedInstance().
 */
package com.privolio.extensions.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.appinfo.ApplicationInfo;
import com.privolio.extensions.device.IdfaHelper.IdfaGetter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DeviceInfo {

	private static final String			TAG				= "DeviceInfo";
	/**
	 * Pixel size on either axis at or above which the screen counts as HD; HD screens are kept in
	 * landscape.
	 */
	public static final int				HD_SCREEN_START_VALUE = 1536;
	public static final int				SCREEN_ORIENTATION_ANY = -1;
	public static final int				SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int				SCREEN_ORIENTATION_PORTRAIT = 1;
	private static final String			SCREEN_ORIENTATION_PREF				= "app_screen_orientation";
	/**
	 * Set by getInstance; the battery receiver forwards only while this is non-null, and finalize
	 * clears it.
	 */
	private static DeviceInfo 			mDevInfo          = null; 
	/**
	 * Built by initialize and used by the online check; stays null if the client setup throws.
	 */
	private static HttpClient      		mHttpClient       = null;
	private static final long oneMegaByte=1024*1024;

	
	/**
	 * One of the SCREEN_ORIENTATION_ constants; initialize loads it from the Activity preferences
	 * and finalize saves it back.
	 */
	private static int					mCurScreenOri     = SCREEN_ORIENTATION_ANY;

	/**
	 * Percent charge; 90 stands until a battery broadcast arrives and whenever the broadcast lacks
	 * level or scale.
	 */
	private static float				mCurBatLevel      = 90.0f;

	private static boolean				mIsCharging       = false;
	
	private static int					mScreenWidth      = 0;
	private static int					mScreenHeight     = 0;
	/**
	 * Starts true and keeps that value if the tablet test in initialize throws.
	 */
	private static boolean				mIsTablet         = true;
    /**
     * initialize resets this to false; the checker thread overwrites it about once a second.
     */
    private static boolean				mIsOnline         = false;

	private static Context				mContext          = null;
    
    private Thread mCheckThread=null;

	// battery current state
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		// The receiver is registered for the sticky ACTION_BATTERY_CHANGED broadcast. It therefore
		// fires once at registration with the current state, then again on each change.
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts arriving after finalize has cleared the singleton are ignored.
			if (mDevInfo != null) {
				mDevInfo.updateBatteryInfo(intent);
			}
		}
	};


    /**
     * Outcome categories for one HTTP request; the online check sets only OK or HTTP_ERROR.
     */
    public enum HttpResultType {
        OK,
        HTTP_ERROR,
        NETWORK_ERROR,
        UNEXPECTED_ERROR
    }

    /**
     * Holds one request's body text, status code, raw response and outcome category.
     */
    public class HttpResponseData {
        public String response;
        public HttpResultType result;
        public int returnCode;
        public HttpResponse responseData;
    }

	/**
	 * Expects an Activity, because the window manager and preferences lookups cast the context and
	 * throw ClassCastException otherwise. The screen, battery and orientation steps run only for a
	 * non-null context, while the HTTP client is built either way.
	 */
	public void initialize(Context context) {

		mContext = context;

        // initialize cpu features
        System.loadLibrary("cpuinfo");


		// get screen size and orientation
		if (mContext != null) {
            try
            {
                // Both tests must pass: a large or xlarge screen at a listed density, and no phone
                // radio.
                mIsTablet = isTabletDevice(context) && isTablet(context);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
			
			DisplayMetrics deviceDisplayMetrics = new DisplayMetrics();

			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(deviceDisplayMetrics);

			mScreenWidth  = deviceDisplayMetrics.widthPixels;
			mScreenHeight = deviceDisplayMetrics.heightPixels;

			// register battery info receiver
			context.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			// get orientation
			SharedPreferences prefs = ((Activity) context).getPreferences(Activity.MODE_PRIVATE);
			// Falls back to landscape when no orientation has been saved.
			mCurScreenOri = prefs.getInt(SCREEN_ORIENTATION_PREF, SCREEN_ORIENTATION_LANDSCAPE);

			// Portrait is refused on HD screens: a 1600x2560 display has a side of at least 1536,
			// so a saved portrait becomes landscape.
			if ( (SCREEN_ORIENTATION_PORTRAIT == mCurScreenOri) && ((mScreenWidth >= HD_SCREEN_START_VALUE) || (mScreenHeight >= HD_SCREEN_START_VALUE))) {
				mCurScreenOri = SCREEN_ORIENTATION_LANDSCAPE;
				
			}
		}

		// init HTTP client
		try {
			PlainSocketFactory psf = PlainSocketFactory.getSocketFactory();

			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory ssf = new SSLSocketFactory(trustStore);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", psf, 80));
			schemeRegistry.register(new Scheme("https", ssf, 443));

			// The thread-safe connection manager lets the checker thread share the single client
			// with other callers.
			ClientConnectionManager cm = new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry);
			mHttpClient = new DefaultHttpClient(cm, new BasicHttpParams());

        }
		catch (Exception e) {
			e.printStackTrace();
		}

        mIsOnline=false;
	}

    /**
     * Polls executeIsOnlineCheckingImpl about once a second and stores the result in mIsOnline. An
     * interrupt seen at the top of a pass, or one that arrives during sleep, ends the loop.
     */
    private void isOnlineCheckingThreadStart() {

        Thread mCheckThread=new Thread(){
            @Override public void run() {
                while (true)
                {
                    try
                    {
                        if (interrupted()) break;
                       mIsOnline	  =  executeIsOnlineCheckingImpl();
                        sleep(1000);
                    }
                    catch ( InterruptedException e )
                    {
                        break;
                    }

                }
            }

        };

        mCheckThread.start();
    }

    /**
     * Returns false without any request when there is no Context, or when there is no active WIFI
     * or MOBILE network that is available and connected or connecting. Otherwise it fetches a
     * fixed public page. It returns true for any HTTP status, and false only if the request throws
     * an IOException or RuntimeException, such as when mHttpClient is null.
     */
    private boolean executeIsOnlineCheckingImpl() {
       // checking to get if "normal" browser can get www.google.com
        boolean ok=true;

        Context cntx= ExtensionsManager.sharedInstance();
        if ( cntx != null){

            ConnectivityManager cm=(ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni =cm.getActiveNetworkInfo();

            if (ni==null || !(ni.getTypeName().equalsIgnoreCase("WIFI") ||
                    ni.getTypeName().equalsIgnoreCase("MOBILE")) ||
                    !ni.isConnectedOrConnecting() || !ni.isAvailable()
                    )
                return false;

            try
            {
                HttpGet request = new HttpGet("http://www.google.com");

                HttpContext context = new BasicHttpContext();

                HttpResponse response = mHttpClient.execute(request, context);
                String responseText = "";

                if (response.getEntity() != null) {
                    // Reading the body to the end and closing the stream hands the connection back
                    // to the connection manager.
                    InputStream iStream = response.getEntity().getContent();
                    responseText = IOUtils.toString(iStream);
                    iStream.close();
                }

                HttpResponseData data = new HttpResponseData();
                data.response = responseText;
                data.returnCode = response.getStatusLine().getStatusCode();
                data.responseData = response;

                if (data.returnCode == HttpStatus.SC_OK)
                {
                    data.result = HttpResultType.OK;
                    return ok;
                }

                else {
                    // Something wrong
                    data.result = HttpResultType.HTTP_ERROR;
                    return ok;
                }
            }
            catch (IOException e) {
                ok=false;
            }catch (RuntimeException e) {
                ok=false;
            }
        }
        return false;
    }

	/**
	 * Overloads rather than overrides Object.finalize, so it runs only when called. Pass the same
	 * Activity given to initialize: getPreferences is per activity, and unregisterReceiver throws
	 * for a receiver that was never registered. Any exception skips the remaining steps, but
	 * mDevInfo is still cleared.
	 */
	public void finalize(Context context) {

		try {
			// save app orientation
			Activity activity = (Activity)context;
			SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SCREEN_ORIENTATION_PREF, mCurScreenOri);
			editor.commit();
            if (mCheckThread!=null && mCheckThread.isAlive() ) {
                mCheckThread.interrupt();
                mCheckThread=null;
            }
			// registered by initialize
			context.unregisterReceiver(mBatInfoReceiver);
		}
        catch (Exception ex) {
			ex.printStackTrace();
		}

		mDevInfo = null;
	}
	
	/**
	 * Creates the instance on the first call, and again after finalize has cleared it.
	 */
	public static DeviceInfo getInstance() {
		
		if (mDevInfo == null) {
			mDevInfo = new DeviceInfo();
		}
		
		return mDevInfo;
	}

	/**
	 * Derives the charging state and percent from an ACTION_BATTERY_CHANGED intent, and a FULL
	 * status counts as charging. The level is scaled to a percent, so level 45 with scale 50 gives
	 * 90.0. If either extra is missing the level falls back to 90.0.
	 */
	public void updateBatteryInfo(Intent intent) {

		int status    = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		mIsCharging   = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

		// Logs only in debuggable builds; each check queries the package manager again.
		if(ApplicationInfo.getAppIsDebugging())
			Log.d("BatteryInfo", "isCharging = " + mIsCharging);

		int level     = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale     = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		if ((level == -1) || (scale == -1)) {
			mCurBatLevel = 90.0f;
		} else {
			mCurBatLevel = ((float)level / scale) * 100.0f;
		}

		if(ApplicationInfo.getAppIsDebugging())
			Log.d("BatteryInfo", "Current level = " + mCurBatLevel);
	}

	public static String getSystemVersionString() {

		String releaseStr = Build.VERSION.RELEASE;
		if (releaseStr==null) releaseStr="";

		return releaseStr;
	}
	
	public static int getSystemVersion() {

		return Build.VERSION.SDK_INT;
	}
    
	public static String getSystemIdString() {

		String sId = "";

		Context cntx = ExtensionsManager.sharedInstance();
		if (cntx != null) {
			sId = Settings.Secure.getString(cntx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return sId;
	}

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs twice per
     * byte, the second pass using the low nibble. Byte 0x3F gives "3f", and -1 gives "ff" because
     * the shifted value is masked to 4 bits.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((char) (((0 <= halfbyte) && (halfbyte <= 9)) ? ('0' + halfbyte)
                        : ('a' + (halfbyte - 10))));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Hashes the ISO-8859-1 bytes of text and returns 40 hex characters. ISO-8859-1 encodes one
     * byte per char, so text.length() equals the byte count. A null text throws
     * NullPointerException.
     */
    public static String SHA1(String text)  throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

	/**
	 * Hashes the same ANDROID_ID as getSystemIdString. If the lookup throws, the result is empty.
	 * If the id is null, SHA1 throws and null is returned. If only the hashing fails, the unhashed
	 * id is returned.
	 */
	public static String getSystemIdSha1String() {

		String sId = "";

		Context cntx = ExtensionsManager.sharedInstance();
		if (cntx != null) {
			try {
				sId = Settings.Secure.getString(cntx.getContentResolver(), Settings.Secure.ANDROID_ID);
				sId = SHA1(sId);
			}
			catch(Exception ex) {
			}

		}

		return sId;
	}
	
	/**
	 * Returns empty when there is no Context, when the reported MAC is null, or when the lookup
	 * throws.
	 */
	public static String getWifiMacString() {
		
		Context cntx = ExtensionsManager.sharedInstance();
		if (cntx!=null) {
			try {
				WifiManager wifiMan = (WifiManager) cntx.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				
				String macAddress = wifiInf.getMacAddress();
				if (macAddress != null) {
					return macAddress;
				}
				
			} catch (Exception ex) {
			}
		}
		
		return "";
	}
	
	/**
	 * Nothing is caught here, so an exception from TelephonyManager, such as a SecurityException
	 * without the phone-state permission, reaches the caller.
	 */
	public static String getIMEIString() {
		Context cntx = ExtensionsManager.sharedInstance();
		if (cntx!=null) {
			TelephonyManager telephonyManager = (TelephonyManager)cntx.getSystemService(Context.TELEPHONY_SERVICE);

			
			String deviceId = telephonyManager.getDeviceId();

			if (deviceId!= null) {
				return deviceId;
			}
		}	
		
		return "";
	}
	
	/**
	 * Has the same null and exception behaviour as getIMEIString.
	 */
	public static String getIMSIString() {
		Context cntx = ExtensionsManager.sharedInstance();
		if (cntx!=null) {
			TelephonyManager telephonyManager = (TelephonyManager)cntx.getSystemService(Context.TELEPHONY_SERVICE);

			
			String subscriberId = telephonyManager.getSubscriberId();

			if (subscriberId!= null) {
				return subscriberId;
			}
		}	
		
		return "";
	}		    
	
	public static String getModelNameString() {
		
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	public static String getSystemLocaleString() {
		
		String locale = Locale.getDefault().getLanguage();
		if (locale == null) locale = "";

		return locale;
	}
	
	public static String getSystemLocaleCountryString() {
		
		String locale = Locale.getDefault().getCountry();
		if (locale == null) locale = "";

		return locale;
	}

	/**
	 * Uses the same network test as the checker thread but makes no request, so a connected
	 * network counts as online even if no server can be reached.
	 */
	public static boolean isOnline() {
        Context cntx= ExtensionsManager.sharedInstance();
        if ( cntx != null){

             ConnectivityManager cm=(ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
             NetworkInfo ni =cm.getActiveNetworkInfo();

             if (ni==null || !(ni.getTypeName().equalsIgnoreCase("WIFI") ||
                     ni.getTypeName().equalsIgnoreCase("MOBILE")) ||
                     !ni.isConnectedOrConnecting() || !ni.isAvailable()
                     )
                 return false;
            else return true;
        }
        return false;
	}

    /**
     * Counts any device without a phone radio as a tablet.
     */
    public static boolean isTablet(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Needs an Activity, because the metrics lookup casts the context. Only large or xlarge
	 * layouts at the listed densities return true, so other densities such as DENSITY_TV give
	 * false.
	 */
	public static boolean isTabletDevice(Context activityContext) {

		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (xlarge == false && large == false) {

			return false;

		} else {

			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT ||
				metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
                metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
				metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
            {
				return true;
			}
		}

		return false;
	}

    public static boolean isPadDevice() {
		return mIsTablet;
	}

	public static int getScreenOrientation() {
		return mCurScreenOri;
	}

	/**
	 * Stores the requested value but, as in initialize, turns portrait into landscape on HD
	 * screens; values outside the constants are stored unchanged.
	 */
	public static void setScreenOrientation(int ori) {
		mCurScreenOri = ori;

		if ( (SCREEN_ORIENTATION_PORTRAIT == mCurScreenOri) && ((mScreenWidth >= HD_SCREEN_START_VALUE) || (mScreenHeight >= HD_SCREEN_START_VALUE))) {
			mCurScreenOri = SCREEN_ORIENTATION_LANDSCAPE;
		}
	}
	
	public static boolean getBatteryIsCharging() {
		return mIsCharging;
	}

	public static float getBatteryLevel() {
		return mCurBatLevel;
	}
	
	/**
	 * Reads the sizes cached by initialize, so it is false before initialize runs.
	 */
	public static boolean isHDDevice() {
		return ((mScreenWidth >= HD_SCREEN_START_VALUE) || (mScreenHeight >= HD_SCREEN_START_VALUE));
	}

	/**
	 * Reports StatFs totals in whole MiB, truncated, with long casts so the product does not
	 * overflow int. For example, 3,000,000 blocks of 4096 bytes gives 11718.
	 */
	public static long getTotalInternalMemory() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/oneMegaByte;
	}
	
	public static long getFreeInternalMemory() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/oneMegaByte;
	}
	
	/**
	 * Total and free are each truncated before the subtraction, so the result can differ by one
	 * MiB from the truncated byte difference.
	 */
	public static long getBusyInternalMemory() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long Total = ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/oneMegaByte;
		long Free  = ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/oneMegaByte;
		return Total - Free;
	}
	
	/**
	 * Uses the same MiB arithmetic as the internal getters, applied to the external storage root.
	 */
	public static long getTotalExternalMemory() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/oneMegaByte;
	}
	
	public static long getFreeExternalMemory() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/oneMegaByte;
	}
	
	public static long getBusyExternalMemory() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long Total = ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/oneMegaByte;
		long Free  = ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/oneMegaByte;
		return Total - Free;
	}

    /**
     * Passes the Context cached by initialize, not the shared one, so before initialize the getter
     * receives null; a null result becomes empty.
     */
    public static String getIdfaString() {
        String IdfaStr = IdfaGetter.getIdfaStr(mContext);
        Log.i(TAG, "getIdfaString. idfa = " + IdfaStr);
        if (IdfaStr == null) {
            IdfaStr = "";
        }
        return IdfaStr;
    }
    
    /**
     * These are implemented in the cpuinfo library that initialize loads. Calling them earlier
     * throws UnsatisfiedLinkError, an Error that the catch (Exception) blocks below do not handle.
     */
    private static native boolean nativeCpuFamilyIsArm();
    private static native int nativeAndroid_getCpuFamily();
    private static native boolean nativeIsNeonSupported();

    /**
     * Integer codes for CPU families; getAsInt gives the code to compare with the raw value from
     * getCpuFamily.
     */
    private static enum AndroidCpuFamily {
        ANDROID_CPU_FAMILY_UNKNOWN(0),
        ANDROID_CPU_FAMILY_ARM(1),
        ANDROID_CPU_FAMILY_X86(2),
        ANDROID_CPU_FAMILY_MIPS(3),
        ANDROID_CPU_FAMILY_MAX(4);

        private final int value;

        AndroidCpuFamily(int value) {
            this.value = value;
        }

        public int getAsInt() {
            return value;
        }
    };

    public static boolean isNeonSupported() {
        boolean isSupport = false;
        try {
            isSupport = nativeIsNeonSupported();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return isSupport;
    }

    public static int getCpuFamily() {
        int cpuFamily = 0;
        try {
            cpuFamily = nativeAndroid_getCpuFamily();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return cpuFamily;
    }

    public static boolean cpuFamilyIsArm() {
        boolean isArm = false;
        try {
            isArm = nativeCpuFamilyIsArm();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return isArm;
    }

    /**
     * Parses the first line of /proc/meminfo, for example "MemTotal: 3801468 kB". Splitting on
     * whitespace puts the kB count in token 1, and 3801468 / 1024 gives 3712 MB. Any read or parse
     * failure leaves the result at 0.
     */
    public static int getTotalDeviceRAM(){
        int totalDeviceRAM = 0;

        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);

            // note: first line in /proc/meminfo is total system memory
            String line = in.readLine();

            String[] lineSplit = line.split("\\s+");
            for (String s : lineSplit) {
                Log.i(line, s + "\t");
            }

            totalDeviceRAM = Integer.valueOf(lineSplit[1]) / 1024;
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.e("DEVICE_INFO", "TotalRAM: " + totalDeviceRAM);

        return totalDeviceRAM;
    }

    /**
     * Returns the default zone's current UTC offset in seconds, including daylight saving; a +5:30
     * zone gives 19800.
     */
    public static int getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
        return offsetFromUtc;
    }
}
