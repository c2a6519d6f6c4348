/*
 * Shows a web page in a full-screen dialog. When the page navigates to a URL containing
 * googleUserDetail, it drops the dialog and loads that URL in an off-screen WebView to read a
 * review star value through injected JavaScript. show, hideDialog and closeAndLoadBackground post
 * their view work to the supplied Handler, so dialog and WebView changes run in the order they
 * were requested. DialogWebViewClient routes navigation into closeAndLoadBackground and runs the
 * review script once the page finishes. The script's result arrives in JsObj.setReviewStar, and
 * the volatile fields are shared between the caller, the handler and the JavaScript bridge thread.
 */
package com.veldevo.undeadfactory.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.R;
import com.veldevo.undeadfactory.billing.SVProgressHUD;

import java.net.URLDecoder;

public class DialogWebView {

    private final String CLASS_TAG = "DialogWebView";

    private Context        context;
    /**
     * Replaced by show or closeAndLoadBackground, and cleared by cleanWebView or setReviewStar;
     * volatile because the JavaScript bridge thread also reads and clears it.
     */
    private volatile WebView webView;
    private Dialog         dialog;
    /**
     * True from show or the start of a background load until hideDialog runs or the review star
     * arrives.
     */
    private volatile boolean showing = false;
    SVProgressHUD progressHUD;

    // Googleレビュー用
    private volatile int reviewStar  = -1;   // review stars
    /**
     * reviewState is 1 only while the off-screen review page is loading; reviewStar stays -1 until
     * the script reports, and becomes 0 when parsing fails.
     */
    private volatile int reviewState =  0;   // state
    private String googleUserDetail = "play.google.com/store/people/details?id=";
    /**
     * Default script: finds the first link whose href contains the package name, takes the first
     * digit 0 to 5 from its inner HTML, falls back to "0", and passes the match to
     * jsObj.setReviewStar.
     */
    private String getReviewStarJavascript = "javascript:var res = " +
                                             "document.querySelector(\"a.reason-body[href*='com.veldevo.undeadfactory']\")" +
                                             ".innerHTML.match(/[0-5]/); if ( !res ) { res = [\"0\"]; } window.jsObj.setReviewStar( res );";

    /**
     * All view work is posted here; posts on one handler run in the order they were made, which
     * closeAndLoadBackground relies on.
     */
    private Handler handler;

    public DialogWebView (Context context, Handler handler) {
        if (BsLog.isEnable()) BsLog.logw(CLASS_TAG, "call DialogWebView");
        this.context = context;
        this.handler = handler;
        progressHUD = new SVProgressHUD(context);
    }

    // WebViewDialogが表示されているかどうか
    public synchronized boolean isShowing() {
        return showing;
    }

    // Java側からJavaScript側のレビューステータス参照
    public int getReviewStar() {
        // Read-once value: a reported star is returned a single time and then reset, e.g. after
        // the script reports 4 the first call gives 4 and the next gives -1.
        int star = reviewStar;
        if ( star != -1 ) {
            reviewStar = -1;
        }
        return star;
    }

    // Java側からJavaScript側のレビューステータス参照
    public int getReviewState() {
        return reviewState;
    }

    // Java側からGoogleレビュー情報参照
    public String getGoogleUserDetail() {
        return googleUserDetail;
    }

    // Java側からGoogleレビュー情報参照
    public String getGetReviewStarJavascript() {
        return getReviewStarJavascript;
    }

    /**
     * Both values are URL-decoded as UTF-8; if the second decode throws, the first has already
     * been replaced and the error is ignored.
     */
    public void setGoogleReviewSystemData(String newGoogleUserDetail, String newJs) {
        try {
            googleUserDetail = URLDecoder.decode(newGoogleUserDetail,"UTF-8");

            getReviewStarJavascript = URLDecoder.decode(newJs,"UTF-8");
        } catch (Exception e) {

        }
    }

    // WebViewDialogを表示する
    public void show(final String url) {
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "show/url: " + url);

        // レビューステータスを初期化
        reviewStar  = -1;
        reviewState = 0;
        // Set before the post so isShowing already reports true while the dialog is still being
        // built on the handler.
        showing = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dismisses any previous dialog, including one only hidden by hideDialog, and
                // detaches the previous WebView before a new one is inflated.
                clean();
                clearCache(context);
                try {
                    // WebViewDialog表示処理
                    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_webview, null);
                    webView = contentView.findViewById(R.id.webView);
                    //WebViewのビュー設定
                    ViewGroup.LayoutParams params = settingWebView(webView);
                    webView.loadUrl(url);
                    dialog = new Dialog(context);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    // タイトルバーを非表示にする
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // ステータスバーを非表示にする
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // WebView追加
                    dialog.setContentView(contentView);
                    dialog.getWindow().setLayout(params.width, params.height);
                    // Search is swallowed; Back is acted on only on key-up, so one press calls
                    // hideDialog once rather than on both down and up.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if( keyCode == KeyEvent.KEYCODE_SEARCH) return true;
                            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                                hideDialog();
                                return true;
                            }
                            return false;
                        }
                    });
                    // Not cancelable, so Back is handled only by the key listener above.
                    dialog.setCancelable(false);
                    // The window is non-focusable only while show runs and focusable again right
                    // after, so it can receive key events such as Back afterwards.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    clean();
                }
            }
        });

    }

    //WebViewのビュー設定
    private ViewGroup.LayoutParams settingWebView(WebView view) {
        int match_parent = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(match_parent, match_parent);

        // キャッシュがあればキャッシュを優先して使う
        view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // ピンチイン・ピンチアウトでズームイン・ズームアウトを可能にする
        view.getSettings().setBuiltInZoomControls(true);

        // WebViewClientを設定する
        view.setWebViewClient(new DialogWebViewClient(context,this, false));

        // JavaScript機能を設定する
        view.getSettings().setJavaScriptEnabled(true);

        // JavaScript値をJava側で受け取るための定義
        view.addJavascriptInterface(new JsObj(), "jsObj");

        // スクロールバーをコンテンツの上に重ねて表示する
        view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        view.setVerticalScrollbarOverlay(true);

        return params;
    }

    // WebView, Dialogの破棄
    private void clean() {
        cleanDialog();
        cleanWebView();
    }

    private void cleanDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void cleanWebView() {
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call cleanWebView");
        if (webView != null) {
            try {
                webView.stopLoading();
                // Swapping in a plain client stops DialogWebViewClient callbacks for the old view;
                // the view itself is not destroyed here.
                webView.setWebViewClient(new WebViewClient());
            } catch (Exception e) {
                e.printStackTrace();
                if (BsLog.isEnable()) BsLog.loge(CLASS_TAG, "error: cleanWebView");
            }
            webView = null;
        }
        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "end call cleanWebView");
    }

    // 背面へ回す
    public  void hideDialog() {
        if (BsLog.isEnable()) BsLog.logi(getClass().getSimpleName(), "hideDialog by Handler");
        handler.post(new Runnable(){
            @Override
            public void run() {
                // hide keeps the Dialog object, and clean dismisses it on the next show.
                if( dialog != null ) dialog.hide();
                cleanWebView();
                showing = false;
            }
        });
    }

    /**
     * キャッシュ全削除処理
     * @param context
     */
    public void clearCache(Context context) {

        if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "call clearCache");

        try {

            // A throwaway view is created only to clear the cache, which is shared by the
            // application's WebViews, then destroyed.
            WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposed to page JavaScript as window.jsObj on both the dialog view and the background view;
     * its method is called on the WebView's JavaScript bridge thread, not the handler.
     */
    class JsObj {
        @JavascriptInterface
        public void setReviewStar( String src[] ) {
            try {
                // Uses the first element only; an empty array or a non-numeric value gives 0, e.g.
                // ["4"] gives 4.
                if (src.length > 0) {
                    reviewStar = Integer.parseInt(src[0]);
                    if (BsLog.isEnable())
                        BsLog.logi(CLASS_TAG, "reviewStar = " + reviewStar);
                } else {
                    if (BsLog.isEnable()) BsLog.logi(CLASS_TAG, "src = null");
                    reviewStar = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                reviewStar = 0;
            }
            // The off-screen view of the background check (state 1) is not shown, so it is destroyed.
            final WebView background = reviewState == 1 ? webView : null;
            // Ends the review cycle: state, showing and the webView field are reset, and the
            // spinner shown by closeAndLoadBackground is dismissed.
            reviewState = 0;
            showing = false;
            webView = null;
            progressHUD.dismiss();
            if (background != null) {
                // destroy is posted to the handler instead of being called on the bridge thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        background.destroy();
                    }
                });
            }
        }
    }

    // GoogleUserDetailが来たとき入る
    public void closeAndLoadBackground(final String url) {
        // hideDialog is posted first, so on the same handler it runs before the new view is
        // created and its cleanWebView cannot detach that view.
        hideDialog();
        // Only a client built with getReviewInfo true injects the review script when the page
        // finishes.
        final DialogWebViewClient client = new DialogWebViewClient(context, this, true);
        handler.post(new Runnable(){
            @Override
            public void run() {
                // Never attached to a layout; this view exists only to load the page and run the
                // script.
                webView = new WebView(context);
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.setWebViewClient(client);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new JsObj(), "jsObj");
                webView.loadUrl(url);
                // reviewState 1 marks this view for destruction in setReviewStar.
                reviewState = 1;
                showing = true;
                progressHUD.setSpinnerType(0);
                progressHUD.show();
            }
        });
    }
}
