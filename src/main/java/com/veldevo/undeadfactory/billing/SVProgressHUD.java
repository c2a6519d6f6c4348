package com.veldevo.undeadfactory.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;

import com.veldevo.undeadfactory.MainActivity;

/**
 * A small spinner dialog that blocks the screen while a purchase or a page is under way. show and
 * dismiss may be called from any thread; the dialog itself lives on the main thread.
 */
public class SVProgressHUD {
    private static SVProgressHUD instance = null;

    private final Context context;
    private final Handler handler = MainActivity.getHandler();
    private int spinnerType = 0;
    private Dialog dialog = null;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    /** One spinner per activity: a new activity gets a new one. */
    public static synchronized SVProgressHUD getInstance(Activity activity) {
        if (instance == null || instance.context != activity) {
            instance = new SVProgressHUD(activity);
        }
        return instance;
    }

    /** 0 is the large spinner, any other value the small one. */
    public void setSpinnerType(int type) {
        spinnerType = type;
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(new ProgressBar(context, null, spinnerType == 0
                        ? android.R.attr.progressBarStyleLarge : android.R.attr.progressBarStyle));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
