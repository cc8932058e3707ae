package jp.co.CAReward_Media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the CAReward SDK's web view (not served by any registry here): loads the sponsor page.
 */
public class CARMWebView extends WebView {
    public CARMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, String url) {
        System.out.println("CARMWebView.init " + url);
        loadUrl(url);
    }

    public void dismissDialog() {
        System.out.println("CARMWebView.dismissDialog");
    }
}
