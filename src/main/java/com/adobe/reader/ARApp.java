package com.adobe.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.image.BitmapPool;
import ua.raldaria.isadandroid.utils.DeviceUtils;

/**
 * Static holder for the application context, the bitmap pool wrapper and memory limits; init must
 * run after static injection and before any getter that reads the context.
 */
public class ARApp
{

	@Inject
	static DeviceUtils _deviceUtils;

	private static ARBitmapPool _arBitmapPool = null;

	private static Context _context = null;

	private static final String NEXUS_7 = "Nexus 7";

	// Share of the memory class used as heap limit before Honeycomb
	private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;

	// Share of the (large) memory class used as heap limit on Honeycomb and above
	private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.80;

	private static double sMaxHeapLimit = 0;

	@Inject
	static BitmapPool _bitmapPool;

	/** Stores the given context and creates the bitmap pool wrapper. */
	public static void init(Context context)
	{
		_context = context;
		// Wraps the injected pool, so _bitmapPool must already be injected or the wrapper holds
		// null.
		_arBitmapPool = new ARBitmapPool(_bitmapPool);
	}

	@SuppressWarnings("javadoc")
	public static void close()
	{
		// Throws NullPointerException if init was never called.
		_arBitmapPool.clear();
		_context = null;
	}

	/**
	 * @return The application context of the stored context, or null if no context has been set.
	 */
	public static final Context getAppContext()
	{
		if (_context == null)
		{
			Log.e("ARApp", "NULL context");
			return null;
		}
		return _context.getApplicationContext();
	}

	/** @return Always false. */
	public static boolean checkAndUpdateFirstLaunch()
	{
		return false;
	}

	/** Provides the memory currently used by the application in KB. */
	public static int getCurrentMemoryUsage()
	{
		int memUsage = 0;

		// Fails with NullPointerException when no context is set, since getAppContext then returns
		// null.
		ActivityManager activityManager = (ActivityManager) ARApp.getAppContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		int[] procId =
		{ android.os.Process.myPid() }; // Returns the identifier of this process, which can be later used to determine
										// the process's identity.
		Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(procId);
		// PSS (proportional set size): This is the memory allocated by your
		// process (including any that has been swapped out to disk), along with
		// an equal share of any memory that is shared with other processes. Dalvik Heap: This is the PSS used by your
		// Java heap.

		if (runningOnICSOrAbove())
		{
			// From SDK 14 only the Java heap PSS is counted; older levels use total PSS minus
			// native PSS.
			memUsage = memInfo[0].dalvikPss;
		}
		else
		{
			// Worked example: total 30000 KB with native 12000 KB gives 18000 KB.
			memUsage = memInfo[0].getTotalPss() - memInfo[0].nativePss;
		}
		Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage + "  dalvikPss = " + memInfo[0].dalvikPss
				+ "  otherPss = " + memInfo[0].otherPss + "  nativePss = " + memInfo[0].nativePss + "  totalPss = "
				+ memInfo[0].getTotalPss());
		return memUsage;

	}

	/** Checks if the device is running Android SDK 11 or above */
	public static boolean runningOnHoneycombOrAbove()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Checks if the device is Google Nexus 7 */
	public static boolean isNexus7()
	{
		return Build.MODEL.equalsIgnoreCase(NEXUS_7);
	}

	/**
	 * @return The maximum heap limitfor this application. It is recommended to do a check on the current memory used
	 *         before allocating memory after this limit is exceeded.
	 */
	public static double getMaxHeapLimit()
	{

		// Zero marks the limit as not yet computed; it is computed once and cached for later
		// calls.
		if (sMaxHeapLimit == 0)
		{
			int memoryClass = getMemoryClass();

			if (runningOnHoneycombOrAbove())
			{
				// Memory class is in MB, so times 1024 gives KB, matching getCurrentMemoryUsage;
				// for example 256 MB gives 262144 * 0.80 = 209715.2 KB.
				sMaxHeapLimit = (memoryClass * 1024) * POST_HONEYCOMB_MAX_HEAP_LIMIT;
			}
			else
			{
				// For example a 24 MB class gives 24576 * 0.7 = 17203.2 KB.
				sMaxHeapLimit = (memoryClass * 1024) * PRE_HONEYCOMB_MAX_HEAP_LIMIT;
			}
			Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + memoryClass + "  maxHeapLimit = "
					+ sMaxHeapLimit + "  API level = " + Build.VERSION.SDK_INT);
		}

		return sMaxHeapLimit;
	}

	/** @return The memory class of the device. */
	@SuppressWarnings("rawtypes") // Checking for availability of this function on newer SDK
	private static int getMemoryClass()
	{
		ActivityManager activityManager = (ActivityManager) ARApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();

		int largeMemoryClass = memoryClass;

		if (runningOnHoneycombOrAbove())
		{
			try
			{
				Class c = ActivityManager.class;
				// Called by reflection so the code still runs where the method is absent; on any
				// failure the normal memory class is kept.
				Method m = c.getMethod("getLargeMemoryClass");
				largeMemoryClass = (Integer) m.invoke(activityManager);
			}
			catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException
					| InvocationTargetException e)
			{
				// Nothing to do when SDK does not support this API
			}
		}

		Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + memoryClass + "  Large memory class = "
				+ largeMemoryClass);

		// Returns the large class when available, which may exceed the normal class reported in
		// the log.
		return largeMemoryClass;
	}

	/** @return If the device running app is on ICE CREAM SANDWICH or above. */
	public static boolean runningOnICSOrAbove()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static void setViewModePreference(int viewMode)
	{

	}

	public static int getViewModePreference()
	{
		return 2;
	}

	public static void setNightModePreference(boolean nightMode)
	{
	}

	public static boolean getNightModePreference()
	{
		return false;
	}

	/** @return Returns an object that can be used to perform bitmap pool related operations. */
	public static ARBitmapPool getBitmapPool()
	{
		return _arBitmapPool;
	}

	/**
	 * Returns the usable screen dimensions of the device on which the application is running.
	 */
	public static Dimension getDeviceScreenDimension()
	{
		// Depends on _deviceUtils having been injected; otherwise this throws
		// NullPointerException.
		return _deviceUtils.getUsableScreenDimensions();
	}

}
