/*
 * Lets the user set how many of a coin they hold. The count comes in as an intent extra and is
 * shown in a digits-only field, where it can be typed or stepped with the left and right chevrons.
 * Every change stores the number in the static kol_monet and recolors the field: buttonedit2 below
 * one, buttonedit0 for exactly one, buttonedit1 above one. The ok button returns kol_monet with
 * RESULT_OK, and cancel just finishes.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class AddMonetActivity extends Activity implements TextWatcher {

    EditText nmon;
    /**
     * Static, so it is shared by every instance of this activity and outlives it; it is also the
     * value button_Click sends back.
     */
    public static int kol_monet;
    public static String nametilt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmonet);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        nmon = (EditText) findViewById(R.id.kolmonet);

        DigitsKeyListener l_monet = DigitsKeyListener.getInstance();       // получаем ссылку на экземпляр класса
        nmon.setKeyListener(l_monet);
        // The watcher is registered before the setText at the end of this block, so the value from
        // the intent already passes through afterTextChanged.
        nmon.addTextChangedListener(this);

        // A missing extra gives -1, which shows as "-1" and falls into the below-one coloring.
        kol_monet = getIntent().getIntExtra("an.osintsev.ruscollector.kol_monet",-1);
        nametilt = getIntent().getStringExtra("an.osintsev.ruscollector.name_monet");
        setTitle(nametilt);
        nmon.setText(Integer.toString(kol_monet));

        nmon.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter counts only on key down, but KEYCODE_O matches both down and up events; a
                // match consumes the event with true even when the field is empty.
                if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_O)) {

                    if (!nmon.getText().toString().equals("")) {

                        // Parsing fails on digit strings beyond int range, such as "99999999999".
                        // kol_monet then keeps its old value and the msg_moneta toast is shown.
                        try {

                            kol_monet = Integer.parseInt(nmon.getText().toString());
                            if (kol_monet > 1) {
                                nmon.setBackgroundResource(R.drawable.buttonedit1);
                            }

                            if (kol_monet < 1) {
                                nmon.setBackgroundResource(R.drawable.buttonedit2);
                            }

                            if (kol_monet == 1) {
                                nmon.setBackgroundResource(R.drawable.buttonedit0);
                            }

                        } catch (Throwable t) {
                            Resources res = getResources();
                            Toast.makeText(AddMonetActivity.this, res.getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
                return false;

            }
        });

        ImageView chev_left = (ImageView) findViewById(R.id.left);
        ImageView chev_right = (ImageView) findViewById(R.id.right);

        // Initial coloring with the same three-way rule the handlers use, based on the count read
        // from the intent.
        if (kol_monet>1) {
            nmon.setBackgroundResource(R.drawable.buttonedit1);
        }

        if (kol_monet<1) {
            nmon.setBackgroundResource(R.drawable.buttonedit2);
        }

        if (kol_monet==1) {
            nmon.setBackgroundResource(R.drawable.buttonedit0);
        }

        chev_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // There is no upper bound, and past Integer.MAX_VALUE the int wraps to a negative
                // value. The setText below also triggers afterTextChanged, which parses the same
                // number again.
                kol_monet++;
                nmon.setText(Integer.toString(kol_monet));
                if (kol_monet>1) {
                    nmon.setBackgroundResource(R.drawable.buttonedit1);
                }

                if (kol_monet<1) {
                    nmon.setBackgroundResource(R.drawable.buttonedit2);
                }

                if (kol_monet==1) {
                    nmon.setBackgroundResource(R.drawable.buttonedit0);
                }

            }
        });

        chev_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The decrement happens only above zero, so 1 goes to 0 and further taps do
                // nothing; a starting -1 also stays until the right chevron or typing changes it.
                if (kol_monet>0) {
                    kol_monet--;
                    nmon.setText(Integer.toString(kol_monet));
                    if (kol_monet>1) {
                        nmon.setBackgroundResource(R.drawable.buttonedit1);
                    }

                    if (kol_monet<1) {
                        nmon.setBackgroundResource(R.drawable.buttonedit2);
                    }

                    if (kol_monet==1) {
                        nmon.setBackgroundResource(R.drawable.buttonedit0);
                    }
                }
            }
        });
    }

    public void button_Click(View view) {

        int id = view.getId();
        if (id == R.id.ok) {
            Intent intent = new Intent();
            // The result key "kol.monet" differs from the "kol_monet" key read in onCreate, so the
            // caller must read this exact name.
            intent.putExtra("an.osintsev.ruscollector.kol.monet", kol_monet);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.cancel) {
            finish();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit, including the programmatic setText calls from onCreate and the
     * chevrons. An emptied field counts as 0 and gets the below-one background.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!nmon.getText().toString().equals("")) {
            try {
                kol_monet = Integer.parseInt(nmon.getText().toString());
                if (kol_monet > 1) {
                    nmon.setBackgroundResource(R.drawable.buttonedit1);
                }

                if (kol_monet < 1) {
                    nmon.setBackgroundResource(R.drawable.buttonedit2);
                }

                if (kol_monet == 1) {
                    nmon.setBackgroundResource(R.drawable.buttonedit0);
                }

            } catch (Throwable t) {
                Toast.makeText(this, "Должно быть введено целое число!",Toast.LENGTH_LONG).show();
            }
        }  else {
            kol_monet = 0;
            nmon.setBackgroundResource(R.drawable.buttonedit2);
        }
    }

}
