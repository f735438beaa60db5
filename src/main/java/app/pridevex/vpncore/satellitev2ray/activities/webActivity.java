/*
 * Runs an in-app web browser: a WebView with a URL bar, title, favicon, two progress bars and a
 * popup menu, all coloured from the configuration the base class supplies. Addresses from the
 * launching intent or typed by the user are stored through getEditor under a decoded key.
 * setupWebView reads that address back through getPref, turns input that fails the regex into a
 * prefixed, URL-encoded address, and loads it, or loads a fixed page when the network is down.
 * WebPageClient hands links that match certain schemes to other apps as intents, while
 * ChromeClient drives the colours and the start and finish loading state. The static pendingLoad
 * flag decides whether a refresh reruns setupWebView or only reloads. A one-second scheduled task
 * resets the back-press counter, so two back presses between resets close the screen.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.DeviceInfoHelper;
import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.StringDecoder;

public class webActivity extends OpenVPNClientBase {

    // واجهة المستخدم
    public TextView titleView;
    public EditText urlField;
    public ProgressBar loadingBar;
    public ProgressBar progressBar;
    public ImageView closeButton;
    public ImageView menuButton;
    public ImageView faviconView;
    public ImageView clearButton;
    public ImageView goButton;
    public SwipeRefreshLayout swipeRefresh;
    public WebView webView;
    /**
     * Set to this activity in onCreate before setupWebView runs, because getAppVersion and every
     * intent launch read it.
     */
    public Context appContext;
    public ImageView refreshIcon;
    /**
     * Stays null until the first startLoading call, which is why finishLoading checks it before
     * cancelling.
     */
    public RotateAnimation refreshAnimation = null;

    /**
     * Each back press adds one, and reaching 2 closes the activity. The scheduler sets it to 0
     * every second, so the initial -1 is replaced almost at once.
     */
    public int backPressCount = -1;
    /**
     * Runs only scheduleBackReset, and onDestroy shuts it down.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    // WebViewClient: يتحكم في تحميل الصفحات والأخطاء والانتقال
    public class WebPageClient extends WebViewClient {

        /**
         * Puts the final URL, including any redirect, in the bar, and shows the page title once
         * loading ends.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setFavicon(view.getFavicon());
            urlField.setText(url);
            titleView.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
            urlField.setText(url);
            setFavicon(view.getFavicon());
        }

        /**
         * Sets pendingLoad so the next refresh rebuilds through setupWebView rather than reloading
         * the page loaded here. The page to load is chosen by whether the network is available.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pendingLoad = true;
            if (DeviceInfoHelper.isNetworkAvailable(webActivity.this)) {
                String errorPage = StringDecoder.decode("", "");
                webView.loadUrl(errorPage);
            } else {
                String errorPage = StringDecoder.decode("", "");
                webView.loadUrl(errorPage);
            }
        }

        /**
         * Tests the branches in order, and the first substring or prefix that matches wins. It
         * returns true only after startActivity succeeds, so the WebView does not load the URL
         * itself. A failed parse or launch is swallowed and falls through to return false, so the
         * WebView loads the URL normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            urlField.setText(url);
            setFavicon(view.getFavicon());

            if (url.contains(StringDecoder.decode("", ""))) {
                try {
                    // URI_INTENT_SCHEME parses the URL as a serialized Intent with its action,
                    // data and extras. restrictToBrowsable then strips any explicit target before
                    // the launch.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        restrictToBrowsable(intent);
                        appContext.startActivity(intent);
                        return true;
                    }
                } catch (Exception ignored) {}

            } else if (url.contains(StringDecoder.decode("", ""))) {
                // Wraps the URL as the data of an intent whose action is a decoded string, so the
                // system picks the handling app.
                Intent intent = new Intent(
                        StringDecoder.decode("", ""),
                        Uri.parse(url)
                );
                try {
                    appContext.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}

            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(
                        StringDecoder.decode("", ""),
                        Uri.parse(url)
                );
                try {
                    appContext.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}

            } else if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                try {
                    Intent intent = new Intent(
                            StringDecoder.decode("", ""),
                            Uri.parse(url)
                    );
                    appContext.startActivity(intent);
                    // Prints a decoded message to standard output after a successful launch.
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception ignored) {}

            } else if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                // Before launching, a URL with the inner marker has one decoded substring replaced
                // by another and is cut at the first decoded delimiter.
                if (url.contains(StringDecoder.decode("", ""))) {
                    String replaced = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    url = replaced.substring(0, replaced.indexOf(StringDecoder.decode("", "")));
                }
                Intent intent = new Intent(
                        StringDecoder.decode("", ""),
                        Uri.parse(url)
                );
                try {
                    appContext.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}

            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(
                        StringDecoder.decode("", ""),
                        Uri.parse(url)
                );
                try {
                    appContext.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}

            } else if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ignored) {}
                if (intent != null) {
                    restrictToBrowsable(intent);
                    try {
                        appContext.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {}
                }
            }
            return false;
        }
    }

    // WebChromeClient: تحديث شريط التقدم والعنوان
    public class ChromeClient extends WebChromeClient {

        /**
         * Every callback retints both bars. Secondary progress runs five ahead, so 40 gives 45. A
         * progress of 0 or 100 counts as idle and enables the URL field. Any other value disables
         * the field and calls startLoading, which builds and starts a new rotation on each
         * callback.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            loadingBar.setIndeterminateTintList(ColorStateList.valueOf(getProgressColor(progress)));
            loadingBar.setProgressTintList(ColorStateList.valueOf(getProgressColor(progress)));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getProgressColor(progress)));
            progressBar.setProgressTintList(ColorStateList.valueOf(getProgressColor(progress)));
            progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(getProgressColor(progress)));

            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(progress + 5);

            // Hides the title row while no title text is set.
            titleView.setVisibility(titleView.getText().toString().equals("") ? View.GONE : View.VISIBLE);

            if (progress == 100 || progress == 0) {
                urlField.setEnabled(true);
                finishLoading();
            } else {
                urlField.setEnabled(false);
                startLoading();
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // Shows each icon as the page delivers it, and a null icon falls back to the default
            // drawable.
            super.onReceivedIcon(view, icon);
            setFavicon(icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setFavicon(view.getFavicon());
            titleView.setText(title);
        }
    }

    /**
     * Shows the busy state: it hides the clear and go buttons and shows both bars and the spinning
     * refresh icon. The rotation turns from 0 to 360 degrees over 2000 ms, repeats without end,
     * and pivots at 0.37 of the parent's width and height.
     */
    private void startLoading() {
        refreshAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_PARENT, 0.37f,
                Animation.RELATIVE_TO_PARENT, 0.37f
        );
        refreshAnimation.setDuration(2000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);

        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.startAnimation(refreshAnimation);

        // pendingLoad is recomputed from the current bar text: it is true when the text contains
        // either of two decoded substrings.
        pendingLoad = urlField.getText().toString().contains(StringDecoder.decode("", ""))
                || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    /**
     * Reverses startLoading. The clear and go buttons return only when the bar holds text, and the
     * keyboard is hidden.
     */
    private void finishLoading() {
        hideKeyboard(urlField);
        clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        refreshIcon.clearAnimation();
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        pendingLoad = urlField.getText().toString().contains(StringDecoder.decode("", ""))
                || urlField.getText().toString().contains(StringDecoder.decode("", ""));
    }

    /**
     * Called only through scheduleBackReset, so the write happens on the UI thread.
     */
    private void resetBackCount() {
        backPressCount = 0;
    }

    /**
     * Adds the BROWSABLE category so only activities that declare it can receive the intent. It
     * clears the component and selector so the intent cannot name an explicit target. It also
     * masks out every URI-permission grant flag, so the launched app receives no access to this
     * app's content URIs.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * When pendingLoad is set, it reruns the full setup, which loads the saved address again;
     * otherwise the WebView reloads its current page. The flag is cleared after either path.
     */
    public final void reloadPage() {
        if (pendingLoad) {
            setupWebView();
        } else {
            webView.reload();
        }
        pendingLoad = false;
    }

    /**
     * Rejects text that contains either of two decoded substrings and accepts any other non-empty
     * string. It decides only whether input is saved, not whether it is loaded.
     */
    public final boolean isValidUrl(String url) {
        if (url.contains(StringDecoder.decode("", ""))) {
            return false;
        } else if (url.contains(StringDecoder.decode("", ""))) {
            return false;
        } else return !url.isEmpty();
    }

    /**
     * A null bitmap, such as a page without an icon, falls back to default_favicon.
     */
    public final void setFavicon(Bitmap icon) {
        if (icon != null) {
            faviconView.setImageBitmap(icon);
        } else {
            faviconView.setImageResource(R.drawable.default_favicon);
        }
    }

    /**
     * Only exact multiples of ten from 10 to 100 get a fixed decoded colour. Any other value, for
     * example 45 or 0, returns the configured accent colour.
     */
    public final int getProgressColor(int progress) {
        if (progress == 10) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 20) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 30) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 40) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 50) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 60) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 70) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 80) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 90) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 100) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else {
            return getConfig().getAccentColor();
        }
    }

    /**
     * Hides the soft keyboard for the window that owns the given view, passing no flags. The
     * system service name is decoded, and the result is cast to InputMethodManager.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                StringDecoder.decode("", "")
        );
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Must run after setContentView and before setupWebView, because the clients and loaders use
     * every field it assigns. It applies theme colours from getConfig and wires all listeners.
     */
    public final void bindViews() {
        titleView = findViewById(R.id.title);
        urlField = findViewById(R.id.urlInput);
        loadingBar = findViewById(R.id.loadingBar);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.closeButton);
        menuButton = findViewById(R.id.menuButton);
        faviconView = findViewById(R.id.favicon);
        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        refreshIcon = findViewById(R.id.refreshIcon);
        clearButton = findViewById(R.id.clearButton);
        goButton = findViewById(R.id.goButton);

        refreshIcon.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.toolbar).setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.urlBar).setBackgroundTintList(ColorStateList.valueOf(getConfig().getSecondaryColor()));

        urlField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        urlField.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    // Shows the clear and go buttons only while the bar holds text.
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                        clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                        goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                    }
                    // Saves every valid edit, including the setText calls from the page callbacks,
                    // so the loaded URL is saved too. Clearing the field saves nothing, because an
                    // empty string fails isValidUrl.
                    @Override public void afterTextChanged(Editable s) {
                        String typedUrl = urlField.getText().toString().trim();
                        if (isValidUrl(typedUrl)) {
                            getEditor().putString(StringDecoder.decode("", ""), typedUrl).apply();
                        }
                    }
                }
        );

        // The bar starts at 0 out of 100, which matches the 0 to 100 range of onProgressChanged.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
        closeButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        goButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        menuButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);

        menuButton.setOnClickListener(v -> onMenuClick(v));
        clearButton.setOnClickListener(v -> onClearClick(v));
        goButton.setOnClickListener(v -> onGoClick(v));
    }

    /**
     * Installs new clients on every call, so a refresh through reloadPage replaces the old ones.
     * The version suffix is added to whatever user agent is already set.
     */
    public final void setupWebView() {
        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new ChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(
                webSettings.getUserAgentString() + StringDecoder.decode("", "") + getAppVersion(appContext)
        );
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Allows access to local files in the WebView.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Blocks HTTP resources on HTTPS pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Spaces are removed before matching, so a saved "a b" becomes "ab".
        String savedUrl = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        String finalUrl = savedUrl;
        if (DeviceInfoHelper.isNetworkAvailable(this)) {
            // Text that fails the regex is treated as a query. It is URL-encoded with a decoded
            // charset name. Empty text maps to a fixed address, and other text gets one of two
            // decoded prefixes, chosen by whether it contains a decoded marker.
            if (!matchesUrlPattern(finalUrl)) {
                try {
                    finalUrl = URLEncoder.encode(finalUrl, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (finalUrl.equals("")) {
                    finalUrl = StringDecoder.decode("", "");
                } else if (finalUrl.contains(StringDecoder.decode("", ""))) {
                    finalUrl = StringDecoder.decode("", "") + finalUrl;
                } else {
                    finalUrl = StringDecoder.decode("", "") + finalUrl;
                }
            }
            webView.loadUrl(finalUrl);
        } else {
            // When offline, it resets the loading UI by hand, because no progress callbacks drive
            // it before the fixed page loads.
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            String noInternetPage = StringDecoder.decode("", "");
            webView.loadUrl(noInternetPage);
        }
        // Shows the address actually used, which may be encoded and prefixed. Through the watcher,
        // this text can be saved again.
        urlField.setText(finalUrl);
        hideKeyboard(urlField);
    }

    /**
     * Counter example: after a reset to 0, the first press makes it 1 and steps back in history if
     * it can, and the second press makes it 2, resets it and closes the activity.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;

        if (backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    /**
     * The order matters: the layout comes first so bindViews finds its views, and appContext is
     * set before setupWebView reads the app version. A non-empty address in the intent extra
     * overwrites the saved one, so setupWebView opens it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        appContext = this;
        String lastUrl = getIntent().getExtras().getString(
                StringDecoder.decode("", "")
        );
        if (!lastUrl.isEmpty()) {
            getEditor().putString(StringDecoder.decode("", ""), lastUrl).apply();
        }
        bindViews();
        setupWebView();
        // يعيد ضبط عداد الضغط على زر الرجوع كل ثانية
        scheduler.scheduleAtFixedRate(() -> scheduleBackReset(), 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // shutdownNow stops further resets from being posted after the activity is gone.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Compiles the decoded regex on each call and uses matches(), so the whole trimmed string must
     * fit the pattern, not just part of it.
     */
    public final boolean matchesUrlPattern(String url) {
        String pattern = StringDecoder.decode("", "").trim();
        Pattern compiled = Pattern.compile(pattern);
        return compiled.matcher(url.trim()).matches();
    }

    /**
     * Runs the same save, encode and load steps as setupWebView, but starting from the bar's text.
     * The raw input is saved before it is encoded. Returning false leaves the editor action
     * unconsumed, so the system's default handling still runs.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String inputUrl = urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(inputUrl)) {
            getEditor().putString(StringDecoder.decode("", ""), inputUrl).apply();
        }
        if (DeviceInfoHelper.isNetworkAvailable(webActivity.this)) {
            if (!matchesUrlPattern(inputUrl)) {
                try {
                    inputUrl = URLEncoder.encode(inputUrl, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (inputUrl.equals("")) {
                    inputUrl = StringDecoder.decode("", "");
                } else if (inputUrl.contains(StringDecoder.decode("", ""))) {
                    inputUrl = StringDecoder.decode("", "") + inputUrl;
                } else {
                    inputUrl = StringDecoder.decode("", "") + inputUrl;
                }
            }
            webView.loadUrl(inputUrl);
        } else {
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            String offlineUrl = StringDecoder.decode("", "");
            webView.loadUrl(offlineUrl);
        }
        hideKeyboard(v);
        return false;
    }

    /**
     * reloadPage only starts the load, so the swipe indicator is turned off in the same pass. It
     * does not track the page load.
     */
    public final void onRefresh() {
        swipeRefresh.setRefreshing(true);
        reloadPage();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Passes the WebView's cookies for the URL and its user agent as decoded headers, so the
     * download request carries the browsing session. The guessed file name is used both as the
     * notification title and as the file name in the public Downloads folder. The notification
     * stays visible while the download runs and after it completes.
     */
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader(StringDecoder.decode("", ""), cookies);
        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        request.setDescription(StringDecoder.decode("", ""));
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
        DownloadManager dm = (DownloadManager) getSystemService(StringDecoder.decode("", ""));
        dm.enqueue(request);
    }

    public final void onCloseClick(View v) {
        finish();
    }

    /**
     * The item IDs match those added in onMenuClick: 1 goes forward, 2 goes back, 3 refreshes and
     * 4 stops. Stop resets the field and bars like finishLoading, but it leaves the refresh icon
     * and the keyboard alone. Returning true consumes the click.
     */
    public final boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 1) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == 2) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == 3) {
            reloadPage();
        } else if (id == 4) {
            webView.stopLoading();
            urlField.setEnabled(true);
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
            goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
            pendingLoad = urlField.getText().toString().contains(StringDecoder.decode("", ""))
                    || urlField.getText().toString().contains(StringDecoder.decode("", ""));
        }
        return true;
    }

    public final void onMenuClick(View v) {
        // Builds a new popup on every click. Each of the four items uses the same number, from 1
        // to 4, for its group, ID and order, and its label is a decoded string.
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        popup.show();
    }

    /**
     * Stores an empty address, so the next setupWebView takes the empty-input branch and opens the
     * fixed default address.
     */
    public final void onClearClick(View v) {
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlField.getText().clear();
    }

    /**
     * Runs the same steps as onEditorAction for a tap on the go button, starting from the bar's
     * text.
     */
    public final void onGoClick(View v) {
        String enteredUrl = urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(enteredUrl)) {
            getEditor().putString(StringDecoder.decode("", ""), enteredUrl).apply();
        }
        if (DeviceInfoHelper.isNetworkAvailable(webActivity.this)) {
            if (!matchesUrlPattern(enteredUrl)) {
                try {
                    enteredUrl = URLEncoder.encode(enteredUrl, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (enteredUrl.equals("")) {
                    enteredUrl = StringDecoder.decode("", "");
                } else if (enteredUrl.contains(StringDecoder.decode("", ""))) {
                    enteredUrl = StringDecoder.decode("", "") + enteredUrl;
                } else {
                    enteredUrl = StringDecoder.decode("", "") + enteredUrl;
                }
            }
            webView.loadUrl(enteredUrl);
        } else {
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            String offlineUrl = StringDecoder.decode("", "");
            webView.loadUrl(offlineUrl);
        }
        hideKeyboard(v);
    }

    /**
     * Static, so all instances of the activity share it. True means the next refresh reruns
     * setupWebView instead of reloading.
     */
    public static boolean pendingLoad = false;

    /**
     * Returns the versionName from the package manager. If the package lookup fails, it returns a
     * decoded fallback string.
     */
    public static String getAppVersion(Context context) {
        String defaultVersion = StringDecoder.decode("", "");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return defaultVersion;
        }
    }

    /**
     * Runs on the scheduler thread, and it posts the reset to the UI thread, where onBackPressed
     * also reads and writes the counter.
     */
    public final void scheduleBackReset() {
        runOnUiThread(() -> resetBackCount());
    }

}
