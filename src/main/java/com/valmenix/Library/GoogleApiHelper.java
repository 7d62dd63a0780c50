/*
 * Connects the game to Google Play Games and Google+ sign-in and reports each outcome to native
 * code through JNI callbacks. The host Activity must forward onStart, onStop, onResume and
 * onActivityResult, so the client connects on start and disconnects on stop. googleApiLogin marks
 * that the user asked to sign in. Failed connections that have a resolution then launch a
 * resolution activity under SIGN_IN, and its result returns through onActivityResult and triggers
 * a reconnect. Once connected, the helper fetches the current person and then loads achievements,
 * and native code hears of success only after that load. Cached achievement steps and leaderboard
 * scores drive increments and cumulative score submissions.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("ValidFragment")
public class GoogleApiHelper implements ConnectionCallbacks, OnConnectionFailedListener, 
                                        ResultCallback<People.LoadPeopleResult>
{
    /**
     * Request codes for activities this helper starts. Only SIGN_IN is acted on in
     * onActivityResult; the other two codes fall through.
     */
    private static final int SIGN_IN = 0;
    private static final int REQUEST_ACHIEVEMENTS = 1;
    private static final int REQUEST_LEADERBOARDS = 2;
    
    private static final String TAG = "Google Api";
    
    /**
     * Built once in the constructor with the Plus and Games APIs and their scopes, and reused for
     * every call afterwards.
     */
    private GoogleApiClient _googleApiClient;
    
    /**
     * Set in getProfileInformation and cleared on logout; getUserID returns an empty string while
     * this is null.
     */
    private Person _currentPerson = null;
    
    /**
     * The last connection failure that had a resolution, kept so resolveSignInError can start that
     * resolution later.
     */
    ConnectionResult _connectionResult = null;
    /**
     * Set by googleApiLogin and cleared by onConnected or a RESULT_OK sign-in. While true,
     * onConnectionFailed keeps resolving failures instead of only storing them.
     */
    boolean _signedInUser;
    /**
     * True while a resolution activity is showing, which stops onConnectionFailed from launching a
     * second one on top of it.
     */
    boolean _intentInProgress;
    
    /**
     * Gates every Log.i trace in this class.
     */
    boolean _debugLog = true;
    
    /**
     * Maps achievement ID to its current step count. LoadAchievements fills it and
     * IncrementAchievements updates it.
     */
    private HashMap<String, Integer> _achievementMap = new HashMap<String, Integer>();
    /**
     * Maps leaderboard ID to the last known raw score, used to add increments in SubmitScore.
     */
    private HashMap<String, Long> _leaderboardMap = new HashMap<String, Long>();
    
    private Activity _activity;

    public GoogleApiHelper(Activity activity, Bundle savedInstanceState)
    {
        if(_debugLog)
            Log.i(TAG, "Constructure");
        
        _activity = activity;
        
        // This helper registers itself as both connection listeners, so connection events arrive
        // at onConnected, onConnectionSuspended and onConnectionFailed.
        _googleApiClient = new GoogleApiClient.Builder(_activity)
        .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
        .addApi(Plus.API, Plus.PlusOptions.builder().build())
        .addApi(Games.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addScope(Games.SCOPE_GAMES)
        .build();
        
        nativeInitialize();
    }
    
    public void onStart()
    {
        if(_debugLog)
            Log.i(TAG, "onStart");
        
        // Skips connect() while a connection attempt is already running.
        if(!_googleApiClient.isConnecting())
        {
            if(_debugLog)
                Log.i(TAG, "onStart : not connecting");
            
            _googleApiClient.connect();
        }
        else
        {
            if(_debugLog)
                Log.i(TAG, "onStart : connecting");
        }
    }

    public void onPause()
    {
        if(_debugLog)
            Log.i(TAG, "onPause");
        
    }
    
    public void onStop()
    {
        if(_debugLog)
            Log.i(TAG, "onStop");
        
        // Disconnects only an established connection; a client that is still connecting is left as
        // it is.
        if(_googleApiClient.isConnected())
        {
            if(_debugLog)
                Log.i(TAG, "onStop : connected");
            
            _googleApiClient.disconnect();
        }
        else
        {
            if(_debugLog)
                Log.i(TAG, "onStop : not connected");
        }
    }
    
    public void onResume()
    {
        if(_debugLog)
            Log.i(TAG, "onResume");
        
        // Checks that Google Play services is usable on every resume. Cancelling the error dialog
        // finishes the host Activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_activity);
        
        if(resultCode != ConnectionResult.SUCCESS)
        {
            if(_debugLog)
                Log.i(TAG, "onResume : not avilable");
            
            GooglePlayServicesUtil.getErrorDialog(resultCode,
                                                _activity, SIGN_IN, new DialogInterface.OnCancelListener() 
            {
                @Override
                public void onCancel(DialogInterface dialog) 
                {
                    _activity.finish();
                }
            }).show();
        }
        else
        {
            if(_debugLog)
                Log.i(TAG, "onResume : avilable");
        }
    }
    
    public void googleApiLogin()
    {
        if(_debugLog)
            Log.i(TAG, "googleApiLogin");
        
        // While a connection is still in progress, a login request is turned down right away with
        // error code 0 instead of being queued.
        if(!_googleApiClient.isConnecting())
        {
            if(_debugLog)
                Log.i(TAG, "googleApiLogin : not connecting");
            
            _signedInUser = true;
            resolveSignInError();
        }
        else
        {
            if(_debugLog)
                Log.i(TAG, "googleApiLogin : connecting");
            
            nativeSignInErrorCallback(0);
        }
    }
    
    private void resolveSignInError()
    {
        if(_debugLog)
            Log.i(TAG, "resolveSignInError");
        
        // With no stored failure it simply connects. Because _signedInUser is now true, a
        // resolvable failure in onConnectionFailed stores its result and calls back into this
        // method.
        if(_connectionResult != null)
        {
            if(_debugLog)
                Log.i(TAG, "resolveSignInError : connection result not null");
            
            // A failure without a resolution ends here without notifying native code.
            if(_connectionResult.hasResolution()) 
            {
                try 
                {
                    if(_debugLog)
                        Log.i(TAG, "resolveSignInError : startResolutionForResult");
                    
                    // Set before the resolution starts, so a failure reported meanwhile does not
                    // launch another one.
                    _intentInProgress = true;
                    
                    // The result comes back to the Activity's onActivityResult with request code
                    // SIGN_IN, and the Activity must pass it on to this helper.
                    _connectionResult.startResolutionForResult(_activity, SIGN_IN);
                } 
                catch (IntentSender.SendIntentException e) 
                {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    e.printStackTrace();
                    
                    if(_debugLog)
                        Log.i(TAG, "resolveSignInError : connect");
                    
                    _intentInProgress = false;
                    _googleApiClient.connect();
                }
            }
            else
            {
                if(_debugLog)
                    Log.i(TAG, "resolveSignInError : no resolution");
            }
        }
        else
        {
            if(_debugLog)
                Log.i(TAG, "resolveSignInError : connection result null");
            
            // Not sure if this is needed..
            _intentInProgress = false;
            _googleApiClient.connect();
        }
    }

    public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if(_debugLog)
            Log.i(TAG, "onActivityResult");
        
        // Only the SIGN_IN request is handled, and the method returns false for every request
        // code.
        switch (requestCode) 
        {
            case SIGN_IN:
            {
                if(_debugLog)
                    Log.i(TAG, "onActivityResult : request code sign in");
                
                // On cancel, native code gets the cancel callback and no reconnect is attempted.
                if(responseCode == Activity.RESULT_CANCELED)
                {
                    if(_debugLog)
                        Log.i(TAG, "onActivityResult : response code canceled");
                    
                    _intentInProgress = false;
                    nativeSignInCancelCallback();
                }
                else
                {
                    if (responseCode == Activity.RESULT_OK) 
                    {
                        if(_debugLog)
                            Log.i(TAG, "onActivityResult : response code ok");
                        
                        // On RESULT_OK the flag is cleared, so later failures are stored but not
                        // resolved automatically. Other non-cancel codes leave it set, and the
                        // reconnect below can lead to another resolution.
                        _signedInUser = false;
                    }
                    else
                    {
                        if(_debugLog)
                            Log.i(TAG, "onActivityResult : response code error");
                    }
                    
                    _intentInProgress = false;
                    
                    // Reconnects only when the client is idle, so a connection already running or
                    // finished is not restarted.
                    if(!_googleApiClient.isConnecting() && !_googleApiClient.isConnected())
                    {
                        if(_debugLog)
                            Log.i(TAG, "onActivityResult : connect");
                        
                        _googleApiClient.connect();
                    }
                    else
                    {
                        if(_debugLog)
                            Log.i(TAG, "onActivityResult : already connecting or connected");
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Successfully connected
     */
    @Override
    public void onConnected(Bundle connectionHint) 
    {
        if(_debugLog)
            Log.i(TAG, "onConnected");
        
        // A finished connection ends the user's pending sign-in request.
        _signedInUser = false;
        
        // Sign-in continues with the profile fetch and then the achievement load, and only the
        // achievement result reports success to native code.
        getProfileInformation();
    }
    
    @Override
    public void onConnectionSuspended(int i) 
    {
        if(_debugLog)
            Log.i(TAG, "onConnectionSuspended");
        
        // A suspended connection is reconnected straight away.
        if(_googleApiClient != null)
            _googleApiClient.connect();
    }

    /**
     * Connection failed for some reason.
     * Try and resolve the result. Failure here is usually not an indication
     * of a serious error, just that the user's input is needed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if(_debugLog)
            Log.i(TAG, "onConnectionFailed");
        
        // Without a resolution the error cannot be fixed through an activity, so the Play services
        // error dialog is shown and native code receives the actual error code.
        if (!result.hasResolution()) 
        {
            if(_debugLog)
                Log.i(TAG, "onConnectionFailed : no resolution");
            
            // show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), _activity,
                    0).show();
            
            nativeSignInErrorCallback(result.getErrorCode());
        } 
        else if (!_intentInProgress) 
        {
            if(_debugLog)
                Log.i(TAG, "onConnectionFailed : not intent in progress");
            
            // Keeping the result lets a later googleApiLogin resolve it even when the user has not
            // asked to sign in yet.
            _connectionResult = result;
            
            // The user has already clicked "Sign-in" so we attempt to resolve all
            // errors until the user is signed in, or they cancel.
            if(_signedInUser)
            {
                if(_debugLog)
                    Log.i(TAG, "onConnectionFailed : signed in user");
                
                resolveSignInError();
            }
            else
            {
                if(_debugLog)
                    Log.i(TAG, "onConnectionFailed : not signed in user");
            }
        }
        else
        {
            // While a resolution is showing the failure is ignored, because onActivityResult
            // reconnects when it returns.
            if(_debugLog)
                Log.i(TAG, "onConnectionFailed : intent in progress");
            
        }
    }
    
    public void googleApiLogout()
    {
        if(_debugLog)
            Log.i(TAG, "googleApiLogout");
            
        // Signing out of Plus and Games needs a connected client, so a client that is not
        // connected is left unchanged.
        if(_googleApiClient != null)
        {
            if (_googleApiClient.isConnected()) 
            {
                if(_debugLog)
                    Log.i(TAG, "googleApiLogout : connected");
                
                Plus.AccountApi.clearDefaultAccount(_googleApiClient);
                Games.signOut(_googleApiClient);
                
                _currentPerson = null;
                // Clearing the stored result means the next login starts from a fresh connect
                // instead of an old resolution.
                _connectionResult = null;
                
                _googleApiClient.disconnect();
            }
            else
            {
                if(_debugLog)
                    Log.i(TAG, "googleApiLogout : not connected");
            }
        }
    }
    
    public boolean googleApiConnected()
    {
        return _googleApiClient != null ? _googleApiClient.isConnected() : false;
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) 
    {
        if(_debugLog)
            Log.i(TAG, "onResult");
        
        if (!peopleData.getStatus().isSuccess()) 
        {
            System.out.println(peopleData.toString());
            
          try 
          {
              PersonBuffer personBuffer = peopleData.getPersonBuffer();
              int count = personBuffer.getCount();
              for (int i = 0; i < count; i++) 
              {
                  System.out.println("Display name : " + personBuffer.get(i).getDisplayName());
              }
          } 
          finally 
          {
              System.out.println("Error requesting visible circles : " + peopleData.getStatus().toString());

          }
        } 
        else 
        {
            System.out.println("Error requesting visible circles : " + peopleData.getStatus().toString());
            
            // googleApiLogout acts only on a connected client, and native code then receives error
            // code 0.
            googleApiLogout();
            
            nativeSignInErrorCallback(0);
        }
    }
    
    public void getProfileInformation()
    {
        if(_debugLog)
            Log.i(TAG, "getProfileInformation");
        
        try {
            // Any exception from this call is caught below and only printed, so native code gets
            // no callback on that path.
            _currentPerson = Plus.PeopleApi.getCurrentPerson(_googleApiClient);

            if (_currentPerson != null)
            {
                if(_debugLog)
                {
                    Log.i(TAG, "getProfileInformation : get currentPerson");
                    Log.i(TAG, "getProfileInformation : get currentPerson : " + _currentPerson.getId());
                }
                
                // Continues sign-in by loading achievements; nativeSignInSuccessCallback fires
                // from that load's result.
                LoadAchievements();
            } 
            else 
            {
                if(_debugLog)
                    Log.i(TAG, "getProfileInformation : currentPerson null");
                
                // A connected client without a current person is reported to native code as a
                // sign-in error with code 0.
                nativeSignInErrorCallback(0);
            }
        } 
        catch (Exception e) 
        {
            if(_debugLog)
                Log.i(TAG, "getProfileInformation : exception");
            
            e.printStackTrace();
        }
    }
    
    public String getUserID()
    {
        return _currentPerson != null ? _currentPerson.getId() : "";
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Achievement
    public void LoadAchievements()
    {
        if(_debugLog)
            Log.i(TAG, "LoadAchievements");
        
        if(_googleApiClient != null)
        {
            // The map is emptied before the asynchronous load, so IncrementAchievements treats
            // every ID as 0 steps until the result arrives.
            _achievementMap.clear();
            
            boolean forceReload = true;
            
            // forceReload set to true asks the service for fresh data instead of locally cached
            // results.
            Games.Achievements.load(_googleApiClient, forceReload).setResultCallback(
                    new ResultCallback<Achievements.LoadAchievementsResult>() 
                    {
                        @Override
                        public void onResult(Achievements.LoadAchievementsResult result) 
                        {
                            if(_debugLog)
                                Log.i(TAG, "LoadAchievements : onResult");
                            
                            // Any status other than STATUS_OK reports error code 0, even though
                            // the client stays connected.
                            if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) 
                            {
                                if(_debugLog)
                                    Log.i(TAG, "LoadAchievements : onResult : status ok");
                                
                                AchievementBuffer buffers = result.getAchievements();
                                for (int i = 0; i < buffers.getCount(); i++) 
                                {
                                    Achievement achievement = buffers.get(i);
                                    if (achievement != null) 
                                    {
                                        try 
                                        {
                                            // getCurrentSteps is only valid for incremental
                                            // achievements; the catch lets non-incremental ones be
                                            // skipped without ending the loop.
                                            _achievementMap.put(achievement.getAchievementId(), achievement.getCurrentSteps());
                                        } 
                                        catch (Exception e) 
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The buffer is released after the step counts are copied into the
                                // map.
                                buffers.release();
                                
                                nativeSignInSuccessCallback();
                            }
                            else
                            {
                                if(_debugLog)
                                    Log.i(TAG, "LoadAchievements : onResult : status not ok");

                                nativeSignInErrorCallback(0);
                            }
                        }
                    });
        }
    }
    
    public void UnlockAchievements(String achievementID)
    {
        // An empty ID is ignored.
        if(_googleApiClient != null && achievementID.length() > 0)
        {
            Games.Achievements.unlock(_googleApiClient, achievementID);
        }
    }
    
    /**
     * With increase true, numbers is a step delta; with false, it is a target total and the delta
     * is the target minus the cached steps. Example: cached 30, target 50, increase false gives 20
     * steps sent and 50 cached.
     */
    public void IncrementAchievements(String achievementID, int numbers, boolean increase)
    {
        // An ID missing from the cache is treated as 0 steps so far.
        if(!_achievementMap.containsKey(achievementID))
            _achievementMap.put(achievementID, 0);
        
        if(!increase)
            numbers -= _achievementMap.get(achievementID);

        // A delta of zero or less makes no service call but still fires the native callback.
        if(numbers <= 0)
            nativeIncreaseAchievementCallback();
        else
        {
            // Increase 100 at most.
            if(numbers > 100)
                numbers = 100;
        
            // The achievement is revealed before it is incremented, so a hidden one becomes
            // visible.
            Games.Achievements.reveal(_googleApiClient, achievementID);
            Games.Achievements.incrementImmediate(_googleApiClient, achievementID, numbers);
        
            // The cache is updated without waiting for incrementImmediate's result, so it reflects
            // the request rather than a confirmed server value.
            _achievementMap.put(achievementID, _achievementMap.get(achievementID) + numbers);
        
            nativeIncreaseAchievementCallback();
        }
    }
    
    public void ShowAllAchievements()
    {
        // The request code REQUEST_ACHIEVEMENTS reaches onActivityResult but has no handling
        // there.
        _activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_googleApiClient),
                        REQUEST_ACHIEVEMENTS);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Leaderboard
    public void LoadLeaderboardScore(String leaderboardID)
    {
        // Reads the player's all-time public score into the cache. A failed or missing score is
        // cached as 0.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_googleApiClient, leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
                new ResultCallback<Leaderboards.LoadPlayerScoreResult>() 
                {
                    @Override
                    public void onResult(LoadPlayerScoreResult result) 
                    {
                        if(isScoreResultValid(result))
                        {
                            _leaderboardMap.put(leaderboardID, result.getScore().getRawScore());
                        }
                        else
                        {
                            _leaderboardMap.put(leaderboardID, 0L);
                        }
                    }
                });
    }
    
    private boolean isScoreResultValid(final LoadPlayerScoreResult result) 
    {
        // A result counts as valid only if it is non-null, has status STATUS_OK and carries a
        // score.
        return result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && result.getScore() != null;
    }
    
    public void SubmitScore(String leaderboardID, long score, boolean increase)
    {
        // With a cached score the total is computed and submitted at once. Example: cached 1200,
        // score 300, increase true submits 1500 and caches 1500.
        if(_leaderboardMap.containsKey(leaderboardID))
        {
            long total = score;
            if(increase)
            {
                total += _leaderboardMap.get(leaderboardID);
            }
            
		Log.i(TAG, "Submit score " + leaderboardID + " : " + total);
            Games.Leaderboards.submitScore(_googleApiClient, 
                                                            leaderboardID, total);
        
            // The cache holds the submitted value even when increase is false and the new score is
            // lower than the old one.
            _leaderboardMap.put(leaderboardID, total);
            
            nativeSubmitScoreCallback();
        }
        else
        {
            // Without a cached score, the score is loaded first and the same calculation runs in
            // the result callback, so nativeSubmitScoreCallback fires asynchronously here.
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_googleApiClient, leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
                    new ResultCallback<Leaderboards.LoadPlayerScoreResult>() 
                    {
                        @Override
                        public void onResult(LoadPlayerScoreResult result) 
                        {
                            if(isScoreResultValid(result))
                            {
                                _leaderboardMap.put(leaderboardID, result.getScore().getRawScore());
                            }
                            else
                            {
                                _leaderboardMap.put(leaderboardID, 0L);
                            }
                            
                            long total = score;
                            if(increase)
                            {
                                total += _leaderboardMap.get(leaderboardID);
                            }
            
				Log.i(TAG, "Submit score " + leaderboardID + " : " + total);
                            Games.Leaderboards.submitScore(_googleApiClient, 
                                                                            leaderboardID, total);
                        
                            _leaderboardMap.put(leaderboardID, total);
                            
                            nativeSubmitScoreCallback();
                        }
                    });
        }
    }
    
    public void ShowAllLeaderboards()
    {
        _activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(_googleApiClient),
                        REQUEST_LEADERBOARDS);
    }
    
    public void ShowLeaderboard(String leaderboardID)
    {
        // Opens a single leaderboard's screen with the same request code as the screen for all
        // leaderboards.
        _activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(_googleApiClient, leaderboardID),
                REQUEST_LEADERBOARDS);
    }
    
    /////////////////////////////////////////////////////////////
    // Native functions
    private native void nativeSignInErrorCallback(int error);
    /**
     * The native methods are implemented in a native library that must be loaded before this class
     * is constructed, since the constructor calls nativeInitialize. Otherwise the call throws
     * UnsatisfiedLinkError.
     */
    private native void nativeSignInSuccessCallback();
    private native void nativeSignInCancelCallback();
    private native void nativeInitialize();
    private native void nativeIncreaseAchievementCallback();
    private native void nativeSubmitScoreCallback();
}
