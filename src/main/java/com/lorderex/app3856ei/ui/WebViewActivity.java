/*
 * Shows a splash image from the splash drawable (animated once if it is a GIF) while a
 * LordeRexWebView loads the last saved URL or a default start page. Three flags (isSplash,
 * hasLoadedUrl, hasAnimatedGif) gate dismissSplash. When both the first page load and the
 * animation have finished, it posts a delayed runnable that swaps the image for the web view and
 * then schedules the review-then-update check, which onResume repeats afterwards. If building the
 * WebView throws, handleException picks a dialog: first a one-time prompt to update WebView, and
 * on later failures a missing-WebView dialog or a fatal error dialog. WebView state goes into the
 * instance-state bundle and is restored instead of reloading.
 */
package com.lorderex.app3856ei.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.webkit.WebViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.AbsActivity;
import com.lorderex.app3856ei.common.AppUpgradeManager;
import com.lorderex.app3856ei.common.Logger;
import com.lorderex.app3856ei.common.web.LordeRexWebView;

public class WebViewActivity extends AbsActivity {
    private LordeRexWebView webView;
    private SplashScreen splashScreen;
    private ImageView gifImageView;
    private LinearLayout background;
    /**
     * Used twice: as the fallback package looked up in recordWebViewVersion, and as the store
     * listing id opened by openWebViewUpdate.
     */
    private static final String WEB_VIEW_PACKAGE_NAME = "com.google.android.webview";
    /**
     * Only written to the remote log next to the installed versionCode; it is never compared with
     * anything.
     */
    private static final int WEB_VIEW_LATEST_VERSION_CODE = 548106534;
    /**
     * Matched as a substring of the exception message in handleException to choose the
     * missing-WebView dialog over the fatal one.
     */
    private static final String NO_WEB_VIEW_CRASH = "Failed to load WebView provider: No WebView installed";
    private static final String KEY_WEB_VIEW_STATE = "web_view_state";
    /**
     * The flag is always read and written with "_1" appended, so the stored key is this value plus
     * that suffix.
     */
    private static final String KEY_ASKED_TO_UPDATE_WEB_VIEW = "asked_to_update_web_view";
    private static final String TAG = "WebViewActivity";
    /**
     * Milliseconds between dismissSplash posting splashRunnable and the web view becoming visible.
     */
    private static final int SPLASH_DELAY = 500;

    /**
     * Registered as a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires; the callback only logs, and nothing else depends on
     * the outcome.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    Logger.d(TAG, "Granted");
                } else {
                    Logger.d(TAG, "not granted");
                }
            });

    @Override
    protected void beforeSuper() {
        super.beforeSuper();
        // Installed here so the instance exists before setupView calls setContentView and sets its
        // keep-on-screen condition.
        splashScreen = SplashScreen.installSplashScreen(this);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        remoteLog("setupView: start");
        // The condition is always false, so the system splash leaves at the first frame and the
        // in-layout image takes over as the visible splash.
        splashScreen.setKeepOnScreenCondition(() -> false);
        setContentView(R.layout.activity_web_view);
        background = findViewById(R.id.ll_background);
        gifImageView = findViewById(R.id.gif_img_view);
        // Started before the WebView is built so the animation runs while the WebView is being
        // created and loading.
        showGif();
        findViewById(R.id.ibtn_settings)
                .setOnClickListener(v -> SettingsActivity.start(this));
        try {
            // Construction can throw when no WebView provider is installed, which is why
            // everything from here sits in the try.
            webView = new LordeRexWebView(this);
            // INVISIBLE rather than GONE keeps it laid out and loading behind the splash image
            // until splashRunnable shows it.
            webView.setVisibility(View.INVISIBLE);
            webView.setLoadingListener((url, isLoading, error) -> {
                Logger.d(TAG, "webView.. loading.. " + isLoading);
                if (!isLoading) {
                    // Set on any finished load, even a failed one, so an error page still ends the
                    // splash; only error-free URLs are saved as the next start page.
                    hasLoadedUrl = true;
                    dismissSplash();
                    if (error == null) {
                        saveLastUrl(url);
                    }
                }

            });
            ViewGroup container = findViewById(R.id.web_view_container);
            remoteLog("setupView: adding WebView to the container");
            // Index 0 puts the WebView first among the container's children, so any other children
            // draw on top of it.
            container.addView(webView, 0);
            restoreState(savedInstanceState);
            checkHasNotificationPermission();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleAppReviewAndAppUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (app != null) {
            AppUpgradeManager appUpgradeManager = app.getAppUpgradeManager();
            if (appUpgradeManager != null) {
                appUpgradeManager.onActivityResult(this, requestCode, resultCode);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Bundle webViewState = new Bundle();
        // webView is null when its construction threw; an empty bundle is still stored, so
        // restoreState later finds the key and restores empty state.
        if (webView != null) {
            webView.saveState(webViewState);
        }
        outState.putBundle(KEY_WEB_VIEW_STATE, webViewState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // When the WebView reports it handled the press, the activity stays open; otherwise
        // default back handling runs.
        if (webView != null && webView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_WEB_VIEW_STATE)) {
                remoteLog("restoreState: state exists");
                // After a restore there is nothing to wait for, so the GIF is hidden and the web
                // view is shown at once. A hidden GIF never ends, so it counts as played.
                gifImageView.setVisibility(View.GONE);
                hasAnimatedGif = true;
                // Only reached after webView was created in setupView, since restoreState is
                // called inside the same try.
                webView.restoreState(savedInstanceState.getBundle(KEY_WEB_VIEW_STATE));
                webView.setVisibility(View.VISIBLE);
            } else {
                loadInitialPage();
            }
        } else {
            loadInitialPage();
        }
    }

    private void loadInitialPage() {
        if (app == null) {
            Logger.d(TAG, "app is null");
            return;
        }
        // Holds the last URL passed to saveLastUrl, i.e. the last page that finished loading
        // without an error.
        String url = app.getLastUrlRepository().getLastUrl();
        // Null or empty (first launch, or nothing saved yet) falls back to the built-in start
        // page.
        if (TextUtils.isEmpty(url)) {
            url = "https://start.example/index.html";
        }
        webView.loadUrl(url);
    }

    private void checkHasNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are never
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasNotificationPermission = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!hasNotificationPermission) {
                // True after the user has denied once; an explanatory dialog is shown first and
                // its positive button makes the request. Otherwise the system prompt is requested
                // directly.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    askNotificationPermission(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    // the permission is not granted, request it
                    requestPermission(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    private void askNotificationPermission(String permission) {
        showMessageDialog(
                R.string.notification_permission_title,
                R.string.notification_permission_message,
                R.string.notification_permission_button_positive,
                R.string.notification_permission_button_negative,
                true,
                ((dialog, which) -> requestPermission(permission)),
                null);
    }

    private void requestPermission(String permission) {
        requestPermissionLauncher.launch(permission);
    }

    private void saveLastUrl(String url) {
        if (app != null) {
            app.getLastUrlRepository().saveLastUrl(url);
        }
    }

    // ==================== APP REVIEW AND UPGRADES ==================== //

    private static final int APP_REVIEW_AND_UPDATES_DELAY = 1000;

    /**
     * Flipped to false exactly once, in dismissSplash, and never reset; it gates both
     * dismissSplash and handleAppReviewAndAppUpdate.
     */
    private boolean isSplash = true;
    private boolean hasLoadedUrl = false;
    /**
     * Set when the GIF finishes, when the splash is a non-GIF image, or when state is restored.
     */
    private boolean hasAnimatedGif = false;

    /**
     * Handle app review and app upgrade after it starts,
     * Starts a delay handler if all conditions are met.
     */
    private void handleAppReviewAndAppUpdate() {
        if (isSplash) {
            return;
        }
        Logger.d(TAG, "handleAppReviewAndAppUpdate: start");
        // Clearing first means repeated resumes leave a single pending run, and each resume
        // restarts the one-second delay.
        stopAppReviewAndUpdatesHandler();
        appReviewAndUpdatesHandler.postDelayed(appReviewAndUpdatesRunnable, APP_REVIEW_AND_UPDATES_DELAY);
    }

    private void stopAppReviewAndUpdatesHandler() {
        appReviewAndUpdatesHandler.removeCallbacksAndMessages(null);
        appReviewAndUpdatesHandler.removeCallbacks(appReviewAndUpdatesRunnable);
        Logger.d(TAG, "stopAppReviewAndUpdatesHandler: removed callbacks!");
    }

    /**
     * Runs on the main looper SPLASH_DELAY ms after dismissSplash; the background becomes
     * transparent so the web view is not hidden behind it.
     */
    private final Runnable splashRunnable = () -> {
        if (gifImageView != null) {
            gifImageView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (background != null) {
            background.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
        // First scheduling of the review/update check, since every onResume before this point
        // returned early while isSplash was true.
        handleAppReviewAndAppUpdate();
    };

    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    /**
     * The review check runs first; the update check runs only from its completion callback, and
     * isRunningOk is checked again because that callback can arrive after the activity has gone.
     */
    private final Runnable appReviewAndUpdatesRunnable = () -> {
        if (app != null && isRunningOk()) {
            Logger.d(TAG, "appReviewAndUpdatesRunnable: checkCanShowAppReviewDialog");
            app.getAppReviewManager().checkCanShowAppReviewDialog(this, () -> {
                if (isRunningOk()) {
                    app.getAppUpgradeManager().checkForUpdates(this);
                } else {
                    remoteLog("appReviewAndUpdatesRunnable: activity is finishing or is destroyed while trying to check for updates");
                }
            });
        }
    };

    private final Handler appReviewAndUpdatesHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending splashRunnable so it cannot touch views after the activity is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
    }

    // ==================== UPDATE WEB VIEW PROCESS ==================== //

    private void handleException(Exception ex) {
        // Exceptions without a message get a fallback, e.g. a NullPointerException with no message
        // becomes "Crash NullPointerException".
        String message = (ex.getMessage() != null)
                ? ex.getMessage()
                : "Crash " + ex.getClass().getSimpleName();
        // The first failure ever always gets the update prompt, whatever the message; only later
        // failures are split by message.
        if (shouldAskToUpdateWebView()) {
            askToUpdateWebView();
        } else {
            if (message.contains(NO_WEB_VIEW_CRASH)) {
                showWebViewIsMissingOrUpdatingMessage();
            } else {
                showFatalErrorMessage(message);
            }
        }
        remoteException(ex);
    }

    /**
     * Only asks to update WebView one time, then falls back to the error messages
     * if the same error occurs again.
     *
     * @return true, there are reasons to ask the user to update WebView,
     * otherwise, false if user has already been asked to update WebView.
     */
    private boolean shouldAskToUpdateWebView() {
        // The flag lives in key-value storage, so the prompt is shown once across launches; it is
        // written before the dialog appears, so dismissing the dialog still counts as asked.
        boolean shouldAsk = app != null
                && !app.getKeyValueStorage().getBoolean(KEY_ASKED_TO_UPDATE_WEB_VIEW + "_1");
        if (shouldAsk) {
            remoteLog("asking to update WebView");
            recordWebViewVersion();
            app.getKeyValueStorage().putBoolean(KEY_ASKED_TO_UPDATE_WEB_VIEW + "_1", true);
        }
        return shouldAsk;
    }

    private void recordWebViewVersion() {
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                // Asks for the current WebView provider first; the PackageManager fallback throws
                // NameNotFoundException when that package is absent, which the catch below
                // reports.
                PackageInfo webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(this);
                if (webViewPackageInfo == null) {
                    webViewPackageInfo = pm.getPackageInfo(WEB_VIEW_PACKAGE_NAME, 0);
                }
                if (webViewPackageInfo != null) {
                    remoteLog("getWebViewVersion " + webViewPackageInfo.versionCode
                            + " LATEST " + WEB_VIEW_LATEST_VERSION_CODE);
                } else {
                    remoteLog("getWebViewVersion: web view package info not found");
                }
            } catch (Exception ex) {
                remoteException(ex);
            }
        }
    }

    private void askToUpdateWebView() {
        remoteLog("askToUpdateWebView");
        // There is no negative button; the positive button opens the store listing and closes the
        // activity.
        showMessageDialog(
                R.string.update_webview_title,
                R.string.update_webview_message,
                R.string.update_webview_button,
                null,
                false,
                (dialog, which) -> {
                    openWebViewUpdate();
                    finish();
                },
                null);
    }

    private void showFatalErrorMessage(String exMessage) {
        remoteLog("showFatalErrorMessage");
        String title = getString(R.string.fatal_error_title);
        String message = getString(R.string.fatal_error_message, exMessage);
        String positiveButtonText = getString(R.string.fatal_error_button_positive);
        showMessageDialog(
                title,
                message,
                positiveButtonText,
                "",
                false,
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                },
                null);
    }

    /**
     * Positive recreates the activity, which reruns setupView and retries building the WebView;
     * negative closes the activity and opens the store listing.
     */
    private void showWebViewIsMissingOrUpdatingMessage() {
        remoteLog("showWebViewIsMissingOrUpdatingMessage");
        showMessageDialog(
                R.string.web_view_missing_title,
                R.string.web_view_missing_message,
                R.string.web_view_missing_positive,
                R.string.web_view_missing_negative,
                false,
                ((dialog, which) -> recreate()),
                ((dialog, which) -> {
                    finish();
                    openWebViewUpdate();
                }));
    }

    private void openWebViewUpdate() {
        try {
            remoteLog("openWebViewUpdate: opening market to update WebView");
            // The market scheme needs an app store to handle it; without one,
            // ActivityNotFoundException falls through to the https listing. That second
            // startActivity is not guarded.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + WEB_VIEW_PACKAGE_NAME)));
        } catch (ActivityNotFoundException ex) {
            remoteException(ex);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + WEB_VIEW_PACKAGE_NAME)));
        }
    }

    private void showGif() {
        remoteLog("showGif");
        RequestManager requestManager = Glide.with(gifImageView);
        int splashResId = R.drawable.splash;
        // The splash drawable may be a GIF or any other image; only a GIF gets a completion
        // callback to wait for.
        if (isGif()) {
            requestManager.asGif().listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onGifLoaded(resource);
                    // Returning false lets Glide still put the resource into gifImageView as
                    // usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }
            }).load(splashResId).into(gifImageView);
        } else {
            // A static image has no animation to wait for, so only the page load gates the splash.
            hasAnimatedGif = true;
            requestManager.asDrawable().load(splashResId).into(gifImageView);
        }
    }

    private void onGifLoaded(GifDrawable resource) {
        remoteLog("showGif: onResourceReady");
        // With a loop count of 1 the GIF plays once, so onAnimationEnd fires; an endlessly looping
        // GIF would never end and the splash would never be dismissed.
        resource.setLoopCount(1);
        resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                hasAnimatedGif = true;
                // Unregistered so the callback runs only once for this drawable.
                resource.unregisterAnimationCallback(this);
                remoteLog("showGif: onAnimationEnd");
                dismissSplash();
            }
        });
    }

    private boolean isGif() {
        TypedValue imageType = new TypedValue();
        // With resolve set to true the value's string is the resource's file path, e.g.
        // "res/drawable/splash.gif", whose extension "gif" makes this return true.
        getResources().getValue(R.drawable.splash, imageType, true);
        String imagePath = imageType.string.toString();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(imagePath);
        return TextUtils.equals(fileExtension, "gif");
    }

    private void dismissSplash() {
        // Whichever of the page load and the animation finishes last triggers the dismissal. For
        // example, a page loaded at 2 s does nothing while the GIF plays, and the GIF ending at 3
        // s posts splashRunnable, which runs at 3.5 s.
        if (isSplash && hasAnimatedGif && hasLoadedUrl) {
            isSplash = false;
            splashHandler.postDelayed(splashRunnable, SPLASH_DELAY);
            remoteLog("dismissSplash: splash dismissed");
        }
    }

    private boolean isRunningOk() {
        // Guards the delayed and asynchronous callbacks, which can run after finish() or
        // destruction.
        return !isFinishing() && !isDestroyed();
    }
}
