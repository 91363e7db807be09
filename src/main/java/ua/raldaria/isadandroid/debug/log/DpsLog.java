/*
 * Static logging front end that writes through android.util.Log under a DpsLogCategory's tag and
 * does nothing when that category is disabled. Messages are built with String.format in the US
 * locale; a format error becomes the exception's text instead of being thrown. Debug and verbose
 * calls check the category but write nothing. Error, info, warning and wtf calls log, and toast
 * also shows a long Toast through the application context.
 */
package ua.raldaria.isadandroid.debug.log;

import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import ua.raldaria.isadandroid.MainApplication;

/**
 * A class helper for logs.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DpsLog
{

										// 12345678901234567890123 <- The tag cannot be longer than 23 characters
	static final String				DEFAULT_TAG = "INVALIDTAG";
	/**
	 * DpsLogCategory's constructor truncates tags longer than this before they reach Android's log
	 * methods.
	 */
	static final int				MAX_TAG_LENGTH = 23;

	public static void d(DpsLogCategory category, final Throwable tr, final String format, final Object... args)
	{
		// Only the enabled check runs here, so debug calls produce no output whatever the category
		// or arguments.
		if (category.isEnabled())
		{
			// Debug output is disabled
		}
	}

	public static void d(DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			// Debug output is disabled
		}
	}

	/**
	 * Like every method here except toast, a null category throws NullPointerException at the
	 * isEnabled check.
	 */
	public static void e(DpsLogCategory category, final Throwable tr, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.e(category.getTag(), createFormattedString(format, args), tr);
		}
	}

    public static void e(DpsLogCategory category, final String format, final Object... args)
    {
        if (category.isEnabled())
        {
            Log.e(category.getTag(), createFormattedString(format, args));
        }
    }
	
	public static void e(DpsLogCategory category, final Throwable tr)
	{
		if (category.isEnabled())
		{
			// With an empty message, the throwable's stack trace is the only content logged.
			Log.e(category.getTag(), "", tr);
		}
	}

	public static void i(DpsLogCategory category, final Throwable tr, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.i(category.getTag(), createFormattedString(format, args), tr);
		}
	}

    public static void i(DpsLogCategory category, final String format, final Object... args)
    {
        if (category.isEnabled())
        {
            Log.i(category.getTag(), createFormattedString(format, args));
        }
    }

	public static void v(DpsLogCategory category, final Throwable tr, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			// Verbose output is disabled
		}
	}

    public static void v(DpsLogCategory category, final String format, final Object... args)
    {
        if (category.isEnabled())
        {
            // Verbose output is disabled
        }
    }
	
	public static void w(DpsLogCategory category, final Throwable tr, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.w(category.getTag(), createFormattedString(format, args), tr);
		}
	}

	public static void w(DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.w(category.getTag(), createFormattedString(format, args));
		}
	}
	
	public static void w(DpsLogCategory category, final Throwable tr)
	{
		if (category.isEnabled())
		{
			// This uses Log.w's tag-and-throwable form, which has no message text.
			Log.w(category.getTag(), tr);
		}
	}

	public static void wtf(DpsLogCategory category, final Throwable tr, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.wtf(category.getTag(), createFormattedString(format, args), tr);
		}
	}
	
	public static void wtf(DpsLogCategory category, final String format, final Object... args)
    {
        if (category.isEnabled())
        {
            Log.wtf(category.getTag(), createFormattedString(format, args));
        }
    }

	public static void toast(DpsLogCategory category, final String format, final Object... args)
    {
        if ((category != null) && category.isEnabled()) {

            // A null format skips formatting; String.valueOf then logs the literal "null" and no
            // Toast is shown.
            String message = (format != null) ? createFormattedString(format, args) : null;
            Log.w(category.getTag(), String.valueOf(message));
            if (message != null)
            {
                // The Toast is built on the application context, so callers need no Context of
                // their own.
                Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

	private static String createFormattedString(final String format, final Object... args)
	{
		String formattedStr;

		try
		{
			// Locale.US fixes number formatting; for example, %.2f on 1.5 gives "1.50" whatever
			// the device locale.
			formattedStr = String.format(Locale.US, format, args);
		}
		catch (final Exception ex)
		{
			// Bad input, such as a String passed to %d or too few args, is caught here, so
			// formatting never throws; the exception text becomes the logged message.
			formattedStr = ex.toString();
		}

		return formattedStr;
	}
	
	/**
	 * The constructor is private because the class is used only through its static methods.
	 */
	private DpsLog()
    {}
}
