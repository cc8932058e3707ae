/*
 * Shows a full-screen CARMWebView for a reward offer page, built from a fixed base address plus
 * the USER_ID extra. onCreate returns early when the extras or USER_ID are missing, leaving the
 * layout without an initialized view. If init throws, it shows an apology toast and finishes.
 * onStop dismisses the view's dialog, and onDestroy destroys the view while catching any
 * exception.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import jp.co.CAReward_Media.CARMWebView;
import jp.co.gartazo.murderroom_hh.android.R;

/**
 * 実行するActivity
 */
public class CARMediaActivity extends Activity
{
    /** メッセージサーバURL */
    private static final String CARM_SPONSOR_URL = "http://ajmp.jp/spg/sp/ad/murder/?user_id=";

    /** WebView用Viewクラス */
    private CARMWebView mCARMWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 全画面の設定を行う
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // レイアウトの設定
        setContentView(R.layout.carmedia);
        // Applied after setContentView so the window is stretched to fill the screen in both
        // directions.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        ////////// WebViewにURLを指定する //////////
    	// 起動時パラメータの取得
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An early return here leaves mCARMWebView null. onStop checks for that, and onDestroy's
        // call sits inside a try that catches the resulting exception.
        if( extras == null ) return;

        String userID = extras.getString("USER_ID");
        if( userID == null ) return;

        // WebViewの取得
        mCARMWebView = findViewById( R.id.carmview );

        // URLをWebViewに渡す
        try {
        	// The user id is appended directly to the base address; any exception from init ends
        	// the activity.
        	mCARMWebView.init(this, CARM_SPONSOR_URL+userID);	// WebView上にURLを表示してOKを待つイメージ
        } catch(Exception e) {
            // エラーログ
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "申し訳ございません。\n現在、システムが準備中のため、\n後ほどご利用をお願いします。", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        if (mCARMWebView != null) {
            mCARMWebView.dismissDialog();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        /*
         * WebViewのdestroyメソッドを呼び出し、
         * WebView生成時に生成した各スレッドを破棄する。
         */
        try {
            mCARMWebView.destroy();
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
