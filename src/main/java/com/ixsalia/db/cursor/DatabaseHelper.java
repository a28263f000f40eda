package com.ixsalia.db.cursor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsalia.db.R;
import com.ixsalia.util.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static volatile DatabaseHelper instance = null;
    private static Integer closeLock = 0;
    private Context context = null;
    private static String databasePath = null;

    private DatabaseHelper(Context _context) {
        super(_context, "ixsalia.db", null, 1);
        context = _context;
        databasePath = context.getApplicationInfo().dataDir + "/ixsalia.db";
        // The copy runs before anything opens the file, so the first open sees the bundled
        // contents.
        copyDatabaseIfMissing(databasePath);
        Logger2.debug("DatabaseHelper", databasePath, new Object[0]);
        closeLock = 0;
    }

    public static DatabaseHelper getInstance(Context c) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton does not hold on to the
                    // caller's context.
                    instance = new DatabaseHelper(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void copyDatabaseIfMissing(String s) //copy database if missing
    {
        File dbFile = new File(s);

        // An existing file is never overwritten. If the copy fails partway, the file is removed,
        // so a later call copies it again.
        if (!dbFile.exists())   //procedure to copy database if not exists
        {
            try {
                dbFile.createNewFile();
                try (InputStream is = context.getResources().openRawResource(R.raw.ixsalia);
                     FileOutputStream os = new FileOutputStream(s)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = is.read(buffer)) > 0) os.write(buffer, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dbFile.delete();
            }

        }

    }

    public static synchronized void closeInstance() {
        synchronized (closeLock) {
            if (instance != null) {
                closeLock = 0;
                instance.close();
            }
        }
    }

    /**
     * Does nothing, so closeInstance and BaseModel.close leave the shared connection open.
     */
    @Override
    public synchronized void close() {
    }


	@Override
	public void onCreate(SQLiteDatabase db) {
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
    /**
     * Returns the shared Ixsalia connection, so this method never opens ixsalia.db itself and
     * never reaches onCreate or onUpgrade.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        //重写 父类 getWritableDatabase，改为 获取 ixsalia
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }
}
