/*
 * Wraps in-app billing for one host activity. The constructor wires together a BillingService, a
 * PurchaseDatabase and a DungeonsPurchaseObserver registered with ResponseHandler, then asks
 * whether billing and subscriptions are supported. Callers pass lifecycle events through onStart,
 * onStop and onDestroy, and start purchases with sendRequest using one of the ITEM_ID SKUs.
 * Replies arrive on the observer. It restores past transactions until one restore succeeds, maps a
 * purchased SKU to its index in ITEM_ID, and reports the result to the host through callSQFunction
 * and showDialog, so the host must be a Utility. The static language field chooses which message
 * tables are shown.
 */
package com.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import com.billing.BillingService.RequestPurchase;
import com.billing.BillingService.RestoreTransactions;
import com.billing.Consts.PurchaseState;
import com.billing.Consts.ResponseCode;

import jp.co.gartazo.murderroom_hh.android.R;
import jp.co.gartazo.murderroom_hh.android.activity.Utility;

public class BillingManager {
    /**
     * Dialog ids handed to the host activity's showDialog when a billing check fails or billing is
     * reported unsupported.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    /**
     * Only the exact value "ja" selects the Japanese title and message tables, and any other value
     * falls back to English. It is static, so it is shared by every instance.
     */
    public  static String language = "en";

    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    /**
     * Handler bound to the thread that builds the manager. It is passed to the observer and is the
     * target doInitializeOwnedItems posts back to after its background read.
     */
    private Handler mHandler;

    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;

    /**
     * The developer payload that is sent with subsequent
     * purchase requests.
     */
    private String mPayloadContents = null;

    /**
     * The name of the game, used as the title of purchase dialogs.
     */
    private static final String GAME_TITLE_EN = "Murder Room";
    /**
     * Both titles hold the same string, so the language switch only changes the message text.
     */
    private static final String GAME_TITLE_JP = "Murder Room";

    /**
     * The SKUs of the purchasable items.
     */
    public static final String[] ITEM_ID = { "mr100", "mr060", "mr003" };

    /**
     * Rows are parallel to ITEM_ID, so row i describes ITEM_ID[i]; column 0 is the success text
     * and column 1 the failure text. For example, "mr003" is index 2, so its English success
     * dialog shows "Another Story is now playable.".
     */
    public static final String[][]BUY_MSG_EN = { { "Purchase successful" , "The purchase has failed."      },
                                                 { "Purchase successful" , "The purchase has failed."      },
                                                 { "Another Story is now playable." , "The purchase has failed."},
                                                 };
    /**
     * Must keep the same shape as BUY_MSG_EN, since both tables are read with the same itemIndex
     * and column.
     */
    public static final String[][]BUY_MSG_JP = { { "購入をしました。" , "購入が失敗しました。"                    },
                                                 { "購入をしました。" , "購入が失敗しました。"                    },
                                                 { "アナザーストーリーがプレイ可能になりました。" , "購入が失敗しました。"},
                                                 };


	private static final String TAG = "Dungeons";

	/**
	 * SharedPreferences key for recording whether the database has been
	 * initialized or not.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	/**
	 * Host activity, cast to Utility in the observer callbacks. It is set to null in onDestroy, so
	 * the observer must be unregistered first; onStop does this.
	 */
	private Activity mCurrent;
	
	
	/**
	 * Order matters here. The service needs its context before checkBillingSupported is called,
	 * and the observer is registered before the checks so that their replies reach
	 * onBillingSupported.
	 */
	public BillingManager( Activity targetActivity){
		mCurrent = targetActivity;

		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(mCurrent);
		mPurchaseDatabase = new PurchaseDatabase(mCurrent);

	    setupWidgets();

        // Check if billing is supported.
        ResponseHandler.register(mDungeonsPurchaseObserver);
        // Each check that returns false opens its own dialog: the inapp check opens the
        // cannot-connect dialog and the "subs" check opens the subscriptions dialog.
        if (!mBillingService.checkBillingSupported()) {
            mCurrent.showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
        if (!mBillingService.checkBillingSupported("subs")) {
            mCurrent.showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
        }
	}

    /**
     * Asks for all past transactions every time, ignoring the DB_INITIALIZED flag that
     * restoreDatabase checks; the outcome arrives in onRestoreTransactionsResponse.
     */
    public void RestoreTransaction(){
    	mBillingService.restoreTransactions();
    }

	
	/**
	 * Re-registers the observer that onStop removed, then rereads owned items off the calling
	 * thread.
	 */
	public void onStart() {
        ResponseHandler.register(mDungeonsPurchaseObserver);
        initializeOwnedItems();
	}

	public void onStop() {
        ResponseHandler.unregister(mDungeonsPurchaseObserver);
	}
	
	/**
	 * After this the manager cannot be used again: the database is closed, the service unbound and
	 * mCurrent set to null.
	 */
	public void onDestroy() {
		mPurchaseDatabase.close();
        mBillingService.unbind();
        mCurrent = null;
	}
	
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private void setupWidgets() {
    }
	
    private void logProductActivity(String product, String activity) {
        Log.d(TAG, "logProductActivity: "+ product +", " +activity);
    }
	
    /**
     * Runs when inapp billing is reported supported. It asks for a restore only while
     * DB_INITIALIZED is false, and only a RESULT_OK restore reply sets that flag, so a failed
     * restore is asked for again on the next support reply.
     */
    private void restoreDatabase() {
        Log.d(TAG, "restoreDatabase");
        SharedPreferences prefs = mCurrent.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
            Toast.makeText(mCurrent, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * Reads the owned items from the database on a background thread.
     */
    private void initializeOwnedItems() {
        // The database query runs on a new thread so onStart does not wait on it.
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }
    
    /**
     * Retrieves the set of owned product ids from the DB.
     */
    private void doInitializeOwnedItems() {
        Log.d(TAG, "doInitializeOwnedItems");
        // A null cursor means there is nothing to read, and the method returns without posting
        // anything.
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return;
        }

        // A Set is used, so duplicate product ids collapse into one entry.
        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Product ids come from the "_id" column. getColumnIndexOrThrow throws if the column
            // is absent, and the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        mHandler.post(new Runnable() {
            public void run() {
            }
        });
    }

    protected Dialog onCreateDialog(int id) {
    	return null;
    }
    

    /**
     * The itemID should be one of ITEM_ID so the reply can be mapped back to a message row. It is
     * always requested as type "inapp" with mPayloadContents, which starts out null.
     */
    public void sendRequest( String itemID ){
    	
        // Send a purchase request for the given item to Android Market,
        // which will handle the purchase flow for the item.
        Log.d(TAG, "sendRequest: " + itemID );
        mBillingService.requestPurchase(itemID, "inapp", mPayloadContents);
        
    }
    
    
    public void onNothingSelected(AdapterView<?> parent) {
    }

	
	
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            // Uses mCurrent, which the constructor assigns before creating this observer.
            super(mCurrent, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(TAG, "supported: " + supported);
            // A null type is handled the same as "inapp". Replies of type "subs" are ignored, and
            // any other type opens the subscriptions dialog.
            if (type == null || type.equals("inapp")) {
                if (supported) {
                    restoreDatabase();
                } else {
                    mCurrent.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            } else if (type.equals("subs")) {
                // Subscriptions need no handling here.
            } else {
                mCurrent.showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            // The payload is appended on a new line only when present, so the log never shows a
            // null payload.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }
            
            // itemIndex ends as the position of itemId in ITEM_ID. For example, "mr060" stops the
            // loop at 1. An unlisted SKU leaves it equal to ITEM_ID.length, and the method returns
            // before the message tables are indexed.
            int itemIndex = 0;
            
            if ( purchaseState == PurchaseState.PURCHASED) {			// 購入が完了した

            	// itemID から どの商品なのかを抽出する
            	for( itemIndex = 0; itemIndex < ITEM_ID.length; itemIndex ++ ){
            		if( itemId.equals(ITEM_ID[itemIndex]) ) break;
            	}
            	if( itemIndex >= ITEM_ID.length )  return;
            	
            	
            	// システムメッセージを発行
    			String title = GAME_TITLE_EN;
                if (language.equals("ja")) {		// 日本語環境の場合
        			title = GAME_TITLE_JP;
                }
    			// Column 0 holds the success text for the bought item.
    			String message = BUY_MSG_EN[itemIndex][0];
                if (language.equals("ja")) {		// 日本語環境の場合
                	message = BUY_MSG_JP[itemIndex][0];
                }

                // The host learns which item was bought from itemIndex passed as a string, for
                // example "2" for "mr003". It then shows the title, message and "ok" joined by
                // commas with code 1001.
                System.out.println( "BillingManager.DungeonsPurchaseObserver.onPurchaseStateChange()   PURCHASED" );
    			// 商品別、商品購入のイベントを発生させる
                ((Utility) mCurrent).callSQFunction(itemIndex+"","onBillingResponse","","" );

                ((Utility) mCurrent).showDialog(title + "," + message+",ok", 1001 );    // 購入完了のcodeは 1001
            	
            } else if( purchaseState == PurchaseState.CANCELED ){
            	// Canceled and refunded states are only logged; no host callback or dialog
            	// follows.
            	Log.i(TAG, "onPurchaseStateChange() CANCELED");
                System.out.println( "BillingManager.DungeonsPurchaseObserver.onPurchaseStateChange()   CANCELED" );

            } else if( purchaseState == PurchaseState.REFUNDED ) {
            	Log.i(TAG, "onPurchaseStateChange() REFUNDED");
                System.out.println( "BillingManager.DungeonsPurchaseObserver.onPurchaseStateChange()   REFUNDED" );
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request,
                ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // The failure message row comes from Utility.itemID, not from request.mProductId, so
            // that field must hold the index of the item being bought, within the ITEM_ID range.
            int itemIndex = Utility.itemID;
				String title = GAME_TITLE_EN;
	            if (language.equals("ja")) {		// 日本語環境の場合
        			title = GAME_TITLE_JP;
	            }

            // RESULT_OK only means the request was sent; the success dialog waits for
            // onPurchaseStateChange with PURCHASED.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                logProductActivity(request.mProductId, "sending purchase request");
                System.out.println( "#################################" );
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
    			// A user cancel shows the same column-1 failure text and dialog code 0 as any
    			// other failed response.
    			String message = BUY_MSG_EN[itemIndex][1];
	            if (language.equals("ja")) {		// 日本語環境の場合
        			message = BUY_MSG_JP[itemIndex][1];
	            }
				// 選択した商品に依存させる必要がある
	            ((Utility) mCurrent).showDialog(title + "," + message+",ok", 0 );    // 失敗のcodeは 0
	            
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                Log.i(TAG, "purchase failed");
    			String message = BUY_MSG_EN[itemIndex][1];
	            if (language.equals("ja")) {		// 日本語環境の場合
        			message = BUY_MSG_JP[itemIndex][1];
	            }
				// 選択した商品に依存させる必要がある
	            ((Utility) mCurrent).showDialog(title + "," + message+",ok", 0 );    // 失敗のcodeは 0

                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            Log.d(TAG, "onRestoreTransactionsResponse");
            // Only a successful restore marks the database initialized; on any error code the flag
            // stays false, so restoreDatabase will ask again.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = mCurrent.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                // commit writes the flag synchronously before returning, so later restoreDatabase
                // reads see it.
                edit.commit();
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
}
