/*
 * Lets the user pick a connection channel. The list rows come from the ListSetType string array,
 * each with an icon chosen by position. A tap returns that position to the caller in the
 * "position" extra with RESULT_OK. A static timestamp in MyCode.button_pressed drops taps that
 * come within 500 ms of the last accepted one.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Пользователь выбирает канал связи.
 */

public class ChoseType extends Activity {

	private myAdapter mAdapter;
	private ListView gridview;
	private boolean save_intent = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_edit);
		setTitle(getResources().getString(R.string.choose_connection));

        gridview = (ListView) findViewById(R.id.gvMain);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);

    }

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// With button_pressed at 1000 ms, a tap at 1400 fails 1500 < 1400 and is dropped,
			// while a tap at 1600 passes and becomes the new stamp. The stamp is stored before
			// finish, so a fast second tap cannot return a result twice.
			if(MyCode.button_pressed+500L	<	System.currentTimeMillis())
			{
			MyCode.button_pressed = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.putExtra("an.osintsev.ruscollector.position", position);
				setResult(RESULT_OK, intent);
				Log.e("ChoseType","onItemClick");

				finish();
			}
		}
	};

    public class myAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater ;

        public int getCountRazdel()
        {
        	// The row count is the length of ListSetType, read again from resources on every call.
        	return (getResources().getStringArray(R.array.ListSetType).length) ;
        }

    	public myAdapter(Context context)
    	{
    		mLayoutInflater = LayoutInflater.from(context) ;
    	}

    	@Override
        public int getCount()
        {
    		return getCountRazdel() ;
    	}

    	@Override
        public Object getItem(int position) { return position; }

        public String getString(int position)
        {
            return getResources().getStringArray(R.array.ListSetType)[position];

        }

    	@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View v = convertView;

            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.type_item, null);

            }

            TextView qText = (TextView) v.findViewById(R.id.qtext);
            qText.setText (getResources().getStringArray(R.array.ListSetType)[position]);
            ImageView qIcon = (ImageView) v.findViewById(R.id.qicon);

			// Only positions 0 to 3 set an icon. A later array entry keeps the icon its recycled
			// row last showed, or the layout's default.
			switch (position)
			{
				case 0:
					qIcon.setImageResource(R.drawable.type_google);
					break;
				case 1:
					qIcon.setImageResource(R.drawable.type_vk);
					break;
				case 2:
					qIcon.setImageResource(R.drawable.type_ok);
					break;
				case 3:
					qIcon.setImageResource(R.drawable.type_tel);

			}

            return v;
        }

        @Override
        public long getItemId(int position)
        {
            return position ;
        }
	}

}
