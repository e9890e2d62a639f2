/*
 * Lets the user edit one price: the current value and the title come in as intent extras, and the
 * screen returns the entered text to the caller. Nothing is sent back on cancel.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class EditePrice extends Activity {

	TextView t_edite; // отображение результата
	TextView t_info;
	private String text_edite; // текущее значение параметра
	private static String nametilt;
	private final static String text = "(*) Для отображения цены из базы, сохраните пустое поле.";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceedite);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_edite = (TextView) findViewById(R.id.e_edite);
		text_edite = getIntent().getStringExtra(
				"an.osintsev.ruscollector.edite"); // текущая цена
		nametilt = getIntent().getStringExtra(
				"an.osintsev.ruscollector.name_monet"); // имя строки
		t_info = (TextView) findViewById(R.id.textInfoEdite);
		t_info.setText(text);
		t_edite.setText(text_edite);
		setTitle(nametilt);
    }



	// Сохранение данных
	public void button_Click(View v) {
		switch (v.getId()) {
		case R.id.edite_ok:
			// Float.parseFloat only validates, and its result is discarded; the raw text is what
			// gets returned. For example, "12,5" throws and shows the toast, while "12.5" passes
			// and is sent back as "12.5".
			try {
				Intent intent = new Intent();
				// проверка, что введено число (пустое поле допустимо)
				if (!t_edite.getText().toString().equals(""))
					Float.parseFloat(t_edite.getText().toString());
				intent.putExtra("an.osintsev.ruscollector.edite", t_edite
						.getText().toString());
				// Result code 15 is a custom value, so the caller has to check for exactly 15 to
				// read the edited price.
				setResult(15, intent);
				finish(); // Закрываем Activity
			} catch (Throwable e) {
				Toast.makeText(this,
						"Должно быть введено число, для " +
								"разделителя дробной части используйте '.'",
						Toast.LENGTH_LONG).show();
			}
			break;
		// Finishing without setResult leaves the caller with RESULT_CANCELED, so the stored price
		// stays unchanged.
		case R.id.edite_cancel:
			finish();
			break;
		}
	}

}
