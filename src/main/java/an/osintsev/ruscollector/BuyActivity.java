package an.osintsev.ruscollector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows this device's code for the buyer to quote to the seller. It grants nothing.
 */
public class BuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);
        setTitle(R.string.buy_title);
        ((TextView) findViewById(R.id.buy_code)).setText(MyCode.GetCode8(MyCode.GetID4(this)));
        findViewById(R.id.buy_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
