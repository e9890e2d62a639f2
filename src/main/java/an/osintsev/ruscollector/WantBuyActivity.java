/*
 * Shows who wants to buy one coin, passed in through the launching intent, and lets the signed-in
 * user add or withdraw their own buy offer. onCreate fills the header from intent extras and asset
 * images. If a Firebase user is signed in, it asks a Parse cloud function whether that user has a
 * subscription; the callback stores the answer in podpiska and calls displayMonets. displayMonets
 * fetches the offers into DisplayMonet_list, sets status when one of them belongs to the current
 * user, and calls ShowUI, which switches the floating button between add and remove mode. The
 * button sends an add or delete cloud call and reloads the list on success, and the adapter
 * renders the list in reverse index order.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WantBuyActivity extends Activity {

    private FirebaseAuth mAuth;
    /**
     * id_monet and id_general default to -1 when the intent lacks them; qulity keeps 0 as its
     * fallback and is sent unchanged with a new offer.
     */
    private int id_monet, id_general, qulity;
    TextView t_name, t_razdel, t_year,t_price;
    EditText input, inputcomment;
    ImageView imageavers, imagerevers, fab;

    private myAdapter mAdapter;
    private ListView Myview;

    /**
     * price arrives as a float extra, and only its integer part is offered as the starting bid.
     */
    private float price = 0;
    private String info_year = "";
    private String info_name = "";
    private String str_revers = "";
    private String str_avers = "";
    /**
     * status is true when the last loaded offer list holds an entry whose UID equals the signed-in
     * user's UID; it decides whether the button deletes that offer or adds a new one.
     */
    private boolean status = false;
    /**
     * podpiska holds the subscription check result and must be true before an offer can be added.
     */
    private boolean podpiska = false;


    /**
     * Filled only by displayMonets, which clears it on each successful reload, and read by index
     * from the adapter.
     */
    private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wantbuy_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        qulity = 0;

        id_monet = getIntent().getIntExtra("an.osintsev.ruscollector.id_monet", -1);
        id_general = getIntent().getIntExtra("an.osintsev.ruscollector.id_general", -1);
        qulity = getIntent().getIntExtra("an.osintsev.ruscollector.qulity", qulity);

        imagerevers = findViewById(R.id.iconrevers);
        imageavers = findViewById(R.id.iconavers);

        str_revers = getIntent().getStringExtra("an.osintsev.ruscollector.strrevers");
        str_avers = getIntent().getStringExtra("an.osintsev.ruscollector.stravers");

        info_year = getIntent().getStringExtra("an.osintsev.ruscollector.info_year");
        t_year = findViewById(R.id.info_year);
        t_year.setText(info_year);

        info_name = getIntent().getStringExtra("an.osintsev.ruscollector.info_name");
        price = getIntent().getFloatExtra("an.osintsev.ruscollector.price", 0);
        t_name = findViewById(R.id.info_name);
        t_name.setText(info_name);

        t_price = findViewById(R.id.text_price);
        // The price label, price field and comment field stay hidden until ShowUI runs after the
        // first successful list load.
        t_price.setVisibility(View.INVISIBLE);

        input = findViewById(R.id.input);
        inputcomment = findViewById(R.id.inputcomment);
        input.setVisibility(View.INVISIBLE);
        inputcomment.setVisibility(View.GONE);

        t_razdel = findViewById(R.id.info_razdel);
        // Bounds check against the section name array: the default -1, or an index past its end,
        // leaves the section label empty instead of throwing.
        if (id_general >= 0 && id_general < getResources().getStringArray(R.array.razdel_general).length) {
            t_razdel.setText(getResources().getStringArray(R.array.razdel_general)[id_general]);
        } else {
            t_razdel.setText("");
        }

        // Both images are read from app assets named by the extras plus ".gif", and a null name
        // hides that image. One try block covers both, so if the reverse image fails to open, the
        // obverse is never attempted and only a toast appears.
        try {
            if (str_revers != null) {
                InputStream ims = getAssets().open(str_revers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(d);
            } else { imagerevers.setVisibility(View.GONE); }

            if (str_avers != null) {
                InputStream ims = getAssets().open(str_avers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(d);
            } else { imageavers.setVisibility(View.GONE); }
        } catch (final Throwable e) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.errorany) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }


        setTitle(getResources().getString(R.string.bBuyMonet));

        mAuth = FirebaseAuth.getInstance();

        // Without a signed-in user the activity finishes, but onCreate still runs to its end, so
        // the price field and button below are set up either way; the list, adapter and
        // subscription check exist only for a signed-in user.
        if (mAuth.getCurrentUser() == null) {
            this.finish();
        }else{
            try {
                // A failure to update the online state is ignored, so the screen still loads.
                MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(), this);
            } catch (ParseException ex) {
            }

            Myview = (ListView) findViewById(R.id.list_of_buy);

            mAdapter = new myAdapter(WantBuyActivity.this);
            Myview.setAdapter(mAdapter);

            // Starts the chain of subscription check, then list load, then ShowUI; the button
            // stays invisible until that chain succeeds.
            GiveSubscription();
        }

        // Pre-fills the offer with the integer part of the passed price; for example, 149.9
        // becomes 149.
        input.setText(Integer.toString((int) price));

        fab = findViewById(R.id.fab);
        fab.setImageResource(R.drawable.bfloat);
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ignore repeated presses within one second
                if (MyCode.button_pressed + 1000L < System.currentTimeMillis()) {
                    // MyCode.button_pressed is a static timestamp, so the one-second lockout is
                    // shared with anything else that reads it.
                    MyCode.button_pressed = System.currentTimeMillis();
                    // The button is hidden while a request is in flight; a successful reload
                    // through displayMonets and ShowUI, or the error, shows it again.
                    if (!status) {
                        // With an empty price field, no request is sent.
                        if (!input.getText().toString().equals("")) {
                            if (podpiska) {
                                try {
                                    String strimg = str_revers;
                                    // For reverse image paths containing 5/45 on coin ids above
                                    // 1497, the first 5/45 becomes 5/45_2, so a/5/45/b turns into
                                    // a/5/45_2/b; other paths are sent unchanged. A null
                                    // str_revers throws here and ends in the catch below.
                                    if (str_revers.contains("5/45") && id_monet > 1497) {
                                        strimg = str_revers.replaceFirst("5/45", "5/45_2");
                                    }

                                    // Non-numeric or out-of-range input makes parseInt throw, and
                                    // the catch turns that into the msg_moneta toast.
                                    Integer price = Integer.parseInt(input.getText().toString());

                                    // The add request carries the coin's name, image, section and
                                    // year, the user's UID, the trimmed comment, the price and the
                                    // quality. It also carries a value built by DeCode from string
                                    // resources and characters 4 to 13 of default_web_client_id,
                                    // sent under the name held in R.string.MyKey.
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("idMonet", id_monet);
                                    params.put("NameMonet", info_name);
                                    params.put("Pic", strimg);
                                    params.put("Razdel", t_razdel.getText().toString());
                                    params.put("YearMint", info_year);
                                    params.put("UID", mAuth.getCurrentUser().getUid());
                                    params.put("Comment", inputcomment.getText().toString().trim());
                                    params.put("Price", price);
                                    params.put("Qulity", qulity);
                                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                                    // On success the list is reloaded, which recomputes status and
                                    // redraws the button through ShowUI.
                                    fab.setVisibility(View.INVISIBLE);
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBuy), params, new FunctionCallback<List<ParseObject>>() {
                                        @Override
                                        public void done(List<ParseObject> object, ParseException e) {
                                            if (e != null) {
                                                fab.setVisibility(View.VISIBLE);
                                                MyCode.alert(e.getMessage(), WantBuyActivity.this);
                                            } else {
                                                displayMonets();
                                                setResult(RESULT_OK);
                                            }
                                        }
                                    });

                                    // The result is set as soon as the request is sent, before the
                                    // server reply is known.
                                    setResult(RESULT_OK);

                                } catch (Throwable e) {
                                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                MyCode.alert(getResources().getString(R.string.msgpodpiska), WantBuyActivity.this);
                            }
                        }
                    } else {
                        // Remove mode: the last list load found an offer with this user's UID, so
                        // only the coin id, the UID and the derived key are sent to the delete
                        // function.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("idMonet", id_monet);
                        params.put("UID", mAuth.getCurrentUser().getUid());
                        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

                        fab.setVisibility(View.INVISIBLE);
                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelBuy), params, new FunctionCallback<List<ParseObject>>() {
                            @Override
                            public void done(List<ParseObject> object, ParseException e) {
                                if (e != null) {
                                    fab.setVisibility(View.VISIBLE);
                                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                                } else {
                                    displayMonets();
                                    setResult(RESULT_OK);
                                }
                            }
                        });

                    }
                }
            }
        });

    }

    /**
     * Makes the button visible and applies the mode already chosen by displayMonets. With an own
     * offer, it shows the minus icon and hides the inputs; otherwise it shows the add icon
     * together with the price label, price field and comment field.
     */
    private void ShowUI() {
        fab.setVisibility(View.VISIBLE);
        if (status) {
            fab.setImageResource(R.drawable.bminus);
            input.setVisibility(View.INVISIBLE);
            inputcomment.setVisibility(View.GONE);
            t_price.setVisibility(View.INVISIBLE);
            status = true;
        } else {
            fab.setImageResource(R.drawable.bfloat);
            input.setVisibility(View.VISIBLE);
            inputcomment.setVisibility(View.VISIBLE);
            t_price.setVisibility(View.VISIBLE);
            status = false;
        }
    }

    /**
     * Sends the signed-in user's UID to the subscription cloud function. A Boolean reply becomes
     * podpiska and triggers the first list load; on error only an alert is shown, so the list is
     * not loaded and the button stays hidden.
     */
    private void GiveSubscription() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.CheckSubscriptionsSeller), params, new FunctionCallback<Boolean>() {
            public void done(Boolean object, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                } else {
                    podpiska = object;
                    displayMonets();
                }
            }
        });
    }

    /**
     * Fetches every buy offer for id_monet and rebuilds DisplayMonet_list. A non-cancelable
     * spinner covers the screen until the reply arrives and is dismissed before either outcome is
     * handled.
     */
    private void displayMonets() {
        if (mAuth.getCurrentUser() != null) {

            final ProgressDialog WaitingDialog = new ProgressDialog(WantBuyActivity.this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("idMonet", id_monet);
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyMonet), params, new FunctionCallback<List<ParseObject>>() {
                @Override
                public void done(List<ParseObject> feedbackList, ParseException e) {
                 if (WaitingDialog != null && WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    if (e != null) {
                        MyCode.alert(e.getMessage(), WantBuyActivity.this);
                        // On error the button is hidden and the previous list stays on screen.
                        fab.setVisibility(View.INVISIBLE);
                    } else {
                        // A null list leaves the previous entries, status and button untouched.
                        if (feedbackList != null) {
                            DisplayMonet_list.clear();
                            // status is reset before the scan, so it ends true only if this reply
                            // contains an own entry.
                            status = false;

                            for (ParseObject post : feedbackList) {
                                    // Offers without a Certified_TO user object are skipped
                                    // entirely, so they neither appear in the list nor set status.
                                    ParseObject user = post.getParseObject("Certified_TO");
                                    if (user!=null) {
                                    DisplayMonet Message = new DisplayMonet();

                                    // Display name, city and image URL come from the linked user
                                    // object, and missing values become empty strings, so the
                                    // adapter's equals checks never see null.
                                    Message.messageUser = post.getParseObject("Certified_TO").getString("displayname");
                                    if (Message.messageUser == null) { Message.messageUser =""; }
                                    Message.messageCountry = post.getParseObject("Certified_TO").getString("city");
                                    if (Message.messageCountry == null) { Message.messageCountry =""; }
                                    Message.messageFoto  = post.getParseObject("Certified_TO").getString("img");
                                    if (Message.messageFoto == null) { Message.messageFoto =""; }
                                    // The UID field name comes from a string resource, and a match
                                    // with the current user's UID marks that an own offer exists.
                                    Message.messageUid = post.getString(getResources().getString(R.string.UID));
                                    if (Message.messageUid.equals(mAuth.getCurrentUser().getUid())){ status = true; }

                                    // A missing time field becomes 0 milliseconds since the epoch.
                                    Date datetime = post.getDate(getResources().getString(R.string.Time));

                                    if (datetime == null) {
                                            Message.messageTime = 0;
                                    }else{
                                            Message.messageTime = datetime.getTime();
                                    }

                                    Integer qulity = post.getInt("Qulity");
                                    if (qulity == null) {
                                            Message.Qulity = 0;
                                        } else {
                                            Message.Qulity = qulity;
                                        }

                                    Message.messageComment = post.getString("Comment");
                                    if (Message.messageComment == null) {
                                            Message.messageComment = "";
                                        }

                                    Integer price = post.getInt("Price");
                                    if (price == null) {
                                            Message.messagePrice = 0;
                                        } else {
                                            Message.messagePrice = price;
                                        }

                                    DisplayMonet_list.add(Message);
                                }
                            }
                         // ShowUI runs even when no offers passed the filter, which leaves the
                         // button in add mode.
                         ShowUI();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Caches one row's views in that row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolderBuy {
        TextView messageUser;
        TextView messageText;
        TextView messageComment;
        TextView messageTime;
        TextView messagePrice;
        RelativeLayout liner;
        ImageView image;
    }

    /**
     * Reads the activity's DisplayMonet_list and mAuth directly, so rows can only be drawn while a
     * user is signed in.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return DisplayMonet_list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the entry; the entry is reached through
            // DisplayMonet_list.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolderBuy holder;

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.wantbuy, null);

                holder = new ViewHolderBuy();

                holder.messageUser = view.findViewById(R.id.message_user);
                holder.messageText = view.findViewById(R.id.message_text);
                holder.messageTime = view.findViewById(R.id.message_time);
                holder.messagePrice = view.findViewById(R.id.info_price);
                holder.messageComment = view.findViewById(R.id.message_comment);
                holder.image = view.findViewById(R.id.fotouser);
                holder.liner = view.findViewById(R.id.main);

                view.setTag(holder);
            } else {
                holder = (ViewHolderBuy) view.getTag();
            }

            // list is shown in reverse order
            int position2 = getCount() - position - 1;

            // Rows whose UID matches the signed-in user are painted blue and others white; both
            // branches set a colour because row views are reused.
            if (mAuth.getCurrentUser().getUid().equals(DisplayMonet_list.get(position2).messageUid)){
                holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
            } else {
                holder.liner.setBackgroundColor(getResources().getColor(R.color.White));
            }

            // An empty image URL shows the default photo. Otherwise Picasso fits the image, crops
            // it to a circle and falls back to the same default on error.
            if (!DisplayMonet_list.get(position2).messageFoto.equals("")) {
                Picasso.get().load(DisplayMonet_list.get(position2).messageFoto)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                        .into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.deffoto);
            }

            // The view named messageUser shows the city, and messageText shows the display name.
            holder.messageUser.setText(DisplayMonet_list.get(position2).messageCountry);
            holder.messageText.setText(DisplayMonet_list.get(position2).messageUser);

            // An empty comment hides its view, so a recycled row does not keep an earlier comment;
            // a non-empty comment gets its web addresses turned into links.
            if (DisplayMonet_list.get(position2).messageComment.equals("")) {
                holder.messageComment.setVisibility(View.GONE);
            } else{
                holder.messageComment.setVisibility(View.VISIBLE);
                holder.messageComment.setText(DisplayMonet_list.get(position2).messageComment);
                Linkify.addLinks(holder.messageComment, Linkify.WEB_URLS);
            }

            // The stored price is cast to int and shown after the str_price label.
            holder.messagePrice.setText(getResources().getString(R.string.str_price) + " " + Integer.toString((int)DisplayMonet_list.get(position2).messagePrice));
            // messageTime is in milliseconds and kk gives a 1 to 24 hour clock; an entry with no
            // time shows the epoch moment in the device's time zone.
            holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)", DisplayMonet_list.get(position2).messageTime));


            return view;
        }
    }
}
