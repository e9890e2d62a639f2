/*
 * Lists articles. Three parallel arrays hold each entry's title, source label and icon name, and
 * mId maps a list position to an index into them. myAdapter builds each row from the
 * book_colection layout with an icon read from assets/stat/<name>.gif. Tapping a row opens
 * BookActivity with the mapped id and title.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class Book_Main extends Activity{

	private myAdapter mAdapter;
	private ListView gridview;

    /**
     * mName, mDate and fRazdel must stay the same length and in step, and mId must hold valid
     * indexes into them; the row count comes from mName.length alone.
     */
    String[] mName = {"План выпуска на 2025 год","План выпуска на 2026 год"} ;
    String[] mDate = {"cbr.ru","cbr.ru"} ;
    public String[] fRazdel = {"sbr","sbr"};
    /**
     * Each mId value is also the article number BookActivity uses to build its asset path, so
     * entry 1 opens page/1/1.html.
     */
    int[] mId = {0,1};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_main);

        setTitle("Статьи");

        gridview = (ListView) findViewById(R.id.gvMain);

        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(gridviewOnItemClickListener);

    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            Intent intent = new Intent(Book_Main.this, BookActivity.class);
            // Position goes through mId for both the article number and the title, so position 1
            // sends article 1 with the second title.
            intent.putExtra("an.osintsev.ruscollector.article", mId[position]);
            intent.putExtra("an.osintsev.ruscollector.name", mName[mId[position]]);

            startActivity(intent);

        }
    };

    public class myAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater ;

        public int getCountRazdel()
        {
        	return (mName.length) ;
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
            return mName[mId[position]];

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            Drawable tmpImg = null;
            InputStream in = null ;
            View v = convertView;

            // Rows are recycled: a non-null convertView is reused, and only its texts and icon are
            // overwritten.
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.book_colection, null);

            }

            ImageView iconWeb = (ImageView) v.findViewById(R.id.iconweb);
            TextView nameWeb = (TextView) v.findViewById(R.id.nameweb);
            TextView dateWeb = (TextView) v.findViewById(R.id.dateweb);

            nameWeb.setText  (mName[mId[position]]);
            dateWeb.setText (mDate[mId[position]]);

            String fname = null;

            try
            {

                // Both entries use "sbr", so every row loads stat/sbr.gif, decoding the image
                // again on each getView call.
                fname = "stat/" + fRazdel[mId[position]] + ".gif";
                in = getAssets().open(fname);
                tmpImg = Drawable.createFromStream(in, null);
                in.close();

            }  catch (Throwable t) {

                // On a missing or unreadable asset a toast shows the error, tmpImg stays null and
                // the row is shown without an icon.
                Toast.makeText(Book_Main.this, "Ошибка при вычитывании изображения: " +t.toString(), Toast.LENGTH_LONG).show();

            }

            iconWeb.setImageDrawable(tmpImg);
            return v;
        }

        @Override
        public long getItemId(int position)
        {
            return position ;
        }
	}

}
