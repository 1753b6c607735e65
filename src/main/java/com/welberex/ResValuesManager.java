/*
 * Reads string and array resources by name at runtime, returning null when a resource is not
 * defined, and builds the download URL list for pack files. The URL list is computed once and kept
 * in a static field shared by all callers. The resolution and texture name it embeds are therefore
 * those the passed PackFilesManager held on the first successful call.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

public class ResValuesManager 
{

    /**
     * Null until getUrls succeeds.
     */
    private static String[]     mUrls   = null;
    
	public static String getAppName(Context context)
	{
	    int resid = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
	    
		return (resid == 0) ? null : context.getResources().getString(resid); 
	}
	
    public static int[] getResolutions( Context context)
    {
        int resid = context.getResources().getIdentifier("resolutions", "array", context.getPackageName());
        
        return (resid == 0) ? null : context.getResources().getIntArray(resid); 
    }
    
    /**
     * Each entry is prefixed with "<urlsPrefix>/<data resolution>/<texture name>/", except
     * "dataAudio.pack", which gets only the prefix. With resolution "1024x768" and texture "pvr",
     * "ui.pack" becomes "<prefix>/1024x768/pvr/ui.pack". If either resource is missing, null is
     * returned and nothing is cached. After the first success, calls ignore the manager passed.
     */
    public static String[] getUrls(Context context, PackFilesManager packFilesManager)
    {
        if (mUrls == null)
        {
            int id = context.getResources().getIdentifier("urls", "array", context.getPackageName());
            int idPrefix = context.getResources().getIdentifier("urlsPrefix", "string", context.getPackageName());
            if (id == 0 || idPrefix == 0)
            	return null;
            
            mUrls = new String[context.getResources().getStringArray(id).length];
            
            String[] urls = context.getResources().getStringArray(id);
            
            String urlPrefix = context.getResources().getString(idPrefix) + '/' + packFilesManager.GetDataResolution() + '/' + packFilesManager.GetTexturesName() + '/'; 
			
            for (int i = 0; i < urls.length; i++)
			{
            	if (urls[i].equalsIgnoreCase("dataAudio.pack"))
            	{
            		mUrls[i]  = context.getResources().getString(idPrefix) + '/' + urls[i];
            		
            		
            		Log.d("URLS", mUrls[i]);
            		
            		continue;
            		
            	}
				mUrls[i]  = urlPrefix + urls[i];
				
				Log.d("URLS", mUrls[i]);
			}
            
            return mUrls;
        }
        return mUrls;
    }
    
    public static int[] getResourcesSize( Context context)
    {
        int resid = context.getResources().getIdentifier("resourcesSize", "array", context.getPackageName());
        
        return (resid == 0) ? null : context.getResources().getIntArray(resid); 
    }
    
    public static String[] getUrlsResolutions(Context context)
    {
    	int resid = context.getResources().getIdentifier("urlsResolutions", "array", context.getPackageName());
    	return (resid == 0) ? null : context.getResources().getStringArray(resid); 	
    }
}
