/*
 * Shows one article: the article number from the intent selects the asset page/<n>/<n>.html, which
 * is loaded into a transparent WebView with built-in zoom controls and a wide viewport.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BookActivity extends Activity {

    private WebView picView;
    int	article;
    String namearticle;
    private SharedPreferences mSettings;
    private static final String APP_PREFERENCES 		= "mysettings";
    private static final String APP_PREFERENCES_TYPEMOZG             	= "typemozg";
    boolean mozg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);

        article = getIntent().getIntExtra("an.osintsev.ruscollector.article", -1);
        namearticle = getIntent().getStringExtra("an.osintsev.ruscollector.name");
        setTitle(namearticle);

        picView = (WebView) findViewById(R.id.picview);
        picView.setBackgroundColor(Color.TRANSPARENT);

        String webView = "";

        WebSettings webSettings = picView.getSettings();
        // UTF-8 is used to decode any page that does not declare its own encoding.
        webSettings.setDefaultTextEncodingName("utf-8");

        webView = "file:///android_asset/page/" + Integer.toString(article) +"/" + Integer.toString(article) + ".html";

        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        picView.loadUrl(webView );

    }

}
