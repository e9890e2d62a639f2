package an.osintsev.ruscollector;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

/**
 * Класс для управления БД
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * DB_PATH and DB_NAME are static, so every constructor overwrites them for all instances. The
	 * helper built last decides which file the copy, update and open methods use.
	 */
	private  static String DB_PATH = "";
	private  static String DB_NAME = "ruscollector.db";
	private  static int DB_VERSION=48;
	private SQLiteDatabase mDataBase;
	private final Context mContext;
	private boolean mNeedUpdate = false;
	private int cur_oldVersion=0;

	/**
	 * Конструктор
	 * Приимает и сохраняет ссылку на переданный контекст для доступа к ресурсам приложения
	 * @param context
	 */
	public ExternalDbOpenHelper(Context context, String databaseName) {
		// copyDataBase runs before getReadableDatabase, so the base class opens the copied asset
		// file. If that file's stored version is below DB_VERSION, onUpgrade fires here.
		super(context, databaseName, null, DB_VERSION);
		ExternalDbOpenHelper.DB_NAME=databaseName;
		DB_PATH = String.format("//data//data//%s//databases//",context.getPackageName());
		mContext = context;
		copyDataBase();
		this.getReadableDatabase();
	}

	public ExternalDbOpenHelper(Context context, String databaseName,int void_par) {
		// void_par only selects this overload. The database lives in the app's external files
		// directory, and the base class is given the full path.
		super(context,context.getExternalFilesDir(null).getAbsolutePath()+ File.separator+databaseName, null, DB_VERSION);
		ExternalDbOpenHelper.DB_NAME=databaseName;
		DB_PATH = context.getExternalFilesDir(null).getAbsolutePath();
		mContext = context;
		copyDataBase();
		this.getReadableDatabase();
	}

	/**
	 * Обновление базы данных
	 * Вызов устанавливается в onUpgrade при изменении версии
	 * @throws IOException
	 */
	public void updateDataBase() throws IOException {
		// This does nothing unless onUpgrade has set the flag, so call it after construction. A
		// stored version of 1 or below is not patched; the file is deleted and copied again from
		// assets.
		if (mNeedUpdate) {
			// Обновляем базу, если необходимо
			if (cur_oldVersion<=1)
			{
				// старая версия
				File dbFile = new File(DB_PATH + File.separator + DB_NAME);
				if (dbFile.exists()) dbFile.delete();
				copyDataBase();
			}else {
				// пошаговое обновление SQL-командами из update.xml
				try {
					SQLiteDatabase db_update = SQLiteDatabase.openDatabase(
							DB_PATH + File.separator + DB_NAME, null,
							SQLiteDatabase.OPEN_READWRITE);
					if (db_update != null) {
						XmlPullParser xpp;
						try {
							xpp = mContext.getResources().getXml(R.xml.update);

							while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
								if (xpp.getEventType() == XmlPullParser.START_TAG) {
									if (xpp.getName().equals("updatelist")) {
										int version=Integer.parseInt(xpp.getAttributeValue(null, "ver"));
										int ntable = Integer.parseInt(xpp.getAttributeValue(null, "nsql")); // количество SQL-операций
										// A step is applied only when its ver is exactly one above
										// the current version. cur_oldVersion advances after each
										// committed step and the XML is read in a single pass, so
										// steps must be listed in ascending ver order. Starting
										// from 45, entries 46, 47 and 48 apply in turn.
										if ((version-1) == cur_oldVersion) {
											String sql_str=null;
											try{
												db_update.beginTransaction();
												// Attributes sql1..sqlN are run in order, and
												// missing ones are skipped. An SQLException rolls
												// back the whole step and leaves cur_oldVersion
												// unchanged, so no later step matches.
												for (int sql = 0; sql < ntable; sql++) {
													sql_str = xpp.getAttributeValue(null, "sql" + Integer.toString(sql + 1));
													if (sql_str != null)
														db_update.execSQL(sql_str);
												}
												cur_oldVersion=version;
												db_update.setTransactionSuccessful();
											}catch(SQLException e) {
											}finally {
												db_update.endTransaction();
											}

											Log.e("curent_version=",Integer.toString(cur_oldVersion));
										}
									}
								}
								xpp.next();
							}
						} catch (Throwable t) {
							Log.e(this.getClass().toString(),
									"XML error: " + t.toString());
						}
						db_update.close();
					}
				}catch(SQLException e) {
					Log.e(this.getClass().toString(),"Error while checking db");
				}
			}
			// The flag is cleared whatever the outcome, so a second call does nothing.
			mNeedUpdate = false;
		}
	};


	/**
	 * Проверяет, существует ли уже эта база, чтобы не создавать снова
	 * @return истина, если база есть, иначе false
	 */
	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH + File.separator + DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Создание пустой базы и перезапись ее нашей базой
	 * */
	private void copyDataBase() {
		// Opening and closing first creates the databases directory and an empty file, which
		// copyDBFile then overwrites.
		if (!checkDataBase()) {
			// вызываем этот метод, чтобы саздать пустую базу в дефолтной системной локации
			// нашего приложения, чтоб можно было переопределить её своей
			this.getReadableDatabase();
			this.close();
			try {
				copyDBFile();
			} catch (IOException mIOException) {
				// A copy failure becomes an Error instead of a checked exception.
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}

	/**
	 * Копирование базы из папки assets вместо локальной БД
	 * Выполняется путем копирования потока байтов.
	 * */
	private void copyDBFile() throws IOException {
		// The output is the concatenation of the database parts in assets, "1.db" to "4.db", in
		// that order. It stops at the first part that is missing. The output stream truncates the
		// file, so with no matching asset the result is an empty file.
		InputStream mInput;
		// путь к только что созданной пустой БД 
		String outFileName = DB_PATH + File.separator + DB_NAME;
		//создаем поток для записис файла в папку по умолчанию
		OutputStream mOutput = new FileOutputStream(outFileName);
		// буфер для считывания
		byte[] mBuffer = new byte[1024];
		// кол-во считываемых байтов
		int mLength; 

		// получим список базовых файлов (из assets и сортируем)
		String[] filelist = mContext.getAssets().list("");
		// binarySearch needs the sorted list.
		Arrays.sort(filelist);

		// последовательно читаем все базовые файлы
		for (int i = 1; i < 5; i++) {
			// Если файл отсутствует, выходим из цикла
			if (Arrays.binarySearch(filelist, i + ".db") < 0) break;
			// создаем ссылку для чтения файла в папке assets
			mInput =  mContext.getAssets().open(i + ".db");
			// считываем в цикле весь файл
			while((mLength = mInput.read(mBuffer))>0)
			{
				// записываем из буфера
				mOutput.write(mBuffer, 0, mLength);
			}
			// закрываем внутренний поток
			mInput.close();
		}
		// записываем последнее и закрываем
		mOutput.flush();
		mOutput.close();
	}

	/**
	 * Открытие БД
	 * @throws SQLException
	 */
	public SQLiteDatabase openDataBase() throws SQLException {

		// CREATE_IF_NECESSARY opens read-write and creates an empty file if none exists. The
		// handle is kept so close() releases it.
		mDataBase = SQLiteDatabase.openDatabase(DB_PATH + File.separator + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase;
	}
	/**
	 * Освобождаем ресурсы, т.к. наш класс все же что-то наследует
	 */
	@Override
	public synchronized void close() {
		if (mDataBase != null)mDataBase.close();
		super.close();
	}

	/**
	 * Если версия, указанная в конструкторе, выше, чем версия текущей базы,
	 * вызывается onUpgrade. 
	 * Проверям, надо ли обновлять базу. Например, если старая версия была 1, а новая 2,
	 * обновляем базу. Присваиваем нашему флагу значение true.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This only records the old version. The actual changes happen later in updateDataBase.
		if (newVersion>oldVersion) {
			this.cur_oldVersion=oldVersion;
			mNeedUpdate = true;
		}
	}

	/**
	 *  Создание пустой базы.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

}
