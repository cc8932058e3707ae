/*
 * Acts as a short-lived dispatcher. onCreate reads the RewardType extra, runs the matching reward
 * action and finishes immediately, so it shows no screen of its own. Actions open the AppDriver or
 * CAReward offer screens with the device id from UtilUUID, connect to or query Tapjoy, or open a
 * Flurry catalog. Tapjoy point replies come back through the notifier methods, and only
 * getUpdatePoints passes the total on to Utility.CallTapjoyCallback; the other methods just print.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

import jp.co.gartazo.murderroom_hh.android.activity.util.UtilUUID;

import net.adways.appdriver.sdk.AppDriverFactory;

public class RewardActivity extends Activity
			implements TapjoyNotifier,TapjoyEarnedPointsNotifier,TapjoyAwardPointsNotifier{
	   
	public static final String TAPJOY_APP_ID      = "YOUR_TAPJOY_APP_ID";
	public static final String TAPJOY_SECRET_KEY  = "YOUR_TAPJOY_SECRET_KEY";
	public static final String FLURRY_API_KEY     = "YOUR_FLURRY_API_KEY";
	
	static final int APPDRIVER_SITE_ID   = 3078;
	static final int APPDRIVER_MEDIA_ID  = 725;
	static final String APPDRIVER_SITE_KEY    = "YOUR_APPDRIVER_SITE_KEY";


	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
  	  
      //Bundleを取得
	  Intent intent = getIntent();
	  Bundle extras = intent.getExtras();
	  String rewardType = extras.getString("RewardType");
	
	  // The checks are separate ifs, but distinct string values mean at most one action runs. An
	  // unknown type runs none, and the activity simply finishes. Activities started before finish
	  // keep running.
	  if(rewardType.equals("AppDriver")){
	      	AppDriver();
	}
  
	if(rewardType.equals("Tapjoy")){
		Tapjoy();
	}

	if(rewardType.equals("LoadTapjoy")){
		LoadTapjoy();
	}
	      
	if(rewardType.equals("CheckTapjoy")){
		CheckTapjoy();
	}

	if(rewardType.equals("CAReward")){
		CAReward();
	}

	if(rewardType.equals("Flurry")){
		Flurry();
	}
  
	  finish();
   }
	
   /**
    * AppDriverメソッド
    */
 	public void AppDriver(){
       // 広告一覧のActivity定義(必須)
		String adId =  UtilUUID.id(this);
 		 Intent intent = new Intent(this, AppDriverFactory.getPromotionClass(this));
        intent.putExtra("MEDIA_ID", APPDRIVER_MEDIA_ID); // 媒体ID(必須)
        
        // The offer screen opens only when UtilUUID returns a non-empty id; otherwise nothing is
        // started.
        if (adId != null && "".equals(adId) == false){
	        intent.putExtra("IDENTIFIER", adId);    
	        startActivity(intent);	    
        }
	}

 	/**
 	 * The other Tapjoy actions call getTapjoyConnectInstance, so they rely on the connection this
 	 * method sets up with requestTapjoyConnect.
 	 */
 	public void LoadTapjoy(){
     	TapjoyLog.enableLogging(true);

     	System.out.println("CALLING LoadTapjoy-0 !!!!!!!!!!!!!!!!!!!!!!!");
          	
    	    //Tapjoyと接続を行う。
	    	TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
	    			TAPJOY_APP_ID, 
	    			TAPJOY_SECRET_KEY);

	    	//AdIDをUserIDとして設定する
	    	String adId =  UtilUUID.id(this);
	        // The device id from UtilUUID becomes the Tapjoy user id, which ties point balances to
	        // that id.
	        TapjoyConnect.getTapjoyConnectInstance().setUserID(adId);
	        
			//通貨数変動の際に呼び出されるメソッド
	        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);

	       	System.out.println("CALLING LoadTapjoy-1 !!!!!!!!!!!!!!!!!!!!!!!");
    }

 	/**
 	 * ポイントのCheckロード
 	 */
 	public void CheckTapjoy(){

 		// The balance reply arrives in getUpdatePoints, or in getUpdatePointsFailed on error.
 		System.out.println("CALLING CHECK CheckTapjoy-1 !!!!!!!!!!!!!!!!!!!!!!!");

 		//ポイントのチェックロード
 		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);


       	System.out.println("CALLING CHECK CheckTapjoy-2 !!!!!!!!!!!!!!!!!!!!!!!");
 	}
 	
 	/**
 	 * Tapjoyメソッド
 	 */
 	public void Tapjoy(){
 		//通貨IDを指定してオファー一覧を表示する
 		
 		boolean paymentType = false;
 		TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(
 				TAPJOY_APP_ID, paymentType);
 	}
 	
 	/**
 	 * CARewardメソッド
 	 */
 	public void CAReward(){
	      String adId =  UtilUUID.id(this);
	      // Uses the same non-empty id rule as AppDriver. The id becomes the USER_ID extra, and
	      // CARMediaActivity loads nothing without it.
	      if (adId != null && "".equals(adId) == false){
	       	  Intent intent = new Intent(this, CARMediaActivity.class);
 	          intent.putExtra("USER_ID", adId);    
 	          startActivity(intent);	    
        }
	}
  
 	/**
 	 * Flurryメソッド
 	 */
 	public void Flurry(){
 		System.out.println("Flurry1");
	    FlurryAgent.getAppCircle().openCatalog(this, "APP_REWARD_HOOK");
 		System.out.println("Flurry2");
 	}

	//for Tapjoy***********************************************************************************
	    @Override
		public void getUpdatePoints(String currencyName, int pointTotal) {
	    	System.out.println("getUpdatePoints: "+currencyName+" " +pointTotal);
	    	
	    	// The reported total balance, not the amount just earned, is what the game receives.
	    	Utility.CallTapjoyCallback(pointTotal);

		}
		@Override
		public void earnedTapPoints(int amount) {
	    	System.out.println("earnedTapPoints: "+amount);
		}
		@Override
		public void getUpdatePointsFailed(String error) {
	    	System.out.println("getUpdatePointsFailed: "+error);
		}
		  @Override
		  public void getAwardPointsResponse(String currencyName, int pointTotal) {
			  System.out.println("getAwardPointsResponse: "+ currencyName+ " "+pointTotal);
		  }
		  @Override
		  public void getAwardPointsResponseFailed(String error) {
			  System.out.println("getAwardPointsResponseFailed: "+error);
		  }


}
