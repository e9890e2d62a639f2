/*
 * Shows coin search results from the local SQLite database in a list, and lets the user edit each
 * coin's count, comment and own price or export the list to an .xls file. onCreate reads display
 * settings and starts create_base, which counts and loads rows on a background thread into
 * parallel lists that myAdapter then renders. Row taps open editor activities with the row
 * position as request code. onActivityResult writes the returned value into the lists and starts a
 * background task that saves it to the monets table and refreshes the adapter. The static database
 * helper and connection are opened anew for every operation and closed by CloseDB.
 */
package an.osintsev.ruscollector;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class SearchActivity extends AppCompatActivity {
	private static final String APP_PREFERENCES = "mysettings";
	private static final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
	private static final String APP_PREFERENCES_EXCELYEAR = "excelyear";
	private static final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
	private static final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";
	private static final String APP_PREFERENCES_TYPEMOZG= "typemozg";
	private static final String DB_NAME = "ruscollector.db";
	/**
	 * Shared by every load and update method through CloseDB, which sets it back to null. Each
	 * operation opens its own connection and releases it in its finally block.
	 */
	private static SQLiteDatabase database;
	private static ExternalDbOpenHelper dbOpenHelper;
	static float x;
	static float y;
	private ListView gridview;
	private SharedPreferences mSettings;
	
	/* количество монет*/
	private ArrayList<Integer> nnmonet;
	
	/* id монеты*/
	private ArrayList<Integer> idlist;
	
	/* id подгруппы монет*/
	private ArrayList<Integer> id_subgenerallist;
	
	/* id группы монет*/
	private ArrayList<Integer> id_generallist;
	
	/* название монеты*/
	private ArrayList<String> namelist;

	/* редкость монеты*/
	private ArrayList<Integer> raritet;
	
	/* монетный двор*/
	private ArrayList<String> dvor;
	
	/* дата выпуска*/
	private ArrayList<String> year;	
	
	/* цена*/
	private ArrayList<String> price;	
	
	/* качество*/
	private ArrayList<Integer> nquality;
	
	boolean showdollar=true;
	boolean showprice=true;
	boolean mozg=false;
	boolean b_dvor=true;
	boolean b_quality=true;
	boolean b_comment=true;
	boolean b_priceedite=true;
	boolean b_typelist = true;
	int ncount;
	/**
	 * Selects the ExternalDbOpenHelper constructor. A value of 0 uses the two-argument form, and
	 * any other value, including the default -1, uses the form with an extra 0 argument.
	 */
	private int path=-1;
	// результат редактора, вернувшийся до чтения списков (например, после поворота экрана)
	private Runnable pendingResult;
	/**
	 * Stays null until create_base finishes, which is why the update tasks check it before calling
	 * notifyDataSetChanged.
	 */
	private myAdapter mAdapter;

	/* комментарий*/
	private ArrayList<String> s_comment;

	/* моя цена */
	private ArrayList<String> s_myprice;
	
	/* рисунок реверса*/
	private ArrayList<String> s_pic_revers;
	
	SharedPreferences sp;
	/**
	 * Intent extra appended verbatim after the joins of both Query and nQuery, so it must be SQL
	 * that can follow an INNER JOIN clause.
	 */
	String sql_query;
	final String[] NameSort = {"nominal ASC, year ASC, _id ASC","year ASC,nominal ASC,_id ASC","year DESC,nominal ASC,_id DESC","name ASC,nominal ASC,year ASC","value DESC,nominal ASC, year ASC, name ASC", "price ASC, nominal ASC, year ASC, name ASC"};
	int TypeSortMoney;

	/* запрос списка монет*/
	final String Query="select monets._id,monets.id_subgeneral,monets.name," +
			"monets.raritet,monets.price,monets.year,monets.value,monets.dvor,monets.quality,monets.coment" +
			",monets.myprice,monets.pic_revers,general._id as id_general from monets " +
			"INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id " +
			"INNER JOIN general On subgeneral.id_general = general._id";
	
	/* запрос количества монет*/
	final String nQuery= "select count(*) from monets " +
			"INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id " +
			"INNER JOIN general On subgeneral.id_general = general._id";
    
	/*
	*  при создании приложения
	* */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All settings are read here, before create_base starts, because fillData reads b_dvor on
		// the background thread.
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true); // включаем кнопку домой
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // отображаем на кнопке стрелку назад
		
		setContentView(R.layout.monet);

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		// Preference
		sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// настройки
		// вариант ядра программы
		mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
				
		// путь к базе
		path= mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		
		// Picks between the item_monet and item_monet2 row layouts. When false it also forces
		// showdollar and b_priceedite off, so the buy icon stays invisible and the price pencil
		// stays gone.
		b_typelist = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);
		
		// sql запрос
		Intent intent = getIntent();
		sql_query = intent.getStringExtra("an.osintsev.ruscollector.sql_query");
	
		// показать значок покупки
		showdollar = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true) && b_typelist;

		// показать цену
		showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
		
		// показать монетный двор
		b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
				
		// показать качество
		b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
				
		// показать комментарий
		b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
		
		// показать редактирование цены
		b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false) && b_typelist;
						

		// создаем таблицу
		new create_base().execute();
	}
	
	/*
	 *  для создания меню
	 */

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.csv_menu, menu);
	    return true;
	  }
	
	/*
	 * 
	 * выбор файла для экспорта в Excel
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, including items that match neither case.
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;

			case R.id.menucsv:
			    
			  Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			  intent.addCategory(Intent.CATEGORY_OPENABLE);
			  intent.setType("application/x-excel");
			  Calendar cal = Calendar.getInstance();
			  // Calendar.MONTH is zero-based, so 1 is added. Day and month are not zero-padded, so
			  // single-digit values stay one character in the suggested file name.
			  String mon = Integer.toString(cal.get(cal.MONTH)+1);
		      intent.putExtra(Intent.EXTRA_TITLE, cal.get(cal.DAY_OF_MONTH)+"_"+mon+"_"+cal.get(cal.YEAR)+".xls");
			  // The chosen document Uri arrives in onActivityResult under SaveFile_REQUEST_CODE,
			  // where the export is written.
			  startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);
			  break;
			}
			return true;
	}
	
	/*
	 * загрузка цены: своя цена, если задана, иначе цена по умолчанию
	 */
	
	private String GetPrice(String price_default,int pos)
	{
		// дефолтное значение
		if (price_default.equals(""))
		{
			return "";
		}
		else 
		if (!s_myprice.get(pos).equals(""))
		{
			price_default = s_myprice.get(pos).toString();
		}
		return price_default;
	}

	/**
	 * Runs the count query and then the row query off the UI thread, and binds the list on the UI
	 * thread once both are done.
	 */
	private class create_base extends AsyncTask< Void, Void, Void> {
	    ProgressDialog WaitingDialog;
	    protected void onPreExecute() {
	    	// The final true makes the progress dialog indeterminate. It stays up until
	    	// onPostExecute dismisses it.
	    	WaitingDialog = ProgressDialog.show(SearchActivity.this,        
	    	           getResources().getString(R.string.searchhead), getResources().getString(R.string.createbody), true);        
	    	  }
	    @Override
	    protected void onPostExecute(Void result) {
	        gridview = (ListView) findViewById(R.id.gvMonet);
	        mAdapter = new myAdapter(SearchActivity.this);
	        gridview.setAdapter(mAdapter);
	        // A result that came back before the lists existed is replayed only now, once nnmonet
	        // and mAdapter are set, so its list write and refresh can take effect.
	        if (pendingResult != null) { pendingResult.run(); pendingResult = null; }
	        // The title uses ncount from the separate count(*) query, not the size of the loaded
	        // lists.
	        setTitle(getResources().getString(R.string.resfind)+Integer.toString( ncount));
	        if (WaitingDialog != null && WaitingDialog.isShowing()) {
	    		WaitingDialog.dismiss();
	    	  }	    
    }
		@Override
		protected Void doInBackground(Void... params) {
			// Both calls open and close the database themselves. If either fails, it shows a toast
			// and leaves its result at the default.
			ncount = fillcount();
			fillData();
			return null;
		}
	}
	
	/**
	 * Renders one row per index of the parallel lists. getItem and getItemId both just return the
	 * position.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
	    public myAdapter(Context context) {
	    	mLayoutInflater = LayoutInflater.from(context);
	    }
		@Override
		public int getCount() {
			return namelist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolderMonet holder;
			
			// Rows are inflated only when no recycled view is given. Otherwise the ViewHolderMonet
			// stored in the tag is reused, so every field and listener below must be set again for
			// the new position.
			if (convertView == null)
			{
				if (b_typelist)
				{
		            convertView = mLayoutInflater.inflate(R.layout.item_monet, null);
				}
				else
				{
					convertView = mLayoutInflater.inflate(R.layout.item_monet2, null);
				}
			    holder = new ViewHolderMonet();
			    holder.ipen = (ImageView) convertView.findViewById(R.id.iconPensil);
			    holder.image = (ImageView) convertView.findViewById(R.id.iconmonet);
			    holder.imageByi = (ImageView) convertView.findViewById(R.id.iconbuy);
			    holder.icomment = (ImageView) convertView.findViewById(R.id.comment);
			    holder.nmonet = (TextView) convertView.findViewById(R.id.namemonet);
			    holder.nmon = (TextView) convertView.findViewById(R.id.nmonet);
			    holder.myear = (TextView) convertView.findViewById(R.id.myear);
			    holder.mdvor = (TextView) convertView.findViewById(R.id.namedvor);
			    holder.pri = (TextView) convertView.findViewById(R.id.price);
			    convertView.setTag(holder);
		      } 
			else
			{
			    holder = (ViewHolderMonet)convertView.getTag();
			}
			
			// не раритет
			if (raritet.get(position)!=2 && b_priceedite)
			{
				holder.ipen.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ipen.setVisibility(View.GONE);
			}
			holder.ipen.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					//Установка значения цены монеты
					Intent intent = new Intent(SearchActivity.this, EditePrice.class);
					String s_price="";
					// The editor starts from the catalogue price, replaced by the own price when
					// that is non-empty.
					if (price.get(position).toString()!=null)
						s_price = price.get(position).toString();
					if (!s_myprice.get(position).equals(""))
						s_price = s_myprice.get(position).toString();
					intent.putExtra("an.osintsev.ruscollector.edite", s_price);
					intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(position).toString()+" "+year.get(position).toString()+"г.");
					// The row position is the request code, so onActivityResult knows which list
					// entry and coin id the edited value belongs to.
					startActivityForResult(intent, position);
				}
			});
			
			
			if (showdollar)
			{
				holder.imageByi.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.imageByi.setVisibility(View.INVISIBLE);
			}
			
			// A filled notepad icon marks a non-null, non-empty comment. Null and empty both show
			// notepad_wb.
			if (s_comment.get(position)!=null)
			{
				if (!s_comment.get(position).toString().equals(""))
				{
					holder.icomment.setImageResource(R.drawable.notepad);
				}
				else
				{
					holder.icomment.setImageResource(R.drawable.notepad_wb);
				}
			}
			else
			{
				holder.icomment.setImageResource(R.drawable.notepad_wb);
			}
			
			if (b_comment)
			{
			    holder.icomment.setVisibility(View.VISIBLE);
			    holder.icomment.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						//Редактирование комментария монеты
						Intent intent = new Intent(SearchActivity.this, AddCommentActivity.class);
						String s_comment_edit="";
						if (s_comment.get(position)!=null)
						s_comment_edit = s_comment.get(position).toString();
						intent.putExtra("an.osintsev.ruscollector.comment", s_comment_edit);
						intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(position).toString()+" "+year.get(position).toString()+"г.");
						startActivityForResult(intent, position);
					}
				});
			}
			else
			{
				holder.icomment.setVisibility(View.INVISIBLE);
			}
			
		    holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String lang = getResources().getString(R.string.lang);
					// Only the "name_ru" branch passes the group id. The other activity receives
					// just the coin id.
					if (lang.equals("name_ru"))
					{
						Intent intent = new Intent(SearchActivity.this, FullMonetActivity.class);
						intent.putExtra("an.osintsev.ruscollector.id_monet", idlist.get(position));
						intent.putExtra("an.osintsev.ruscollector.id_general", id_generallist.get(position));
						startActivity(intent);
					}
					else
					{
										
						Intent intent = new Intent(SearchActivity.this, OldFullMonetActivity.class);
						intent.putExtra("an.osintsev.ruscollector.id_monet", idlist.get(position));
						startActivity(intent);
					}
					
				}
			});
		    
			holder.nmon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					Intent intent = new Intent(SearchActivity.this, AddMonetActivity.class);
					// Passes the current count from nnmonet. The editor's result updates the same
					// index in onActivityResult.
					intent.putExtra("an.osintsev.ruscollector.kol_monet", nnmonet.get(position));
					intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(position).toString()+" "+year.get(position).toString()+"г.");
					startActivityForResult(intent, position);
				}
			});
			
			// Loads the reverse picture from assets on every bind. It may be null when loading
			// fails, which leaves the image empty.
			holder.image.setImageDrawable(GetImageDrawable(position));
			
			holder.nmonet.setText(namelist.get(position).toString());
			
			holder.myear.setText(year.get(position).toString());
			if (dvor.get(position)!=null)
			    holder.mdvor.setText(dvor.get(position).toString());
		    else
			    holder.mdvor.setText("");
			holder.nmon.setText(nnmonet.get(position).toString());
			
			// The three checks cover every integer, so exactly one background applies. For
			// example, a count of 0 gets buttonedit2, 1 gets buttonedit0 and 3 gets buttonedit1.
			if (nnmonet.get(position)>1)
			{
				holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
			}
			if (nnmonet.get(position)<1)
			{
				holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
			}
			if (nnmonet.get(position)==1)
			{
				holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
			}
			
			final ViewHolderMonet viewHolder = holder;
			holder.imageByi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    // The mint part is read from the row's TextView at click time. It is an
					    // empty string when b_dvor is off or the mint is null.
					    intent.setData(Uri.parse(getResources().getString(R.string.buyhttp)+namelist.get(position).toString()+" "+year.get(position).toString()+" "+viewHolder.mdvor.getText().toString()+"&partner=YOUR_PARTNER_ID"));
					    startActivity(intent);
     			 }
			});
			
			// raritet 2 shows a text label instead of a price, with quality 8 picking the copy
			// wording. Values 1 and anything else show the price from GetPrice and differ only in
			// the image background.
			switch (raritet.get(position)) {
	        case 2 :
	        		if (nquality.get(position)==8)
	        		{
	        		    holder.image.setBackgroundResource(R.drawable.image3);
	        		    holder.pri.setText("цена: копия");
	        		    holder.pri.setTextColor(getResources().getColor(R.color.Black));
	        		}
	        		else
	        		{
	        			holder.image.setBackgroundResource(R.drawable.image3);
	        			holder.pri.setText("цена: раритет");
	        			holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
	        		}
	        		break;
	        case 1: 
	        	    holder.image.setBackgroundResource(R.drawable.image2);	 
        			holder.pri.setText("цена: "+ GetPrice(price.get(position).toString(),position));
        			holder.pri.setTextColor(getResources().getColor(R.color.Black));
	        	break;
	        default: 
	        	    holder.image.setBackgroundResource(R.drawable.image1);	 
	        	    holder.pri.setText("цена: "+ GetPrice(price.get(position).toString(),position));	        	    
	        	    holder.pri.setTextColor(getResources().getColor(R.color.Black));
	        		break;
			}
		
			// Only the visibility changes, so the price text is still set even when hidden.
			if (showprice)
			{
				holder.pri.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.pri.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	static class ViewHolderMonet {
	    ImageView ipen;
	    ImageView image;
	    ImageView imageByi;
	    ImageView icomment;
	    TextView nmonet;
	    TextView nmon;
	    TextView myear;
	    TextView mdvor;
	    TextView pri;
	  }
	

	@Override 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	  super.onActivityResult(requestCode, resultCode, data); 
	  // Lists are still null while create_base runs, for example after the activity is recreated.
	  // The whole call is wrapped and replayed later rather than dropped.
	  if (nnmonet == null) {
		  pendingResult = () -> onActivityResult(requestCode, resultCode, data);
		  return;
	  }
	  // data - данные из Intent 
	  if (resultCode == RESULT_OK) {
		  // The export result also arrives with RESULT_OK, but it carries no count extra. The
		  // default -1 keeps it out of this branch.
		  int kol_monet = data.getIntExtra("an.osintsev.ruscollector.kol.monet", -1);
		  if (kol_monet!=-1)
		  {
			  // The list is updated first so the background task reads the new value by position
			  // and the refresh after saving shows it.
			  nnmonet.set(requestCode, kol_monet);
			  new updatemonet_base().execute(requestCode);
		  }
	  } 
	  // Result code 13 is handled as a comment edit, and result code 15 below as an own-price
	  // edit. Each writes its returned string at the requestCode position before saving.
	  if (resultCode == 13) {
		  String comment_edit = data.getStringExtra("an.osintsev.ruscollector.comment");
		  s_comment.set(requestCode, comment_edit);
		  new updatecomment_base().execute(requestCode);
	  } 
	  if (resultCode == 15) {
		  String s_myprice_edit = data.getStringExtra("an.osintsev.ruscollector.edite");
		  s_myprice.set(requestCode, s_myprice_edit);
		  new updateprice_base().execute(requestCode);
	  } 
	  
	  // Export: builds the workbook in the local File obtained from FileUtil.from, then copies
	  // that file's bytes into the chosen document. An IOException anywhere before the copy shows
	  // a toast and returns without copying.
	  if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode==RESULT_OK && data!=null) {
		  File cf=null;
		  try {
			  cf = FileUtil.from(this, data.getData());
			  WritableWorkbook wb = Workbook.createWorkbook(cf);
			  WritableSheet s = wb.createSheet("Page1", 0);

				//Название
			    int pos =0;
				// Row 0 holds five headers: name, mint, year, count and comment, in columns 0 to
				// 4.
				Label label_title = new Label(pos, 0, "Название"); 
		        try {
		            s.addCell(label_title);
					pos++;
		        } catch (RowsExceededException e) {
		        	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        } catch (WriteException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        }
		        
				Label label_dvor = new Label(pos, 0, "Монетный двор"); 
				try {
					s.addCell(label_dvor);
					pos++;
				} catch (RowsExceededException e) {
					Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (WriteException e) {
					Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
		        
		        Label label_year = new Label(pos, 0, "Год"); 
		        try {
		            s.addCell(label_year);
					pos++;
		        } catch (RowsExceededException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        } catch (WriteException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        }
		        
		        Label label_kol = new Label(pos, 0, "Кол-во"); 
		        try {
		            s.addCell(label_kol);
					pos++;
		        } catch (RowsExceededException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        } catch (WriteException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        }
		        
		        Label label_coment = new Label(pos, 0, "Комментарий"); 
		        try {
		            s.addCell(label_coment);
		        } catch (RowsExceededException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        } catch (WriteException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
		        }
				
		        //вывод значений столбцов
				for (int i = 0; i < idlist.size(); i++) {			
					pos =0;
					Label label_d = new Label(pos, i+1, namelist.get(i).toString()); 
			        try {
			            s.addCell(label_d);
						pos++;
			        } catch (RowsExceededException e) {
			        	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        } catch (WriteException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        }
			        
		        	// A null mint is written as an empty cell text, as is a null comment below.
		        	String o_dvor="";
			        if (dvor.get(i)!=null)
				    {
			        	o_dvor = dvor.get(i).toString();
				    }
				    Label label_c = new Label(pos, i+1, o_dvor); 
				    try {
				        s.addCell(label_c);
						pos++;
				    } catch (RowsExceededException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
				        e.printStackTrace();
				    } catch (WriteException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
				        e.printStackTrace();
				    }
					
			        Label label_y = new Label(pos, i+1, year.get(i).toString()); 
			        try {
			            s.addCell(label_y);
						pos++;
			        } catch (RowsExceededException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        } catch (WriteException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        }
			        
			        Label label_k = new Label(pos, i+1, nnmonet.get(i).toString()); 
			        try {
			            s.addCell(label_k);
						pos++;
			        } catch (RowsExceededException e) {
			        	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        } catch (WriteException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        }
			        
			        Label label_cr = new Label(pos, i+1, (s_comment.get(i)==null) ? "":s_comment.get(i).toString()); 
			        try {
			            s.addCell(label_cr);
			        } catch (RowsExceededException e) {
			        	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        } catch (WriteException e) {
				    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        }
					
				}
				
				//Записываем всё в файл
				wb.write();
		        
		        try {
					wb.close();
				} catch (WriteException e) {
			    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		            e.printStackTrace();
				}
		            
		 } catch (IOException e) {
		    	Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		        e.printStackTrace();
		        return;
		    } 
		  
		  // копируем созданный файл в выбранный документ
	 		OutputStream os = null;
	 		FileInputStream fis = null;
	 		try {
		         // The document Uri from the picker is opened for writing and filled with the
		         // bytes of the workbook file.
		         os = getContentResolver().openOutputStream(data.getData());
		         fis = new FileInputStream(cf);
		          
		         byte[] buffer = new byte[1024];
		         int length;
		         // read returns -1 at end of file. Each pass writes only the length actually read,
		         // so the last partial 1024-byte block is not padded.
		         while ((length = fis.read(buffer)) != -1) {
		              os.write(buffer, 0, length);
		         }
		         Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
		     } catch (IOException e) {
		    	 Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
			 } finally {
			    // Errors while closing are ignored, so the success toast already shown stays.
			    try {
			         if (os != null) os.close();
			         if (fis != null) fis.close();
			     } catch (IOException e) {
			     }
	 		}
	  } 
	}
	
	// функция получения ссылки на изображение 
	private Drawable GetImageDrawable(int i)
	{
		// Opens assets/<pic_revers>.gif for position i. Any failure shows a toast and returns
		// null.
		Drawable d=null;
		try {
            // get input stream
			InputStream ims = getAssets().open(s_pic_revers.get(i)+".gif");

			d = Drawable.createFromStream(ims, null);
			// закрываем поток
			ims.close();
       }
       catch (Throwable ex)
       {
    	   Toast.makeText(this, "Ошибка при загрузке изображения: " + ex.toString(), Toast.LENGTH_LONG).show();
       }
		return d;
	}
	
	/* кол-во монет*/
	private int fillcount() {
		
		// Stays 0 when the query fails, since the catch only shows a toast.
		int x = 0;
		try 
		{
			// путь к базе
			if (path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			// Runs on the create_base background thread, so errors are posted to the UI thread to
			// show the toast.
			database = dbOpenHelper.openDataBase();
			// чтение из БД
			String s_query=nQuery+sql_query;
			
			// получим курсор - по итогу
			Cursor cursor = database.rawQuery(s_query, null);
			
			// получаем данные
			while (cursor.moveToNext()) {
				// count(*) yields one row, so the loop leaves x holding that single value.
				x=cursor.getInt(0);
			}
			
			// закрываем курсор
			cursor.close();
		} 
		catch (final Throwable t) 
		{
			SearchActivity.this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(SearchActivity.this, getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		} 
		finally 
		{
			CloseDB();
		}
		
		return x;
	}
	
    /**
     * Closes the connection and the helper and nulls both static fields. A second call does
     * nothing, since both are then null.
     */
    public void CloseDB()
    {
    	// закрыть базу данных
    	if (database != null) {
    		database.close();
		    database=null;
    	}
    	if (dbOpenHelper != null) {
    		dbOpenHelper.close();
		   dbOpenHelper=null;
    	}
    }
	
	/* заполнение*/
	private void fillData() {
		
		// Every list is recreated and then gets exactly one entry per cursor row, so all of them
		// share the same length and index. If the query fails partway, the lists keep the rows
		// read so far.
		try 
		{
			// создаем коллекцию для данных
		
			namelist = new ArrayList<String>();
			dvor = new ArrayList<String>();
			year = new ArrayList<String>();
			price = new ArrayList<String>();
			
			idlist = new ArrayList<Integer>();
        	id_subgenerallist = new ArrayList<Integer>();
        	id_generallist = new ArrayList<Integer>();

        	raritet = new ArrayList<Integer>();
			nnmonet = new ArrayList<Integer>();
			nquality = new ArrayList<Integer>();
			s_comment = new ArrayList<String>();
			s_myprice = new ArrayList<String>();
			s_pic_revers = new ArrayList<String>();
			// путь к базе
			if (path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			database = dbOpenHelper.openDataBase();
			// чтение из БД
			String s_query=Query+sql_query;
			
			// получим курсор - по итогу
			Cursor cursor = database.rawQuery(s_query, null);
			
			// получаем данные
			while (cursor.moveToNext()) {
				// получаем данные, заносим их в поля
				int id = cursor.getInt(cursor.getColumnIndex("_id")); 
				// The value column holds the owned count. It is the field SetCountMonet rewrites.
				int kolmonet = cursor.getInt(cursor.getColumnIndex("value")); // количество монет
				nnmonet.add(kolmonet);
				idlist.add(id);
				id_subgenerallist.add(cursor.getInt(cursor.getColumnIndex("id_subgeneral")));
				id_generallist.add(cursor.getInt(cursor.getColumnIndex("id_general")));
				
				
				raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
				namelist.add(cursor.getString(cursor.getColumnIndex("name")));
				// With the mint setting off, an empty string is stored instead of the mint column,
				// so both the list and the export show no mint.
				if (!b_dvor)
					dvor.add("");
				else
					dvor.add(cursor.getString(cursor.getColumnIndex("dvor")));
				price.add(cursor.getString(cursor.getColumnIndex("price")));
				year.add(cursor.getString(cursor.getColumnIndex("year")));
				nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
				s_comment.add(cursor.getString(cursor.getColumnIndex("coment")));
				s_myprice.add(cursor.getString(cursor.getColumnIndex("myprice")));
				s_pic_revers.add(cursor.getString(cursor.getColumnIndex("pic_revers")));
			}

			cursor.close ();
		} 
		catch (final Throwable t) 
		{
			SearchActivity.this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(SearchActivity.this, getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		} 
		finally 
		{
			CloseDB();
		}
	}
	
    /**
     * Saves a new count for one coin by _id. Both values are ints, so the SQL is built by
     * concatenation. The comment and price setters instead pass their strings as bound arguments.
     */
    private void SetCountMonet(int id_monet, int kol_monet) {
		try 
		{
			if (path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
			database = dbOpenHelper.openDataBase();
			String SQL = "update monets set value="+Integer.toString(kol_monet)+" WHERE _id="+Integer.toString(id_monet);
			try {
				// endTransaction in the finally block commits only if setTransactionSuccessful was
				// reached. An SQLException rolls the update back and is shown as a toast from the
				// UI thread.
				database.beginTransaction();
				database.execSQL(SQL);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
			} finally {
			    // Конец транзакции
				database.endTransaction();
			}	
		} 
		catch (final Throwable t) 
		{
			SearchActivity.this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(SearchActivity.this, getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		} 
		finally 
		{
			CloseDB();
		}
    }
	

	private void SetCommentMonet(int id_monet, String comment_monet) {
		try 
		{
			if (path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
			database = dbOpenHelper.openDataBase();
			// The ? placeholders take comment_monet and id_monet in order, so any text, quotes
			// included, is stored as is.
			String SQL = "update monets set coment=? WHERE _id=?";
			try {
				database.beginTransaction();
				database.execSQL(SQL, new Object[]{comment_monet, id_monet});
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
			} finally {
			    // Конец транзакции
				database.endTransaction();
			}	
		} 
		catch (final Throwable t) 
		{
			SearchActivity.this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(SearchActivity.this, getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		} 
		finally 
		{
			CloseDB();
		}
    }
	
	private void SetMypriceMonet(int id_monet, String myprice_monet) {
		try 
		{
			if (path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
			database = dbOpenHelper.openDataBase();
			// Same pattern as SetCommentMonet, writing the own price string to the myprice column.
			String SQL = "update monets set myprice=? WHERE _id=?";
			try {
				database.beginTransaction();
				database.execSQL(SQL, new Object[]{myprice_monet, id_monet});
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
			} finally {
			    // Конец транзакции
				database.endTransaction();
			}	
		} 
		catch (final Throwable t) 
		{
			SearchActivity.this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(SearchActivity.this, getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		} 
		finally 
		{
			CloseDB();
		}
    }

    
	/**
	 * Each of the three update tasks takes a list position, reads that coin's id and the
	 * already-updated value from the lists on the background thread, saves it, then refreshes the
	 * list on the UI thread.
	 */
	private class updatemonet_base extends AsyncTask< Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
		   if (mAdapter!=null)
			   mAdapter.notifyDataSetChanged();
		}
	
		@Override
		protected Void doInBackground(Integer... positions) {
			// Reads nnmonet after onActivityResult has set the new count, so the stored value
			// matches what the list shows.
			SetCountMonet(idlist.get(positions[0]), nnmonet.get(positions[0]));
			return null;
		}
	}
	
	private class updatecomment_base extends AsyncTask< Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
	
		@Override
		protected Void doInBackground(Integer... positions) {
			// May pass a null comment when the editor returned no extra. execSQL then binds NULL.
			SetCommentMonet(idlist.get(positions[0]), s_comment.get(positions[0]));
			return null;
		}
	}
	
	private class updateprice_base extends AsyncTask< Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
	
		@Override
		protected Void doInBackground(Integer... positions) {
			// Saves whatever string the price editor returned. An empty string makes GetPrice fall
			// back to the catalogue price.
			SetMypriceMonet(idlist.get(positions[0]), s_myprice.get(positions[0]));
			return null;
		}
	}
	
}
