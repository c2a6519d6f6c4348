/*
 * Full-screen, single-line text entry screen launched with an intent that carries initial text, a
 * hint and a character limit. The IME Done action or Enter normalizes the text and returns it
 * under BUNDLE_KEY_TEXT with RESULT_OK, while Back or a touch that reaches the activity returns
 * RESULT_CANCELED. Orientation is fixed from a stored preference before the layout is set. A
 * global layout listener on the root view estimates the soft keyboard height from the visible
 * window frame, and onShowKeyboard and onHideKeyboard only log it.
 */
package com.veldevo.undeadfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.Normalizer;

public class EditTextActivity extends Activity {
    public static final String TAG = "EditTextActivity";
    public static final int INTENT_RET_CODE = 1212;
    /**
     * Used in both directions: the caller supplies the starting text under this key, and editEnter
     * returns the edited text under the same key.
     */
    public static final String BUNDLE_KEY_TEXT = "key_text";
    public static final String BUNDLE_KEY_HINT = "key_hint";
    /**
     * Read with a default of 100 when the caller sets no limit.
     */
    public static final String BUNDLE_KEY_LIMIT = "key_limit";
    public static final int TIMER_INTERVAL = 1000;
    private MyEditText editText = null;

    private FrameLayout rootLayout = null;
    private FrameLayout postBar = null;

    // status bar高さ
    private int statusBarHeight = 0;
    /**
     * Last estimated keyboard height in pixels; 0 means the keyboard is treated as hidden, which
     * lets the layout listener call onHideKeyboard only once per hide.
     */
    private int keyboardHeight = 0;

    // スクリーン画面の向き
    static final int ORIENTATION_U = 0;
    /**
     * These are the values the "device_orientation" preference is expected to hold; any other
     * stored value leaves the orientation unrequested.
     */
    static final int ORIENTATION_L = 1;
    static final int ORIENTATION_R = 2;

    private int currentOrientation = ORIENTATION_U;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onCreate()");

        // Applied before the content view is set and again in onResume, because the system can
        // bring the bars back while the activity is paused.
        hideNavigationBar();

        // スクリーンの向きを固定
        try {
            // 保存された縦横情報を取得
            currentOrientation = readFromFile("device_orientation", ORIENTATION_U);
            // The value comes from the "device_orientation" preference and is ORIENTATION_U when
            // unset. An IllegalStateException from setRequestedOrientation is swallowed, so the
            // screen keeps whatever orientation it has.
            switch (currentOrientation) {
                case ORIENTATION_U: // タテ向き固定
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case ORIENTATION_L: // ヨコ向き固定
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case ORIENTATION_R: // ヨコ向き固定（逆向き）
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    break;
            }
        } catch (IllegalStateException e) {

        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.activity_edittext, null);
        setContentView(layoutView);

        // Measured once; the layout listener subtracts it from the height gap so the status bar is
        // not counted as keyboard.
        statusBarHeight = getStatusBarHeight(getApplicationContext());

        rootLayout = layoutView.findViewById(R.id.root);
        if (rootLayout != null) {
            // The listener reads rootLayout and statusBarHeight on every layout pass and is
            // removed again in onDestroy.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            if (BsLog.isEnable())
                BsLog.loge(TAG, "EditTextActivity onCreate() postBar = rootLayout");
        }

        postBar = layoutView.findViewById(R.id.postbar);
        if (postBar == null) {
            if (BsLog.isEnable())
                BsLog.loge(TAG, "EditTextActivity onCreate() postBar = nullptr");
        }

        // インテントオブジェクトの取得
        Intent editTextIntent = getIntent();
        // インテントオブジェクトからデータを取得
        String text = editTextIntent.getStringExtra(BUNDLE_KEY_TEXT);
        String hint = editTextIntent.getStringExtra(BUNDLE_KEY_HINT);
        int limitCount = editTextIntent.getIntExtra(BUNDLE_KEY_LIMIT, 100);

        editText = layoutView.findViewById(R.id.editText);

        // LengthFilter rejects typed input past limitCount characters; with the default limit of
        // 100, a 101st character is dropped.
        InputFilter[] editFilters = { new InputFilter.LengthFilter(limitCount) };
        editText.setFilters(editFilters);
        editText.setSingleLine();

        // A non-empty hint wins: the field starts empty showing the hint and the passed text is
        // not shown. Only with an empty hint is the text placed, with the cursor after its last
        // character, e.g. text "abc" puts the cursor at 3.
        if (!hint.isEmpty()) {
            editText.setHint(hint);
        } else {
            editText.setText(text);
            editText.setSelection(text.length());
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits; returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editEnter();
                    return true;
                }
                return false;
            }
        });

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        // edit text key event
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the key: Back cancels and Enter commits the same way as
                // the Done action, while every other key goes on to the field.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        editCancel();
                        return true;

                    case KeyEvent.KEYCODE_ENTER:
                        editEnter();
                        return true;

                    default:
                        return false;
                }
            }
        });
        // Focus is requested last, after the field is made focusable in touch mode, so it is ready
        // for input when the screen appears.
        editText.requestFocus();
    }

    @Override
    protected  void onResume() {
        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onResume()");
        super.onResume();

        hideNavigationBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onStop()");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onDestroy()");

        // removeGlobalLayoutListener dereferences rootLayout, so it depends on the root view
        // having been found in onCreate.
        onHideKeyboard();
        removeGlobalLayoutListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; a press on them closes the screen
        // as a cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                editCancel();
                return true;
        }
        return false;
    }

    private void editEnter() {
        //編集終了
        String inputText = editText.getText().toString();
        // NFKC folds compatibility characters, e.g. full-width "ＡＢ１" becomes "AB1", before
        // RootView.SurrogateCheck processes the text that is returned.
        String normalizeText = Normalizer.normalize(inputText, Normalizer.Form.NFKC);
        String editTxt = RootView.SurrogateCheck(normalizeText);

        if (BsLog.isEnable())
            BsLog.logi( "info","RootView editText=" + editTxt );
        Intent data = new Intent();
        data.putExtra(BUNDLE_KEY_TEXT, editTxt);
        // The keyboard is hidden while the edit text still has focus, before finish tears the
        // window down.
        hideKeyboard();
        setResult(RESULT_OK, data);
        finish();
    }

    private void editCancel() {
        hideKeyboard();
        // Cancel returns no data intent, so the caller receives only the result code.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();

        // Sticky immersive mode hides both the navigation and status bars and lets a swipe show
        // them only briefly.
        final int flags = 0
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                ;
        decorView.setSystemUiVisibility(flags);

        View.OnSystemUiVisibilityChangeListener syslistener = new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // Whenever the fullscreen bit is reported cleared, the same flags are applied
                // again so the bars hide once more.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(flags);
                }
            }
        };
        decorView.setOnSystemUiVisibilityChangeListener(syslistener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Keyboard estimate, e.g. a root height of 1920 with a visible frame from 0 to 1000
            // gives heightDiff 920; with a 60 px status bar kbHeight is 860.
            Rect rect = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(rect);

            int rootViewHeight = rootLayout.getRootView().getHeight();
            int heightDiff = rootViewHeight - (rect.bottom - rect.top);
            int kbHeight = heightDiff - statusBarHeight;

            if (BsLog.isEnable())
                BsLog.logi(TAG, "EditTextActivity kbHeight=" + kbHeight + " heightDiff=" + heightDiff + " statusBarHeight=" + statusBarHeight);

            // A gap no larger than the status bar counts as no keyboard; onHideKeyboard runs only
            // on the change from a non-zero height, while onShowKeyboard runs on every layout pass
            // with the keyboard up.
            if (heightDiff <= statusBarHeight) {
                if (keyboardHeight != 0){
                    keyboardHeight = 0;
                    onHideKeyboard();
                }
            } else {
                keyboardHeight = kbHeight;
                onShowKeyboard(keyboardHeight);
            }
        }
    };

    /**
     * Only reads the post bar height, 0 when the bar was not found, and logs both values; no view
     * is moved.
     */
    private void onShowKeyboard(int keyboardHeight) {
        int postBarHeight = 0;

        if( postBar != null ) postBarHeight = postBar.getHeight();

        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onShowKeyboard() height=" + keyboardHeight + ", postBarHeight=" + postBarHeight);
    }

    private void onHideKeyboard() {
        if (BsLog.isEnable())
            BsLog.logi(TAG, "EditTextActivity onHideKeyboard()");
    }

    private void removeGlobalLayoutListener() {
        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Reads the status_bar_height resource ID from the platform's internal dimension class by
     * reflection and converts it to pixels for this context. Any exception, such as the class or
     * field being absent, is printed and 0 is returned, in which case the layout listener takes
     * the whole height gap as keyboard.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            Class<?> c_def_pkg = Class.forName("com.android.internal.R$dimen");
            Object def_obj = c_def_pkg.newInstance();
            Field field = c_def_pkg.getField("status_bar_height");
            String tmp = field.get(def_obj).toString();
            int resourceId = Integer.parseInt(tmp);
            return context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //SharedPreferencesからint値を読み込む
    public int readFromFile(String key, int defval) {
        // Reads the application's default shared preferences; a missing key yields defval.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt(key, defval);
    }
}
