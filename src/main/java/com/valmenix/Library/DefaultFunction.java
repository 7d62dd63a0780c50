/*
 * Connects the native game code to Android services: the constructor loads an interstitial ad,
 * creates a Handler and runs the two native init hooks, and the game then calls the public methods
 * for ads, analytics events, dialogs and device facts. Work that touches views or ad and analytics
 * SDKs is posted to `_handler`, so it runs on the thread that built the object. Video results from
 * Unity Ads and AdColony both arrive through the listener callbacks and go back to native code as
 * one boolean via `nativeDefaultAdComplete`. The device getters run on the caller's thread and
 * return strings, using a fixed fallback when data is missing.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.valmenix.hero.R;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Implements both listener interfaces so that either video network can report its result through
 * this one object.
 */
public class DefaultFunction implements IUnityAdsListener, AdColonyV4VCListener
{
	/**
	 * Native hooks; the constructor calls the two init methods, and the ad callbacks report
	 * through nativeDefaultAdComplete.
	 */
	private native void nativeDefaultFunctionInit();
    private native void nativeDeviceInfoInit();
	private native void nativeDefaultAdComplete(boolean complete);
    private native void nativeDefaultTapjoyFinish();
    private native boolean nativeDefaultTapjoyReceiveCheck();
    private native void nativeDefaultTapjoyReceive(int amount);
    private native void nativeDefaultNudgeDeepLink(String url);
    private native void nativeDefaultNudgePromotionShopRate(String key, float value);
    private native void nativeDefaultNudgePromotionShopPrice(String key, int value);
    private native void nativeDefaultNudgeReward(String key, int value, String message);
    private native void nativeDefaultNudgePromotionCash(String accesstoken);

    /**
     * Static so other code can reach the current instance and activity; each new DefaultFunction
     * overwrites both.
     */
    public static Activity _activity;
	public static DefaultFunction _this;
    /**
     * Bound to the Looper of the thread that runs the constructor; each posted task runs on that
     * thread.
     */
    private Handler _handler;

    private static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Dialog texts set by FinishBack and read later by its posted task.
     */
    public String _msg;
    public String _yes;
    public String _no;
    /**
     * Each holds the last argument passed to EventRetent, EventFirst or EventBuy; the posted task
     * reads the field when it runs, not when it is posted.
     */
    String _currentActivity;
    String _currentFirst;
    String _currentBuy;

    InterstitialAd mInterstitialAd;

    public DefaultFunction(Activity act)
    {
        _this = this;
        _activity = act;

        mInterstitialAd = new InterstitialAd(act);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);

        // Reloading after every close keeps a fresh interstitial ready for the next ShowCrossAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // First load; isLoaded stays false until this request finishes.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        _handler = new Handler();

        // Native initialization runs last, once the ad and handler fields are set.
        nativeDefaultFunctionInit();
        nativeDeviceInfoInit();
	}

	/**
	 * Starts the analytics session and moves Unity Ads onto the current activity; Pause ends the
	 * session.
	 */
	public void Resume()
	{
        EventStart();
        UnityAds.changeActivity(_activity);
	}

	public void Pause()
	{
        EventExit();
	}

	/**
	 * Methods that post tasks dereference _handler, so they must be called before Destroy.
	 */
	public void Destroy()
	{
        if(_handler != null) {
            _handler = null;
        }
	}

	public void ExitGame()
	{
        _activity.finish();
    }
	
	/**
	 * The url goes straight to Uri.parse; startActivity throws ActivityNotFoundException when no
	 * app can view it.
	 */
	public void OpenWeb(final String url)
	{
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _activity.startActivity(intent);
    }

    /**
     * If the interstitial has not finished loading, the call shows nothing and is not retried.
     */
    public void ShowCrossAd()
    {
        _handler.post(new Runnable() {
            public void run() {
                System.out.println("cross ad open");
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();

            }
        });
    }



    /**
     * Must run before ViewVideoAd so that both networks are configured and this object receives
     * their callbacks.
     */
    public void InitAd()
    {
        AdColony.configure(_activity,"version:1.0,store:google","YOUR_ADCOLONY_APP_ID","YOUR_ADCOLONY_ZONE_ID");
        AdColony.addV4VCListener(this);

        UnityAds.init(_activity, "YOUR_UNITY_ADS_GAME_ID", this);
    }



    /**
     * Tries the Unity Ads "rewardedVideo" zone first and falls back to an AdColony rewarded video
     * when Unity Ads cannot show.
     */
    public void ViewVideoAd()
    {
        _handler.post(new Runnable() {
            public void run() {

                UnityAds.setZone("rewardedVideo");
                if ( UnityAds.canShow()) {
                    UnityAds.show();
                }
                else
                {
                    AdColonyV4VCAd ad = new AdColonyV4VCAd();
                    ad.show();

                }

            }
        });

    }

    public void onVideoStarted() {

    }

    @Override
    public void onFetchCompleted() {

    }

    /**
     * A failed fetch is reported to native code as an incomplete ad.
     */
    @Override
    public void onFetchFailed() {
        nativeDefaultAdComplete(false);
    }

    @Override
    public void onHide() {

    }

    public void onShow() {

    }



    /**
     * Maps the Unity Ads result: a skipped video reports false and a fully watched one reports
     * true.
     */
    @Override
    public void onVideoCompleted(String itemId, boolean skipped) {
        if(skipped)
            nativeDefaultAdComplete(false);
        else
            nativeDefaultAdComplete(true);



    }

    /**
     * Passes AdColony's success flag through unchanged, so both networks report through the same
     * native call.
     */
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        nativeDefaultAdComplete(reward.success());
    }

    public void KakaoFinish()
	{

	}

    /**
     * Each analytics call is posted, so it runs on the handler's thread whatever thread calls it.
     */
    public void EventStart()
    {
        _handler.post(new Runnable() {
            public void run() {
                IgawCommon.startSession(_activity);
            }
        });
    }

    public void EventExit()
    {
        _handler.post(new Runnable() {
            public void run() {
                IgawCommon.endSession();
            }
        });
    }

    public void EventFirst(String first)
    {
        _currentFirst = first;
        _handler.post (new Runnable() {
            public void run() {
                IgawAdbrix.firstTimeExperience(_currentFirst);
            }
        });
    }

    public void EventRetent(String retention)
    {
        _currentActivity = retention;
        _handler.post(new Runnable() {
            public void run() {
                IgawAdbrix.retention(_currentActivity);
            }
        });
    }

    public void EventBuy(String buy)
    {
        _currentBuy = buy;
        _handler.post(new Runnable() {
            public void run() {
                IgawAdbrix.buy(_currentBuy);
            }
        });
    }

    /**
     * Shows the view with id Admob; CloseAd sets it to GONE, which also removes its space from the
     * layout.
     */
    public void OpenAd()
    {
        _handler.post(new Runnable() {
            public void run() {
                RelativeLayout layout = _activity.findViewById(R.id.Admob);
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void CloseAd()
    {
        _handler.post(new Runnable() {
            public void run() {
                RelativeLayout layout = _activity.findViewById(R.id.Admob);
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empty arguments get defaults: "" becomes "Exit", "Yes" or "No". Yes moves the task to the
     * back and finishes the activity; No just dismisses the dialog.
     */
    public void FinishBack(String msg, String yes, String no)
    {
        _msg = msg;
        _yes = yes;
        _no = no;

        System.out.println("finish");
        _handler.post (new Runnable() {
            public void run() {
                System.out.println("finish1");
                if(_msg.equals(""))
                    _msg = "Exit";
                if(_yes.equals(""))
                    _yes = "Yes";
                if(_no.equals(""))
                    _no = "No";

                new AlertDialog.Builder(_activity)
                        .setMessage(_msg)
                        .setPositiveButton(_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _activity.moveTaskToBack(true);
                                _activity.finish();
                            }
                        })
                        .setNegativeButton(_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
    }

	/**
	 * Returns the first IPv4 address that is not loopback, in the order the interfaces are
	 * enumerated; IPv6 addresses are skipped. Returns "" when none exists or the interfaces cannot
	 * be read.
	 */
	public String GetIPAddress() 
	{
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{        
				NetworkInterface intf = en.nextElement();        
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{            
					InetAddress inetAddress = enumIpAddr.nextElement();            
					if (!inetAddress.isLoopbackAddress()) 
					{                
						if (inetAddress instanceof Inet4Address) 
						{                    
							return inetAddress.getHostAddress();                
						}            
					}        
				}    
			}
		}
		catch (SocketException e)
		{        
			e.printStackTrace();
		}
		
		return "";
	}


	/**
	 * Only the Wi-Fi state is checked. Any other connection, no Wi-Fi hardware, or a missing
	 * ConnectivityManager, reports "3G".
	 */
	public String GetDeviceNetwork()
    {
        ConnectivityManager conMan = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {

	        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        State wifi = wifiInfo != null ? wifiInfo.getState() : State.UNKNOWN;

	        // A Wi-Fi link that is still connecting already counts as "Wifi".
	        if (wifi == State.CONNECTED || wifi == State.CONNECTING) { 
	        	return "Wifi";
	        }
	        else
	        {
	        	return "3G";
	        }
        }

        return "3G";
    }

	/**
	 * Prefers the network country from telephony, uppercased (e.g. "us" becomes "US"), then the
	 * configured locale's country, and returns "ZZ" when both are empty.
	 */
	public String GetCountryCode()
	{ 
	    String result = null;
	    TelephonyManager tm = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE); 

	    if(tm != null)
	    {
	        result = tm.getNetworkCountryIso().toUpperCase(); 
	        if(result != null && result.length() != 0) 
	        { 
	            return result; 
	        } 
	    } 
	     
	    Locale locales = _activity.getResources().getConfiguration().locale; 
	    if(locales != null) 
	    { 
	        result = locales.getCountry().toUpperCase(); 
	     
	        if(result != null && result.length() != 0) 
	        { 
	            return result; 
	        } 
	    } 

	    return "ZZ"; 
	}
	
	/**
	 * Blocking call. On the main thread getAdvertisingIdInfo throws IllegalStateException; that
	 * exception is caught, and it and every other caught failure return "".
	 */
	public String GetADID()
	{
		Info adInfo = null;

		try 
		{
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity);
		}
		catch (IOException e) 
		{

		    // Unrecoverable error connecting to Google Play services.
		} 
		catch (GooglePlayServicesNotAvailableException e) 
		{

		    // Google Play services is not available entirely.
		} 
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesRepairableException e) 
		{
			e.printStackTrace();
		}
		
		return adInfo != null ? adInfo.getId() : "";
	}

    /**
     * Converts dp to pixels, rounding half up: dp 3 at density 1.5 gives 4.5 + 0.5 = 5.0, so 5; dp
     * 10 at density 2.0 gives 20.5, truncated to 20.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics =_activity.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }
}
