/*
 * Backs up the coin table of the local SQLite database to Google Drive as a text file, and
 * restores it from a file the user picks there. onCreate keeps both buttons disabled and starts
 * Google sign-in. The sign-in result comes back through onActivityResult, builds a Drive client,
 * wraps it in DriveServiceHelper and enables the buttons. Saving runs save_drive: its background
 * step copydataout fills four parallel lists from the monets table, and its UI step uploads them
 * as four lines per row. Loading picks a file, parses it back into the same lists, and has
 * load_drive write them into the table in one transaction.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;

public class SaveDrive extends Activity {
    private static final String TAG = "google-drive";
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    private Button Load;
    private Button Save;

    ProgressBar myProgressBar;
    int myProgress=0;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    /**
     * Four parallel lists with one entry per coin row, in the same order, so index i in each list
     * describes the same row. They are replaced wholesale by copydataout and by
     * openFileFromFilePicker.
     */
    private ArrayList<Integer> my_count;
    private ArrayList<Integer> my_quality;
    private ArrayList<String> my_price;
    private ArrayList<String> my_comment;
    /**
     * MIME type given to the saved file and to the picker, so the picker lists the files this
     * screen creates.
     */
    final String OLD_TYPE = "ruscollector/db";
    final String NEW_FILENAME = "ruscollector";
    final String NEW_FILENAMETYPE = ".bup";

    private DriveServiceHelper mDriveServiceHelper;
    private SharedPreferences mSettings;	//Хранение
    /**
     * Stored database location choice: 0 selects the two-argument ExternalDbOpenHelper
     * constructor, and any other value, including the -1 default, selects the three-argument one.
     */
    private int path = -1;
    private final String APP_PREFERENCES = "mysettings";
    private final String DB_NAME = "ruscollector.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedrop);
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        setTitle("Google Drive");
        myProgressBar = findViewById(R.id.progressSave);
        myProgressBar.setVisibility(View.GONE);
        Save = findViewById(R.id.butSaveDrop);
        Load = findViewById(R.id.butLoadDrop);
        // Both buttons stay disabled until handleSignInResult succeeds. Without
        // mDriveServiceHelper the save uploads nothing and the picker does not open.
        Load.setEnabled(false);
        Save.setEnabled(false);
        requestSignIn();
    }

    private void requestSignIn() {
        // Requests the email and only the Drive per-file scope, which covers the files this app
        // creates or the user opens with it.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // Matched in onActivityResult to pass the result to handleSignInResult.
        startActivityForResult(client.getSignInIntent(), MyCode.RC_SIGN_IN);
    }

    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Load.setEnabled(true);
                    Save.setEnabled(true);
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    SaveDrive.this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName(getResources().getString(R.string.app_name))
                                    .build();

                    // Assigned in the same main-thread callback that enables the buttons, so no
                    // click can run between the two. The click paths test it for null before any
                    // Drive call.
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(exception -> MyCode.alert(exception.toString(), this));
    }

    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            // The MIME type used when saving, so the picker lists these backups.
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent(OLD_TYPE);
            startActivityForResult(pickerIntent, MyCode.REQUEST_CODE_OPENDRIVE);

        }
    }

    void copydataout() {
        try {
            // Uses the same helper selection as load_drive, so the save and the load use the same
            // database file.
            if(path==0) dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME, 0);

            database = dbOpenHelper.openDataBase();
            if (database != null) { //Если что-то получилось, то
                my_count = new ArrayList<>();
                my_quality = new ArrayList<>();
                my_comment = new ArrayList<>();
                my_price = new ArrayList<>();

                // Sorted by _id so that list positions follow row order, which the load relies on
                // when it updates rows by _id.
                Cursor cursor = database.rawQuery("SELECT value,quality,coment,myprice" +
                        " from monets ORDER BY _id ASC", null);

                // A null comment or price becomes "", so each row produces exactly four lines in
                // the saved text.
                while (cursor.moveToNext()) {
                    my_count.add(cursor.getInt(cursor.getColumnIndex("value")));
                    my_quality.add(cursor.getInt(cursor.getColumnIndex("quality")));
                    String str1 = cursor.getString(cursor.getColumnIndex("coment"));
                    if(str1!=null) my_comment.add(str1);
                    else my_comment.add("");
                    String str2 = cursor.getString(cursor.getColumnIndex("myprice"));
                    if(str2!=null) my_price.add(str2);
                    else my_price.add("");
                }
                cursor.close();
            }
        } catch (final Throwable t) {
            // copydataout runs on the AsyncTask worker thread, so the error toast is posted to the
            // UI thread. The lists may then be missing or partly filled, which onPostExecute
            // checks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SaveDrive.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Closes the database in every outcome, including when openDataBase returned null.
            CloseDB();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case MyCode.RC_SIGN_IN:
                // A cancelled sign-in or missing data leaves the buttons disabled.
                if (resultCode == RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
            // The file picker started by openFilePicker.
            case MyCode.REQUEST_CODE_OPENDRIVE:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }
                }
                break;
        }
    }

    private void openFileFromFilePicker(Uri uri) {
        if (mDriveServiceHelper != null) {
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        my_count = new ArrayList<>();
                        my_quality = new ArrayList<>();
                        my_comment = new ArrayList<>();
                        my_price = new ArrayList<>();

                        String name = nameAndContent.first;
                        String content = nameAndContent.second;
                        // Lines are assigned round-robin, so line i goes to list i%4. For
                        // "5","3","note","100" the row gets count 5, quality 3, comment "note" and
                        // price "100". nextLine strips the \r\n that the save wrote. A non-numeric
                        // line in a count or quality slot makes parseInt throw before load_drive
                        // starts.
                        Scanner sc = new Scanner(content);
                        int i = 0;
                        while (sc.hasNextLine()) {
                            String data = sc.nextLine();
                            if((i%4)==0) my_count.add(Integer.parseInt(data));
                            if((i%4)==1) my_quality.add(Integer.parseInt(data));
                            if((i%4)==2) my_comment.add(data);
                            if((i%4)==3) my_price.add(data);
                            ++i;
                        }
                        // Started only after parsing, because load_drive's onPreExecute sizes the
                        // progress bar from my_count.
                        new load_drive().execute();
                    })
                    .addOnFailureListener(exception -> MyCode.alert(exception.toString(), this));
        }
    }

    public void onClickSave(View v) {
        // Starts the database read in the background; the upload itself happens in
        // save_drive.onPostExecute on the UI thread.
        new save_drive().execute();
    }

    public void onClickLoad(View v) {
        // Asks for confirmation first because a load overwrites the current values; the picker
        // opens only on yes.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.backup))
                .setMessage(getResources().getString(R.string.tLoadDrop))
                .setNegativeButton(android.R.string.no,null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        openFilePicker();
                    }
                })
                .create()
                .show();
    }

    /**
     * Closes the database before its helper and nulls both, so the repeated calls from
     * copydataout's and load_drive's finally blocks find nothing left to close.
     */
    public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    private class save_drive extends AsyncTask<Void,Void,Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog, shown while copydataout reads the database in the background.
            WaitingDialog = ProgressDialog.show(SaveDrive.this, getResources().getString(R.string.savehead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(mDriveServiceHelper!=null){
                // The comment list is not compared; copydataout adds one comment per row anyway.
                // Without a read of the database the lists are missing, which is a failure too.
                if (my_count != null && my_count.size() == my_quality.size() && my_quality.size() == my_price.size() &&
                        (my_count.size() == my_price.size())){
                    StringBuilder sb = new StringBuilder();

                    // Each row becomes four lines ending in CRLF (count, quality, comment, price),
                    // which is the order openFileFromFilePicker expects.
                    for(int i=0; i<my_count.size(); i++){
                        sb.append(my_count.get(i).toString() + "\r\n");
                        sb.append(my_quality.get(i).toString() + "\r\n");
                        sb.append(my_comment.get(i) + "\r\n");
                        sb.append(my_price.get(i) + "\r\n");
                    }
                    Calendar curDate = Calendar.getInstance();//Получение данных сегодняшнего дня
                    // Calendar.MONTH counts from 0, so adding 1 gives the usual month number. The
                    // name takes the form ruscollector_day_month_year.
                    String tMonth = Integer.toString(curDate.get(Calendar.MONTH)+1);
                    mDriveServiceHelper.createsaveFile(
                            NEW_FILENAME + "_" + curDate.get(Calendar.DAY_OF_MONTH) + "_" + tMonth + "_"
                                    + curDate.get(Calendar.YEAR),
                            sb.toString(), OLD_TYPE)
                            .addOnSuccessListener(urlmsg -> {
                                MyCode.alert(getResources().getString(R.string.msg_save2), SaveDrive.this);
                            })
                            .addOnFailureListener(exception -> {
                                Toast.makeText(SaveDrive.this, getResources().getString(R.string.msg_errordrive2) + ": " + exception.getMessage(), Toast.LENGTH_LONG).show();
                            });
                }
                else runOnUiThread(new Runnable(){//Полная неудача!
                    public void run(){
                        Toast.makeText(SaveDrive.this, R.string.msg_errordrive, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Dismissed in every case, including when there is no Drive helper. The upload may
            // still be running at this point; its result is shown by the listeners above.
            if (WaitingDialog != null && WaitingDialog.isShowing()) { //Убираем диалог закачки
                WaitingDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            copydataout();
            return null;
        }
    }

    /**
     * Writes the lists parsed by openFileFromFilePicker into monets, one row per record, and
     * reports progress after each row.
     */
    private class load_drive extends AsyncTask<Void,Integer,Void> {
        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            myProgress=0;
            myProgressBar.setMax(my_count.size());
        }

        @Override
        protected void onPostExecute(Void result) {
            myProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(path==0) dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME);
                else dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME, 0);

                database = dbOpenHelper.openDataBase();
                if (database != null) { //Если что-то получилось, то
                    try {
                        database.beginTransaction();    //Начать транзакцию
                        // Which columns are written depends on the list sizes over the whole file,
                        // not on each row. Round-robin parsing keeps count ≥ quality ≥ comment ≥
                        // price, with gaps of at most one. For example, 10 lines give sizes
                        // 3,3,2,2, which picks the value-and-quality branch for all three rows.
                        // Each row targets the _id equal to its zero-based index.
                        for(int i=0; i<my_count.size();i++){
                            String query = "";
                            Object[] args = new Object[0];
                            if(my_count.size()!=my_quality.size()) query = "update monets set value="+
                                    Integer.toString(my_count.get(i))+" WHERE _id="+Integer.toString(i);
                            else if(my_count.size()!=my_comment.size()) query = "update monets set value="+
                                    Integer.toString(my_count.get(i))+", quality="+Integer.toString(my_quality.get(i))+
                                    " WHERE _id="+Integer.toString(i);
                            else if(my_count.size()!=my_price.size()) {
                                query = "update monets set value="+
                                        Integer.toString(my_count.get(i))+", quality="+Integer.toString(my_quality.get(i))+
                                        ", coment=? WHERE _id="+Integer.toString(i);
                                // The comment and price go in as bound arguments, so their text is
                                // stored as-is, while the numbers are concatenated into the SQL.
                                args = new Object[]{my_comment.get(i)};
                            }
                            else {
                                query = "update monets set value="+
                                        Integer.toString(my_count.get(i))+", quality="+Integer.toString(my_quality.get(i))+
                                        ", coment=?, myprice=? WHERE _id="+Integer.toString(i);
                                args = new Object[]{my_comment.get(i), my_price.get(i)};
                            }

                            database.execSQL(query, args);
                            publishProgress(i+1);
                        }
                        // Without this call, endTransaction rolls back, so a failing row undoes
                        // every earlier update in the same load.
                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                        // Closes here because this path does not go through copydataout's cleanup.
                        CloseDB();
                    }
                }
            } catch (final Throwable t) {
                // On failure only the error toast appears, and the success toast below is skipped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SaveDrive.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
            runOnUiThread(new Runnable(){
                public void run(){
                    Toast.makeText(SaveDrive.this, R.string.msg_load, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        /**
         * Runs on the UI thread. values[0] is the number of rows written so far and reaches the
         * bar's maximum, my_count.size(), after the last row.
         */
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            myProgressBar.setProgress(values[0]);
        }
    }
}
