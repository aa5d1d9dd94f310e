/*
 * Opens the local SQLite database that stores scanned and played videos, and creates a single
 * history table on first open. Each row gets an autoincrement _id, and the path column is UNIQUE,
 * so the database refuses a second row with the same path.
 */
package tool.media.video.trimmer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Schema version 1; onUpgrade is called only when this number is raised above the version
        // stored on the device.
        super(context, "video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String historySql = new StringBuilder()
                .append("create table if not exists history (")
                .append("_id integer primary key autoincrement, ")
                .append("path text UNIQUE, ")
                .append(" title text, ")
                .append("file_size integer, ")
                .append("title_key text, ")
                .append("last_access_time integer, ").append("duration integer, ")
                .append("position integer, ")
                .append("thumb_path text, ").append("mime_type text, ")
                .append("width integer,").append("if_played integer,")
                .append("height integer, ").append("last_modify_time integer")
                .append(")").toString();
        db.execSQL(historySql);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
    
}
