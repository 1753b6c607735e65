/*
 * Hosts a native game view and drives its startup. onCreate sets up PackFilesManager, then either
 * calls LoadGame at once or downloads data first, by plain HTTP or through the expansion-file
 * downloader callbacks. LoadGame builds the engine layout, creates GameView and plays two logo
 * fades before the game layer is shown. Public methods that touch views only post a message code
 * to mViewCommandHandler, so the work runs on the main thread. The billing path is chosen once in
 * onCreate: Android in-app billing goes through BillingService and DungeonsPurchaseObserver,
 * Fortumo through the PaymentActivity callbacks, and both report results to
 * GameView.nativeOnPurchase.
 */
package com.welberex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiUserBalance;
import com.welberex.FlurryReportAPI.DownloadEventValue;
import com.welberex.Billing.BillingService;
import com.welberex.Billing.Consts;
import com.welberex.Billing.PurchaseObserver;
import com.welberex.Billing.ResponseHandler;
import com.welberex.obb.OBBSupportHelper;
import com.welberex.sponsorpay.Offer;
import com.welberex.sponsorpay.Rewarder;
import com.welberex.subscriber.SubscriberActivity;
import com.azakh.zge.AudioFocusHelper;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.heyzap.sdk.HeyzapLib;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.InterstitialLoader;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class Test extends PaymentActivity implements  TextWatcher, IDownloaderClient
{	
	/**
	 * Size of both stream buffers and of each read in downloadFile, so every loop pass moves at
	 * most 8192 bytes and posts one progress update.
	 */
	static final int    BUFFER_SIZE = 8192;
	/**
	 * Set once in onCreate from getBillingType and stays null until then; the switches in
	 * getBillingProductID and MakePurchase need it set, because a switch on a null enum throws
	 * NullPointerException.
	 */
	private BillingType billingType;
	/**
	 * For ANDROID this returns the id last stored by setAndroidProductId in MakePurchase or
	 * RestorePurchaseAndroid. For FORTUMO the package name serves as the product name. NONE
	 * matches no case, so the result is null.
	 */
	private String 		getBillingProductID() 
	{
		String productId = null;
		switch (billingType) 
		{
		case ANDROID:
			productId = getAndroidProductId();
			break;
		case FORTUMO:
			productId = getPackageName();
			break;
		}
		
		return productId;
	}
	
	protected static final String LOG_TAG = "test";

    /**
     * ShowBrowser switches on these ids; URL_RATE_ME works out to 0 + 2 = 2.
     */
    protected static final int URL_MORE_GAMES	= 0;
    protected static final int URL_RATE_ME	    = URL_MORE_GAMES + 2;
    
    /**
     * Passed as the state argument of nativeOnPurchase for transport or service errors, so it
     * cannot clash with a PurchaseState ordinal, which is always 0 or more.
     */
    protected static final int ERR_BILLING_RESPONSE           = -1;
    
    /**
     * Codes sent as msg.what to mViewCommandHandler. They must stay distinct, and a code with no
     * case in the handler falls to default and does nothing.
     */
    protected static final int EDIT_SHOW	    	= 0;
    protected static final int EDIT_HIDE	    	= 1;
    protected static final int SPLASH_SHOW	    	= 2;
    protected static final int SPLASH_HIDE	    	= 3;
    protected static final int RATE_SHOW			= 4;
    protected static final int SUBSCRIBER_SHOW  	= 5;
    protected static final int LOADING_SCREEN_SHOW  = 6;
    protected static final int GAME_FEED_HIDE  = 7;
    protected static final int GAME_FEED_SHOW  = 8;
    protected static final int ENABLE_OPEN_FEINT        = 9;
    protected static final int REQUEST_PURCHASE_FORTUMO	    = 11;
    protected static final int ALERT_SHOW = 20;
    protected static final int SUBMIT_HIGH_SCORE    = 30;
    protected static final int RETRIEVE_SCORE       = 31;

    /**
     * Rebuilt in every onStart; RequestRewards checks it for null, so a request made before the
     * first onStart is dropped.
     */
    private FlurryRewardAPI flurryRewardAPI;

    /**
     * Fetched on the first ShowFlurryOffers call and reused after that.
     */
    private AppCircle mAppCircle;
	private ChartBoost m_cb;
    
	/**
	 * Both exist only when billingType is ANDROID; onStart, onStop and onDestroy guard their use
	 * with the same check.
	 */
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    private BillingService mBillingService;
	
	/**
	 * These three layers come from the engine layout and stay null until initControlVariables runs
	 * inside LoadGame. Their visibility and z-order are switched by showAllLayoutElements,
	 * showGameLayout, showLogoLoading and launchLoadingScreen.
	 */
	private ViewGroup mGameLayout    = null;
    private ViewGroup mLogoLoading   = null;    
    private ViewGroup mBlackBackground = null;
    
    private ProgressBar mProgressBar = null;
    private GameView    mGameView    = null;
    private EditText    mTextEdit    = null;
    /**
     * Created with the activity on the main thread; worker threads post UI changes through it, and
     * the purchase observer gets it as well.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set by the touch listener when the user taps during a logo animation. It is read and cleared
     * under the mLogoLoading lock at the end of a fade-in, so one tap is used up once.
     */
    private boolean mSkipLogo = false;
    
    /**
     * Drawable ids filled in by localizePictures; they stay 0 until setupLogoSplashes or
     * onConfigurationChanged call it.
     */
    private int mResLogoWelberex = 0;
    private int mResLogoFridays = 0;
    private int mResLoadingScreen = 0;
    
    /**
     * Last alert text. An ALERT_SHOW message with an empty title and message reuses these, which
     * is how RestorePurchaseAndroid shows its alert through sendEmptyMessage.
     */
    private String mMessageTitle  = null;
    private String mMessage = null;
    private String mLeaderboard;
    
    private String mPayloadContents = null;
    /**
     * True by default. onCreate clears it when the billing check fails or the type is NONE, and
     * onBillingSupported(false) clears it later; RestorePurchaseAndroid reads it to decide whether
     * to show the not-supported alert.
     */
    private boolean supportedBilling = true;
    /**
     * Exit flag and lock object. Once the exit dialog sets it to true, StartGame will not create a
     * GameView; StartGame, onDestroy and the dialog all synchronize on it.
     */
    private Boolean         m_bCloseApp = false;
    
	/**
	 * Created at the start of onCreate; most download, start and lifecycle methods call it without
	 * a null check.
	 */
	private PackFilesManager mPackFilesManager = null;
	/**
	 * Exists only when OBB download is supported; otherwise it stays null and is handed to
	 * PackFilesManager as null.
	 */
	private OBBSupportHelper mOBBSupportHelper = null;
	
	private NativeCallsReciever m_nativeReciever = null;
	SocialConnect mSocialConnect = null;
    
    /**
     * Arguments saved by SubmitHighscore and retrieveScore for the handler, since sendEmptyMessage
     * carries no payload. A second call before the message is handled overwrites the first values.
     */
    private int mLeaderBoardId;
	private int mSubmitScoreValue;
	private int mRange;
	private String m_strProductId;
	/**
	 * Static list filled from getAarkiProducts in onCreate and indexed by productId in
	 * ShowAarkiOffers and RequestAarkiRewards. With the default getAarkiProducts it is null, so
	 * both methods do nothing.
	 */
	private static String[] aarkiProductsId = null;
	/**
	 * Static flag: true after a restore response, false after a purchase response. The observer
	 * passes it on to ShowBillingAlert.
	 */
	private static boolean mIsRestore = false;
	/**
	 * One currency connector per key from Rewarder.GetCurrencyConnectorKey(appId, player), so
	 * repeated calls for the same pair reuse a single connector.
	 */
	private Map<String, VirtualCurrencyConnector> mSponsorpayCurrencyConnectors = new HashMap<String, VirtualCurrencyConnector>();
	private AudioFocusHelper m_audioFocusHelper = null;
	
	/**
	 * Runs each posted command on the main thread. Everything sits inside catch Throwable, so a
	 * failing command only prints a stack trace and later messages are still handled.
	 */
	private Handler mViewCommandHandler =  new Handler() 
	{
        public void handleMessage(Message msg)
        {
        	try {

				switch (msg.what) 
				{                    
				case EDIT_HIDE:
		        {	
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	// The keyboard is closed with the edit's window token before the edit is set
		        	// to GONE, while it is still attached to a window.
		        	imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
		        	
		        	//return focus to game layout
		        	mGameLayout.requestFocus();
		        	mTextEdit.setVisibility(View.GONE);
		        } break;
		        
				case EDIT_SHOW:
				{
		        	InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	
		        	// The text is cleared while the edit is still GONE, so the afterTextChanged
		        	// this causes does not forward an empty string to the game.
		        	mTextEdit.setText("");
		            mTextEdit.setVisibility(View.VISIBLE);
				    mTextEdit.requestFocus();
		        	mgr.showSoftInput(mTextEdit, 0);
				}          
				break;
			
				case ALERT_SHOW:
				{
					// Bundle.getString with a default keeps nulls out. For example, a message with
					// title "" and message "" leaves the stored mMessageTitle and mMessage
					// unchanged, and those are shown.
					String strMessageTitle = msg.getData().getString("Title", "");
					String strMessage = msg.getData().getString("Message", "");
					if (strMessageTitle.length() != 0 ||  strMessage.length() != 0) 
					{
						mMessageTitle = strMessageTitle;
						mMessage      = strMessage;
					}

					showAlert(mMessageTitle, mMessage);
				}
				break;
				
				case RATE_SHOW:
				{
					createRateMyApp();
				}
				break;
				
				case SUBSCRIBER_SHOW:
				{
					launchSubscriberActivity();
				}
				break;
				                        
				case LOADING_SCREEN_SHOW:
				{
					launchLoadingScreen();
				}
				break;   

				case GAME_FEED_HIDE:
				{
					// The OpenFeint cases are skipped when IsAmazonVersion is true, the same as
					// onCreate, which only gives OpenFeint its settings outside that build.
					if(!IsAmazonVersion())
					{
						GameApp.getOpenFeintAPI().GameFeedHide();
					}
				}
				break;
				
				case GAME_FEED_SHOW:
				{
					if(!IsAmazonVersion())
					{
						GameApp.getOpenFeintAPI().GameFeedShow(getApplicationContext(), mGameLayout);
					}
				}
				break;
				
				case ENABLE_OPEN_FEINT:
				{
					if(!IsAmazonVersion())
					{
						GameApp.getOpenFeintAPI().Enable();
					}
				}
				break;			
				case REQUEST_PURCHASE_FORTUMO:
				{
					RequestPurchaseFortumoHandler();
				}
				break;
				
				
				case SUBMIT_HIGH_SCORE:
				{
					SubmitHighscoreHandle(mSubmitScoreValue, mLeaderboard);
				}
				break;
				
				case RETRIEVE_SCORE:
				{
					RetrieveScoreHandle(mRange, mLeaderBoardId);
				}
				break;
				                
				default:
				break;
				}
			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
        }
    };
        
	/**
	 * Any message here tries to show the game layer. showGameLayout does nothing until mStopAnim
	 * is set, so a StopLogos call made before the last logo ends has no effect.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showGameLayout();
		}
	};

    /**
     * Set when the mResLogoFridays logo finishes fading out. It stops further AnimateBackground
     * calls and allows showGameLayout and launchLoadingScreen to reveal the game.
     */
    private boolean mStopAnim = false;
    /**
     * Guarded by mLogoLoading. It is set at the start of every fade and cleared when the last logo
     * ends. Non-null tells the touch handler there is something to skip, and tells the end
     * listener that afterLogos has not yet been called.
     */
    private Animation m_currentAnimation = null;
	/**
	 * Stops the cellular-permission dialog from being opened again by repeated state callbacks
	 * while one is already on screen.
	 */
	private boolean mAskForCellularDialogIsVisible = false;

	/**
	 * Tells the game a purchase failed: error state, empty product id, quantity 0 and empty order
	 * id.
	 */
	public void BillingDisconnected() 
	{
		Log.e("Test", "Billing service disconnected!");		
		mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
	}

	private void ShowBillingAlert(boolean successed, boolean restore,
			String strProductId) 
	{
	}
	
	/**
	 * Also called from the restore worker thread; posting REQUEST_PURCHASE_FORTUMO makes the
	 * payment request run on the main thread.
	 */
	private void RequestPurchaseFortumo()
	{
		mViewCommandHandler.sendEmptyMessage(REQUEST_PURCHASE_FORTUMO);
		Log.w("Test", "......................RequestPurchaseFortumo");

	}
	
	/**
	 * Builds a non-consumable request named by getBillingProductID, which is the package name for
	 * Fortumo. Any exception is reported to the game as ERR_BILLING_RESPONSE for that product.
	 */
	private void RequestPurchaseFortumoHandler()
	{	
		try 
		{
			PaymentRequestBuilder builder = new PaymentRequestBuilder();
			builder.setConsumable(false);
			builder.setProductName(getBillingProductID());
			builder.setDisplayString(getFortumoDisplayingText());
			makePayment(builder.build());
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, getBillingProductID(), 0, "");
		}
	}
	
	private String getFortumoDisplayingText() {
		return getString(R.string.fortumo_displaying_text);
	}
	
	
	/**
	 * Checks the Fortumo status on a new thread and returns true as soon as that thread has
	 * started, not when anything was restored. BILLED reports PURCHASED with quantity 1. FAILED
	 * and NOT_SENT either start a purchase when buyAfterRestore is set, or report CANCELED and
	 * NONE respectively. PENDING always reports NONE.
	 */
	private boolean RestorePurchaseFortumo(final boolean buyAfterRestore) 
	{
		Log.w("Test", "......................RestorePurchaseFortumo");
		boolean canRestore = false;
		final String strOrderID = "some id";
		{
			try 
			{
				Thread thr = new Thread() 
				{
					@Override
					public void run() 
					{
						// Same lock as DungeonsPurchaseObserver.onPurchaseStateChange, so status
						// handling and purchase callbacks never interleave.
						synchronized (Test.this) 
						{
							try 
							{
								String strProductId = getBillingProductID();
								// The status query runs on this worker thread, not the main
								// thread.
								int status = Fortumo.getNonConsumablePaymentStatus(Test.this, strProductId);
								switch (status) 
								{
								case Fortumo.MESSAGE_STATUS_BILLED:
								{
									Log.w("Test", "......................Fortumo.MESSAGE_STATUS_BILLED");
									ShowBillingAlert(true, true, strProductId);
									mGameView.nativeOnPurchase(Consts.PurchaseState.PURCHASED.ordinal(), strProductId, 1, strOrderID);								
									break;
								}								
									
								case Fortumo.MESSAGE_STATUS_FAILED: 
								{
									Log.w("Test", "......................Fortumo.MESSAGE_STATUS_FAILED");
									if(buyAfterRestore)
									{
										RequestPurchaseFortumo();
									}
									else
									{
										ShowBillingAlert(false, true, strProductId);
										mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), strProductId, 0, strOrderID);
									}
									
									break;
								}									
								case Fortumo.MESSAGE_STATUS_NOT_SENT: 
								{
									Log.w("Test", "......................Fortumo.MESSAGE_STATUS_NOT_SENT");
									if(buyAfterRestore)
									{
										RequestPurchaseFortumo();
									}
									else
									{
										ShowBillingAlert(false, true, strProductId);
										mGameView.nativeOnPurchase(Consts.PurchaseState.NONE.ordinal(), strProductId, 0, strOrderID);
									}								
									break;
								}
									
								case Fortumo.MESSAGE_STATUS_PENDING: 
								{
									Log.w("Test", "......................Fortumo.MESSAGE_STATUS_PENDING");
									ShowBillingAlert(false, true, strProductId);
									mGameView.nativeOnPurchase(Consts.PurchaseState.NONE.ordinal(), strProductId, 0, strOrderID);
									break;
								}									
								}
							} 
							catch (IllegalArgumentException ex) 
							{
								Log.w("Test", "......................RestorePurchaseFortumo catch");
								ex.printStackTrace();
								// An IllegalArgumentException from the status query is handled
								// like NOT_SENT: buy when asked to, otherwise report NONE with
								// quantity 0.
								if(buyAfterRestore)
								{										
									Log.w("Test", "......................RestorePurchaseFortumo catch call RequestPurchaseFortumo 1");
									RequestPurchaseFortumo();
								}
								else
								{
									Log.w("Test", "......................RestorePurchaseFortumo catch call RequestPurchaseFortumo 2");
									String strProductId = getBillingProductID();
									ShowBillingAlert(false, true, strProductId);
									mGameView.nativeOnPurchase(Consts.PurchaseState.NONE.ordinal(), strProductId, 0, strOrderID);
								}							
							}							
						}
					}
				};

				thr.start();
				// Only reached when creating and starting the thread did not throw; it says
				// nothing about the restore result.
				canRestore = true;
			}
			catch ( Exception ex ) 
			{	
				Log.w("Test", "......................RestorePurchaseFortumo catch 2");
				ex.printStackTrace();
			}
		}
		return canRestore;
	}

	/**
	 * Fortumo result callbacks. Canceled, failed and pending are all reported to the game as
	 * CANCELED with quantity 0; only success reports PURCHASED with quantity 1.
	 */
	@Override
	public void onPaymentCanceled(PaymentResponse arg0) {
		Log.w("Test", "......................Fortumo.onPaymentCanceled");
		mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), arg0.getProductName(), 0, "");
	}

	@Override
	public void onPaymentFailed(PaymentResponse arg0) {
		Log.w("Test", "......................Fortumo.onPaymentFailed");
		mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), arg0.getProductName(), 0, "");
	}

	@Override
	public void onPaymentPending(PaymentResponse arg0) {
		Log.w("Test", "......................Fortumo.onPaymentPending");
		mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), arg0.getProductName(), 0, "");
	}

	@Override
	public void onPaymentSuccess(PaymentResponse arg0) {
		Log.w("Test", "......................Fortumo.onPaymentSuccess");
		mGameView.nativeOnPurchase(Consts.PurchaseState.PURCHASED.ordinal(), arg0.getProductName(), 1, "qwerty");
	}
	

    private enum BillingType 
    {
		ANDROID,
		FORTUMO,
		NONE
	}
	
	/**
	 * Case-insensitive match on the subclass string. For example "Fortumo" gives FORTUMO, while
	 * null or any unrecognized text such as "other" falls back to ANDROID.
	 */
	private BillingType getBillingType(){
		String billingTypeString = getBillingTypeString();
		if(billingTypeString == null)
		{
			return BillingType.ANDROID;
		}
		if(billingTypeString.compareToIgnoreCase("fortumo") == 0)
		{
			return BillingType.FORTUMO;
		}
		if(billingTypeString.compareToIgnoreCase("android") == 0)
		{
			return BillingType.ANDROID;
		}
		if(billingTypeString.compareToIgnoreCase("none") == 0)
		{
			return BillingType.NONE;
		}
		return BillingType.ANDROID;
	}


	protected abstract String getBillingTypeString();

	/**
	 * Final, so getBillingProductID always reads the id last set through setAndroidProductId.
	 */
	protected final String getAndroidProductId() {
		return m_strProductId;
	}

	protected void setAndroidProductId(String strProductId) {
		m_strProductId = strProductId;
	}

	protected abstract String getScoreLoopSecret();
    
    public void processException(Exception e) 
    {	
    	processException(null, e);
    }
    
    /**
     * Prints the throwable into a StringWriter to get the full trace, including causes, as one
     * string.
     */
    public static final String getStackTrace (Throwable throwable) 
    {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }
    
    /**
     * Logs under cat, or "error" when cat is null, then shows the trace in a dialog. Building the
     * dialog needs a thread with a looper, which is why the download code posts afterDownload
     * through mHandler before calling this.
     */
    public void processException(String cat, Exception e) {
    	
    	Log.e(cat == null ? "error" : cat, getStackTrace(e));
    	
    	showMessage(getStackTrace(e));
    }
    
    /**
     * findViewById returns null when the current layout has no such id. A failed cast is caught
     * and reported, and null is returned; callers check for null.
     */
    public ProgressBar getDownloadProgressBar()
    {
    	ProgressBar ret = null;
		try
		{
			ret = (ProgressBar)findViewById(R.id.progressBar1);
		}catch(Exception e)
	    {
	    	processException("getDownloadProgressBar", e);
	    }
		return ret;
    }
    
    public TextView getDownloadProgressTxt()
    {
    	TextView ret = null;
		try
		{
			ret = (TextView)findViewById(R.id.progressTxt);
		}catch(Exception e)
	    {
	    	processException("getDownloadProgressBar", e);
	    }
    	return ret;
    }
    
    /**
     * Label shown during a plain-HTTP download, for example the downloading string, a space, then
     * "data1.zip".
     */
    public String getDownloadTxt(String resFileName)
    {
   		String downloadingMsg = getString(R.string.downloading);
    	return downloadingMsg + " " + resFileName;
    }
    
    /**
     * Runs the HTTP size probes in downloadSize on the calling thread, then shows the size in
     * whole megabytes. For example 157286400 bytes gives 153600 KB, which is 150 MB. OK reports
     * REQUESTED and starts runDownload, cancelling reports CANCELED and finishes, and any
     * exception reports FAILED and posts a quit message.
     */
    public void preDownload()
    {
	    try
	    {
		    Resources res = getResources( );
		    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setTitle(R.string.app_name);
		    
		    String msgOnLang = res.getString(R.string.NeedToDownloadMsg);
		    // Only the first "#" in the localized text is replaced by the number.
		    msgOnLang = msgOnLang.replaceFirst("#", Long.toString((downloadSize()/1024)/1024));
		    alertDialog.setMessage(msgOnLang);
		    
		    alertDialog.setButton(res.getString(android.R.string.ok), new DialogInterface.OnClickListener()
		    {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.REQUESTED, null);
					runDownload();
				}
		    });
		    
		    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		    {
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.CANCELED, null);
					finish();
				}
			});
		    FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.SCREEN_SHOWN, null);
		    FlurryReportAPI.ReportEvent(this, R.string.DownloadEvent, R.string.DownloadResolutionsParam, mPackFilesManager.GetDisplayResolutionString() +" "+ mPackFilesManager.GetResolution() );
		    alertDialog.show();
	    }
    	catch(Exception e)
    	{
    		FlurryAgent.endTimedEvent(getString(R.string.DownloadTimeEvent));
			FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.FAILED, e.getMessage());
    		mHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
	    			showMessageAndQuit(getString(R.string.ConnectionFailed));
				}
			});
    	}
    }
    
    /**
     * Adds up Content-Length for every URL that is either needed or contains "dataAudio". A 301,
     * 302, 303 or 307 that still arrives here (HttpURLConnection does not follow a redirect that
     * changes protocol) sets the total to 0 and stops the loop.
     */
    private long downloadSize() throws IOException,
            FileNotFoundException
    {
    	int size = 0;
    	
		String[] urls = ResValuesManager.getUrls(this, mPackFilesManager);
	    for(int i = 0; i < urls.length; i++)
	    {
	    	String file = urls[i];
	    	
			// A URL is skipped only when it is not needed and is also not audio; audio files are
			// always counted.
			if ( !mPackFilesManager.IsNeedFile(file) && !file.contains("dataAudio") )
			{
				continue;
			}
			
		    URL url = new URL(file); 
	        URLConnection ucon = url.openConnection();
	        HttpURLConnection httpConnection = (HttpURLConnection) ucon;
	        httpConnection.setInstanceFollowRedirects(true);
	        int statuscode = httpConnection.getResponseCode();
	        Log.v("engine",httpConnection.getResponseMessage());
	        Log.v("engine","code:"+statuscode);
	        if (statuscode == 302 || statuscode == 301 || statuscode == 303 || statuscode == 307)
	        {
	        	Log.v("engine",httpConnection.getResponseMessage());
	        	size = 0;
	        	break;
	        }
	        
	        // getContentLength returns -1 when the server sends no length, and that value is added
	        // as is.
	        size += ucon.getContentLength();
	        httpConnection.disconnect();
	    }
		return size;
    }
    
    
    
    /**
     * OK and cancel both finish the activity, so this is used only for errors the game cannot
     * recover from.
     */
    public void showMessageAndQuit(String msg)
    {
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle(R.string.app_name);
	    alertDialog.setMessage(msg);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
			}
	    });
	    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();
				finish();
			}
		});
	    alertDialog.show();
    }
    
    public void showMessage(String msg)
    {
	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle(R.string.app_name);
	    alertDialog.setMessage(msg);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
	    });
	    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();
			}
		});
	    alertDialog.show();
    }
    
    /**
     * Subclasses override this to turn on the Aarki offers; the default null leaves them off.
     */
    protected String[] getAarkiProducts()
    {
    	return null;
    }

	/**
	 * Switches to the download layout. With OBB it shows the pause button and hands the work to
	 * PackFilesManager.StartDownloadIfRequired on the main thread. Without OBB it downloads each
	 * needed URL one after another on a worker thread named "1", then posts afterDownload. Any
	 * exception reports FAILED and shows the quit dialog.
	 */
	public void runDownload()
    {
	    setContentView(R.layout.download);

	    if (SupportedFeaturesHelper.isOBBSupported()){
	    	final Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
	    	if (pause_button != null){
		    	pause_button.setVisibility(View.VISIBLE);
		    	pause_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPackFilesManager.OnDownloadingPauseTouched(pause_button);
					}
				});
	    	}
	    }
    	
    	
    	
	    Thread t = new Thread(new Runnable()
	    {
			@Override
			public void run() 
			{
				// Views are looked up on the worker thread; every change to them is posted to
				// mHandler.
				final ProgressBar progressBar = getDownloadProgressBar();
				final TextView progressTxt = getDownloadProgressTxt();
				
				try
				{
					if (!SupportedFeaturesHelper.isOBBSupported())
					{
						// Only the plain-HTTP path resets the bar here; the OBB path sets it from
						// downloader callbacks.
						mHandler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								if (progressBar != null)
								{
									progressBar.setProgress(0);
								}
							}
						});
					}
					
					// Starts a timed event that is ended on completion here, on failure, or in
					// onDownloadStateChanged when the OBB download completes.
					FlurryAgent.logEvent(getString(R.string.DownloadTimeEvent), true);
					
					if (!SupportedFeaturesHelper.isOBBSupported()) {
						
				    	String[] urls = ResValuesManager.getUrls(Test.this, mPackFilesManager);
						for(int i = 0; i < urls.length; i++)
						{
							String file = urls[i];
							if( mPackFilesManager.IsNeedFile(file) )
							{
								// The file name is the text after the last slash, for example
								// "a/b/data1.zip" gives "data1.zip". It is used for both the label
								// and the destination name.
								int p = file.lastIndexOf('/');
								String resName = file.substring(p + 1);
								Log.v("java", "downloading " + resName );
								Log.v("java", "from " + file );
								downloadFile(progressBar, progressTxt, new URL(file), resName);
								Log.v("java", "downloading " + resName + " done" );
							}
						}
						
						FlurryAgent.endTimedEvent(getString(R.string.DownloadTimeEvent));
						FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.COMPLETE, null);
						
						mHandler.post(new Runnable()
						{
							@Override
							public void run() 
							{
			                    try {
									afterDownload();
								} catch (Exception e) 
								{
									processException(e);
								}
							}
						});
					}
					else{
						mHandler.post(new Runnable()
						{
							@Override
							public void run() 
							{
								mPackFilesManager.StartDownloadIfRequired();
							}
						});
					}
					
				}
				catch(Exception e)
				{
					FlurryAgent.endTimedEvent(getString(R.string.DownloadTimeEvent));
					FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.FAILED, e.getMessage());
					mHandler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
			    			showMessageAndQuit(getString(R.string.ConnectionFailed));
						}
					});
				}
			}

			// Writes to the destination name plus ".tmp" and renames only after both streams are
			// closed, so a partial file never has the destination name. A redirect status returns
			// without writing anything, and the loop goes on to the next file.
			private void downloadFile(final ProgressBar progressBar,
					final TextView progressTxt, URL url, final String resFileName)
					throws IOException, FileNotFoundException 
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run() 
					{
						progressTxt.setText(getDownloadTxt(resFileName));
					}
				});
				
				URLConnection ucon = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) ucon;
				httpConnection.setInstanceFollowRedirects(true);
				int statuscode = httpConnection.getResponseCode();
				Log.v("engine",httpConnection.getResponseMessage());
				Log.v("engine","code:" + statuscode );
				if (statuscode == 302 || statuscode == 301 || statuscode == 303 || statuscode == 307){
					Log.v("engine",httpConnection.getResponseMessage());
					return;
				}
				
				
				String destination = mPackFilesManager.GetDestinationFileName(resFileName);
				
				String tmp = destination + ".tmp";
				File fout = new File(tmp);
				int count;
				int len  = ucon.getContentLength();
				// The bar's maximum is the byte length, so progress here counts bytes, not
				// percent.
				progressBar.setMax( len );
				
				BufferedInputStream bin = new BufferedInputStream(ucon.getInputStream(), BUFFER_SIZE);
				fout.createNewFile();
				FileOutputStream fos = new FileOutputStream(fout);
				BufferedOutputStream bout = new BufferedOutputStream(fos, BUFFER_SIZE );
				byte[] data = new byte[BUFFER_SIZE];
				int downloaded = 0;
				do
				{
					count = bin.read(data, 0, BUFFER_SIZE);
					if( count < 0 )
					{
							break;
					}
					bout.write(data,0,count);
					downloaded += count;
					// The running total is copied into a final local so each posted Runnable shows
					// the value from its own moment.
					final int pos = downloaded;
					mHandler.post(new Runnable()
					{
						@Override
						public void run() 
						{
							progressBar.setProgress( pos );
						}
					});
				} while(true);
					
				bout.close();
				bin.close();
				fout.renameTo( new File( destination ) );
			}
        }, "1");
    	t.start();
    }
    
	
	
    /**
     * Always reached on the main thread, from the posted download Runnable or from
     * onDownloadStateChanged.
     */
    public void afterDownload()
    {
    	LoadGame();
    }
    
	/**
	 * SupportedFeaturesHelper.Init must run before any of its checks. When
	 * SetUpAndCheckResolutions fails, nothing after it runs: no audio, billing, native receiver or
	 * ChartBoost, and billingType stays null. When data is ready the game loads at once; otherwise
	 * DownloadData starts the download flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_audioFocusHelper = new AudioFocusHelper(this);
		
		SupportedFeaturesHelper.Init(this);
		
		if( SupportedFeaturesHelper.isStrictModeEnabled() )
		{
			enableStrictMode();
		} 			
	
		setupOrientationForActivity(this);
		  
		  
		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		if (SupportedFeaturesHelper.isOBBSupported()){
			mOBBSupportHelper = new OBBSupportHelper(this);
		}
		mPackFilesManager.SetOBBSupportHelper(mOBBSupportHelper);
		mPackFilesManager.SetUpGLExtensionsString(getIntent().getStringExtra("GLExtensionsString"));
		  
	   	if( mPackFilesManager.SetUpAndCheckResolutions(this) )        
		{
			GameApp.getAudioSystem().init();
			
			mPackFilesManager.PrepareDataDirectory();         	
			if( mPackFilesManager.IsDataReady() )
			{
				LoadGame();
			}
			else
			{
				mPackFilesManager.DownloadData(this);
			}                	
		          	
			try
			{
				
			// ANDROID registers the observer and asks BillingService whether billing is supported.
			// FORTUMO is assumed to be supported. NONE turns purchases off.
			billingType = getBillingType();
			if(billingType == BillingType.ANDROID)
			{
				mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
				mBillingService = new BillingService();
				mBillingService.setContext(this);
				
				ResponseHandler.register(mDungeonsPurchaseObserver);
				if(!mBillingService.checkBillingSupported())
				{
					supportedBilling = false;
				}			
			}
			else if(billingType == BillingType.FORTUMO)
			{
				supportedBilling = true;
			}
			else
			{
				supportedBilling = false;
			}
			
			aarkiProductsId = getAarkiProducts();
			
			if( !IsAmazonVersion() )
			{
				GameApp.getOpenFeintAPI().setSettings( getOpenFeintSettings() );
			}
			if( !IsAmazonVersion() )
			{	
				HeyzapLib.load(this);
			}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			
			m_nativeReciever = NativeCallsReciever.Instance(this);
			
			if( IsChartBoostAllowed() )
			{
    	    	try
    	    	{
    	    		// Both values come from the manifest meta-data. A missing one is only logged,
    	    		// and setup goes on with null.
    	    		String strAppId = getValueFromAppMetadata("CHARTBOOST_APP_ID");
    	    		String strAppSignature = getValueFromAppMetadata("CHARTBOOST_APP_SIGNATURE");
    	    		if (strAppId == null || strAppSignature == null) 
    	    		{
    	    			Log.e("test", "Failed to recieve CHARTBOOST_APP_ID or CHARTBOOST_APP_SIGNATURE from manifest");
    	    		}    	    		
    	    		m_cb = ChartBoost.getSharedChartBoost(this);
    				m_cb.setAppId( strAppId );
    				m_cb.setAppSignature( strAppSignature );
    	    		m_cb.install();
    	    	}
    	    	catch(Exception e)
    	    	{
    	    		Log.e("test", e.getMessage());
    	    	}			
			}
	    	
	    	Log.d(getClass().getSimpleName(), "onCreate end");
		}
	}
	
	/**
	 * The thread policy only logs. On API 11 and later the VM policy also uses penaltyDeath, so
	 * any VM violation kills the process.
	 */
	@TargetApi(11)
	public void enableStrictMode() 
	{
		if( Build.VERSION.SDK_INT >= 9 )
		{
		    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			        .detectAll()
			        .penaltyLog()
			        .build()); 
		    if( Build.VERSION.SDK_INT >= 11 )
		    {
		    	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	            .detectAll()
	            .penaltyLog()
	            .penaltyDeath()
	            .build());
		    }
		}
	}
	
	private boolean IsChartBoostAllowed() 
	{
		return !IsAmazonVersion();
	}

	/**
	 * getActiveNetworkInfo returns null when there is no network. The NullPointerException that
	 * follows is caught, so the result is false.
	 */
	public boolean isOnline() 
	{
        boolean res = false;
		try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            res = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
    }
	
	public String getUDID()
	{
		return Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * TelephonyManager.getDeviceId needs the phone-state permission and can return null on devices
	 * without telephony.
	 */
	public String getIMEI()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String deviceIMEI = telephonyManager.getDeviceId();
		return deviceIMEI;
	}
	
	/**
	 * Sends a single GET on the calling thread, only when a URL is supplied, the stored
	 * INSTALL_REFERRER equals "taptica" and the device is online. Failures are only printed.
	 */
	private void ReportTaptica()
	{
		String PREFS_FILE_NAME = "InstallReferrerFile";
		String TAPTICA_URL = GetTapicaUrl();
		
		if( TAPTICA_URL != null )
		{
		    SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		    String referer = prefs.getString("INSTALL_REFERRER", "");
		    if( "taptica".equals(referer) )
		    {
		    	if( isOnline() )
		    	{
		    		
			    	String URL = TAPTICA_URL + "&tt_deviceid=" + getIMEI() + "&tt_deviceid2=" + getUDID();
		            
		            try 
		            {
		    			HttpClient httpclient = new DefaultHttpClient();
		    			httpclient.execute(new HttpGet(URL));
		    		} 
		            catch (Exception e) 
		            {
		    			e.printStackTrace();
		    		}
		    	}	    	
		    }
		}
	} 
    
    public void EnableScoreLoop()
    {
    	try
    	{
    		Log.w("Test", "init ScoreLoop");
    	}
    	catch(Throwable e)
		{
			e.printStackTrace();
		}
    }
    
    protected abstract String GetTapicaUrl();
    protected abstract OpenFeintSettings getOpenFeintSettings();
    protected abstract String getFlurryAPIKey();
    
    /**
     * hideLogo is not read; the message only shows the game layer if the logos have already
     * finished.
     */
    public void StopLogos(boolean hideLogo)
    {
    	Message m = progressHandler.obtainMessage();
    	m.arg1 = 1;
    	progressHandler.sendMessage(m);
    }
    
    protected int getProgressBarVisibility()
    {
    	return View.VISIBLE;
    }
    
    /**
     * Runs under the m_bCloseApp lock and does nothing once exit has been confirmed. It creates
     * and resumes the GameView inside mGameLayout, keeps the screen on, gives the audio system the
     * pack manager, reports the A/B segment, and creates SocialConnect unless Facebook is
     * disabled.
     */
    private void StartGame()
    {
		synchronized (m_bCloseApp) 
		{
			if( !m_bCloseApp )
			{
				mGameView = new GameView(this);		
				
				mGameView.setId( 777 ); //Any id
				mGameView.setFocusable( true );
				mGameView.setFocusableInTouchMode( true );							
				mGameView.setTextureCompressionType(mPackFilesManager.GetTexturesType());
																	
				mGameLayout.addView( mGameView );
				
				if (mGameView == null) 
				{
					Log.e("test", "xxx: mGameView == nuul");
				}
				else
				{
					mGameView.onResume();
				}
				
			
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
				GameApp.getAudioSystem().SetPackFilesManager(mPackFilesManager);
			    
			    int iABSegmentId = GetABSegmentIdx();
			    
			    // The index is 0 or 1, so AB_SegmentEvents needs at least two entries.
			    FlurryReportAPI.ReportEvent(getResources().getStringArray(R.array.AB_SegmentEvents)[ iABSegmentId ], "param", "value");
			    if (!SupportedFeaturesHelper.isFacebookDisabled()) 
			    {
			    	try {
						mSocialConnect = new SocialConnect(this,mGameView );
					} 
			    	catch (Throwable e) 
					{
						e.printStackTrace();
					}
				}
			
			}
		}
    }
    
    /**
     * The remainder of a negative hash is negative, so abs folds it. For example a hash of -7
     * gives -1, then 1, and a hash of 10 gives 0. The same device always lands in the same
     * segment.
     */
    public int GetABSegmentIdx()
    {
	    int iId = GetUniqueId();
	    int iABSegmentId = StrictMath.abs(iId % 2);
		return iABSegmentId;
    }
    
    /**
     * A null IMEI is joined as the text "null", so the hash still exists and stays stable for that
     * device.
     */
    public int GetUniqueId()
    {
	    String devicIMEI = getIMEI();
	    String adroidID = getUDID();
	    String strUniqueID = devicIMEI + adroidID;
	    int iHash = strUniqueID.hashCode();
	    return iHash;
    }
    
    private void AnimateBackground(final int resId)
    {
    	// Default fade length of 2000 ms, so each logo takes about 4 s: fade in, then fade out.
    	AnimateBackground(resId, 2000);
    }
    
    /**
     * Fades the logo in, then out. After the mResLogoWelberex logo it starts the mResLogoFridays
     * logo; after that one it sets mStopAnim and calls afterLogos once. A tap during the first
     * fade-in jumps to the second logo, and a tap during the second fade-in makes its fade-out
     * take 0 ms.
     */
    private void AnimateBackground(final int resId, final long duration)
    {
    
    	if (!mStopAnim)
    	{
	    	showLogoLoading();
	    	
	    	mLogoLoading.setBackgroundResource(resId);
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
			fadeIn.setDuration(duration);
	
			Animation.AnimationListener animListIn = new Animation.AnimationListener() 
			{
				public void onAnimationEnd(Animation arg0) 
				{
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;
					fadeOut.setDuration(duration);
		
					Animation.AnimationListener animListOut = new Animation.AnimationListener() 
					{
						public void onAnimationEnd(Animation arg0) 
						{
							// Comparing with mResLogoFridays is how the chain knows it is on the
							// last logo.
							if( resId == mResLogoFridays )
							{
								mStopAnim=true;
								
								synchronized (mLogoLoading) 
								{
									// Clearing m_currentAnimation under the lock makes sure
									// afterLogos is called only once, even when the end is reached
									// after a cancel.
									if (m_currentAnimation!= null) 
									{
										m_currentAnimation = null;
										mGameView.afterLogos();
									}
								}
							}
							else
							{
								AnimateBackground(mResLogoFridays);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) 
						{
						}

						@Override
						public void onAnimationStart(Animation animation) 
						{
							synchronized (mLogoLoading) 
							{
								m_currentAnimation = animation;
							}
						}
					};
		
					// Read and clear in one locked step. A tap during a fade-out stays set and
					// takes effect at the end of the next fade-in.
					Boolean bSkipped = false;
					synchronized (mLogoLoading) 
					{
						bSkipped = mSkipLogo;
						mSkipLogo = false;
					}
					
					if(bSkipped)
					{
						if( resId != mResLogoFridays )
						{
							AnimateBackground(mResLogoFridays);
							return;
						}
						else
						{
							fadeOut.setDuration(0);
						}
					}
					
					fadeOut.setAnimationListener(animListOut);
					mLogoLoading.startAnimation(fadeOut);
				}
		
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) 
				{
					synchronized (mLogoLoading) 
					{
						m_currentAnimation = animation;
					}
				}
			};
	
			
			
			fadeIn.setAnimationListener(animListIn);
			mLogoLoading.startAnimation(fadeIn);
    	}
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	
    	// Only assigns the drawable ids again; it does not restart the running animation.
    	localizePictures();
    }

	private void localizePictures() {
		mResLogoWelberex = R.drawable.logo_welberex;
		mResLogoFridays = R.drawable.logo_fridays;
    	mResLoadingScreen = R.drawable.load_game;
	}
    
	/**
	 * Order matters: the layout must be inflated before initControlVariables finds its views, and
	 * mGameLayout must exist before StartGame adds the GameView to it.
	 */
	private void LoadGame() 
	{
		setContentView(R.layout.engine);
		
        initControlVariables();
		
		StartGame();
		
		setupLogoSplashes();		
	}
	
	private void FlurryStart() 
	{
		// The catalog intent and AppCircle are set before onStartSession.
		FlurryAgent.setCatalogIntentName(getPackageName() + ".ACTION_CATALOG");
		FlurryAgent.enableAppCircle();
		
		FlurryAgent.onStartSession(this, getFlurryAPIKey() );
	}

	/**
	 * Registers the observer again on every start to match the unregister in onStop, and opens a
	 * Flurry session that onStop ends.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if(billingType == BillingType.ANDROID)
		{
			ResponseHandler.register(mDungeonsPurchaseObserver);
		}
		
		flurryRewardAPI = new FlurryRewardAPI(this, getString(R.string.flurry_access_code), getFlurryAPIKey() );
		FlurryStart();
		String textures = mPackFilesManager.GetTextureName();
		if( textures != null )
			FlurryReportAPI.ReportEvent("UsedTextures", "TexturesType", textures);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
       	if(billingType == BillingType.ANDROID)
		{
			ResponseHandler.unregister(mDungeonsPurchaseObserver);
		}
       	
		FlurryAgent.onEndSession(this);
		// Pauses the pack download while the activity is not visible; onResume resumes it.
		mPackFilesManager.OnDownloadingPause();
	}
	
    /**
     * Audio focus follows the pause/resume cycle; GameView exists only after StartGame, hence the
     * null check.
     */
    protected void onPause() 
    {
        super.onPause(); // Always call the superclass method first
        m_audioFocusHelper.abandonFocus();
        if( mGameView != null )
        {
        	mGameView.onPause();
        }
        OpenFeint.onPause();
    }
    
    protected void onResume() 
    {
        super.onResume(); // Always call the superclass method first
        m_audioFocusHelper.requestFocus();
        if( mGameView != null )
        {
        	mGameView.onResume();
        }
        OpenFeint.onResume();
        
        if (mSocialConnect!= null && mSocialConnect.mFacebook!= null ) 
        {
        	mSocialConnect.mFacebook.extendAccessTokenIfNeeded(this, null);
		}
        mPackFilesManager.OnDownloadingResume();
        if( IsChartBoostAllowed() )
        {
        	ChartBoost.getSharedChartBoost(this);
        }
    }
    
    public void ShowAarkiOffers(int productId)
    {
    	Log.w("Test", "......................ShowAarkiOffers productId = " + productId);
    	// Only the upper bound is checked, against the length of the list.
    	if( aarkiProductsId != null && productId < aarkiProductsId.length )
    	{
    		AarkiOfferActivity.launch(this, aarkiProductsId[productId]);
    	}
	}

	/**
	 * When the balance check succeeds, the balance is given to the game and the same amount is
	 * subtracted, so the next check returns only new rewards. For example a balance of 50 gives
	 * nativeOnReward(50), then add(-50) leaves 0.
	 */
	public void RequestAarkiRewards(final int productId)
	{
		Log.w("Test", "......................RequestAarkiRewards productId = " + productId);
		if( aarkiProductsId != null && productId < aarkiProductsId.length )
		{
			AarkiUserBalance.check(aarkiProductsId[productId], new AarkiUserBalance.Listener() {
				  @Override public void onFinished(AarkiUserBalance.Status status, Integer balance) 
				  {
					  if( status == AarkiUserBalance.Status.OK  )
					  {
						  mGameView.nativeOnReward(balance);
						  Log.w("Test", "RequestAarkiRewards : balance = " + balance);
						  AarkiUserBalance.add(aarkiProductsId[productId], -balance, null);
						  
					  }
					  else
					  {
						  Log.w("Test", "RequestAarkiRewards fail " + status.name());
					  }
				  }
			});		
		}
	}

	/**
	 * A dialog in front of the game takes window focus, so audio focus is released while it is
	 * open and requested again when it closes.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		if( hasFocus )
			m_audioFocusHelper.requestFocus();
		else
			m_audioFocusHelper.abandonFocus();
	}
	
	public void ShowFlurryOffers(String offersPlace)
	{
		Log.w("Test", "......................ShowFlurryOffers:" + offersPlace);
		
		if( mAppCircle == null )
		{
			mAppCircle = FlurryAgent.getAppCircle();
		}
		
		// A null or empty place name becomes "default", which is used for the callback, the
		// catalog and the reported count.
		if( offersPlace == null || offersPlace.length() == 0 )
		{
			offersPlace = "default";
		}
		
		FlurryAppCircleCallback flurryCallback  = new FlurryAppCircleCallback(offersPlace);
		mAppCircle.setAppCircleCallback(flurryCallback);
		mAppCircle.openCatalog(this, offersPlace);
		
		int iSize = mAppCircle.getAllOffers(offersPlace).size();
		FlurryReportAPI.ReportEvent("Flurry catalog offers " + offersPlace, "Count", String.valueOf(iSize));
	}

	public void RequestRewards(GameView view, long lastInstallTime)
    {
		Log.w("Test", "......................RequestRewards");
		if( flurryRewardAPI != null )
		{
			flurryRewardAPI.RequestRewardsInThread(view, lastInstallTime);
		}
    }
    
    /**
     * Shuts the audio down before finish; onDestroy shuts it down again later.
     */
    public void terminateGame()
   	{
    	GameApp.getAudioSystem().shutdown();
    	if(!isFinishing())
    	{
    		finish();
    	}
   	}
    
    /**
     * Unbinds and stops the billing service only for ANDROID. It shuts the native side down under
     * the same lock as StartGame and then kills the process, so static fields such as
     * aarkiProductsId and mIsRestore do not carry over into the next launch.
     */
    protected void onDestroy() {
        super.onDestroy(); 
        OpenFeint.onExit();
    	if(billingType == BillingType.ANDROID)
		{
        	mBillingService.unbind();
	        Intent intent = new Intent(this, BillingService.class);
	        stopService(intent);
		}
      
        GameApp.getAudioSystem().shutdown();
		        
		synchronized (m_bCloseApp) 
		{
			if( mGameView != null )
			{
				mGameView.nativeShutdown();		
	        }
			android.os.Process.killProcess(android.os.Process.myPid());
        
		}                
    }
    
	@Override
	public void afterTextChanged(Editable s) 
	{
		// Changes are forwarded only while the edit is visible, so the clearing done in EDIT_SHOW
		// is not sent to the game.
		if (mTextEdit.getVisibility()==View.VISIBLE) 
		{
			mGameView.OnEditTextChanged(s.toString());
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}
    
    public void showEditText()
    {
    	mViewCommandHandler.sendEmptyMessage(EDIT_SHOW);
    }

    public void hideEditText()
    {
    	mViewCommandHandler.sendEmptyMessage(EDIT_HIDE);
    }     
    
    
    /**
     * In segment 0 the native side is told to ignore its own back handling and the exit dialog is
     * always shown. In segment 1 the dialog appears only when nativeOnBackKeyPressed returns 0,
     * and any other result finishes the activity directly. The codes 0 to 3 only choose the text
     * of the Flurry report.
     */
    @Override
    public void onBackPressed() 
    {
    	Log.d("test", "onBackPressed begin");
    	String strMessageVal = "";
    	int iABSegmentId = GetABSegmentIdx();
    	strMessageVal = getResources().getStringArray(R.array.AB_SegmentEvents)[iABSegmentId];    	
    	boolean bIgnoreInnerBack = iABSegmentId ==0;
    	
    	int iBackRet = 0;
    	if( mGameView != null )//Wait for GameView creation
    	{
    		iBackRet = mGameView.nativeOnBackKeyPressed(bIgnoreInnerBack);
    	}    	    	
    	switch (iBackRet) 
    	{
		case 0:
			strMessageVal += " Back pressed";
			break;
			
		case 1:
			strMessageVal += " Back-Menu pressed";
			break;
			
		case 2:
			strMessageVal += " Back-Reward-Window pressed";
			break;
			
		case 3:
			strMessageVal += " Back-Download-Pack pressed";
			break;

		default:
			break;
		}
    	
    	FlurryReportAPI.ReportEvent("Back button", "Usage", strMessageVal);

    	
    	if( bIgnoreInnerBack || iBackRet == 0 )
    	{
	        if(mGameView!=null)
	        {
	        	// Game time and native updates are held while the dialog is open; both buttons
	        	// lift the suspension, and No also resumes the time.
	        	mGameView.onPauseTime();
	        	mGameView.SuspendNativeUpdate(true);
	        }
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.confirm_message))
	        .setCancelable(false)
	        .setPositiveButton(R.string.confirm_yes,
	           new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   if(mGameView!=null)
	           			mGameView.SuspendNativeUpdate(false);
	        	   
	           		synchronized (m_bCloseApp) 
	           		{
	           			// Setting the flag under the lock before finishing keeps a later StartGame
	           			// from creating a view.
	           			m_bCloseApp = true;
	           			finish();
					}                  
	            }
	        })
	        .setNegativeButton(R.string.confirm_no,
	           new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   if(mGameView!=null)
	           			mGameView.SuspendNativeUpdate(false);
	        	   
	           		dialog.cancel();
	           		if(mGameView!=null)
	           			mGameView.onResumeTime();
	           }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
    	}
    	else
    	{
    		finish();
    	}
    }
    
    public void showNewsSubscriber()
    {
    	mViewCommandHandler.sendEmptyMessage(SUBSCRIBER_SHOW);
    }
    

	private void launchSubscriberActivity() 
	{
		Intent intent = new Intent(this, SubscriberActivity.class);
		intent.putExtra("Application Name", getString( R.string.app_name ));
		startActivity(intent);	
	}
	
	/**
	 * With showChoice the dialog is built on the main thread through RATE_SHOW; without it the
	 * store page opens at once.
	 */
	public void showRateMyApp(boolean showChoice)
    {
		if( showChoice )
		{
			mViewCommandHandler.sendEmptyMessage(RATE_SHOW);
		}
		else
		{
			ShowBrowser(URL_RATE_ME);
		}
    }
	
	/**
	 * Does nothing when IsWelberexVersion is true. Yes sends nativeOnRated(0) and opens the rate
	 * page; Later sends 2.
	 */
	public void createRateMyApp()
	{
		if(!IsWelberexVersion())
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			Context ctx = getApplicationContext();
			alertDialog.setTitle( ctx.getString(R.string.rate_me_title) );
			
			if(IsAmazonVersion())
			{
				alertDialog.setMessage(ctx.getString(R.string.rate_me_text_amazon_store));
			}
			else
			{
				alertDialog.setMessage(ctx.getString(R.string.rate_me_text_google_play));
			}
			
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.rate_me_yes),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						mGameView.nativeOnRated( 0 );
						dialog.dismiss();
						ShowBrowser(URL_RATE_ME);
					}
			});
			
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.rate_me_later),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						mGameView.nativeOnRated( 2 );
						dialog.dismiss();
					}
			});	    
		
			alertDialog.show();
		}
	}
	
	public void showAlert(String title,String message)
	{    	
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
		});
	    
	    alertDialog.show();
	}
	
    /**
     * Callers must pass URL_MORE_GAMES or URL_RATE_ME, since any other id leaves navigateUrl null
     * for Uri.parse.
     */
    public void ShowBrowser( int urlID ) 
    {
    	String navigateUrl = null;

    	switch (urlID)
        {
            case URL_MORE_GAMES:
            {
            	if(IsAmazonVersion())
                {
                    navigateUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() + "&showAll=1";
                }
                else
                {
                    navigateUrl = "market://search?q=welberex";
                }
            }
            break;
            
            case URL_RATE_ME:
            {
            	navigateUrl = GetRateUrl();   
            }
            break;
        }
    	
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(navigateUrl));
    	startActivity(intent);
    	
    }

	/**
	 * The lowercased package name goes into the store address chosen by IsAmazonVersion;
	 * OpenSendMessageWindow adds this link to shared text.
	 */
	private String GetRateUrl() 
	{
		if(IsAmazonVersion())
    	{
			return "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase();
    	}
    	else
    	{
    		return "market://details?id=" + getPackageName().toLowerCase();
    	}
	}
	
	/**
	 * Uses the product id stored before the call and returns what BillingService.requestPurchase
	 * returns; the result arrives later through the observer.
	 */
	private boolean RequestPurchaseAndroid()
	{
		Log.w("Test", "......................RequestPurchaseAndroid");
		return mBillingService.requestPurchase(getBillingProductID(), mPayloadContents);     		
	}
	
	/**
	 * For ANDROID, needRestore chooses a restore (which may be followed by a buy) or a direct
	 * purchase of strPurchaseId. FORTUMO always takes the restore path and ignores needRestore and
	 * strPurchaseId. NONE or any exception returns false.
	 */
	public boolean MakePurchase(boolean buyAfterRestore, String strPurchaseId, boolean needRestore)
	{		
		boolean canPurchase = false;
		try 
		{
			switch (billingType) 
			{
			case ANDROID: 
			{
				if(needRestore)
				{
					canPurchase = RestorePurchaseAndroid(buyAfterRestore,
							strPurchaseId);
				} 
				else 
				{
					setAndroidProductId(strPurchaseId);
					canPurchase = RequestPurchaseAndroid();
				}
			}
				break;
			case FORTUMO: 
				canPurchase = RestorePurchaseFortumo(buyAfterRestore);
				break;
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return canPurchase;
	}

	/**
	 * When billing is not supported it shows the alert through the stored title and message fields
	 * and returns false. Otherwise it stores the product id and arms the observer
	 * (buy-after-restore flag, and the first-change flag reset by sendRequest) before
	 * restoreTransactions, so the callbacks of this restore see the new state.
	 */
	private boolean RestorePurchaseAndroid(boolean buyAfterRestore, String strPurchaseId) 
	{		
		Log.w("Test", "......................RestorePurchaseAndroid " + strPurchaseId);
		boolean canRestore = false;
		if(!supportedBilling)
		{
			mMessageTitle = getResources().getString(R.string.billing_not_supported_title);
			mMessage      = getResources().getString(R.string.billing_not_supported_message);
			mViewCommandHandler.sendEmptyMessage(ALERT_SHOW);
		}
    	else
    	{
    		setAndroidProductId(strPurchaseId);
	    	mDungeonsPurchaseObserver.setbuyAfterRestore(buyAfterRestore);
			mDungeonsPurchaseObserver.sendRequest();
			mBillingService.restoreTransactions();
			canRestore = true;
    	}
		
		return canRestore;
	}

	public void SendFlurryEvent(String eventId,  Map<String, String> _params, boolean timed) 
	{    
		Map<String, String> params = new HashMap<String, String>();
		// The parameters are copied into a fresh map, so the caller's map is not handed to Flurry;
		// a null map throws here, outside the try.
		params.putAll(_params);
        try 
        { 
			Log.d("Test", "..................Report Flurry event:" +eventId+" params:"+params.size()+ " timed:"+timed );
	        if (params != null && !params.isEmpty())
			{
				FlurryAgent.logEvent(eventId, params,timed);
			}
			else
			{
				FlurryAgent.logEvent(eventId, timed);
			}

        } catch (Exception e) {
        	e.printStackTrace();
        }
		
	}

	public void EndFlurryTimedEvent(String eventId) 
	{
		FlurryAgent.endTimedEvent(eventId);
	}
	
	public void GameFeedHide() 
	{
		Log.w("Test", "..................GameFeedHide");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);		
	}

	public void GameFeedShow() 
	{
		Log.w("Test", "..................GameFeedShow");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
	}

	public void EnableOpenFeint() 
	{
		Log.w("Test", "..................EnableOpenFeint");
		mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
	}

	/**
	 * The MIME type comes from the file extension, for example "game.apk" gives "apk" looked up in
	 * MimeTypeMap. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the intent.
	 */
	public void InstallExternalApk(Context context, File file) 
	{
        Log.d("Test", "xxx: begin InstallExternalApk, strApkPath = " + file.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
    	String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    	intent.setDataAndType(Uri.fromFile(file), mimetype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.w("Test", "xxx: end InstallExternalApk");
	}

	/**
	 * Meant for a thread without a looper: Looper.prepare throws if the thread already has one
	 * (caught and printed), and Looper.loop then blocks this thread until its looper quits.
	 */
	protected void ShowInterstitial()
	{
		InterstitialLoader.InterstitialLoadingStatusListener statusListener = new InterstitialLoader.InterstitialLoadingStatusListener() 
		{	
			@Override
			public void onWillShowInterstitial() 
			{
				Log.d("test", "xxx: Will show interstitial");
			}
			
			@Override
			public void onNoInterstitialAvailable() 
			{
				Log.d("test", "xxx: No Interstitial available");
			}
			
			@Override
			public void onInterstitialRequestError() 
			{
				Log.w("test", "xxx: Interstitial request error");
			}
			
			@Override
			public void onInterstitialLoadingTimeOut() 
			{
				Log.w("test", "xxx: Interstitial loading time out");
			}
		};
		
		try 
		{
			Looper.prepare();
			Log.d("test", "xxx: before loadShowInterstitial");
			SponsorPayPublisher.loadShowInterstitial(this, "Player", statusListener, null, "myCurrencyName", null, 120);
			Log.d("test", "xxx: after loadShowInterstitial");
			Looper.loop();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Creates the connector for this app and player only once, then asks it for the change in
	 * coins. It always returns 0; the result reaches the game through the connector, which is
	 * bound to mGameView.
	 */
	public int SponsorPayGetCurrency(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer)
	{
		String key = Rewarder.GetCurrencyConnectorKey(strAppID, strPlayer);
		if (!mSponsorpayCurrencyConnectors.containsKey(key)) 
		{
			Context context = this.getApplicationContext();
			
			HashMap<String, String> customParams = new HashMap<String, String>();
			customParams.put("pub0", "qwerty0");
			
			Rewarder rew = new Rewarder(context, strPlayer, strAppID, customParams, strSecretKey, null);
			
			VirtualCurrencyConnector connector = rew.CreateConnector(strSecurityToken, mGameView);
			mSponsorpayCurrencyConnectors.put(key,  connector);
		}
		mSponsorpayCurrencyConnectors.get(key).fetchDeltaOfCoins();
		
		return 0;
	}	
	
	/**
	 * The listener maps results to codes for nativeOnSponsorpayOffers: received is 0, no offers is
	 * 1, error is 2. It keeps the GameView from the moment of the call. A connector is added if
	 * missing, and the return value is whatever rew.Start returns.
	 */
	public int SponsorPayCallRewarder(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer, String strOfferTypes)
	{				
		Context context = this.getApplicationContext();
		
		HashMap<String, String> customParams = new HashMap<String, String>();
		customParams.put("pub0", "qwerty0");
		customParams.put("offer_types", strOfferTypes);
		
		final GameView view = mGameView;
		Rewarder.LoadingStatusListener listener = new Rewarder.LoadingStatusListener()
		{
			
			
			@Override
			public void onOffersRecieved(String strXML, List<Offer> list) {
				Log.d(this.getClass().getSimpleName(), "onOffersRecieved");
				view.nativeOnSponsorpayOffers(0, strXML);
			}
			
			@Override
			public void onOffersRequestError(String strXML) {
				Log.d(this.getClass().getSimpleName(), "onOffersRequestError");
				view.nativeOnSponsorpayOffers(2, strXML);
			}
			
			@Override
			public void onNoOffersAvailable(String strXML) {
				Log.d(this.getClass().getSimpleName(), "onNoOffersAvailable");
				view.nativeOnSponsorpayOffers(1, strXML);
				
			}
		};
		
		Rewarder rew = new Rewarder(context, strPlayer, strAppID, customParams, strSecretKey, listener);
		String key = Rewarder.GetCurrencyConnectorKey(strAppID, strPlayer);
		if (!mSponsorpayCurrencyConnectors.containsKey(key)) 
		{	
			VirtualCurrencyConnector connector = rew.CreateConnector(strSecurityToken, mGameView);
			mSponsorpayCurrencyConnectors.put(key, connector);
		}
				
		return rew.Start();
	}
	
	
	/**
	 * Only a response whose signature verifies with strSecurityToken is used; the ids of its
	 * unlocked items go to the game with code 0. The error path checks the signature but sends
	 * nothing to the game.
	 */
	public int SponsorPayRequestFeatureUnlockStatus(String strAppID, String strPlayer, final String strSecurityToken)
	{		
		HashMap<String, String> customParams = new HashMap<String, String>();
		
		SPUnlockResponseListener listener = new SPUnlockResponseListener() 
		{
			@Override
			public void onSPUnlockRequestError (AbstractResponse response)
			{
				response.verifySignature(strSecurityToken);
			}			
		    
			@Override
			public void onSPUnlockItemsStatusResponseReceived (UnlockedItemsResponse response)
			{
				if (response.verifySignature(strSecurityToken)) 
				{
					Map<String, UnlockedItemsResponse.Item> aItems = response.getItems();		
					Vector<String> aIds = new Vector<String>();
					
					for (Map.Entry<String, UnlockedItemsResponse.Item> entry : aItems.entrySet()) 
					{
					    String key = entry.getKey();
					    UnlockedItemsResponse.Item value = entry.getValue();						  
					    if (value.isUnlocked())
					    {	
					    	aIds.add(value.getId());
					    }
					}
					// toArray with a zero-length array allocates a String[] of exactly the
					// vector's size.
					String[] szIds = new String[0];
					szIds = aIds.toArray(szIds);
					mGameView.nativeOnSponsorpayFeatures(0, szIds);
				}
			}
		};
		SponsorPayPublisher.requestUnlockItemsStatus(this.getApplicationContext(), strPlayer, listener, strSecurityToken, strAppID, customParams);
		return 0;
	}
	
	public void ShowSponsorPayFeatureUnlockWall(String strAppID, String strPlayer, String strOfferTypes, String unlockItemId, String unlockItemName)
	{
		HashMap<String, String> customParams = new HashMap<String, String>();
		customParams.put("offer_types", strOfferTypes);
		
		Intent unlockIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(this.getApplicationContext(), strPlayer, unlockItemId, unlockItemName, strAppID, customParams);	     
		// onActivityResult handles only SocialConnect.LOGIN_REQUEST, so the results for 0xFE and
		// 0xFF only reach super.
		startActivityForResult(unlockIntent, 0xFE);
	}
	
	public void ShowSponsorPayOfferwall(String strAppID, String strPlayer, String strOfferTypes)
	{		
		HashMap<String, String> customParams = new HashMap<String, String>();
		customParams.put("offer_types", strOfferTypes);
		
		Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(
				this.getApplicationContext(), strPlayer, true, strAppID, customParams); 
		startActivityForResult(offerWallIntent, 0xFF);
	}
	
	/**
	 * The Facebook callback runs only when SocialConnect and its Facebook object exist and the
	 * request code is the login request.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(LOG_TAG, "xxx: onActivityResult");
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if ((null != mSocialConnect) && (null != mSocialConnect.mFacebook))
		{
			if (requestCode == SocialConnect.LOGIN_REQUEST) 
			{
				mSocialConnect.mFacebook.authorizeCallback(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Saves the arguments in fields and posts SUBMIT_HIGH_SCORE; the handler passes the saved
	 * values on to SubmitHighscoreHandle.
	 */
	public void SubmitHighscore(int scoreValue, String leaderboard) 
	{
		mSubmitScoreValue = scoreValue;
		mLeaderboard = leaderboard;				
		
		Log.w("Test", ".................SubmitHighscore: submitScore " + scoreValue);
		mViewCommandHandler.sendEmptyMessage(SUBMIT_HIGH_SCORE);
    }
	
	public void SubmitHighscoreHandle(int scoreValue, String leaderboard) 
	{
		try
		{
			Log.w("Test", ".................SubmitHighscoreHandle start");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Same pattern as SubmitHighscore: the values are stored in fields and read back by the
	 * RETRIEVE_SCORE case.
	 */
	public void retrieveScore(int range, int leaderBoardId)
	{
		mRange = range;
		mLeaderBoardId = leaderBoardId;
		mViewCommandHandler.sendEmptyMessage(RETRIEVE_SCORE);
	}
	
	public void RetrieveScoreHandle(int range, int leaderBoardId) 
	{
		
	}

	public boolean IsSupportedGles2() 
	{
		return false;
	}
	
	public boolean IsAmazonVersion()
	{
		return SupportedFeaturesHelper.isAmazonVersion();
	}
	
	public boolean IsWelberexVersion()
	{
		return SupportedFeaturesHelper.isWelberexVersion();
	}
	
	void HeyZapChekin(String strText)
	{
		HeyzapLib.checkin(this, strText);
	}
	
	
	/**
	 * The shared text is the body, a newline, then the rate link. The chooser lets the user pick
	 * any app that handles ACTION_SEND for plain text; failures are only printed.
	 */
	public void OpenSendMessageWindow(String body, String subject)
	{
		try 
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			
			String s = body + "\n";
			s = s + GetRateUrl();
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
			
			String title = "Email:"; 
			startActivity(Intent.createChooser(emailIntent, title ));
		
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	@Override
	public void onServiceConnected(Messenger m) 
	{
		// The downloader service connection matters only on the OBB path, where the helper exists.
		if (mOBBSupportHelper != null)
		{
			mOBBSupportHelper.onServiceConnected(m);
		}
	}

	/**
	 * COMPLETED ends the timed event, reports it and loads the game. The two need-cellular states
	 * either pause and ask, when permission is not yet granted, or grant it and label the button
	 * as pause. In every state the status text is set from the downloader's string id.
	 */
	@Override
	public void onDownloadStateChanged(final int newState) 
	{			
		if (newState == STATE_COMPLETED){
			FlurryAgent.endTimedEvent(getString(R.string.DownloadTimeEvent));
			FlurryReportAPI.ReportDowloadEvent(Test.this, DownloadEventValue.COMPLETE, null);
			
			try {
				afterDownload();
			} catch (Exception e) {
				processException(e);
			}
			
		} 
		else if ((newState == STATE_PAUSED_NEED_CELLULAR_PERMISSION || newState == STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) && !mAskForCellularDialogIsVisible )
		{
			if (!mOBBSupportHelper.cellularPermissionGranted())
			{
				mOBBSupportHelper.setPause(true);
				final Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
				pause_button.setText(R.string.downloading_resume);
				askForCellularDownloadingPermission();
			}
			else
			{
				mOBBSupportHelper.grantCellularDownloading();
				final Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
				pause_button.setText(R.string.downloading_pause);
			}
		}


	    int MessageStringId = Helpers.getDownloaderStringResourceIDFromState(newState);
	    
	    final TextView downloading_status = getDownloadProgressTxt();
	    if( downloading_status != null )
	    {
	    	downloading_status.setText(MessageStringId);
	    }
	}
	
	/**
	 * Yes grants cellular downloading and labels the button as pause; No keeps the download
	 * paused. The visibility flag is set before show, and each button clears it.
	 */
	private void askForCellularDownloadingPermission() 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle(R.string.app_name);
	    alertDialog.setMessage(getString(R.string.downloading_ask_cellular_permission_dialog));
	    
	    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.yes),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						mOBBSupportHelper.grantCellularDownloading();					
						final Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
						pause_button.setText(R.string.downloading_pause);
						mAskForCellularDialogIsVisible = false;
					}
					
				});

	    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						mOBBSupportHelper.setPause(true);
						mAskForCellularDialogIsVisible = false;
					}
					
				});
	    mAskForCellularDialogIsVisible = true;
	    
	    alertDialog.show();
	}

	/**
	 * The helper records the total size before the progress text and bar are updated from the
	 * running byte count.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		mOBBSupportHelper.setOverallBytes(progress.mOverallTotal);
		updateDownloadOBBProgressStatus(progress.mOverallProgress);
	}
	
	/**
	 * Does something only on the OBB path with a known total size. For example 52428800 of
	 * 209715200 bytes gives 100*52428800/209715200 = 25, shown as "50Mb/200Mb (25%)". The product
	 * is taken in long arithmetic, so it does not overflow int. With 0 bytes the request text is
	 * shown unless paused, in which case the text is null.
	 */
	void updateDownloadOBBProgressStatus(long downloadedSize)
	{
		if (mOBBSupportHelper != null)
		{
			final Button pause_button = (Button)findViewById(R.id.downloading_pause_button); 
			if (mOBBSupportHelper.isPauseActive()){
				pause_button.setText(R.string.downloading_resume);
			}
			else{
			    pause_button.setText(R.string.downloading_pause);
			}
			
			long overallSize = mOBBSupportHelper.getExpansionFilesSize();
			if (overallSize>0)
			{
				
				int procents = (int)(100*downloadedSize/overallSize);
				
				String progress_text = null;
				if( downloadedSize>0 )
					progress_text = getString(R.string.downloading)+" "+(downloadedSize/1024/1024)+"Mb/"+(overallSize/1024/1024)+"Mb ("+procents+"%)";
				else if(!mOBBSupportHelper.isPauseActive())
					progress_text = getString(R.string.downloading_sending_request);
			    final TextView downloading_status = getDownloadProgressTxt(); 
			    downloading_status.setText(progress_text);
			    
			    final ProgressBar progressBar = getDownloadProgressBar();
			    // Here progress is set as a percentage, unlike the byte counts of the plain-HTTP
			    // path.
			    progressBar.setProgress(procents);
			}
		}
	}

	/**
	 * Decodes any format BitmapFactory reads and re-encodes it as PNG, where the quality of 100
	 * has no effect. Null input or undecodable bytes lead to an exception that is caught, and null
	 * is returned.
	 */
	byte[] ConertJPGtoPNG(byte[] jpg)
	{
		byte[] png = null;
		try
		{
			Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			png = stream.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return png;
	}
	
	/**
	 * Reads the manifest meta-data and returns the value through toString, so numbers come back as
	 * text. A missing package, bundle or key gives null.
	 */
	protected String getValueFromAppMetadata(String key) 
	{
		ApplicationInfo appInfo;
		String result = null;

		try 
		{
			appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e("test", e.getMessage());
			return result;
		}
		Bundle bundle = appInfo.metaData;
		if (bundle != null) 
		{
			Object obj = bundle.get(key);
			if (obj != null) 
			{
				result = obj.toString();
			}
		}
		return result;
	}
	
	/**
	 * Static so other activities can use it; it does nothing unless autorotate is supported. On
	 * API 9 and later it uses sensor landscape when system auto-rotate is on and fixed landscape
	 * when it is off, and leaves the orientation unchanged if the setting is missing. Older APIs
	 * always get fixed landscape.
	 */
	public static void setupOrientationForActivity(Activity activity)
	{
		if( SupportedFeaturesHelper.isAutorotateSupported() )
		{
			if( Build.VERSION.SDK_INT >= 9 )
			{
				try 
				{
					if(Settings.System.getInt(
								activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0 )
					{
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}
					else
					{
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} 
				catch ( Settings.SettingNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	private void initControlVariables() 
	{
		// Setup control variables
		mLogoLoading     = ((ViewGroup)findViewById(R.id.LogoLayoutInMain));
		mProgressBar     = ((ProgressBar)findViewById(R.id.LogoProgressBarInMain));
		mGameLayout      = ((ViewGroup)findViewById(R.id.GameLayout));
		mTextEdit        = ((EditText)findViewById(R.id.EditText));
		// The edit starts hidden and this activity watches its text; showEditText and hideEditText
		// toggle it through the handler.
		mTextEdit.setVisibility(View.GONE);
		mTextEdit.addTextChangedListener(this);
        mBlackBackground = ((ViewGroup)findViewById(R.id.BlackBackground));
        showAllLayoutElements();
        
		// The logo layer is drawn above the game and background layers until showGameLayout hides
		// it.
		mLogoLoading.bringToFront();
	}
	
	/**
	 * The touch listener acts only on API 8 and later. It consumes a touch only when an animation
	 * is running, cancels it and marks the skip.
	 */
	private void setupLogoSplashes() 
	{
		mLogoLoading.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public boolean onTouch(View v, MotionEvent event) 
            {
          	    if( Build.VERSION.SDK_INT >= 8 )
          	    {
	                if( event.getAction() == MotionEvent.ACTION_DOWN ) 
	                {
	                	synchronized (mLogoLoading) 
						{
	                		if (m_currentAnimation != null) 
	                		{
	                			mSkipLogo = true;
	                			m_currentAnimation.cancel();
	                			return true;
							}
						}
	                }
          	    }
                return false;

            }

        });
		
		// The ids must be filled in before AnimateBackground, or the first logo would use resource
		// 0.
		localizePictures();
		
		AnimateBackground(mResLogoWelberex);
	}
	
	public void showAllLayoutElements() 
	{
		mLogoLoading.setVisibility(View.VISIBLE);
        mGameLayout.setVisibility(View.VISIBLE);
        mBlackBackground.setVisibility(View.VISIBLE);
	}
	
	public void showGameLayout()
	{
		// Before the logos finish this does nothing, so the logo layer stays on top.
		if (mStopAnim) 
		{
			mGameLayout.setVisibility(View.VISIBLE);
			mGameLayout.bringToFront();
			mBlackBackground.setVisibility(View.GONE);
			mLogoLoading.setVisibility(View.GONE);
		}
	}
	
	public void showLogoLoading()
	{
		mBlackBackground.setVisibility(View.GONE);
		mGameLayout.setVisibility(View.GONE);
		mLogoLoading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Once the logos are done this just shows the game. Until then it puts the loading picture on
	 * the background layer in front, with the progress bar visibility from
	 * getProgressBarVisibility, which subclasses may override.
	 */
	public void launchLoadingScreen()
	{
		if( mStopAnim )
	    {
			showGameLayout();
	    }
		else
	    {
			mGameLayout.setVisibility(View.VISIBLE);
			mBlackBackground.setVisibility(View.VISIBLE);
			mBlackBackground.setBackgroundResource(mResLoadingScreen);
			mBlackBackground.bringToFront();
			mProgressBar.setVisibility(getProgressBarVisibility());
			
	    }			
	}
	
	public void SetProgressValue( double val )
	{
		if( mBlackBackground.isShown() )
		{
			// A fraction becomes a whole percent, cut off rather than rounded; for example 0.375
			// gives 37. Nothing happens unless the background layer is shown.
			final int pos = (int)(val * 100.);
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mProgressBar.setProgress(pos);
				}
			}
			);
		}
	}
	
	public PackFilesManager GetPackFilesManager()
	{
		return mPackFilesManager;
	}

	// Forwards in-app billing callbacks to the native game and reports them to Flurry
	private class DungeonsPurchaseObserver extends PurchaseObserver
	{
		/**
		 * When set, a restore that finds no purchase for the item starts a normal purchase instead
		 * of reporting failure; it is cleared once acted on.
		 */
		private boolean mBuyAfterRestore = false;
		/**
		 * Reset by sendRequest before each restore, so only the first change with a null item in
		 * that restore leads to a buy or an error.
		 */
		private boolean mPurchaseStateChanged = false;

		public DungeonsPurchaseObserver(Handler handler)
		{
			super(Test.this, handler);
			mPurchaseStateChanged = false;
		}

		@Override
		public void onBillingSupported(boolean supported)
		{
			if (!supported)
			{
				supportedBilling = false;
			}
		}

		/**
		 * Runs under the activity lock. A PURCHASED item goes to the game and is reported to
		 * Flurry (6 when it came from buy-after-restore). Any other state on an item either starts
		 * the armed purchase or reports the state to the game. A null item acts only once per
		 * restore, and an exception reports code 5 and an error.
		 */
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				String orderId, long purchaseTime, String developerPayload)
		{
			Log.d("Test", "......................onPurchaseStateChange, itemId = " + itemId + ". purchaseState = " + purchaseState.toString());
			try
			{
				synchronized (Test.this)
				{
					if (purchaseState != null)
					{
						FlurryReportAPI.ReportEvent("PurchaseStateChange", "PurchaseState", purchaseState.toString());
						if (Consts.PurchaseState.PURCHASED == purchaseState)
						{
							FlurryReportAPI.ReportEvent("Consumable purchases repetitions: " + itemId, "Purchase quantity", String.valueOf(quantity));
						}
					}

					if (itemId == null)
					{
						Log.i("Test", "......................onPurchaseStateChange() itemId is UNKNOWN:" + itemId);
						if (!mPurchaseStateChanged)
						{
							mPurchaseStateChanged = true;
							if (mBuyAfterRestore)
							{
								mBuyAfterRestore = false;
								RequestPurchaseAndroid();
							}
							else
							{
								FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, 4);
								mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, itemId, 0, "");
								ShowBillingAlert(false, false, itemId);
							}
						}
					}
					else
					{
						mPurchaseStateChanged = true;
						if (purchaseState == Consts.PurchaseState.PURCHASED)
						{
							mGameView.nativeOnPurchase(purchaseState.ordinal(), itemId, quantity, orderId);
							if (mBuyAfterRestore)
							{
								FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, 6);
							}
							else
							{
								FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, purchaseState.ordinal());
							}
							FlurryReportAPI.ReportUdidToWelberexServer(Test.this);
						}
						else
						{
							if (mBuyAfterRestore)
							{
								RequestPurchaseAndroid();
								mBuyAfterRestore = false;
							}
							else
							{
								FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, purchaseState.ordinal());
								mGameView.nativeOnPurchase(purchaseState.ordinal(), itemId, quantity, orderId);
								ShowBillingAlert(false, mIsRestore, itemId);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				FlurryReportAPI.ReportPurchaseEvent(Test.this, itemId, 5);
				mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, itemId, quantity, orderId);
				ShowBillingAlert(false, mIsRestore, itemId);
			}
		}

		/**
		 * RESULT_OK only logs, because the final state arrives through onPurchaseStateChange;
		 * every other code, user cancel included, reports ERR_BILLING_RESPONSE for the requested
		 * product.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			mIsRestore = false;
			if (responseCode != null)
			{
				FlurryReportAPI.ReportEvent("RequestPurchaseResponse", "ResponseCode", responseCode.toString());
				Log.d("test", "onRequestPurchaseResponse request.mProductId = " + request.mProductId + ". responseCode = " + responseCode.toString());
			}
			else
			{
				FlurryReportAPI.ReportEvent("RequestPurchaseResponse", "ResponseCode", "null");
				Log.d("test", "onRequestPurchaseResponse ResponseCode == null");
			}

			if (responseCode == Consts.ResponseCode.RESULT_OK)
			{
				Log.i("Test", "purchase was successfully sent to server");
			}
			else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
			{
				mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, request.mProductId, 0, "");
			}
			else
			{
				mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, request.mProductId, 0, "");
			}
		}

		/**
		 * A failed restore starts the armed purchase unless the code is RESULT_DEVELOPER_ERROR,
		 * and otherwise reports an error. Every response also tells the game 0 for RESULT_OK and 1
		 * for anything else.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode)
		{
			mIsRestore = true;
			if (responseCode != null)
			{
				FlurryReportAPI.ReportEvent("RestorePurchaseResponse", "ResponseCode", responseCode.toString());
			}
			else
			{
				FlurryReportAPI.ReportEvent("RestorePurchaseResponse", "ResponseCode", "null");
			}

			if (responseCode != Consts.ResponseCode.RESULT_OK)
			{
				if (mBuyAfterRestore && responseCode != Consts.ResponseCode.RESULT_DEVELOPER_ERROR)
				{
					RequestPurchaseAndroid();
					mBuyAfterRestore = false;
				}
				else
				{
					mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
					mBuyAfterRestore = false;
					ShowBillingAlert(false, true, "");
				}
			}
			mGameView.nativeOnRestoreTransactionResponse(responseCode != Consts.ResponseCode.RESULT_OK ? 1 : 0);
		}

		/**
		 * Called just before restoreTransactions, so the null-item handling in
		 * onPurchaseStateChange can act once for the new restore.
		 */
		public void sendRequest()
		{
			mPurchaseStateChanged = false;
		}

		public void setbuyAfterRestore(boolean buyAfterRestore)
		{
			mBuyAfterRestore = buyAfterRestore;
		}
	}

}
