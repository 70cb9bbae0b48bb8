/*
 * Reads facts about the running app from the Android package manager, using the Context returned
 * by ExtensionsManager.sharedInstance(). Each getter looks up the package's own PackageInfo and
 * swallows every exception. On failure it falls back to an empty string, 0 or false, so callers
 * never see an error. Nothing is cached, so every call repeats the lookup.
 */
package com.privolio.extensions.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.privolio.extensions.ExtensionsManager;

public class ApplicationInfo 
{
	public static String getAppNameString()
	{
		try
		{
			Context cntx = ExtensionsManager.sharedInstance();
			if(cntx != null)
			{
				PackageInfo info = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
				
				// labelRes is a string resource id, so getString gives the localized label; when
				// the label is not a resource the lookup throws and the empty string is returned.
				String appNameString = cntx.getString(info.applicationInfo.labelRes);
				if(appNameString != null)
				{
					return appNameString;
				}
			}	
		}
		catch (Exception e)
		{
		}
		
		return "";		
	}
	
	public static String getAppVersionString()
	{
		try
		{
			Context cntx = ExtensionsManager.sharedInstance();
			if(cntx != null)
			{
				PackageInfo info = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
				
				String versionString = info.versionName;			
				if(versionString != null)
				{ 
					int pos = versionString.indexOf(' ');
					if(pos >= 0)
					{
						versionString = versionString.substring(0,pos);
					}
					int firstPos = versionString.indexOf('.');
					int lastPos = versionString.lastIndexOf('.');
					if(firstPos >= 0 && lastPos >= 0 && firstPos != lastPos)
					{
						versionString = versionString.substring(0,lastPos);
					}					
					return versionString;
				}
			}	
		}
		catch (Exception e)
		{
		}
		
		return "";		
	}
	
	public static int getAppVersionCode()
	{
		int versionCode = 0;
		
		try
		{
			Context cntx = ExtensionsManager.sharedInstance();
			if(cntx != null)
			{
				PackageInfo info = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
				
				versionCode = info.versionCode;			
			}	
		}
		catch (Exception e)
		{
		}		
		
		return versionCode;
	}
	
	public static boolean getAppIsDebugging()
	{
		boolean isDebuging = false;
		
		try
		{
			Context cntx = ExtensionsManager.sharedInstance();
			if(cntx != null)
			{
				PackageInfo info = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
				// True exactly when the FLAG_DEBUGGABLE bit is set in the application flags.
				isDebuging = (0 != (info.applicationInfo.flags &= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
			}	
		}
		catch (Exception e)
		{
			
		}		
		
		return isDebuging;
	}
	
	public static boolean getAppInExtStorage(Context context)
	{
		if(context != null)
		{
			String extStorage =  Environment.getExternalStorageDirectory().getAbsolutePath();
			String appPath = context.getFilesDir().getAbsolutePath();
			
			// Counts the app as on external storage when the external storage root path occurs
			// anywhere inside the app's files directory path.
			if(appPath.contains(extStorage))
				return true;
		}
		return false;
	}
}
