/*
 * An activity built on EmoActivity that offers public helper methods: device id and language,
 * connectivity checks, saving downloaded images into the app's files folder, form POSTs whose
 * replies are unescaped, opening browser and reward screens, button dialogs and in-app billing. UI
 * and billing setup work is posted through the shared Handler field. Billing must be bound through
 * bindBillingService before buyRequest or SendRestoreRequest, because mBilling starts as null and
 * is only set once the posted runnable runs. Dialog button presses are reported through the native
 * callSQFunction. onStart loads Flurry and AppDriver, and onDestroy releases the native side,
 * billing and the Flurry session.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.billing.BillingManager;
import com.emo_framework.EmoActivity;
import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.gartazo.murderroom_hh.android.activity.util.UtilUUID;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Utility extends EmoActivity {
    public static final String LANGUAGE_JAPANESE = "日本語";
	public Handler handl = new Handler();
	/**
	 * Static, so it is shared by every instance. It stays -1 until buyRequest or a dialog's second
	 * button stores a purchase index.
	 */
	public static int itemID = -1;

	
	public void BindTest(String test)
	{
		System.out.println(test);

	}
	
	public String BindTest2(String test)
	{
		return (test+"-BIND2");
	}
	public int BindTest3(int test)
	{
		return (test+100);
	}

	
	// Get the device id and send it to the game
	public String GetDeviceID () {
		return UtilUUID.id(this);
	}
	
	// Send encrypted id to the game
	public String GetEncryptedDeviceID () {
		return UtilUUID.EncryptedId(this);
	}
	
	// Get the language and send it to the game
	public String GetLanguage () {
		// This compares the language name as shown in the default locale. Only a locale that shows
		// its language as that exact Japanese string gives "ja", and every other locale gives
		// "en".
		if(java.util.Locale.getDefault().getDisplayLanguage().equals(LANGUAGE_JAPANESE)) return "ja";
		return "en";
	}
	
	// Update info about current language for Reward
	public void ChangeRewardLanguage (String lang)
	{
		System.out.println("Changing language: " + lang);
		BillingManager.language = lang;
	}
	
	// Function to check Internet connection availability
	public boolean HasInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// There is no active network when activeNetworkInfo is null. A network that is still
		// connecting also counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	// Download a bitmap from the given URL
	private Bitmap getImageBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// decodeStream returns null when the bytes are not an image, and a failed connection
			// also leaves bitmap null. DownloadImage treats null as failure.
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (FileNotFoundException e) {
		    Log.e("System.out", "Error getting bitmap getImageBitmap, FileNotFound");
		} catch (IOException e) {
		    Log.e("System.out", "Error getting bitmap getImageBitmap, IOException");
		}
		return bitmap;
	}
	
	// Function to save image as files from URL
	public static final String imagesFolder = "/data/data/jp.co.gartazo.murderroom_hh.android/files";
	public boolean DownloadImage(String url, String filename) {
		boolean res = false;    	
		System.out.println("DownloadImage: " + url + " " + filename);
		try {
		    File f = new File(imagesFolder);
		    f.mkdirs();
			File imageFile = new File(imagesFolder, filename);
		    // The file is created or truncated before the download starts. If no bitmap comes
		    // back, an empty file remains under that name and the method returns false.
		    OutputStream imageFileOS = new FileOutputStream(imageFile);
		    
		    // Get image bitmap and save it as png full quality
		    Bitmap b = getImageBitmap(url);
		    if(b != null) {
		    	// PNG is lossless, so the quality value of 100 has no effect here.
		    	b.compress(Bitmap.CompressFormat.PNG, 100, imageFileOS);
		    	imageFileOS.flush();
		    	imageFileOS.close();
		    	res = true;
		    }
		    else {
		    	imageFileOS.close();    	
		    }
		} catch (FileNotFoundException e) {
		    Log.e("System.out", "Error saving bitmap DownloadImage, FileNotFoundException");
		} catch (IOException e) {
		    Log.e("System.out", "Error saving bitmap DownloadImage, IOException");
		}
		return res;
	}
	
	// Function to decode string from unicode
	public String UnicodeToString(String message) {
		String res = "";
		String token, temp;
		int i,k,j;			
		i=0;
		k=message.length();
		while(i<k){
			token = ""+message.charAt(i++);
			if(token.equals("\\")) {
				token=""+message.charAt(i++);
				if(token.equals("u")) {
					temp="\\u";
					j=4;
					while(j>0) {
						temp+=""+message.charAt(i++);
						j--;
					}
					token=""+(char)Integer.parseInt(temp.substring(2),16);
				}
			}
			res+=token;
		}
		return res;
	}

	// Function to send POST request
	public String PostRequest(String request)
	{
    	String url="";

		String result;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		StringTokenizer st = new StringTokenizer(request,",");
		while(st.hasMoreTokens())
		{
			String temp = st.nextToken();		
			StringTokenizer st2 = new StringTokenizer(temp,"@");
			String parameter = st2.nextToken();
			String value = st2.nextToken();
			if(parameter.equals("url"))
			{
				url=value;
			}
			else
			{
				nameValuePair.add(new BasicNameValuePair(parameter, value));
			}
		}
		
		result="";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try{	
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);  
      
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The body is read in full before the status is checked. bos.toString() decodes it
            // with the platform default charset.
            response.getEntity().writeTo(bos);
            bos.close();
        
            StatusLine statusLine = response.getStatusLine();            
            // Any status other than 200 becomes an IOException, which the catch below turns into
            // the same "No Internet Connection" text as a network failure. Callers cannot tell
            // this text apart from a reply body with that content.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){      
                result=bos.toString();
            	result=UnicodeToString(result);
            }
            else {
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }        
        } catch (IllegalStateException e){
		    Log.e("System.out", "Error PostRequest");
        	return "No Internet Connection";
        } catch (UnsupportedEncodingException e) {
		    Log.e("System.out", "Error PostRequest");
        	return "No Internet Connection";
        } catch (IOException e) {
		    Log.e("System.out", "Error PostRequest");
        	return "No Internet Connection";
        } finally {
        	// This runs on every path, including the early returns from the catch blocks, so each
        	// call's client is shut down.
        	httpClient.getConnectionManager().shutdown();
        }    		
		
		return result;
	}
	
	// Function to open url using external browser
	public void OpenURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
		startActivity(i);
	}
	
	// Function to call reward activity
	public void CallReward(String type) {
		// The Flurry catalog opens only while loadFlurry is false. In every other case
		// RewardActivity starts with the type passed as the RewardType extra.
		if(type == "Flurry" && !loadFlurry) {
			AppCircle circle = FlurryAgent.getAppCircle();
			circle.openCatalog(this, "APP_REWARD_HOOK");
		}
		else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(this, RewardActivity.class.getName());
			i.putExtra("RewardType", type);
			startActivity(i);
		}
	}

	// Callback implemented in native code
	@Override
	native public void callback(String s1, String s2, String s3, String s4);
	
	// Start transaction restore request
	public void SendRestoreRequest() {
		mBilling.RestoreTransaction();
	}
	
	// Call this function if we need to load Flurry
	public void LoadFlurry() {
		// Because the flag is static, the Flurry session starts only once per process, even though
		// onStart calls this method on every start.
		if(loadFlurry==false) {
			System.out.println("Loading Flurry");
			FlurryAgent.setCatalogIntentName("am.ate.murderroom_hh.android.FLURRY");
			FlurryAgent.enableAppCircle();
			
			// Setup flurry
			String UUID = UtilUUID.id(this);
			FlurryAgent.setUserId(UUID);
			FlurryAgent.onStartSession(this, FLURRYAgentKey);
			loadFlurry = true;
		}
	}
	
    public void showDialog(final String message, final int id) {
    	handl.post(new Runnable(){
			public void run() {				
				// The message has the form "title,text,firstButton[,secondButton]". With fewer
				// than three parts, no dialog is shown. A comma inside any part shifts the fields
				// after it.
				String[] result = message.split(",");
				if(result.length >= 3) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Utility.this);
					builder.setTitle(result[0]);
					builder.setMessage(result[1]);
					if(result.length >= 3) {
						builder.setPositiveButton(result[2], new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int whichButton) {
					        	   // The dialog id goes back to native code as a decimal string,
					        	   // together with the event name.
					        	   callSQFunction(String.valueOf(id), "onFirstButtonPressed", "", "");
					           }
						});
					}
					if(result.length >= 4) {
						builder.setNegativeButton(result[3], new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int whichButton) {
					        	   callSQFunction(String.valueOf(id), "onSecondButtonPressed", "", "");

					        	   // Request purchase if dialog was created during purchasing process and second button was pressed
					        	   if(id >= 0) {
					        		   itemID = id;
		        		   			   System.out.println("Buy request: " + id);
		        		   			   buyRequest(id);
					        	   }
					           }
						});
					}
					builder.show();
				}
			}
		});
    }
   
    private BillingManager mBilling = null;
	public void bindBillingService()
	{
		// The language is set before the posted runnable creates BillingManager, so the manager
		// sees it when it starts.
		BillingManager.language = GetLanguage();
		handl.post(new Runnable(){
			public void run() {
				System.out.println("bindBillingService");
				mBilling = new BillingManager(Utility.this);
				mBilling.onStart();
			}
	    });
	}
	
	public void buyRequest(int number)
	{
		// number must be a valid index into BillingManager.ITEM_ID, and mBilling must already
		// exist. Otherwise this throws.
		itemID = number;
		LOGI(BillingManager.ITEM_ID[number]);
        mBilling.sendRequest(BillingManager.ITEM_ID[number]);
	}
		
	public void unbindBillingService()
	{
		System.out.println("unbindBillingService");
		// mBilling is null unless bindBillingService ran first, and it is set to null afterwards.
		if (mBilling == null) return;
		mBilling.onStop();
		mBilling.onDestroy();
		mBilling = null;
	}
	
	// Open URL in the browser.
	public void openBrowser(final String url) {
		LOGI("openBrowser");
		// Posting to the handler starts the browser from the handler's thread. OpenURL, by
		// contrast, calls startActivity directly on the caller's thread.
		handl.post(new Runnable(){
			public void run() {
				Uri uri = Uri.parse(url);
				Intent myintent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myintent);
			}
		});
	}
	
	// ---- TapJoy Points ----
	public static native void CallTapjoyCallback(int Points);
	
	/**
	 * Static, so the loaded state outlives a single activity instance.
	 */
	public static boolean loadFlurry = false;
    private static final String FLURRYAgentKey = "YOUR_FLURRY_API_KEY";
    public native void UtilityRelease();

	@Override
	public void onDestroy() {
		System.out.println("On Destroy Utility");
		// Native resources are released first, then billing is unbound and the Flurry session
		// ends, all before super.onDestroy runs.
		UtilityRelease();
		unbindBillingService();
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	@Override
    protected void onStart() {
        super.onStart();
        LoadFlurry();
        String pubId = "0";
        String mediaKey = "YOUR_APPDRIVER_MEDIA_KEY";
        boolean isDebug = false;
        // pubId is parsed from its string form, and the boolean debug flag is passed to AppDriver
        // as 1 or 0.
        AppDriverTracker.requestAppDriver(this, Integer.parseInt(pubId), mediaKey, isDebug ? 1 : 0);
	}	
	
	/**
	 * The dialog buttons call this with the dialog id, the event name and two empty strings.
	 */
	public native void callSQFunction(String param1, String param2, String param3, String param4);
}
