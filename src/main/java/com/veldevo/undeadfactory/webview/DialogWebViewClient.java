/*
 * Handles navigation, page-finish and HTTP basic-auth callbacks for the WebViews that
 * DialogWebView creates, and calls back into that DialogWebView. Navigation to a URL containing
 * its googleUserDetail string is handed to closeAndLoadBackground, and any other URL is loaded in
 * the same view. Only a client built with getReviewInfo true runs the review-star script when such
 * a page finishes.
 */
package com.veldevo.undeadfactory.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldevo.undeadfactory.BsLog;

public class DialogWebViewClient extends WebViewClient {

    private final String CLASS_TAG = getClass().getSimpleName();


    private Context context;
    private DialogWebView webView;
    /**
     * True only for the client of the off-screen review view.
     */
    private boolean getReviewInfo;

    public DialogWebViewClient(Context context, DialogWebView webView, boolean getReviewInfo) {
        this.context = context;
        this.webView = webView;
        this.getReviewInfo = getReviewInfo;
    }

    // basic認証
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call onReceivedHttpAuthRequest");
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "host=" + host);
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "realm=" + realm);

        // sometimes host includes port number - we strip the port number
        // because it's not used when querying settings database
        int colon = host.indexOf(":");
        if (colon != -1) {
            host = host.substring(0,colon);
            if (BsLog.isEnable()) BsLog.logw(CLASS_TAG, "delete port host=" + host);
        }

        String[] credentials = view.getHttpAuthUsernamePassword(host, realm);

        // Stored credentials are used only as a username/password pair; otherwise the request is
        // only logged.
        if (credentials != null && credentials.length == 2) {
            // Supply stored credentials to the server
            handler.proceed(credentials[0], credentials[1]);
        } else {
            // Could not find stored credentials for the HTTP authentication
            if (BsLog.isEnable()) BsLog.loge(CLASS_TAG, "Could not find username/password for domain: " + host + "with realm = " + realm);
        }

    }

    // URLをこのWebViewで読み込み、trueを返す。
    // True tells the WebView that the URL is handled here, so it does not load it a second time.
    public boolean shouldOverrideUrlLoading(WebView view, String url){

        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call shouldOverrideUrlLoading!!");
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "url=" + url);

        if( !webView.getGoogleUserDetail().equals("") && url.indexOf(webView.getGoogleUserDetail())>0) {
            // Googleアカウント情報が来たらWebViewを破棄して裏で読み込み
            if ( webView != null ) {
                webView.closeAndLoadBackground( url );
            }else{
                view.loadUrl(url);
            }
        }else{
            view.loadUrl(url);
        }
        return true;
    }

    // ページ読み込み開始時の処理
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call onPageStarted/url=" + url );
    }


    // ページ読み込み完了後の処理
    public void onPageFinished(WebView view, String url){
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call onPageFinished/url=" + url);
        // Both the URL match and getReviewInfo are needed, so the visible dialog's client never
        // injects the script.
        if( !webView.getGoogleUserDetail().equals("") && url.indexOf(webView.getGoogleUserDetail())>0 && getReviewInfo ){
            if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call Javascript");
            // Loading a javascript: URL runs the script in the finished page; its result comes
            // back through jsObj.setReviewStar.
            view.loadUrl(webView.getGetReviewStarJavascript());
        }
    }
}
