/*
 * Decides which display resolution and texture compression a device gets, then finds the game's
 * .pack data files for that choice in one of three places: assets bundled under Files in the APK,
 * the main APK expansion zip when an expansion helper is set, or a versioned folder on external
 * storage. SetUpAndCheckResolutions and SetUpGLExtensionsString fill mResolution, mUrlResolution
 * and mTexturesName. GetDataFolder, IsNeedFile and ResValuesManager.getUrls build paths and URLs
 * from these, so both setup methods must run first. IsDataReady and
 * CheckIfNeedToDownloadAnyPackFile decide whether a download is needed.
 * GetAssetsFileDescriptorData returns a file descriptor, offset and length for a named pack,
 * preferring a language-specific variant, and opened files and descriptors are cached per name in
 * two instance maps.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;

import com.welberex.obb.OBBSupportHelper;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.azakh.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PackFilesManager {	
	
	/**
	 * Texture compression kinds. Each value minus one indexes TEXTURE_NAME, and 0 means none of
	 * the listed extensions was found.
	 */
	private static final int ETC_TEXTURE = 1;
	private static final int PVRTC_TEXTURE = 2;
	private static final int ATC_TEXTURE = 3;
	private static final int DXT_TEXTURE = 4;
	
	/**
	 * Maps an OpenGL ES extension name to one of the kinds above; filled by the static block at
	 * the end of the class.
	 */
	private static final Map<String, Integer> textureCompressionTypes = new HashMap<String, Integer>();
	/**
	 * Folder names indexed by kind minus one: ETC (1) and PVRTC (2) both give "pvr", ATC gives
	 * "atc" and DXT gives "dxt".
	 */
	private static String [] TEXTURE_NAME = {"pvr","pvr","atc","dxt"};
	
	private OBBSupportHelper mOBBSupportHelper = null;
	private Context mContext = null;
	/**
	 * Set once by GetDataFolder, so it keeps whatever mResolution held at that moment.
	 */
	private String mDataFolder = null;
	
	private String mResolution = null;
	/**
	 * Name chosen from the urlsResolutions resource for the platform; when set, it takes
	 * precedence over mResolution for downloads.
	 */
	private String mUrlResolution = null;
	
	private String mTexturesName = null;
	private int mTexturesType = ETC_TEXTURE;
	
	/**
	 * Index into mResolutions and mResSize, picked by SetUpAndCheckResolutions.
	 */
	private int mPlatformType = 0;  
	/**
	 * Both arrays hold one entry per configured resolution plus a spare last slot for an unlisted
	 * display size.
	 */
	private Point[] mResolutions = null; 
	private Point[] mResSize = null ;
	
	private String mDisplayResolution = null;
	/**
	 * Files opened from external storage, keyed by the name passed to GetAssetFileDescriptor; a
	 * hit here skips the assets and expansion lookup.
	 */
	private Map<String, File> mFileHandlers = new HashMap<String, File>();
	/**
	 * Descriptors keyed by the pack name without its .pack suffix.
	 */
	private Map<String,AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String,AssetFileDescriptor>();
	/**
	 * Null until GetAssetFileDescriptor first checks the assets; that answer is then reused by
	 * every later call, whatever resolution those calls pass.
	 */
	public Boolean mIsRawDataIncluded = null;
	
	public void Init(Context context)
	{
		mContext = context;
	}

	public void SetOBBSupportHelper(OBBSupportHelper obbSupportHelper)
	{
		mOBBSupportHelper = obbSupportHelper;
	}
	
	public String GetResolution()
	{
		return mResolution;
	}
	
	/**
	 * Builds <external storage>/android/data/<lower-cased package name>, the root that holds one
	 * subfolder per app version.
	 */
	private String GetAppDataSDFolder()
	{
		String externalStorage = Environment.getExternalStorageDirectory()
				.getPath();
		return externalStorage + "/android/data/"
				+ mContext.getPackageName().toLowerCase();
	}
	
	public String GetTextureName()
	{
		return mTexturesName;
	}
	
	/**
	 * Builds <app data root>/<versionName>/<app_name>/data/<mResolution>/ once and caches it. If
	 * the package lookup fails, the field stays null, null is returned and the next call tries
	 * again.
	 */
	public String GetDataFolder()
	{
		if (mDataFolder != null)
		{
			return mDataFolder;
		}
		else
		{
			Resources resources = mContext.getResources();
			
			String ver;
			try {
				ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0 ).versionName;
				
				mDataFolder = GetAppDataSDFolder() + "/" + ver + "/" +
							  resources.getString(R.string.app_name) + "/data/" + mResolution + "/";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return mDataFolder;
		}
	}
	
	public void InitDataDirectory()
	{
		String sdcardpath = GetDataFolder();
		
		Log.w("Test", "sdcardpath : " + sdcardpath);
		
		// mkdirs creates every missing folder in the chain and does nothing if the folder already
		// exists.
		new File(sdcardpath).mkdirs();
	}
	
	/**
	 * Accepts only names made of exactly two plain integers joined by a dot, as version folders
	 * are named. "1.2" passes; "01.2" fails because it reprints as "1.2"; "1.2.3" and "a.b" also
	 * fail.
	 */
	private boolean ValidateVersionPair(String pair)
	{
		boolean result = false;
		String [] numbers = pair.split("\\."); 
		
		if( numbers.length == 2 )
		{
			try
			{
				int i1 = Integer.parseInt(numbers[0]);
				int i2 = Integer.parseInt(numbers[1]);
				
				result = pair.equals(i1 + "." + i2);
			}
			catch (NumberFormatException e)
			{
				result = false;
			}
		}
		return result;
	} 
	
	/**
	 * Children are deleted before the folder itself, because File.delete removes only empty
	 * directories.
	 */
	private void DeleteDirectoryRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteDirectoryRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Removes every version-named subfolder of the app data root, which holds the downloaded data
	 * of each version, and leaves all other entries alone.
	 */
	public void CleanUpDataDirectory()
	{		
		File dataDirectory = new File(GetAppDataSDFolder());
		
		if( dataDirectory.exists() )
		{
			for (File child : dataDirectory.listFiles())
	        {
				if( ValidateVersionPair(child.getName()) )
				{
					DeleteDirectoryRecursive(child);
				}
	        }
		}
	}
	
	/**
	 * Without an expansion helper, the data lives on external storage and its folder is created.
	 * With a helper, leftover external downloads are deleted instead.
	 */
	public void PrepareDataDirectory()
	{
		if (mOBBSupportHelper == null)
		{
			InitDataDirectory();
		}
		else
		{
			CleanUpDataDirectory();
		}
	}
	
	public void StartDownloadIfRequired()
	{
		if( mOBBSupportHelper != null )
		{
			mOBBSupportHelper.startDownloadIfRequired();
		}
	}
	
	/**
	 * Stops at the first URL whose file IsNeedFile reports as needed; an empty array gives false.
	 */
	public boolean CheckIfNeedToDownloadAnyPackFile(String[] urls)
	{
		boolean needToDownload = false;

		for (int i = 0; i < urls.length; ++i) 
		{
			String file = urls[i];
			
			needToDownload = IsNeedFile(file);
			
			if( needToDownload )
			{
				break;
			}
		}	
		
		return needToDownload;
	}
	
	public String GetDestinationFileName(String resFileName)
	{
		return GetDataFolder() + resFileName;
	}
	
	/**
	 * Returns an empty string when there is no dot, the dot comes first, or nothing follows it.
	 * "ui.pack" gives "ui", while ".pack" and "ui." both give "".
	 */
	public String GetFileNameWithoutExtension(String fileName)
	{
		String fileNameWithoutExtension = "";
		int iLastPointSymbolPos = fileName.lastIndexOf('.');
		
		if( iLastPointSymbolPos > 0 &&
			iLastPointSymbolPos <= fileName.length() - 2	)
		{
			fileNameWithoutExtension = fileName.substring(0, iLastPointSymbolPos);
		}
		
		return fileNameWithoutExtension;
	}
	
	/**
	 * Unlike the method above, a leading dot counts here. ".pack" and "ui.pack" both give "pack",
	 * and a name with no dot gives "".
	 */
	public final String GetFileExtension(String fileName)
	{
	    String extension = "";
	    int i = fileName.lastIndexOf('.');
	    if (i >= 0) {
	        extension = fileName.substring(i+1);
	    }
	    return extension;
	}
	
	public String GetDataResolution()
	{
		return (mUrlResolution != null) ? mUrlResolution : mResolution;
	}
	
	public String GetTexturesName()
	{
		return mTexturesName;
	}
	
	/**
	 * Must run before ResValuesManager.getUrls first builds its list, because the texture folder
	 * name is part of every URL. A type of 0, found when the driver lists none of the known
	 * extensions, falls back to the same "pvr" name as ETC.
	 */
	public void SetUpGLExtensionsString(String glExtensionsString)
	{
		mTexturesType =	GetTextureCompressionType(glExtensionsString);
		mTexturesName = mTexturesType <= ETC_TEXTURE ? TEXTURE_NAME[0] : TEXTURE_NAME[mTexturesType-1];
		
		Log.w("Test", "--------- setup textures for activity tcType:"+mTexturesType+" tcName:"+mTexturesName);
	}
	
	/**
	 * Scans the space-separated extension list. An ETC match is kept but the scan goes on, while
	 * the first match of any other kind ends it: "GL_OES_compressed_ETC1_RGB8_texture
	 * GL_AMD_compressed_ATC_texture" gives 3.
	 */
	public int GetTextureCompressionType(String glExtensionsString)
	{
		String[] glExtensions = glExtensionsString.split(" ");
		int tcType = 0;
		
		for(int i = 0; i < glExtensions.length; ++i)
		{
			Log.w("GL", "................GL_EXTENSION: <" + glExtensions[i] + ">");
			Integer type = textureCompressionTypes.get(glExtensions[i]);
			if( type != null )
			{
				tcType = type;
				if (tcType > ETC_TEXTURE)
					break;
			}
		}
		Log.w("GL", "................TEXTURE COMPRESSION: " + tcType);
		return tcType;
	}
	
	/**
	 * Reports whether the file named by a download URL is missing from the data folder and wanted
	 * for the current language; any exception yields false.
	 */
	public boolean IsNeedFile(String fileName)
	{	
		try {
			String curLanguage = GetSupportedLanguage();
			int iResPos = -1;
			
			// This overwrites mResolution for good, so later paths, including a first
			// GetDataFolder call, use the URL resolution.
			if( mUrlResolution != null )
				mResolution = mUrlResolution; 
			
			// Only URLs for the current resolution folder or the audio pack are considered; all
			// others count as not needed.
			if( fileName.contains("/" + mResolution + "/") ||
				fileName.contains("dataAudio"))
			{
				iResPos = fileName.lastIndexOf('/');
				
				String resName = fileName.substring(iResPos + 1);
			
				String destination = GetDestinationFileName(resName);
							
				File file = new File(destination);
			
				if (!file.exists())
				{
					String destinationName = file.getName();	
					String baseName = GetFileNameWithoutExtension(destinationName);
					
					// Language filtering applies only to .pack files whose base name is longer
					// than two characters and does not contain "data". With language "de",
					// "strings.de.pack" is kept because its base "strings.de" ends with "de",
					// while "strings.fr.pack" is skipped.
					if (baseName.length() > 2 && GetFileExtension(destinationName).compareToIgnoreCase("pack") == 0 && (baseName.indexOf("data") == -1)) {
					
						// In English, the plain localization pack is needed even though its name
						// does not end with "en".
						if (curLanguage.compareToIgnoreCase("en") == 0 && baseName.compareToIgnoreCase("localization") == 0) {
							return true;
						}
						if (!baseName.endsWith(curLanguage)) {
							/*ignore file if it is for another language*/
							return false;
						}
					}				
					Log.v("engine", "Need to download file " + destination);	
					return true;				
				}
			}
		} catch (Exception ex) {
			return false;
		}
		
		return false;
	}

	/**
	 * Returns the device language only if some configured URL contains "." plus that language, for
	 * example ".fr" for French; otherwise it returns "en".
	 */
	public String GetSupportedLanguage() 
	{
		Resources resources = mContext.getResources();
		Locale locale = resources.getConfiguration().locale;
		
		String lang = locale.getLanguage();
		
		//language is "en" by default
		if( lang.compareToIgnoreCase("en") != 0)
		{
			String urls[] = ResValuesManager.getUrls(mContext, this);
			String localeFile = "." + lang.toLowerCase(locale);
			for (int i = 0; i < urls.length; ++i) 
			{
				String file = urls[i];
				//if we have special localized version of pack file, we have to download it
				if( file.indexOf(localeFile) != -1 )
					return lang;
			}
			return "en"; 
		}
		return lang;
	}
	
	/**
	 * Data is ready when the APK assets under Files already contain it. Otherwise the expansion
	 * file must be delivered or, with no helper, no listed URL may still need a download. An
	 * IOException while listing assets counts as no bundled data.
	 */
	public boolean IsDataReady()
	{
		boolean ready = true;
		boolean apk_contain_pack_files_as_assets = false;
		
		try
		{
			apk_contain_pack_files_as_assets = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list("Files"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		
		if( !apk_contain_pack_files_as_assets )
		{	
			if( mOBBSupportHelper != null )
			{
				if( !mOBBSupportHelper.expansionFilesDelivered() )
					ready = false;
			}
			else
			{	
				String[] validUrls = ResValuesManager.getUrls(mContext, this);
				
				if (CheckIfNeedToDownloadAnyPackFile(validUrls))
				{
					ready = false;
				}
			}
		}
		return ready;
	}
	
	/**
	 * Calls runDownload when an expansion helper is set and preDownload otherwise.
	 */
	public void DownloadData(Test testContext)
	{
		if( mOBBSupportHelper != null )
		{	
			testContext.runDownload();
		}
		else
		{
			testContext.preDownload();
		}
	}
	
	public void OnDownloadingResume()
	{
		if( mOBBSupportHelper != null )
		{
			mOBBSupportHelper.onResume();
		}
	}
	
	public void OnDownloadingPause()
	{
		if( mOBBSupportHelper != null )
		{
			mOBBSupportHelper.onStop();
		}	
	}
	
	public void OnDownloadingPauseTouched( Button pause_button )
	{
		if( mOBBSupportHelper != null )
		{
			mOBBSupportHelper.pauseTouched(pause_button);
		}	
	}	
	
	/**
	 * Looks in order at the file cache, the bundled assets under Files or Files/<resolution>, the
	 * main expansion zip for the current version code, and finally the external data folder. Only
	 * the last source adds to mFileHandlers. A failed package lookup returns null; a missing
	 * external file makes ParcelFileDescriptor.open throw FileNotFoundException.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptor(String fileName, String resolution) throws IOException
	{
		File cached_file_handler = mFileHandlers.get( fileName );
		AssetFileDescriptor fd;
		
		if( cached_file_handler != null )
		{
			ParcelFileDescriptor pfd =  ParcelFileDescriptor.open(cached_file_handler, ParcelFileDescriptor.MODE_READ_ONLY);		
			// The descriptor spans the whole file, from offset 0 to its length.
			fd = new AssetFileDescriptor(pfd, 0, cached_file_handler.length());
		}
		else
		{	
			if( mIsRawDataIncluded == null )
			{
				String dir_name = resolution != null ? "Files/" + resolution : "Files";
				mIsRawDataIncluded = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list(dir_name));
			}
			
			if( mIsRawDataIncluded )
			{
				String dir_name = resolution != null ? "Files/" + resolution : "Files";
				fd = mContext.getAssets().openFd(dir_name + "/" + fileName);
			}
			else if( mOBBSupportHelper != null )
			{
				try
				{
					PackageInfo pinfo = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0 );
					// Passing 0 as the patch version means only the main expansion file is read.
					ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile( mContext, pinfo.versionCode, 0 );
					fd = expansionFile.getAssetFileDescriptor( fileName );				
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.w("GameView", "GetAssetFileDescriptor can't open apk expansion zip file: " + e.getMessage());
					e.printStackTrace();
					fd = null;
				}				
			}
			else
			{	
				String file_name = GetDestinationFileName(fileName);
				File newFile = new File(file_name);			
				
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(newFile, ParcelFileDescriptor.MODE_READ_ONLY);
				
				mFileHandlers.put(fileName, newFile);			
				
				fd = new AssetFileDescriptor(pfd, 0, newFile.length());
			}
		}
		
		return fd;
	}
	
	public final File GetFileHandlerByName(String filename )
	{
		return mFileHandlers.get( filename );
	}
	
	/**
	 * Appends ".pack" and caches the result under the bare name. A failed open caches nothing, so
	 * the next call retries; show_exception only controls logging.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorByName(String filename, boolean show_exception )
	{
		AssetFileDescriptor afd = mAssetsFileDescriptors.get( filename );
		if( afd == null )
		{
			AssetFileDescriptor assets_fd = null;
			try
			{
				assets_fd = GetAssetFileDescriptor( filename + ".pack", null);
				mAssetsFileDescriptors.put( filename, assets_fd );
				afd = assets_fd;
			}
			catch (IOException e)
			{
				if( show_exception )
				{
					Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename );
					e.printStackTrace();
				}	
				afd = null;
			}
			
		}
		return afd;
	}
	
	/**
	 * Always opens the file anew instead of reading the cache, and replaces any cached descriptor
	 * for that name.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorForClose(String filename )
	{
		AssetFileDescriptor assets_fd = null;
		try
		{
			assets_fd = GetAssetFileDescriptor( filename + ".pack", null);
			mAssetsFileDescriptors.put( filename, assets_fd );
		}
		catch (IOException e)
		{
			Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename );
			e.printStackTrace();
			assets_fd = null;
		}
		
		return assets_fd;
	}
	
	/**
	 * Tries the language variant first without logging, then the plain name with logging. With
	 * language "fr", "ui" looks up "ui.fr.pack" and then "ui.pack"; null is returned when both
	 * fail.
	 */
	public AssetsFileDescriptorData GetAssetsFileDescriptorData( String name )
	{
		AssetsFileDescriptorData data = null;
		AssetFileDescriptor assets_fd = null;
		
		String userLocale = GetSupportedLanguage();
		String localized_filename = name;
		
		if ( userLocale != null )
		{
			// if the user locale is not equal "en" add language noun to filename
			if( userLocale.compareToIgnoreCase("en") != 0)
				localized_filename = name + "." + userLocale;
		}
		
		assets_fd = GetAssetFileDescriptorByName( localized_filename, false);
		
		if( assets_fd != null )
		{
			data = new AssetsFileDescriptorData();
			data.FD = assets_fd.getFileDescriptor();
			data.Offset =  assets_fd.getStartOffset();
			data.Length =  assets_fd.getLength();		
		}
		else
		{
			assets_fd = GetAssetFileDescriptorByName( name, true);
			if( assets_fd != null )
			{
				data = new AssetsFileDescriptorData();
				data.FD = assets_fd.getFileDescriptor();
				data.Offset =  assets_fd.getStartOffset();
				data.Length =  assets_fd.getLength();
			}
		}
		
		return data;
	}
	
	boolean IsPlatformResourcesAvaible(int[] platformSet, int v )
	{
		for( int i = 0; i < platformSet.length ; i++)
		{
			if( platformSet[i] == v)
				return true;
		}
		return false;
	}
	
	String GetDisplayResolutionString()
	{
		return mDisplayResolution;
	}
	
	/**
	 * Reads width/height pairs from the resolutions resource, picks the entry for the screen, and
	 * stores its index and size name. It returns false and shows a dialog that closes the activity
	 * when the longer screen side is below the first entry's width.
	 */
	public boolean SetUpAndCheckResolutions(final Activity context)
	{
		int[] resolItems = ResValuesManager.getResolutions( mContext );
		int[] resSizeItems = ResValuesManager.getResourcesSize( mContext );
		// With resolutions 1024,768,2048,1536 there are two entries plus a spare slot. platformSet
		// becomes [0,1,0], because the spare index keeps its default 0.
		int[] platformSet = new int[resolItems.length / 2 + 1];
		
		mResolutions = new Point[resolItems.length / 2 + 1];
		mResSize = new Point[resolItems.length / 2 + 1];
		
		int i;
		for (i = 0; i < resolItems.length / 2; i++)
		{
			mResolutions[i] = new Point(resolItems[i * 2 + 0], resolItems[i * 2 + 1]);
			mResSize[i] = new Point(resSizeItems[i * 2 + 0], resSizeItems[i * 2 + 1]);
			platformSet[i] = i;
		}
		
		WindowManager wm = context.getWindowManager(); 
		Display display = wm.getDefaultDisplay();
		
		// w is the longer screen side; it becomes the shorter one only when the activity requests
		// portrait.
		Integer w = Math.max(display.getWidth(), display.getHeight());

		if( w >= mResolutions[0].x )
		{
			Integer h = Math.min(display.getWidth(), display.getHeight());
			int orientation = context.getRequestedOrientation(); 
			
			if( orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
			{
				int temp = w;
				w = h;
				h = temp;
			}
			
			mDisplayResolution = w.toString() + 'x' + h.toString();
			
			
			mPlatformType = -1;

			// Only the configured entries are compared, not the spare slot.
			for (i = 0; i < mResolutions.length - 1; i++)
			{
				if (w == mResolutions[i].x && h == mResolutions[i].y)
				{
					mPlatformType = i;
					break;
				}
			}

			// An unmatched screen is stored in the spare slot, with the previous entry's resource
			// size copied over.
			if (mPlatformType == -1)
			{
				mPlatformType = mResolutions.length - 1;

				mResolutions[mPlatformType] = new Point(w, h);
				mResSize[mPlatformType] = new Point(mResSize[mPlatformType-1].x, mResSize[mPlatformType-1].y);
			}
			// If resource for this platform type is not defined, select first
			// available platform
			if (platformSet.length != 0)
			{
				// The spare index never appears in platformSet, so this loop moves an unmatched
				// screen to the last configured entry. With [0,1,0], index 2 fails and 1 is
				// chosen, so mResolution becomes "2048x1536".
				for (i = mPlatformType; i >= 0; i--)
				{
					if (IsPlatformResourcesAvaible(platformSet, i))
					{
						mPlatformType = i;
						break;
					}
				}
			}
			else
				mPlatformType = 0;
			
			String [] urlsResolution = ResValuesManager.getUrlsResolutions(mContext);
			if( urlsResolution != null)
			{
				// When fewer URL resolutions are listed than entries, the last one is used.
				mUrlResolution = (mPlatformType < urlsResolution.length)? urlsResolution[mPlatformType] : urlsResolution[urlsResolution.length-1]; 
			}
			
			mResolution = mResolutions[mPlatformType].x + "x" + mResolutions[mPlatformType].y;
			
			Log.w("PackFilesManager","Platform type="+mPlatformType+" width="+mResolutions[mPlatformType].x+" height="+mResolutions[mPlatformType].y);
			return true;
		}
		else
		{
			// The dialog cannot be cancelled, and its only button finishes the activity.
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage( mContext.getString(R.string.wrong_resolution_message))
	               .setCancelable(false)
	               .setPositiveButton(mContext.getString(R.string.wrong_resolution_button), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   context.finish();
		               }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
			return false;
		}
	}
	
	
	public int GetTexturesType()
	{
		return mTexturesType;
	}

	public int GetPlatformType()
	{
		return mPlatformType;
	}
	
	/**
	 * Valid only after SetUpAndCheckResolutions has returned true.
	 */
	Point GetPlatformResourceSize()
	{
		return mResSize[mPlatformType];
	}
	
	/**
	 * Registers the extension names that GetTextureCompressionType recognizes.
	 */
	static 
	{
		textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", ETC_TEXTURE);
		textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", PVRTC_TEXTURE);
		textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", ATC_TEXTURE);
		textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", DXT_TEXTURE);
	}
}
