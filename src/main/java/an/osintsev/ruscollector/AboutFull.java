/*
 * Shows a fixed Russian text that lists the advantages of the full version in the textFULL view of
 * the aboutfull layout, and sets the screen title.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutFull extends Activity {

    private 	  static final String text = "	Преимущества полной версии:\n" +
            "- Доступны монеты из серебра.\n" +
            "- Поддержка проекта." ;
    TextView t_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutfull);
        setTitle("О полной версии");

        t_full = (TextView) findViewById(R.id.textFULL);

        t_full.setText(text);

    }
}
