package com.zalvevel.missions;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.data.AccomplishmentsDataSource;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeParentViewInfo;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeStorageMode;

public class YuMeInterface implements YuMeAppInterface, com.zalvevel.UpdatePointsAsyncTask.PointsCallback
{
	//LogCat Tag
    private String TAG;
    
    //Reference to the Missions screen
    private Missions missions;
    private QuickVideoMissionView adView;

    //Instance of the YuMe Ad SDK
    private static YuMeSDKInterface yumeSDK;
    
    //Used for dealing with display related info
    DisplayMetrics displayMetrics;

	//Lazily created singleton instance
	private static class YuMeInterfaceHolder 
	{
		private static final YuMeInterface instance = new YuMeInterface();
	}
    private YuMeInterface() 
    {
    	//initialize the logcat debug TAG
    	TAG = YuMeInterface.class.getSimpleName();

    	//Instantiate the display metrics object
    	displayMetrics = new DisplayMetrics();
    	
        //instantiate reference to the SDK, if necessary
        if( yumeSDK == null ) 
        {
            yumeSDK = new YuMeSDKInterfaceImpl();
            Log.i( TAG, "YuMe SDK instantiated..." ); 
        }
    }

    //return single instance of this class
    public static YuMeInterface getInstance() 
    {
		// The holder class is loaded on the first call, so the instance is created lazily and
		// class initialization makes that creation thread-safe.
		return YuMeInterfaceHolder.instance;
    }
    
    @Override
	public Object clone()
		throws CloneNotSupportedException
	{
			// Refusing to clone keeps getInstance() the only way to obtain an instance.
			throw new CloneNotSupportedException();
	}
    
    public void cleanUp() 
    {
    }
    
    //set reference to the Missions screen
    public void setMissions( Missions missions ) 
    {
        this.missions = missions;
    }
    //set reference to the QuickVideoMissionView
    public void setAdView(QuickVideoMissionView pView ) 
    {
        adView = pView;
    }
    
    @Override
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType,
			YuMeAdEvent adEvent,String eventInfo) 
	{
    	Log.i(TAG, "YuMeAdBlockType: " + adBlockType +
    			", YuMeAdEvent: " + adEvent + ", Event Info: " + eventInfo);
		
    	//receive the events from the SDK, process them
    	//handling individual events as necessary
    	switch(adEvent)    			
    	{
    	    	
    		//used to indicate that the preroll ad has passed break validation and the playlist
    		//of ads has been received from the ad server.
			case AD_READY:

				showInfo("Playlist Received, Ad Caching in Progress...");

				break;
				
			//used to indicate that the preroll ad has been completely downloaded.
			case AD_AND_ASSETS_READY:

				showInfo("All Ad Creatives Downloaded. Ad Ready for Playing.");
				
				break;
				
			//used to indicate that the preroll ad ad not ready to be shown
			case AD_NOT_READY:
				//event indicating ad is NOT READY to be displayed
				showInfo("AD NOT READY.");
				
				break;
				
			//used to indicate that the preroll ad is present
			case AD_PRESENT:
								
				Log.i(TAG, "AD PRESENT.");
				
				break;
				
			//used to indicate that the preroll ad is absent
			case AD_ABSENT:

				Log.i(TAG, "AD ABSENT.");
				
				break;
				
			//used to indicate that the SDK has begun playback of an ad
			case AD_PLAYING:
				
				Log.i(TAG, "AD PLAYING.");
				
				break;
				
			//used to indicate that the SDK has completed playback of an ad
			case AD_COMPLETED:
				
				// A completion without event info returns early: no points are awarded, nothing is
				// recorded and the ad view is not closed.
				if( eventInfo == null ) 
				{
				    Log.i(TAG, "AD COMPLETED. (no event info)");
				    return;
				}
				
				Log.i(TAG, "AD COMPLETED event received from SDK, Event Info: " + eventInfo); 
				
				//award the point: on the server when logged in, locally otherwise
				if(!PreferenceConnector.readString(getApplicationContext(), "USER_ID", "").equals(""))
		    	{
	    			com.zalvevel.UpdatePointsAsyncTask updatePoints = new com.zalvevel.UpdatePointsAsyncTask(getApplicationContext(), 
	    					PreferenceConnector.readString(getApplicationContext(), "USER_ID", ""),
	    					Constant.deviceId, Constant.missionZoneName, "1","");
	    			updatePoints.setListener(this);
					updatePoints.execute();
	    		} else {	
	    			// LOCALPOINTS holds a number ("0" stored by the start). Example: "4" becomes
	    			// "5".
	    			int currentPoints = Integer.parseInt(PreferenceConnector.readString(getApplicationContext(), "LOCALPOINTS", ""));
	    			currentPoints++;
	    			PreferenceConnector.writeString(getApplicationContext(), "LOCALPOINTS", Integer.toString(currentPoints));
	    		}
				// The accomplishment is recorded in both the logged-in and local cases, always
				// with 1 point.
				addCompletedMission(1);
				// Assumes setAdView was called; with adView null this throws after the point has
				// already been awarded.
				adView.onBackPressed();
				
				break;
				
			//used to indicate that an error has occurred
			case AD_ERROR:

				showError("AD ERROR event received from SDK, Event Info: " + eventInfo); 
				
				break;
				
			//used to indicate that an ad has expired
			case AD_EXPIRED:

				Log.i(TAG, "AD EXPIRED."); 
				
				//fetch another ad
				prefetchAd();
				
				break;
				
			default:
				break;
    	}

	}

	@Override
	public Context YuMeApp_GetApplicationContext() 
	{
		return getApplicationContext();		
	}
	
	@Override
	public Context YuMeApp_GetActivityContext() 
	{
		return getActivityContext();
	}

	@Override
	public YuMeParentViewInfo YuMeApp_GetParentViewInfo() 
	{
		//Get the ApplicationContext, if it is null, return null object...
		Context applicationContext =
				getApplicationContext();
		
		// The SDK gets null parent info when neither Missions nor the ad view has been registered.
		if( applicationContext == null) 
		{
			return null;
			
		}
		WindowManager wm = 
				(WindowManager) applicationContext.
				getSystemService(Context.WINDOW_SERVICE);
		
		Display display = wm.getDefaultDisplay();
		
		//Get the various attributes of the display:
		display.getMetrics(displayMetrics);
		
		//create parent info based on the DisplayMetrics
		YuMeParentViewInfo parentInfo = 
				new YuMeParentViewInfo();
		parentInfo.width = displayMetrics.widthPixels;
		parentInfo.height = displayMetrics.heightPixels;
		parentInfo.left = 0;
		parentInfo.top = 0;
		// Width and height cover the whole screen from the origin; the status and title bar height
		// is passed separately for the SDK to account for.
		parentInfo.statusBarAndTitleBarHeight = QuickVideoMissionView.STATUS_BAR_AND_TITLE_BAR_HEIGHT;
		return parentInfo;
	}
	
	//return reference to Activity
	public Context getActivityContext() 
	{
		
		// The activity context comes only from the ad view, so it is null until setAdView is
		// called.
		return ( adView != null ) ? adView.getActivityContext() : null;
	}
	
	//return reference to Application Context
	public Context getApplicationContext() 
	{
		// Missions is preferred over the ad view as the source of the application context; null if
		// neither is set.
		return ( missions != null ) ? missions.getAppContext() :
					( ( adView != null ) ? adView.getAppContext() : null);
	}	

    //get version of SDK
    public String getVersion() 
    {
    	String sdkVersion = null;
    	
    	try 
    	{
			sdkVersion = yumeSDK.YuMeSDK_GetVersion();
		} 
    	catch (YuMeException e) 
    	{
    		Log.e(TAG, e.getMessage());
		}
    	catch (Exception e) 
    	{
    		//just return a null version here..
		}

        return sdkVersion;
    }


    //initialize the YuMe AdSDK

    public boolean initYuMeSDK() 
    {
        //boolean to pass success/failure of init to caller
        boolean retVal = false;
        
        //try to init the SDK and set a a true retVal 
        //if it is successful
        try 
        {
            //create new param obj for SDK
            YuMeAdParams params = new YuMeAdParams();
            
            //*****************************************
            // Set up the fields of the YuMeAdParams object
            // that is passed to the SDK
            //******************************************
            
            //set the ad server url
            params.adServerUrl = "http://plg1.yumenetworks.com";
            
            //set the domainId
            params.domainId = "YOUR_YUME_DOMAIN_ID";
            
            //set the size of the cache for ad creatives -
            //this size is specified in MBytes
            params.storageSize = 10.0f;
            
            //set the number of seconds to elapse before a url
            //call is deemed a timeout
            params.adTimeout = 8;
            
            //set the number of seconds to elapse before a the SDK
            //deems a video a timeout
            params.videoTimeout = 8;
            
            //set the device location (internal/external)
            params.eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
            
            //set the flag to indicate to the SDK to support
            //survey ads - true/false
            params.bSupportSurvey = true;
            
            //*****************************************
            // End of Ad Param Settings
            //*****************************************
            
            yumeSDK.YuMeSDK_Init( params, this );
            
            //set retval to true, the YuMeSDK will be prepped
            //for use from this point...
            retVal = true;
        }
        catch (YuMeException e) 
        {
        	Log.e( TAG, e.getMessage() );
		}
        catch(Exception ex) 
        {
        	//catch any runtime exceptions and just
        	//pass failure to caller
		}
        
        //return method success/fail indicator 
        //to caller
        return retVal;
    }
    
    //Deinitialize the SDK
    public void deInitYuMeSDK() 
    {
        try 
        {
            // Only YuMeException is caught here; other runtime exceptions reach the caller.
            yumeSDK.YuMeSDK_DeInit();

        } 
        catch (YuMeException e) 
        {
        	Log.e(TAG, e.getMessage());
        }
    }
    
    //Prefetch Ad for display at a later time
    
    public boolean prefetchAd() 
    {
        //boolean to pass success/failure of 
        //this call back to the caller
        boolean retVal = false;
        
        try 
        {
            //call the prefetch API
            yumeSDK.YuMeSDK_InitAd( YuMeAdBlockType.PREROLL );

            //set display boolean
            retVal = true;
            
            Log.i(TAG, "Prefetching Preroll Ad...");
        } 
        catch (YuMeException e) 
        {          
            showError(e.getMessage());  
        }
        
        //return call status to caller
        return retVal;
    }
    

    //Display a prefetched ad (called separately)
    
    public boolean displayAd() 
    {
        //boolean to pass success/failure of 
        //this call back to the caller
        boolean retVal = false;
        
        try 
        {
            yumeSDK.YuMeSDK_ShowAd( YuMeAdBlockType.PREROLL );

            //set retVal to true to indicate to the caller
            //that call was a success
            retVal = true;
        } 
        catch (YuMeException e) 
        {
            showError(e.getMessage());
        }
        catch (Exception e) 
        {
        	//catch all exception just result in returned fail
        	//status to caller
		}
        
        //return call status to caller
        return retVal;
    }
    
    //Set the parent FrameLayout for Ad display
    public void setParentView( FrameLayout parentView ) 
    {

    	try 
    	{
    		yumeSDK.YuMeSDK_SetParentView( parentView );
		} 
    	catch (YuMeException e) 
    	{
			Log.e(TAG, e.getMessage());
		}
    	catch (Exception e) 
    	{
    		//ignored
		}
    }
    
    
    //Let the Ad SDK know that the back key has been pressed

    public void backKeyPressed() 
    {
    	try 
    	{
    		yumeSDK.YuMeSDK_BackKeyPressed();
		} 
    	catch (YuMeException e) 
    	{
			Log.e(TAG, e.getMessage());
		}
    	catch (Exception e) 
    	{
    		//ignored
		}
    }

    //Stop ad playback in progress
   
    public void stopAd()
    {
    	try 
    	{
			yumeSDK.YuMeSDK_StopAd();
		} 
    	catch (YuMeException e) 
    	{
			Log.e(TAG, e.getMessage());
		}
    	catch (Exception e)
    	{
    		//ignored
    	}
    }

    public void showInfo( String infoMsg ) 
    {
    	//show the information to the developer
        boolean hasContext = getApplicationContext() != null;

        // The message is logged only while a context is registered; otherwise it is dropped.
        if (hasContext) 
        {
            Log.i(TAG, infoMsg);
        } 
       
    }
    
    public void showError( String errMsg ) 
    {
    	//handle error messages here
        boolean hasContext = getApplicationContext() != null;
        
        if (hasContext) 
        {
        	// The toast shows a fixed "please wait" text instead of errMsg, and only when a
        	// context exists; errMsg itself only goes to the log.
        	Utils.displayShortToastMsg(getApplicationContext(), "Initializing, please wait...");
        }
        
        Log.e(TAG, errMsg);
    }

	@Override
	public void newPointTotal(String points) 
	{
		// A total arriving before setMissions, or a null total, is ignored.
		if(missions != null && points!=null) 
		{
			missions.setPoints(points);
		}
	}
	
	private void addCompletedMission(int points)
	{
		Log.d(TAG, "Completed Quick Video Mission.  ");
		
		//Open database
		AccomplishmentsDataSource accomplishDB = new AccomplishmentsDataSource ( this.getActivityContext() );
		accomplishDB.open();
				
		//Create accomplishment object
		accomplishDB.createAccomplishmentItem(null, "Quick Video Mission", "", "", String.valueOf(points), "", "" );
		accomplishDB.close();
	}
}
