package tr.com.jallenor.airmeter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * WebView manager class. It basically loads the pollution map on the window provided depending on the current location.
 */

public class MapWebViewLoader {
    private WebView webView;
    private Location location;
    private TextView statusText;
    private ImageView placeholderImage;
    private MainActivity activity;
    private boolean pageLoaded = false;

    /**
     * Creative constructor to be used.
     * @param activity an instance of {@link MainActivity}.
     * @param webView view to be drawn on.
     * @param location current location to specify the center of the map.
     * @param statusText text on the screen.
     * @param imageView image on the screen.
     */
    public MapWebViewLoader(final MainActivity activity, final WebView webView, final Location location, final TextView statusText,
                            final ImageView imageView) {
        this.activity = activity;
        this.webView = webView;
        this.location = location;
        this.statusText = statusText;
        this.placeholderImage = imageView;
    }


    /**
     * Loads the pollution map depending on current location.
     * If there is no location or internet it does not draw the map.
     * @param context context to be used to figuring out network connectivity.
     */
    public void loadMap(final Context context) {
        // Do not reload if already loaded.
        if (pageLoaded) {
            return;
        }

        // Load the map.
        webView.setWebChromeClient(new WebChromeClient() {
            private ProgressDialog progressDialog;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activity should not be finishing.
                if (activity.isFinishing()) {
                    return;
                }

                // Create the dialog if it has not yet been created.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(webView.getContext());
                    progressDialog.show();
                }

                // Update the progress message.
                progressDialog.setMessage(webView.getContext().getResources().getString(R.string.loading) + " " + progress + "%");

                // Dismiss the dialog if progress is complete.
                if (progress == 100) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // React only once for the URL loading not to get multiple callbacks.
                if (webView.getVisibility() == View.GONE) {
                    return;
                }
                webView.loadUrl("about:blank");
                webView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                pageLoaded = false;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // React only once for the URL loading not to get multiple callbacks.
                // A sub-resource that fails leaves the map shown.
                if (webView.getVisibility() == View.GONE || !request.isForMainFrame()) {
                    return;
                }
                webView.loadUrl("about:blank");
                webView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                pageLoaded = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                final Context context = view.getContext();
                try {
                    context.startActivity(link);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so it is not followed.
                }
                return true;
            }
        });

        // Initialize the webview.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Android");
        webView.getSettings().setAppCacheEnabled(true);

        if (AirUtils.isNetworkAvailable(context) && location != null) {
            // Load the view only if there is a location by use of current coordinates as url parameters.
            final String latitude = Double.toString(location.getLatitude());
            final String longitude = Double.toString(location.getLongitude());

            webView.loadUrl("https://www.windy.com/-PM2-5-pm2p5?camsEu,pm2p5," + latitude + "," + longitude + ",10");
            // Show the map again, should an earlier load error have hidden it.
            webView.setVisibility(View.VISIBLE);
            placeholderImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            pageLoaded = true;
        }
        else {
            // Location or an internet connection is missing.
            statusText.setVisibility(View.VISIBLE);
        }
    }
}
