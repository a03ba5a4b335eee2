/*
 * Shows the page given by the url extra in a WebView, with the title extra as the window title
 * when present.
 */
package evrimex.bad.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GotoWeb extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.webviewlayout);
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        if(title != null) {
            this.setTitle(title);
        }

        WebView webView = (WebView)this.findViewById(R.id.webView);
        // Every clicked link loads in this same WebView; returning true tells the WebView the link
        // was handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                view.loadUrl(link);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
