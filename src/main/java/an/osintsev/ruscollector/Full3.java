/*
 * Opens the passed payment address in a web view that keeps navigation inside itself and runs page
 * scripts.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the payment page whose address FullVersion passes in "an.osintsev.ruscollector.http".
 */
public class Full3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_yandex);
        setTitle(R.string.buy_title);
        WebView web = (WebView) findViewById(R.id.webyandex);
        // Without a client, followed links would leave the app for an external browser.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(getIntent().getStringExtra("an.osintsev.ruscollector.http"));
    }
}
