/*
 * Bridges a native game engine with Android: the constructor wires an ES 2.0 EGL context factory
 * and a renderer, then starts a background thread that runs nativeInit under mRendererLock and
 * afterwards sets mNativeInited. Frame work goes through renderGame, which keeps retrying GL init
 * and replaying the cached surface size until native init has finished, and after that drains the
 * latest edit text and queued key events before nativeUpdate. Key events and edited text are
 * handed over through a queue and mEditLock, so they reach native code only inside the locked
 * frame step. Many other public methods forward native requests to the activity, the audio system
 * or the game service, printing and swallowing any Throwable.
 */
package com.welberex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.pack.ResFileReader;
import com.azakh.zge.AssetsFileDescriptorData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that hosts the native game. Rendering goes through an OpenGL ES 2.0 context
 * created by ContextFactory; input, sound, purchases and social calls are forwarded between
 * the native code and the hosting activity.
 */
@TargetApi(7)
public class GameView extends GLSurfaceView {	
	public static final String LOG_TAG = "GameView";
	
	/**
	 * Supplies the EGL context that GLSurfaceView asks for, requesting client version 2 so native
	 * code gets an ES 2.0 context.
	 */
	private static class ContextFactory implements EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			Log.w("gameview", "creating OpenGL ES 2.0 context");
			checkEglError("Before eglCreateContext", egl);
			// EGL attribute lists are key/value pairs closed by EGL_NONE; the single pair here
			// selects client version 2, without which EGL creates a 1.x context.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			// EGL_NO_CONTEXT as the share argument means GL objects are not shared with any other
			// context.
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}
		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}	
	/**
	 * Reads eglGetError until it reports EGL_SUCCESS, logging each code in hex; it never throws,
	 * so createContext goes on and may return EGL_NO_CONTEXT after a failure.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e("gameview", String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
		
	/**
	 * Layout-inflation constructor; it leaves mActivity and mPackFilesManager null and installs no
	 * renderer, so only the Test constructor wires up the game.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void StopLogos(boolean hide_game_logo){
		this.mActivity.StopLogos(hide_game_logo);
	}
	public void SetProgressValue(double val){
		this.mActivity.SetProgressValue(val);
	}
	
	/**
	 * Order matters: the pack manager is read before textureCompressionType, and GLSurfaceView
	 * needs the context factory and config chooser set before setRenderer, which starts the GL
	 * thread.
	 */
	public GameView(Test context) {
		super(context);
		mActivity = context;
		mPackFilesManager = context.GetPackFilesManager();
		textureCompressionType = mPackFilesManager.GetTexturesType();
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
		setRenderer(new GameRenderer(this));
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);	
		// createDirectories also launches native init, so calls to renderGame made before
		// nativeInit finishes are handled by the mNativeInited check in initOpenGL.
		if (!createDirectories()) 
			Log.e(LOG_TAG, "Cant't create data directories");
	}
	
	public void OpenEmailApp(){
		try
		{
			this.mActivity.showNewsSubscriber();			
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	public void ShowBrowser(int urlID){
		try
		{
			this.mActivity.ShowBrowser(urlID);			
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	/**
	 * The first flag is true for a purchase; a thrown error returns false, so the caller cannot
	 * tell it apart from a false result.
	 */
	public boolean RequestPurchase(String strPurchaseId, boolean needRestore)
	{
		boolean bRet = false;
		
		try
		{
			Log.d("Purchase", "RequestPurchase:" + strPurchaseId + " restore:" + needRestore);
			bRet = mActivity.MakePurchase (true, strPurchaseId, needRestore);
		}
		catch(Throwable t){
			t.printStackTrace();	
		}
		
		return bRet;
	}
	
	/**
	 * Uses the same activity entry as RequestPurchase with the first flag false, an empty id and
	 * restore set to true.
	 */
	public boolean RestorePurchase()
	{
		boolean bRet = false;
		
		try
		{
			Log.d("Purchase", "RestorePurchase:");
			bRet = mActivity.MakePurchase (false, "", true);
		}
		catch(Throwable t){
			t.printStackTrace();	
		}
		
		return bRet;
	}
		
	@Override
	public void onPause() {
		super.onPause();
		mRendererLock.lock();
		nativeOnPause();
		mRendererLock.unlock();
	}
	
	/**
	 * Pauses only the native side and leaves the GL thread running, unlike onPause.
	 */
	public void onPauseTime(){
		mRendererLock.lock();
		nativeOnPause();
		mRendererLock.unlock();
	}
	
	@Override
	public void onResume() {
		// Clearing mPlayingMovie here makes IsMoviePlaying return false once this view resumes
		// after the movie activity started by PlayMovieFromPack.
		super.onResume();
		this.mPlayingMovie = false;
		mRendererLock.lock();
		nativeOnResume();
		mRendererLock.unlock();
	}
	/**
	 * Resume counterpart of onPauseTime; it touches neither the GL thread nor mPlayingMovie.
	 */
	public void onResumeTime(){
		mRendererLock.lock();
		nativeOnResume();
		mRendererLock.unlock();
	}
	public String getDataPackName(String prefix) {
		// Types 1 to 4 pick a suffix from dataPackSuffix at index type - 1, e.g. prefix "data"
		// with type 2 gives "data_pvrtc". Type 0, negatives and 5 or more return the prefix
		// unchanged.
		if (this.textureCompressionType <= this.dataPackSuffix.length && this.textureCompressionType > 0)
			return prefix + '_' + dataPackSuffix[this.textureCompressionType - 1]; 
		return prefix;
	}
	
	/**
	 * Affects later getDataPackName calls, and also nativeInit if the init thread has not yet read
	 * the field.
	 */
	public void setTextureCompressionType(int compType) {
		this.textureCompressionType = compType;
	}

	/**
	 * Builds filesDir/<app_name> and its user subfolder; mkdirs results are ignored, so false
	 * comes back only when getFilesDir is null, and true does not mean native init has finished.
	 */
	public boolean createDirectories() {
		File fdir = mActivity.getFilesDir();
		if (fdir == null) {
			Log.e(LOG_TAG, "Can't getFilesDir(), maybe SD Card problem");
			return false;
		}
			
		String dirPath = fdir.getPath() + "/" + mActivity.getResources().getString(R.string.app_name);
		
		// create user data
		String userDataDir = dirPath + "/user";
		File userDir = new File(userDataDir, "");
		userDir.mkdirs();
		// create data
		File appDir = new File(dirPath, "");
		appDir.mkdirs();

		
		
		// Read on the calling thread and captured as final, so the init thread works on a fixed
		// array.
		final String[] supportedFeatures = SupportedFeaturesHelper.getSupportedFeatures();
		
		// nativeInit runs off the calling thread while holding mRendererLock, so pause, resume,
		// resize and post-init frame steps block until it returns; mNativeInited is set only after
		// the unlock.
		Thread initThread = new Thread() {
			
			@Override
			public void run() {
				mRendererLock.lock();
				nativeInit(mPackFilesManager.GetSupportedLanguage(), mPackFilesManager.GetDataFolder(), userDataDir, mPackFilesManager.GetPlatformType(), textureCompressionType, mActivity.getIntent().getStringExtra("GLExtensionsString"), supportedFeatures);
				mRendererLock.unlock();
				mNativeInited.set(true);
			}
		};			
		initThread.start();		
		
		return true;
	}
	public void afterLogos(){
		this.mActivity.launchLoadingScreen();
	}
	/**
	 * Does nothing until mNativeInited is set, so renderGame retries it on every call; once it
	 * succeeds, mGLInited flips and renderGame moves to normal updates. The priority raise applies
	 * to whichever thread called it.
	 */
	public void initOpenGL(EGLConfig config) {
		if (mNativeInited.get()) {
			mRendererLock.lock();	

			Log.w(LOG_TAG, "EGL INIT");
			nativeInitGL();
			mGLInited.set(true);

			mRendererLock.unlock();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_VIDEO);
		}
	}
	//showGameLayout
	public void showGameLayout(){
		// Activity UI must change on the UI thread, so the call is posted instead of run on the
		// caller's thread.
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mActivity.showGameLayout();					
			}				
		});
	}
	/**
	 * Before GL is ready, each call retries initOpenGL, replays the size cached by resizeGame and
	 * posts showGameLayout again, so while native init is pending the layout request repeats on
	 * every call.
	 */
	public void renderGame() {
		if (!mGLInited.get()) {
			initOpenGL(this.mGLConfig);
			resizeGame(this.mWidth, this.mHeight);
			this.showGameLayout();
		} else {
			mRendererLock.lock();
			
			// on edit text changes
			mEditLock.lock();
			// Only the newest string survives: OnEditTextChanged overwrites mEditString, so if
			// three edits arrive between frames native code sees just the third; resetting to null
			// stops it being sent again next frame.
			if (this.mEditString != null) {
				nativeOnTextEdited(mEditString);
				mEditString = null;
			}
			mEditLock.unlock();
			
			// hand queued key events on
			KeyEventData keyEvent;
			// Draining here delivers key events in arrival order on the frame thread, inside the
			// renderer lock.
			while ((keyEvent = mKeyEvents.poll()) != null) {
				nativeOnKeyEvent(keyEvent.mAction, keyEvent.mKeyCode, keyEvent.mUnicodeChar);
			}
			
			// update native data
			nativeUpdate();			
			mRendererLock.unlock();
		}
	}
	/**
	 * RENDERMODE_WHEN_DIRTY makes GLSurfaceView draw only on requestRender or surface changes,
	 * pausing continuous frames; passing false restores them.
	 */
	public void SuspendNativeUpdate(Boolean bVal){
		mRendererLock.lock();
		if(bVal){
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}else{
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		mRendererLock.unlock();
	}	
	/**
	 * A surface creation after GL init means the earlier context was lost, so native code is told;
	 * before init the config is only stored for initOpenGL.
	 */
	public void glSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mGLInited.get()) {
			onContextLost();
		} else {
			mGLConfig = config;
		}
	}

	public void onContextLost() {
		nativeContextLost();
	}
	
	/**
	 * Before GL init the size is only cached in mWidth and mHeight for renderGame to replay;
	 * afterwards native code gets both the surface size and the platform resource size from the
	 * pack manager.
	 */
	public void resizeGame(int w, int h){		
		if (!mGLInited.get()) {
			mWidth = w;
			mHeight = h;
		} else {
			mRendererLock.lock();
			Log.w(LOG_TAG, "EGL RESIZE " + w + ":" + h);
			Point resSize = mPackFilesManager.GetPlatformResourceSize();
			nativeResize(w, h, resSize.x, resSize.y);
			mRendererLock.unlock();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME is reported handled with no effect; BACK is queued for native code and also passed
		// to the activity's onBackPressed; other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
	        return true;
		case KeyEvent.KEYCODE_BACK: {
			try {
				// put on an unbounded LinkedBlockingQueue does not wait for space, so the
				// InterruptedException catch only satisfies the checked signature.
				mKeyEvents.put(new KeyEventData(event.getAction(), event.getKeyCode(), event.getUnicodeChar()));
				mActivity.onBackPressed();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;		
		}
		}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Only BACK is queued on release, pairing with the down event from onKeyDown, so native
		// code sees both actions.
		case KeyEvent.KEYCODE_BACK: {
			try {
				mKeyEvents.put(new KeyEventData(event.getAction(), event.getKeyCode(), event.getUnicodeChar()));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;		
		}
		}
        return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, e.g. getAction() 0x0105 becomes 5,
		// ACTION_POINTER_DOWN, with index 1 in the upper byte. Native action codes are 0 press, 1
		// release and 2 move.
		int event_action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (event_action) {
			case MotionEvent.ACTION_DOWN: {
				// Primary down and up pass the id of pointer 0, while the secondary pointer cases
				// below pass the pointer index as the last argument.
				nativeOnTouchEvent(0, event.getX(), event.getY(), event.getPointerId(0));				
				return true;
			}
			
			case MotionEvent.ACTION_CANCEL:
			// Cancel is treated as a release and also clears native touch tracks, so an aborted
			// gesture leaves no pointer held down.
			case MotionEvent.ACTION_UP: {
				nativeOnTouchEvent(1, event.getX(), event.getY(), event.getPointerId(0));
				nativeClearTouchTracks();
				return true;
			}
		
			case MotionEvent.ACTION_POINTER_DOWN: {
				// For 0x0105 this gives (0x0105 & 0xff00) >> 8 = 1, used both for the coordinates
				// and as the last argument.
				int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				nativeOnTouchEvent(0, event.getX(pointer_index), event.getY(pointer_index), pointer_index);
				return true;
			}
			
			case MotionEvent.ACTION_POINTER_UP: {
				int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				nativeOnTouchEvent(1, event.getX(pointer_index), event.getY(pointer_index), pointer_index);
				return true;
			}
			
			case MotionEvent.ACTION_MOVE: {
				// A move event carries every active pointer, so each is sent with its own id.
				for (int i = 0; i < event.getPointerCount(); ++i) {
					nativeOnTouchEvent(2, event.getX(i), event.getY(i), event.getPointerId(i));
				}
				return true;
			}
		}
		
		// Other actions, such as hover or outside, are reported as unhandled.
		return false;
	}
	
	public void showEditText(){
		mActivity.showEditText();
	}
	
	public void hideEditText() {
		mActivity.hideEditText();
	}
	
	public void ShowToRatingRequest(boolean showChoice){
		try {			
			mActivity.showRateMyApp(showChoice);
		}  
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void GameFeedHide(){
		try {			
			mActivity.GameFeedHide();
		}  
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void GameFeedShow(){
		try {			
			mActivity.GameFeedShow();
		}  
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Nothing happens when IsAmazonVersion is true; api values 0 and 1 take the same path, and any
	 * other value does nothing.
	 */
	public void EnableGameCenterAPI( int api ) {
		try {			
			if (!mActivity.IsAmazonVersion ())
			{
				switch (api)
				{
				case 0:
					mActivity.EnableOpenFeint ();
					break;
				case 1:
					mActivity.EnableOpenFeint ();
					break;
				}
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void ShowDashboard( int api, int winID ) {
		try {	
			// Same filtering as EnableGameCenterAPI: skipped when IsAmazonVersion is true, and
			// only api 0 or 1 reaches the dashboard.
			if (!mActivity.IsAmazonVersion ())
			{
				switch (api)
				{
				case 0:
					GameApp.getOpenFeintAPI ().ShowDashboard (winID);
					break;
				case 1:
					GameApp.getOpenFeintAPI ().ShowDashboard (winID);
					break;
				}
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void SubmitAchievement( int api, String achieve ) {
		try {
			if (!mActivity.IsAmazonVersion ())
			{
				switch (api)
				{
				case 0:
					GameApp.getOpenFeintAPI ().SubmitAchievement( achieve, this );
					break;
				case 1:
					GameApp.getOpenFeintAPI ().SubmitAchievement( achieve, this );
					break;
				}
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void SubmitHighscore( int api, int score, String leaderboard ) {
		try {
			if (!mActivity.IsAmazonVersion ())
			{
				switch (api)
				{
				case 0:
					GameApp.getOpenFeintAPI ().SubmitHighscore( score, leaderboard, this );
					break;
				case 1:
					GameApp.getOpenFeintAPI ().SubmitHighscore( score, leaderboard, this );
					break;
				}
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void RetrieveScore( int api, int range, int leaderBoardId ) {
	}
	
	public void PlaySound(int play_type, int offset, int size){ 
		try
		{
			GameApp.getAudioSystem().postPlayEventNew(play_type, offset, size);
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	public void SetSoundVolume(int offset,double val){ 
		try
		{
			GameApp.getAudioSystem().postSetVolumeEvent(offset,val);
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	/**
	 * Returns false when the audio system throws, the same answer as for a sound that is not
	 * playing.
	 */
	public boolean IsSoundPlaying(int offset){ 
		try
		{
			return GameApp.getAudioSystem().IsSoundPlaying(offset);
		}catch(Throwable t){
			t.printStackTrace();	
		}
		return false;
	}
	public void SetSoundLoop(int offset, boolean bLoop) { 
		try
		{
			GameApp.getAudioSystem().SetSoundLoop(offset,bLoop);
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	/**
	 * Stores the text under mEditLock; renderGame reads and clears it under the same lock, so a
	 * store and a consume never interleave.
	 */
	public void OnEditTextChanged(String s) {
		mEditLock.lock();
		mEditString = s;
		mEditLock.unlock();
	}	
	public void ShowAarkiOffers(int productId) {
		try
		{
			mActivity.ShowAarkiOffers(productId);
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	public void RequestAarkiRewards(int productId) {
		try
		{
			mActivity.RequestAarkiRewards(productId);
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	public void ShowFlurryOffers(String offersPlace) {
		try
		{
			mActivity.ShowFlurryOffers(offersPlace);
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	private FlurryRewardAPI flurryRewardAPI;
	public void EnableFlurryRewardAPI() {
	}
	public void RequestFlurryRewards(long tv) {
		try
		{
			mActivity.RequestRewards(this, tv );
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	public void InstallExternalApk( File file )
	{
		mActivity.InstallExternalApk( this.mActivity, file );
	}
	
	public String GetPurchaseNameById( String strProductId )
	{
		return nativeGetPurchaseNameById( strProductId );
	}
	
	public void RequestGlobalTimestamp( String strNtpServerName )
	{
	}
	
	/**
	 * Extracts strResId from dataWallpapers.pack into dataFolder/strResId.apk, closes the reader
	 * and hands the file to InstallExternalApk; deleteOnExit removes it only when the VM exits, so
	 * the file stays while the process lives.
	 */
	public void UnpackAndInstallWallpaper( String strResId )
	{
		String strDataFolder = mPackFilesManager.GetDataFolder();
		ResFileReader rfr = new ResFileReader( mPackFilesManager.GetFileHandlerByName( "dataWallpapers.pack") );
		File outFile = new File( strDataFolder, strResId + ".apk" );
		rfr.ExtructResource(strResId, outFile);
		rfr.Close();
		
		// These checks only log the file's state; installation goes ahead whatever they report.
		if (outFile.isFile() && outFile.canRead())		
			Log.d(LOG_TAG, "xxx: outFile.isFile true");
		else
			Log.d(LOG_TAG, "xxx: outFile.isFile false");
		
		if (outFile.canWrite())		
			Log.d(LOG_TAG, "xxx: can write it!");
		else
			Log.e(LOG_TAG, "xxx: can not write it!!!!!!");
		
		InstallExternalApk(outFile);
		outFile.deleteOnExit();
	}	
	
	// Socials Methods
	public int Facebook_RequestFriendList()
	{
		int nRet = 0;
		try
		{
			// Returns 0 if the call throws.
			nRet = mActivity.mSocialConnect.FacebookGetFriendsList();
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return nRet;
	}
	
	public int Facebook_RequestUserpic( String strUsername )
	{
		return -1;
	}
	
	public int Facebook_SendFeedMessage( String strUserId, String strMessage )
	{
		int nRet = 0;
		try
		{
			nRet = mActivity.mSocialConnect.FacebookPostMessageToUserFeed(strUserId, strMessage);
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return nRet;
	}
	
	public void FacebookPostToWallDialog(String strPostToWall)
	{
		try
		{
			mActivity.mSocialConnect.FacebookPostToWallDialog(strPostToWall);
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public void Twitter_Logout()
	{
		try
		{
			mActivity.mSocialConnect.Twitter_Logout();
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public boolean Twitter_IsAuthValid()
	{
		boolean bRet = false;
		try
		{
			bRet = mActivity.mSocialConnect.IsTweetAuthValid();
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return bRet;
	}
	
	public int Twitter_Authenticate( String strUser, String strPass )
	{
		int nRet = 0;
		try
		{
			// Returns 1 when TweetAuthorize returns null, and 0 otherwise, including when it
			// throws.
			if( mActivity.mSocialConnect.TweetAuthorize() == null )
				nRet = 1;
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return nRet;
	}
	
	public int Twitter_SendMessage( String strMessage )
	{
		int nRet = 0;
		try
		{
			nRet = mActivity.mSocialConnect.TwitterSendMessage(strMessage);
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return nRet;
	}
	
	// Sponsorpay Methods
	public int Sposorpay_RequestRewards( String strAppID, String strSecretKey, String strSecurityToken, String strPlayer, String strOfferTypes )
	{
		return 9;
	}
	
	public int Sposorpay_RequestCurrency( String strAppID, String strSecretKey, String strSecurityToken, String strPlayer )
	{
		return 9;
	}
	
	public int Sposorpay_RequestFeatures( String strAppID, String strPlayer, String strSecurityToken )
	{
		return mActivity.SponsorPayRequestFeatureUnlockStatus( strAppID, strPlayer, strSecurityToken );
	}
	
	public void Sposorpay_ShowSponsorPayFeatureUnlockWall( String strAppID, String strPlayer, String strOfferTypes, String unlockItemId, String unlockItemName )
	{
		mActivity.ShowSponsorPayFeatureUnlockWall( strAppID, strPlayer, strOfferTypes, unlockItemId, unlockItemName );
	}
	
	public void Sposorpay_ShowOfferwall( String strAppID, String strPlayer, String strOfferTypes )
	{
		try
		{
			mActivity.ShowSponsorPayOfferwall( strAppID, strPlayer, strOfferTypes );
		}catch(Throwable t)
		{	
			t.printStackTrace();
		}
	}
	
	// Heyzap integration
	public void HeyZapChekin( String strCheckin )
	{
		try
		{
			mActivity.HeyZapChekin( strCheckin );
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	// Movies
	public void PlayMovieFromPack(final String packName, int offset, int size, ArrayList<MoviesSubtitleItem> subtitles, float volume){
		// The flag is set before the movie activity is posted and is cleared again in onResume.
		this.mPlayingMovie = true;
		Bundle extras = new Bundle();
		extras.putString("packName", packName);
		extras.putInt("offset", offset);
		extras.putInt("size", size);
		extras.putFloat("volume", volume);
		
		// The pack name, offset, size, volume and subtitle list travel as intent extras, and the
		// start is posted to the UI thread.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClassName(getContext(), MoviePlayerActivity.class.getName());
		intent.putExtras(extras);
		intent.putParcelableArrayListExtra("subtitles", subtitles);
		
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getContext().startActivity(intent);				
			}
		});
		
	}
	public void StopMovie()
	{
	}
	
	public boolean IsMoviePlaying(){
		return this.mPlayingMovie;
	}
	
	public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name){
		return this.mPackFilesManager.GetAssetsFileDescriptorData(name);		
	}
	
	// Utils
	public long GetCurrentTimeMillis(){
		return System.currentTimeMillis();
	}
	
	// Flurry
	private Map<String, String> flurryParams = new HashMap<String, String>();
	/**
	 * Parameters pile up in flurryParams until the next SendFlurryEvent; a repeated name replaces
	 * the earlier value.
	 */
	public void AddFlurryParam(String paramName, String paramValue){
		try {
			this.flurryParams.put(paramName, paramValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SendFlurryEvent(String eventId, boolean lockScreenIfTimed){
		try {
			this.mActivity.SendFlurryEvent(eventId, this.flurryParams, lockScreenIfTimed);
			// Cleared only after the send returns, so if it throws the parameters are kept and
			// merged into the next event.
			this.flurryParams.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void EndTimedEvent(String eventId){
		try {
			this.mActivity.EndFlurryTimedEvent(eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Email
	public void OpenSendMessageWindow(String body, String subject){
		try
		{
			this.mActivity.OpenSendMessageWindow(body, subject);			
		}catch(Throwable t){
			t.printStackTrace();	
		}
	}
	
	static {
	    // Runs when the class is first initialized, so the library is loaded before any native
	    // method here can be called.
	    System.loadLibrary("basic_lib");
	}
	
    private native void nativeInit(String language, String dataFolder, String userDataDir, int platformType, int textureCompressionType, String glExtensions, String[] supportedFeatures);
    private native void nativeContextLost();
    private native void nativeResize(int width, int height, int resWidth, int resHeight);
    private native void nativeUpdate();
    private native void nativeInitGL();
    private native void nativeOnPause();
    private native void nativeOnResume();
    private native void nativeOnTouchEvent(int action, float x, float y, int pointerIndex);
    private native void nativeClearTouchTracks();
    private native void nativeOnTextEdited(String text);
    private native void nativeOnKeyEvent(final int action, final int keyCode, final int unicodeChar);

    
    /**
     * Public natives can be invoked from outside this class; the private ones above are called
     * only by this view's own methods.
     */
    public native int nativeOnBackKeyPressed(boolean defaultHandler);    
    public native void nativeOnSubmitAchievement(String achievement, boolean isSucceed);
    public native void nativeOnSubmitHighscore(int value, String leaderboard, boolean isSucceed);
    public native int nativeOnRetrieveScore(double[] values);	
    public native String nativeGetProfileName();
    public native void nativeOnFacebookFriendlist( String[] strNames, String[] strIds );
    public native void nativeFacebookUserpicResponse(String strUserId,String strPath);    
    public native void nativeGraphApiResponse(String path, String response);
    public native void nativeOnPurchase(int what, String param, int purchase, String strReceiptData);
    public native String nativeGetPurchaseNameById(String purchaseId);
    public native void nativeOnRestoreTransactionResponse(int what);
    public native int nativeOnGlobalTimestamp(long timestamp);    
    public native void nativeOnRated(int what);
    public native void nativeOnReward(long value );
    public native void nativeOnRewardComplete();
    public native void nativeOnSponsorpayFeatures(int resultCode, String[] features);
    public native void nativeOnSponsorpayCurrency(int resultCode, String id, double currency);
    public native void nativeOnSponsorpayOffers(int resultCode, String offers);
    public native void nativeShutdown();
    
    /**
     * Index order maps textureCompressionType 1 to etc, 2 to pvrtc, 3 to atc and 4 to dxt in
     * getDataPackName.
     */
    private static String[] dataPackSuffix = new String[] {"etc", "pvrtc", "atc", "dxt"};
    private Test mActivity = null;
    private PackFilesManager					mPackFilesManager 	= null;
	/**
	 * Serializes the native calls for init, GL setup, frame steps, resize, pause and resume across
	 * the init thread, the thread that calls renderGame and the UI thread.
	 */
	private ReentrantLock 						mRendererLock 		= new ReentrantLock();
	/**
	 * Atomic because they are written on one thread and read on another: mNativeInited by the init
	 * thread, mGLInited by initOpenGL.
	 */
	private AtomicBoolean 						mGLInited			= new AtomicBoolean(false);
	private AtomicBoolean 						mNativeInited		= new AtomicBoolean(false);
	private boolean								mPlayingMovie		= false;
	
	/**
	 * Set by glSurfaceCreated and resizeGame and kept until initOpenGL can run.
	 */
	private EGLConfig 							mGLConfig 			= null;
	private int									mWidth				= 0;
	private int									mHeight				= 0;
	private int									textureCompressionType = 0;
	
	/**
	 * Unbounded, so queuing a key event never waits on a slow frame.
	 */
	private LinkedBlockingQueue<KeyEventData> mKeyEvents = new LinkedBlockingQueue<KeyEventData>();	
	private String mEditString = null;
	private ReentrantLock	mEditLock 		= new ReentrantLock();
}
