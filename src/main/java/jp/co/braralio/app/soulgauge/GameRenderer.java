/*
 * Runs the game through a GLSurfaceView renderer whose per-frame work happens in native code, and
 * links that native layer to the Android activity. onSurfaceCreated initialises native GL and game
 * state and then resumes it. onDrawFrame calls nativeRender and sleeps for the rest of a roughly
 * 1/30 s interval. The static On* entry points either queue numbered messages on the soulgauge
 * activity's AppProcHandler, post work to the UI thread, or call analytics, sign-in and banner
 * APIs. They all rely on the static mContext set by the constructor, and several write shared
 * soulgauge fields before sending a message so the handler can read them.
 */
package jp.co.braralio.app.soulgauge;

import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.metaps.analytics.Analytics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.braralio.app.digitalfrog.DFInputDialog;

/**
 * GL10インタフェースの実装
 * GLSurfaceViewと連動して動作する
 */
class GameRenderer implements GLSurfaceView.Renderer {

	// ループ間隔(ナノ秒)
	private static long targetFrameInterval = 33333333;
	/**
	 * Compared with waitTime in onDrawFrame, so the unit is nanoseconds; targetFrameInterval's
	 * 33333333 ns is about 1/30 s, giving about 30 frames per second.
	 */
	private long minWaitTime = 30;

	static int stop_view = 0;

    /**
     * Stores the context in the static mContext, which every static method that reaches the
     * activity reads, so a renderer must be constructed before they run; the cast throws
     * ClassCastException unless the context is a soulgauge, and a later renderer replaces the
     * stored one.
     */
    public GameRenderer(Context context) {
    	mContext = (soulgauge)context;
    }

    /**
     * サーフェイス生成時に呼ばれる
	 * @param gl GL10インタフェース
	 * @param config EGL設定項目
     */
    @Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
 		// GLSurfaceView calls this on the GL thread each time an EGL context is created, including
 		// after a lost context, so native GL setup runs first, then the game is initialised with
 		// the app version, login token and dev version bytes, and last it is resumed.
 		nativeGLInit();
		nativeInitWithMainTenanace(soulgauge.getAppVersionName().getBytes(), soulgauge._loginAuth.getBytes(), soulgauge.getDevVersionName().getBytes());
		GameRenderer.OnGameResume();
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
    }

    /**
     * サーフェイスサイズ変更時に呼ばれる
	 * @param gl GL10インタフェース
	 * @param w サーフェイスの幅
	 * @param h サーフェイスの高さ
     */
    @Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
    {
    	// Maps GL drawing to the whole surface; the new size is not passed to native code here.
    	gl.glViewport(0, 0, w, h);
    }

    static soulgauge mContext;

	int count = 0;
    /**
     * フレームごとの処理をここに書く
     */
    @Override
	synchronized public void onDrawFrame(GL10 gl) {
    	
		// A RuntimeException from rendering or sleeping is logged and the frame ends, so one
		// failing frame does not stop the GL thread's loop.
		try {
			// Only nativeRender is timed, and the sleep below tops the frame up, so when rendering
			// is shorter each frame lasts about targetFrameInterval.
			long frameStartTime = System.nanoTime();
			nativeRender();
			long frameEndTime = System.nanoTime();

			// Remaining time of the interval in ns, e.g. 33333333 - 10000000 ns of rendering = 23333333 ns.
			long waitTime = targetFrameInterval - (frameEndTime - frameStartTime);

			// An interrupt only cuts the wait short and is swallowed; the interrupted status is
			// not restored.
			try {
				// Sleeps only when more than `minWaitTime` (30) ns of the interval is left; waitTime is
				// negative when nativeRender overran the interval.
				if (waitTime > minWaitTime) {
					long millis = 0;
					int nanos = 0;
					// Thread.sleep accepts nanos only in 0..999999, so longer waits split into
					// whole milliseconds and a remainder, e.g. 23333333 ns gives sleep(23,
					// 333333).
					if (waitTime > 999999) {
						millis = waitTime / 1000000;
						nanos = (int) (waitTime % 1000000);
					} else {
						// Below one millisecond the whole wait fits in the nanos argument, e.g.
						// sleep(0, 500000).
						nanos = (int) (waitTime);
					}
					Thread.sleep(millis, nanos);
				}
			} catch (InterruptedException e) {
			}

		} catch (RuntimeException e) {
			Log.e("GameRenderer", "onDrawFrame", e);
		}
	}

	/**
	 * resume
	 */
    public static void OnGameResume(){
    	nativeResume();
    }

	/**
	 * pause
	 * @param flag
	 * @param frame
	 */
    public static void OnGamePause( int flag, int frame ){
    	nativePause( flag, frame );
    }

    
    	/**
    	 * ガーベージコレクター呼び出し
    	 */
        public static void OnClearGC(){
            // Only a request; the VM may ignore it.
            System.gc();
        }

    /**
     * メンテナンス用JSONからメッセージとURLを取得
     * @param json
     */
    public static void sendMaintenanceResultStr(String json) {
    	
        // Expects an object with integer MSG_CNT and NOTICE_URL_CNT, an array URL and, when
        // MSG_CNT > 0, a MSG value; a missing key makes get return null and the following call
        // throw NullPointerException.
        JsonParser jsonParser = new JsonParser();
        JsonObject json_obj = jsonParser.parse(json).getAsJsonObject();
        int msg_cnt = json_obj.get("MSG_CNT").getAsInt();
        int url_cnt = json_obj.get("NOTICE_URL_CNT").getAsInt();
        JsonArray subnode = json_obj.get("URL").getAsJsonArray();
        Log.d("MSG : ", "url_cnt" + url_cnt + "msg_cnt" + msg_cnt);
        
        
        // URLs fill soulgauge.url_str from index 1 and index 0 is kept for the message, e.g. URL
        // ["a","b"] with NOTICE_URL_CNT 2 gives url_str[1] = a and url_str[2] = b; url_cnt must
        // not exceed the URL array's size or url_str.length - 1.
        for(int i = 0 ; i < url_cnt ; i++){
        	// toString gives the element's JSON text with its surrounding quotes, and replaceAll
        	// then drops every double quote, including any inside the value.
        	soulgauge.url_str[i+1] = subnode.get(i).toString().replaceAll("\"", "");
        	Log.d("MSG : ", soulgauge.url_str[i+1]);
        }
        
        if(msg_cnt > 0){
        	// When MSG_CNT is 0, url_str[0] keeps its earlier value.
        	soulgauge.url_str[0] = json_obj.get("MSG").toString().replaceAll("\"", "");
        }
        
    }

    /**
     * 音量調整周り（サウンドエフェクト＆ＢＧＭ）
     * @param type
     * @param vol
     */
    public static void OnSetSoundVol( int type, int vol ){
    	switch( type ) {
    	default: break;
    	}
    }
    
    /**
     * 音の再生[サウンドエフェクト]
     * @param sound_type
     * @param idex
     * @param loop
     */
    public static void OnStartSound(int sound_type, int idex, int loop) {
    	switch(sound_type) {
    	default:
    		break;
    	}
	}
    
    /**
     * 音の停止［サウンドエフェクト］
     * @param sound_type
     * @param idex
     */
    public static void OnStopSound(int sound_type, int idex) {
    	switch(sound_type) {
    	default:
    		break;
    	}
    }
    /**
     * ボイス音源読み込み（ステージ用）
     * @param stage_num
     */
    public static void OnStageVoiceSet( int stage_num ){
    }
    
    /**
     * ボイス音源解放（ステージ用）
     * @param flag
     */
    public static void OnStageVoiceDelete( int flag ){
    }

    /**
     *一言やチーム名など
     * @param type
     * @param maxLength
     */
    public static void OnCallInputType( int type, int maxLength ){
		// The dialog is built and shown inside runOnUiThread, which runs at once when already on
		// the UI thread; type and maxLength are captured by the inner classes.
		mContext.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	
		     DFInputDialog inputDialog = new DFInputDialog(mContext, new DFInputDialog.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        // Done and Next both submit; any other action returns false with nothing
				        // done.
				        if (actionId == EditorInfo.IME_ACTION_DONE
				        		|| actionId == EditorInfo.IME_ACTION_NEXT) {
				        	// Only types 2, 13, 19 and 20 are checked and sent here on submit; the
				        	// TextWatcher below checks and sends every other type on each change.
				        	switch(type){
							case 2:
							case 13:
							case 19:
							case 20:
								// The trimmed text goes to native code as UTF-16LE bytes and
								// reaches nativeString only when nativeCheckAllCharacterSwitch
								// returns 1; rejected text is dropped, but the dialog is still
								// closed below.
								byte[] byte_buffer = soulgauge.getBytesUTF16LE( v.getText().toString().trim() );
								if( soulgauge.nativeCheckAllCharacterSwitch( type, byte_buffer ) == 1 ){
								     soulgauge.nativeString( type, byte_buffer );
								}
								break;
							default:
								break;
				        	}
				        	
				         // 入力ウィンドウを閉じる
				            soulgauge.nativeBackEdit( 0 );
				            
				        }
				        return false;
				    }
				});
		    	
		     	inputDialog.setTextWatcher(new TextWatcher() {
					   @Override
					   public void beforeTextChanged(CharSequence s, int start, int count,
							  int after) {
					   }

					   /**
					    * 入力内容をチェックし、使えない文字なら入力分を取り消す
					    */
					   @Override
					   public void onTextChanged(CharSequence s, int start, int before,
							   int count) {
			        		// Types 2, 13, 19 and 20 get no live check and are validated once on
			        		// submit.
			        		switch(type){
							case 2:
							case 13:
							case 19:
							case 20:
								break;
							default:
								String str_buffer = s.toString().trim();
								byte[] byte_buffer = soulgauge.getBytesUTF16LE( str_buffer );
							    if( soulgauge.nativeCheckAllCharacterSwitch( type, byte_buffer ) == 1 ){
							    	soulgauge.nativeString( type, byte_buffer );
							    } else {
									// Removes the count characters just inserted at start, e.g.
									// "ab" with "c" typed at start 2 and count 1 gives delete(2,
									// 3), and "ab" is set back; trimming can also drop spaces at
									// either end.
									StringBuilder sb = new StringBuilder(s);
									str_buffer = sb.delete(start, start + count).toString().trim();
									inputDialog.setText(str_buffer);
								}
								break;
			        		}
					   }

					   @Override
					   public void afterTextChanged(Editable s) {
					   }

					  });
				// Cancelling also calls nativeBackEdit(0), so native code leaves the edit state on
				// both submit and cancel.
				inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 入力ウィンドウを閉じる
			            soulgauge.nativeBackEdit( 0 );
					}
				});
				inputDialog.setMaxLength(maxLength);
		     	inputDialog.show();
		    }
		});

    }
    
    public static void OnCallInputClose(){
    	// Message 1000 goes onto AppProcHandler's queue and is handled later on that handler's
    	// thread, not during this call.
    	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 1000 ) );
    }
    
    
    
    // アイテム購入関係
    
    /**
    *　購入アイテム選択からのコンシュームコミットコール
    * @param order_id
    * @param item_index
    */
   public static void OnConsumeCommit(String order_id, int item_index){

		// Both fields are set before message 7 is queued so the handler finds this order ID and
		// item index; a second call before it runs overwrites them.
		soulgauge.m_BuyItemIndex = item_index;
		Log.i("OnConsumeCommit", "OnConsumeCommit data = " + order_id);
		
		mContext.OrderID = order_id;
	
		mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 7 ) );
    }
   
    
    /**
     * アイテム選択からの購入画面飛ばし選択
     * @param select_num
     * @param item_index
     */
    public static void SelectItemBuy (int select_num, int item_index) {

		soulgauge.m_BuyItemIndex = item_index;
    	
		// default is tried only after the cases despite coming first: 1000, 1001 and 1002 queue
		// messages 9, 8 and 6, and any other value is a pay code, e.g. 3 sets m_PayCodeNum = 3 and
		// queues message 10.
		switch( select_num ){
    	default:
    		// 決め打ち決済
    		soulgauge.m_PayCodeNum = select_num;
   		 	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 10 ) );	
    		break;
        case 1000:
       	 	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 9 ) );
    		break;
        case 1001:
       	 	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 8 ) );
    		break;
        case 1002:
       	 	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 6 ) );
    		break;
    	}
    	
    }

    		
    public static void OnItemBuy (int selectnum, int item_index)
    {
        SelectItemBuy(selectnum, item_index);
    }

    		
    /**
     * 購入結果取得
     * @param resultcode
     * @param status
     */
    public static void OnItemResult (int resultcode, int status)
    {
        nativeItemResult(resultcode, status);
    }
	
    /**
     * Googleログイン設定
     * @param type
     */
	public static void OnGoogleLoginSet ( int type )
	{
		// Only type 1 queues message 9900; any other type does nothing.
		switch( type ){
		case 1:
			mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 9900 ) );
			break;
		default:
			break;
		}
	}

    /**
     * 広告ページ表示
     * @param page
     */
    public static void OnAdPageRun(int page){
       	// page is not used; message 110 is also what OnCallYahooADWebView queues after setting
       	// url_position.
       	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 110 ) );
    }
	
    
    /**
     *　ニュース表示
     */
   	public static void OnNoticeRun(){
       	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 120 ) );
   	}
 
   	/**
   	 * グーグルプレイアチーブメント呼び出し
   	 */
	public static void OnGooglePlayOpenAchievements(){
       	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 9000 ) );
	}

    /**
     * グーグルプレイアチーブメントアンロック
     * @param secstion
     */
	public static void OnGooglePlayUnLockAchievements(final int secstion){
		// secstion is final so the Runnable can capture it; the unlock runs on the UI thread, is
		// skipped unless GoogleIsSignedIn returns 1, and an index outside AchivementsCode throws
		// there.
		mContext.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		
	    		if(soulgauge.GoogleIsSignedIn()	== 1){
		    		//オブジェクトの識別子の配列
		    		Games.Achievements.unlock(soulgauge.getGoogleApiClient(), soulgauge.AchivementsCode[secstion]);
	    		}
	    		
	   		 	}
				});
		
	}

    /**
     * MetapsLog
     * @param category
     * @param name
     * @param value
     * @param track_type
     */
	public static void OnMetapsLog(String category, String name, int value, int track_type ){
		// A positive value picks the call by track_type: 1 purchase, 2 spend, anything else an
		// event with the value; zero or negative logs a valueless event, e.g. value 0 with
		// track_type 1 calls trackEvent(category, name); purchase and spend take name and value in
		// different argument orders.
		if( value > 0 ){
			switch(track_type){
    		case 1:
    			Analytics.trackPurchase(category, value, name);
    			break;
    		case 2:
    			Analytics.trackSpend(category, name, value);
    			break;
    		default:
    			Analytics.trackEvent(category, name, value);
    			break;
			}
    		
		} else{
			Analytics.trackEvent(category, name);
		}
		
	}
	
    /**
     * ウェブページ
     */
    public static void OnCallWebPage( String https_url_str, int web_type ){
    	// URL保持
		Log.i("OnCallWebPage", "OnCallWebPage data = " + https_url_str);
		// URL and type are stored on the activity before message 130 is queued so the handler can
		// read them.
		mContext.HttpsStr = https_url_str;
		mContext.HttpsType = web_type;
        
    	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 130 ) );
    	
		
    }
    
    /**
     * APK 再インストール
     */
    public static void OnApkReinstall(){
        	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 140 ) );
    }
    
    /**
     * Yahoo ID
     */
    public static void OnCallYahooID( int type ){
   	 	// type is not used.
   	 	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 10000 ) );
    }
      
    /**
     * Yahoo 広告
     */
    public static void OnCallYahooADWebView( int url_num ){
		mContext.url_position = url_num;
   	 	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 110 ) );
        	
    }

    /**
     * Exit 呼び出し
     */
    public static void OnExitMenu(){
        	mContext.AppProcHandler.sendMessage( mContext.AppProcHandler.obtainMessage( 9999 ) );
    }

    public static void OnCheatAppCheck( int num ){
    }
    
    public static void OnBlackUserFinish(){
    }
    
    /**
     * 特になにもしていない関数群
     */
    public static void OnReviewPage(){
    }
    
    public static void OnShowFrogFreeShop(){
    }
    
    public static void OnShowTnkFreeShop(){
    }
    
    
    public static void OnMovieRun(){
    }
    
    
    public static void OnEventPage( int event_num ){
    }
    
   public static void OnOpenFeintSet(int type) {
    }
     
   public static void OnOpenFeintScoreUp(int type, int score) {
    }


    	/**
    	 *　フリーコイン獲得用
    	 */
    	public static void OnGetFreeCoin(){
    	}
     
    	public static void OnUserInfoJSONSend(){
    	}
    	
    /**
     * バナー表示
     */
     public static void OnShowBanner(){
     	mContext.showBanner();
     }
    	
     /**
      * バナー非表示に
      */
 	public static void OnRemoveBanner(){
 		mContext.removeBanner();
      }
 	

 	public static void OnBannerVisible( int flag ){
 		// Only 1 shows the banner; every other flag hides it.
 		if( flag == 1 ){
 			mContext.setVisibleBanner(true);
 		} else {
 			mContext.setVisibleBanner(false);
 		}
 		
  	}

    private static native void nativeInit( byte[] appVersion, byte[] loginAuth );
    /**
     * Receives the bytes built in onSurfaceCreated, where getBytes uses the platform default
     * charset.
     */
    private static native void nativeInitWithMainTenanace( byte[] appVersion,byte[] loginAuth,byte[] jsonVersion);
 	/**
    * GL初期化
    */
    private static native void nativeGLInit();

   /**
    * ゲームループ
    */
    private static native void nativeRender();

    private static native void nativeResume();
    private static native void nativePause(int flag, int frame);

    /**
    * レンダリングサイズ変更
    * @param w 変化後の幅
    * @param h 変化後の高さ
    */
    private static native void nativeResize(int w, int h);
    
    /**
     * OnItemResult's resultcode arrives as iItemIndex and its status as iBuyItemResultStatus.
     */
    private static native void nativeItemResult(int iItemIndex , int iBuyItemResultStatus );

}
