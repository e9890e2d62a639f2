/*
 * Edits a coin's comment. onCreate reads the comment and coin name from the starting intent, turns
 * every "(%*)" marker into a line break and shows the text. button_Click reverses that conversion
 * and returns the text with result code 13, or just finishes on cancel.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AddCommentActivity extends Activity {

    TextView t_comment;
    private String text_comment;
    private static String nametilt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_comment = (TextView) findViewById(R.id.e_comment);
        // The caller must send this extra: without it getStringExtra gives null and the replace
        // call below throws.
        text_comment = getIntent().getStringExtra("an.osintsev.ruscollector.comment");
        nametilt = getIntent().getStringExtra("an.osintsev.ruscollector.name_monet");

        // переводы строк хранятся в виде маркера "(%*)"
        text_comment = text_comment.replace("(%*)","\n");
        t_comment.setText(text_comment);
        setTitle(nametilt);
    }

    public void button_Click(View view) {
        int id = view.getId();
        if (id == R.id.com_ok) {
            Intent intent = new Intent();
            String commentS = t_comment.getText().toString();
            // Line breaks go back to the marker, so "a\nb" is returned as "a(%*)b", the same form
            // onCreate decodes.
            commentS = commentS.replace("\n","(%*)");
            intent.putExtra("an.osintsev.ruscollector.comment", commentS);
            setResult(13, intent);
            finish();
        } else if (id == R.id.com_cancel) {
            finish();
        }

    }

}
