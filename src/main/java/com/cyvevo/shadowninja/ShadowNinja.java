/*
 * Runs the game's main Android activity on top of CletActivity, turning numbered user events from
 * the game into banner, interstitial, offer-wall, reward-video and in-app purchase calls.
 * onReciveUserEvent reduces each msg.what modulo 2000 to an action code and switches on it.
 * Purchase results and rewards go back to the game through onSendUserEvent as PLYType ordinals.
 * Static state (_this, noAd, bAdRun, count, itemCode) is shared between instance callbacks and
 * static helpers, so onCreate must set _this before the ad setup runs. Closing takes two finish
 * calls: the first shows an exit ad, and a later finish call or activity result actually closes
 * the activity.
 */
package com.cyvevo.shadowninja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.List;

import com.beyond.BeyondActivity;
import com.beyond.BeyondBridge;
import com.beyond.CletActivity;
import com.google.android.gms.ads.AdSize;
import com.fenvorix.admob.AdMobController;
import com.fenvorix.purchase.PurchaseActivity;
import com.playhaven.android.Placement;
import com.playhaven.android.data.Reward;
import com.cyvevo.ad.applovin.AdRewardVideos;
import com.cyvevo.ads.adcolony.AdColonyV4Video;
import com.cyvevo.ads.adcolony.AdColonyVideo;
import com.cyvevo.ads.mobilecore.AdMobileCore;
import com.cyvevo.ads.playhaven.AdPlayHaven;

public class ShadowNinja extends  CletActivity {
	
	/**
	 * Placement names indexed by ePH_Placements ordinal, so both lists must keep the same order
	 * and length (seven entries each); isPlacements returns an ordinal that indexes this array
	 * directly.
	 */
	public static String [] sPH_Placements = {
		"whatsnewgame",		// 신규 게임 소개 
		"menu",				// 메뉴 
		"free_reward",		// 무료 보상 
		"interstitialad",	// 전환 광고 
		"moregames", 		// 기타 게임 모아서 띄우는 거 
		"admob", 			// 에드몹 광고 
		"exit",				// app 종료 플레이헤븐 광고 
	};
	
	private static String inapp0 = "point_4000";
    private static String inapp1 = "point_15000";
    private static String inapp2 = "point_50000";
    private static String inapp3 = "point_100000";
    private static String inapp4 = "point_200000";
    private static String inapp5 = "point_500000";
    private static String inapp6 = "unsealing";
    private static String inapp7 = "revival10";
    private static String inapp8 = "on_admob_plus_8000";
    
    /**
     * Product ids in purchase order; getSku returns an index into this array, and the same index
     * selects the toast text in iabMessage, so the two arrays must stay parallel.
     */
    private static String[] iab = {inapp0, inapp1, inapp2, inapp3, inapp4,inapp5,inapp6,inapp7,inapp8};
    
	private static String[] iabMessage = {
		"Purchase Succeed 4,000 Point",
		"Purchase Succeed 15,000 Point",
		"Purchase Succeed 50,000 Point",
		"Purchase Succeed 100,000 Point",
		"Purchase Succeed 200,000 Point",
		"Purchase Succeed 500,000 Point",
		"Purchase Succeed Unsealing Skills",
		"Purchase Succeed Revival x 10",
        "Purchase Succeed Remove Ad"
    };
    /**
     * Holds the pending product id between a purchase request and the next onResume, which checks
     * the purchase and clears it; null means no purchase is pending.
     */
    private static String itemCode = null;
	
    private static boolean noAd = false;		// 광고를 제거 했느개 안했느냐?
    private static int bannerid = 1713033990;
    
    private static ShadowNinja _this = null;
    /**
     * Set once adRunnableOnce has queued its setup, so the MobileCore, AdColony and reward-video
     * objects are created at most once per process.
     */
    private static boolean bAdRun = false;
    
    /**
     * Counts showInterstitial calls that pass the ad-free and network checks; showInterstitial
     * cycles it modulo 30 to space out ads.
     */
    static int count = 0;

    boolean isAdColony = false;

    String adColony = null;

	/**
	 * False until the first finish call has tried to show an exit ad; after that, finish and
	 * onActivityResult close the activity.
	 */
	boolean isFinish = false;
	
	public MyButton noAdButton = null;
	public MyButton MoreButton = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		String [] effectSounds = {
				"snd/1.ogg", "snd/2.ogg", "snd/3.ogg", "snd/4.ogg", "snd/5.ogg",
				"snd/6.ogg", "snd/8.ogg", "snd/9.ogg", "snd/10.ogg", "snd/11.ogg", 
				"snd/12.ogg", "snd/13.ogg", "snd/14.ogg", "snd/17.ogg", "snd/18.ogg",
				"snd/19.ogg", "snd/20.ogg", "snd/21.ogg", "snd/22.ogg", "snd/23.ogg",
				"snd/24.ogg", "snd/25.ogg", "snd/26.ogg", "snd/27.ogg", "snd/28.ogg",
				"snd/29.ogg", "snd/30.ogg", "snd/31.ogg", "snd/32.ogg", "snd/33.ogg",
				"snd/34.ogg", "snd/35.ogg", "snd/36.ogg", "snd/37.ogg", "snd/40.ogg",
				"snd/41.ogg", "snd/42.ogg"};
		
		// Makes the hardware volume keys control music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState, effectSounds);
        super.setNotBuyEvent(true);
     
        // Must come before adRunnable, whose runnable reads _this; on the UI thread runOnUiThread
        // runs it at once.
        _this = this;

        // 배너와 전면 광고 초기화 
        ShadowNinja.adRunnable(this);
		                
        // 인앱결제 초기화 
        super.initPurchase("com.cyvevo.shadowninja", 
        		inapp0 + "@@" +
        		inapp1 + "@@" +
        		inapp2 + "@@" +
        		inapp3 + "@@" +
        		inapp4 + "@@" +
        		inapp5 + "@@" +
        		inapp6 + "@@" +
        		inapp7 + "@@" +
        		inapp8, null, 0);
        
        settingNoAdButton();
		
    }
	
	
	/**
	 * Creates the interstitial, offer-wall and reward-video providers on the UI thread, each only
	 * when the device's API level is at least the one checked, and only on the first call.
	 */
	public static void adRunnableOnce(final Activity activity) { 
		// 광고를 한번만 초기화 한다.  
		if(bAdRun == false) {
			bAdRun = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					    // 전면 광고 및 더보기 
					    new AdMobileCore(activity, handler, "YOUR_MOBILECORE_DEV_HASH");
					}
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// 보상형 동영상 
						new AdColonyV4Video(activity, handler, "version:1.0,store:google","YOUR_ADCOLONY_APP_ID","YOUR_ADCOLONY_ZONE_ID");
						// Passes _this instead of activity, so it relies on onCreate having set
						// the static reference.
						new AdRewardVideos(_this, handler);
					}
					
				}
			});
		}
	} 
	
	
	/**
	 * Unlike adRunnableOnce this has no guard and runs on every onCreate.
	 */
	public static void adRunnable(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 배너 
				AdMobController.tryCreateBanner(activity, handler, "YOUR_ADMOB_AD_UNIT_ID", "",
						Gravity.CENTER_HORIZONTAL | Gravity.TOP,	AdSize.BANNER,
						bannerid);

				// 전면 광고 
				new AdPlayHaven(_this, handler, "YOUR_PLAYHAVEN_TOKEN",
						"YOUR_PLAYHAVEN_SECRET", "YOUR_GCM_SENDER_ID");
				AdPlayHaven.preload(new Placement("whatsnewgame"));
			}
		});
	}
	
	/**
	 * Opens the system share chooser with a plain-text recommendation message; it relies on _this,
	 * so it must not be called before onCreate.
	 */
	public static void shareApp(){
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(Intent.EXTRA_SUBJECT, "심심하고 따분할때?");
        msg.putExtra(Intent.EXTRA_TEXT, "친구가 추천하는게임!!\n "
        		+ "무료로 즐겨보세요.\n https://play.google.com/store/apps/details?id=com.fenvorix.google.minihero");
        
        msg.putExtra(Intent.EXTRA_TITLE, "모두가 즐거운 미니게임");
        msg.setType("text/plain");
        _this.startActivity(Intent.createChooser(msg, "미니게임히어로즈 추천"));
	}

	/**
	 * Event kinds sent back to the game; the ordinal is the number passed on, so REWARD_DIAMOND is
	 * 0 and IAB is 3, and reordering changes what the game receives.
	 */
	enum PLYType {
		REWARD_DIAMOND,
		REARD_REVIVAL,
		REWARD_COSTUM,
        IAB
	}
	
	@Override
	public void onReciveUserEvent(Message msg)
	{
		super.onReciveUserEvent(msg);
		
		int action = 0;
		
		if(msg != null) {
			boolean adshow = false;
			Log.v("Key", "onReciveUserEvent "+msg.what);
			// Only the remainder matters, so 2800 becomes action 800 (purchase request) and 2700
			// becomes 700 (more games).
			action = msg.what % 2000;
			// Actions 0 to 6 match a placement ordinal; for example what 2004 gives action 4 and
			// preloads "moregames", while action 3 shows an interstitial instead and returns -1.
			int placeID =  isPlacements(action);
			if(placeID != -1)
				AdPlayHaven.preload(sPH_Placements[placeID]);		// 요청을 했으면 -> 등록된 id를 선언한다.
			
			// Cases that set adshow (pause and the ad start point) trigger the one-time provider
			// setup after the switch, unless ads were removed.
			switch(action){
				case 100: 	// 게임시작 
					BeyondActivity.isAppHandleReturnKey = false;
					adshow = false;
					break;				
				case 110: 	// 일시중지  
					BeyondActivity.isAppHandleReturnKey = true;
					adshow = true;
					break;	
				case 200: 	// 일련의 광고 시작점
					adshow = true;
					break;				
				case 202: 	// 배너 삽입 
					// With ads removed the banner stays hidden and the remove-ads button is not
					// offered.
					if(noAd) 
						AdMobController.setVisible(this, false, bannerid);
					else{
						AdMobController.setVisible(this, true, bannerid);			// 배너를 붙인다.
						showNoAdButton(true);
					}
					break;
				
				case 203: 	// 배너 삽입해제 
					AdMobController.setVisible(this, false, bannerid);
					break;
					
				case 300: 	// 스티커 알림
					if(noAd == false)
					 AdMobileCore.showStikee();
					
					break;	
					
				case 301: 	// 스티커 알림 삭제 
					AdMobileCore.hideStikee();
					break;	

				// AdColony 광고 상태를 받는다.
				case 500: 
					adshow = false;
					// Keeps the AdColony status string sent by the game; it must be a String or
					// the cast throws.
					adColony = (String)msg.obj; 
					
					break;	
					
					// 보상시 돈 얻음 
				case 601: 
					onSendUserEvent(PLYType.REWARD_DIAMOND, msg.arg1);
					adshow = false;
					break;	
					
				case 700: 	// 더보기 게임 광고 
					AdPlayHaven.preload("moregames");
					adshow = false;
					break;	
					
				case 800: 	// 인앱 구매 요청 
					// If an earlier purchase is still unconsumed, isPurchase reports it to the
					// game and no new purchase starts.
					if(!isPurchase()) {
				        // The request string packs prefix, product id and index with "@@"; for
				        // arg1 8 it is "purchase@@on_admob_plus_8000@@8".
				        itemCode = "purchase@@"+iab[msg.arg1]+"@@"+msg.arg1;
						Log.v("ads", "requestPurchase : " + iab[msg.arg1]+","+ msg.arg1);
						requestPurchase(itemCode);								// 구매 시작함  
						// Replaced with the bare id so onResume sees a pending purchase and checks
						// its result when the purchase screen closes.
						itemCode = iab[msg.arg1];
					}
					break;
				case 801: 	// 인앱결제시 : 구매하고 삭제하지 않았을때 삭제 
					// Passes true to getPurchaseResult for the product at arg1, then clears the
					// pending id so onResume does not check it again.
					getPurchaseResult(iab[msg.arg1], true);
					Log.v("ads", "delete : " + iab[msg.arg1]);
					itemCode = null;
					break;
				case 802: 	// 인앱결제시 : 구매 내역 확인 
					isPurchase();
					break;
				
				case 900: 	// 광고제거 유무 
					// Any non-zero arg1 marks ads as removed; this flag gates the banner, sticky
					// ad, interstitials and remove-ads button everywhere else.
					noAd = msg.arg1 != 0;
					if(noAd){
						AdMobController.setVisible(this, false, bannerid);
					}
					break;		
				case 901: 	// 광고제거 버튼 보이기
					
					showNoAdButton(true);
					break;
				case 902: 	// 광고제거 버튼 숨기기
					
					showNoAdButton(false);
					break;	
			}
		
			if(adshow){
				if(noAd == false)
					adRunnableOnce(_this);
			}
		}
	}
	
	/**
	 * Returns the ordinal for a normal placement, or -1 both for an unknown id and for the
	 * interstitial slot, which is shown here as a side effect.
	 */
	public static int isPlacements(int placeID){
		// id를 검색한다.
		ePH_Placements [] list = ePH_Placements.values();
		for(ePH_Placements place : list){
			if(place.ordinal() == placeID){
				if(placeID == ePH_Placements.INTERSTITIALAD.ordinal()){
					// 전환 광고 
					Log.v("ads", "place = " + placeID);
					showInterstitial();
					return -1;
				}
				else{
					return place.ordinal(); 		// 일반 플레이 헤븐 광고 
				}
			}
		}
		return -1;
	}

	/**
	 * Shows nothing when ads are removed or there is no active network. A ready reward video is
	 * always preferred; otherwise the call count picks the ad, so with count 35 the slot is 35 %
	 * 30 = 5 and the offer wall is tried, falling back to a PlayHaven interstitial if it does not
	 * show.
	 */
	public static void showInterstitial(){
		// 광고를 제거한 유저인지 검사
		if(noAd == false){
			// 신규 인터넷 유무 검사
			if(BeyondBridge.getActiveNetType() != -1){
				int localcount = count++;
				localcount %= 30;

				if(AdRewardVideos.isRewardVideo()) {
					AdRewardVideos.showable();
				}
				else {

		            switch(localcount) {
		            case 0:
		            	AdRewardVideos.showable();
						break;
		            case 5:
		                // 노션널 어드 오퍼월
		                if(!AdMobileCore.showOfferWall(false)) { // bForce : false
		                    AdPlayHaven.preload("interstitialad");
		                }
		                
		                break;
		            case 15:
		                AdPlayHaven.preload("interstitialad");
		                break;
		            default:
		                break;
		            }
				}
			}
		}
	}

	/**
	 * Returns true when there is a network, even if no ad actually appears, so the caller waits
	 * for a second finish; false means no network and the caller closes at once.
	 */
	public boolean showFinishAd(){
		// Mobile Core와 PlayHeaven을 이용해서 뒤로가기 광고를 보여간다.
		boolean result = true;
		// 신규 인터넷 유무 검사
		if(BeyondBridge.getActiveNetType() != -1){
			if(!AdMobileCore.showOfferWall(true))
				AdPlayHaven.preload("exit");	// play haven app 종료 광고 
		}
		else
			result = false;

		return result;
	}

	/**
	 * The first call shows an exit ad and leaves the activity open unless there is no network; it
	 * then sets isFinish so the next call closes.
	 */
	@Override
	public void finish() {
		// 두번째 호출이면 그냥 빠져 나간다.
		if(isFinish)
			super.finish();
		else{
			if(!showFinishAd())		// 강종하는 광고를 보인다.
				super.finish();
			isFinish = true;
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After an exit ad has been tried, any returning activity closes the app rather than
		// handling its result.
		if(isFinish)
			super.finish();
		else {
			if (data != null) {
				Log.v("Key", "onActivityResult ----" + requestCode + "," + isFinish + "," + data.getPackage());

				// 1. Get bundle data 
				Log.v("Key", "Reward Collected --2");
				final Bundle adData = data.getBundleExtra("data");
				Log.v("Key", "Reward Collected --3");
				if(adData != null && adData.containsKey("data.reward")){
					Log.v("Key", "Reward Collected --");
					// Rewards come from the "data.reward" list inside the "data" bundle extra;
					// only rewards tagged "point" are credited, by their quantity, as diamond
					// rewards.
					final List<Reward> rewards = adData.getParcelableArrayList("data.reward");
					for (Reward reward : rewards) {
						// 2. tag & Qty
						Log.v("Key", "Reward Collected: " +reward);
						if(reward.getTag().equals("point")){
							onSendUserEvent(PLYType.REWARD_DIAMOND, reward.getQuantity());
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AdColonyVideo.onResume();

		// A pending purchase means the user has come back from the purchase flow, so its result is
		// checked once and the marker cleared.
		if (itemCode != null) {
			isPurchase();
			itemCode = null;
		}
	}

	@Override
	public void onPause() {
		Log.v("ads", "onPause:");
		super.onPause();
		AdColonyVideo.onPause();
	}

	/**
	 * Asks for the current purchase without consuming it, maps the id to its iab index, and on a
	 * match sends an IAB event and a toast; returns whether a known purchase was found.
	 */
	private boolean isPurchase(){
        // 구매를 했으면 true를 함
		boolean is = false;
        String pID = getPurchase(false);
        int result = getSku(pID);
		if(result != -1){
			onSendUserEvent(PLYType.IAB, result);
			showMessage(result);
			is = true;
		} 
		return is;
	}
	
	
	/**
	 * Linear search of iab; returns -1 for null, empty or unknown ids.
	 */
	private int getSku(String pID){
		int result = -1;
        if(pID != null && pID != "") {
			int index = 0;
			for(String item : iab){
				if(item.equals(pID)) {
					result = index;
					break;
				}
				index++;
			}
		}
		return result;
	}

	public void onSendUserEvent(PLYType type, int value) {
		CletActivity.handleSendUserEvent2(type.ordinal(), value, null);
	}

	public static void showMessage(int num) {
		 Toast.makeText(PurchaseActivity.mainActivity, iabMessage[num], Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows an OK/CANCEL dialog; OK plays the AdColony video for the given zone, and both buttons
	 * dismiss the dialog.
	 */
	private void show(String title, String result, final String zone) {
		showDlg(title, result,1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
						dialog.dismiss();
						AdColonyV4Video.runable(zone, false);

				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds the dialog on BeyondActivity.context and always returns 0.
	 */
	public int showDlg(String title, String contents, int mode,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				BeyondActivity.context);

		alertDialogBuilder.setTitle(title);

		alertDialogBuilder.setMessage(contents);

		if (mode == 11) {
			alertDialogBuilder.setPositiveButton("OK", listener);
		} else {
			alertDialogBuilder.setPositiveButton("OK", listener);

			alertDialogBuilder.setNegativeButton("CANCEL", listener);

		}

		alertDialogBuilder.show();

		return 0;

	}

	/**
	 * Both buttons post messages back through BeyondActivity.handler: 2800 with arg1 8 arrives as
	 * a purchase request for the remove-ads product, and 2700 as the more-games placement.
	 */
	public void settingNoAdButton() // 광고 제거 버튼
	{
		Message msgAdmob = new Message();
		msgAdmob.what = 2800;
		msgAdmob.arg1 = 8;
		noAdButton = new MyButton(this, BeyondActivity.handler, msgAdmob);
		noAdButton
				.setLayout(
						CletActivity.vg,
						getApplicationContext().getResources().getDrawable(
								R.drawable.tv_ad2), 20, 100);

		Message msgMore = new Message();
		msgMore.what = 2700;
		MoreButton = new MyButton(this, BeyondActivity.handler, msgMore);
		MoreButton
				.setLayout(
						CletActivity.vg,
						getApplicationContext().getResources().getDrawable(
								R.drawable.more), 20, 230);
		
	}

	/**
	 * Runs on the UI thread; showing keeps the remove-ads button hidden once ads are removed but
	 * always shows the more-games button, while hiding affects both only when the remove-ads
	 * button exists.
	 */
	public void showNoAdButton(final boolean bShow) {
		_this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(bShow) {
					if(noAd==false)
						if ( noAdButton != null ) noAdButton.show(true);
					MoreButton.show(true);
				} else {
					if ( noAdButton != null ) {
						noAdButton.show(false);
						MoreButton.show(false);
					}
				}
			}
		});
	}
	
	
	enum ePH_Placements{
		WHATSNEW,
		MENU,
		FREE_REWARD,
		INTERSTITIALAD,
		MOREGAMES,
		ADMOB_REWARD,
		EXIT_AD,
	}
}
