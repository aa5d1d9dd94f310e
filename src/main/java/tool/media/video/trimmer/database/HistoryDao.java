/*
 * Reads and writes rows of the history table through DatabaseHelper, copying each row to and from
 * a VideoInfo field by field. Every method opens its own database handle and closes it before
 * returning, so no connection is shared between calls. Rows are matched by path, never by _id.
 * Both list queries pass their results through checkIsRight, which drops entries whose path
 * FileUtils no longer accepts as a video and deletes their rows too, so a read can also remove
 * data.
 */
package tool.media.video.trimmer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import tool.media.video.trimmer.OPlayerApplication;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.util.FileUtils;

public class HistoryDao {

    private DatabaseHelper helper;

    public HistoryDao() {
        // Built from the application context, so a HistoryDao can be created without the caller
        // passing a Context.
        helper = new DatabaseHelper(OPlayerApplication.getContext());
    }

    /**
     * Writes every column from getContentValues; because path is UNIQUE, an existing path adds no
     * row, which is why updateLastPlayTime and the scanner check isExist first.
     */
    public void insert(VideoInfo video) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("history", null, getContentValues(video));
        db.close();
    }

    /**
     * True when at least one row has exactly this path; only the first cursor row is needed to
     * decide.
     */
    public boolean isExist(String path) {
        boolean bExist = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("history", null, "path = ?", new String[] { path }, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            bExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return bExist;
    }

    public ArrayList<VideoInfo> findAll() {
        ArrayList<VideoInfo> datas = new ArrayList<VideoInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Newest first, ordered by last_access_time descending; every column is read.
        Cursor cursor = db.query("history", null, null, null, null, null, "last_access_time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoInfo media = new VideoInfo();
                // Each column is looked up by name, so the column order in the table does not
                // matter here.
                media._id = cursor.getInt(cursor.getColumnIndex("_id"));
                media.path = cursor.getString(cursor.getColumnIndex("path"));
                media.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                media.height = cursor.getInt(cursor.getColumnIndex("height"));
                media.width = cursor.getInt(cursor.getColumnIndex("width"));
                media.last_access_time = cursor.getLong(cursor.getColumnIndex("last_access_time"));
                media.last_modify_time = cursor.getLong(cursor.getColumnIndex("last_modify_time"));
                media.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
                media.mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));
                media.position = cursor.getInt(cursor.getColumnIndex("position"));
                media.thumb_path = cursor.getString(cursor.getColumnIndex("thumb_path"));
                media.title = cursor.getString(cursor.getColumnIndex("title"));
                media.title_key = cursor.getString(cursor.getColumnIndex("title_key"));
                media.if_played = cursor.getInt(cursor.getColumnIndex("if_played"));
                
                datas.add(media);
            }
            cursor.close();
        }
        db.close();
        // Filters the list in place after this handle is closed; checkIsRight opens a separate
        // handle for each row it deletes.
        checkIsRight(datas);
        return datas;
    }
    
    
    public ArrayList<VideoInfo> findAllPlayedVideos() {
        ArrayList<VideoInfo> datas = new ArrayList<VideoInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only rows whose if_played is 1; the value is bound as the string "1" and compared
        // against the integer column.
        Cursor cursor = db.query("history", null, "if_played = ?", new String[]{"1"}, null, null, "last_access_time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoInfo media = new VideoInfo();
                media._id = cursor.getInt(cursor.getColumnIndex("_id"));
                media.path = cursor.getString(cursor.getColumnIndex("path"));
                media.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                media.height = cursor.getInt(cursor.getColumnIndex("height"));
                media.width = cursor.getInt(cursor.getColumnIndex("width"));
                media.last_access_time = cursor.getLong(cursor.getColumnIndex("last_access_time"));
                media.last_modify_time = cursor.getLong(cursor.getColumnIndex("last_modify_time"));
                media.file_size = cursor.getLong(cursor.getColumnIndex("file_size"));
                media.mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));
                media.position = cursor.getInt(cursor.getColumnIndex("position"));
                media.thumb_path = cursor.getString(cursor.getColumnIndex("thumb_path"));
                media.title = cursor.getString(cursor.getColumnIndex("title"));
                media.title_key = cursor.getString(cursor.getColumnIndex("title_key"));
                media.if_played = cursor.getInt(cursor.getColumnIndex("if_played"));
                
                datas.add(media);
            }
            cursor.close();
        }
        db.close();
        checkIsRight(datas);
        return datas;
    }
    
    /**
     * Upsert keyed by path. An unknown path is inserted with all fields, while a known one only
     * gets last_access_time and if_played changed; duration, position, thumbnail and the other
     * stored columns are kept. isExist and the update each use their own handle.
     */
    public void updateLastPlayTime(VideoInfo video){
        if(!isExist(video.path)){
            insert(video);
        }else{
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("last_access_time", video.last_access_time);
            values.put("if_played", video.if_played);
            db.update("history", values, "path = ?", new String[] { video.path });
            db.close();
        }
    }
    
    /**
     * Rewrites the row stored under oldPath with the new path, title and thumbnail path, keeping
     * all other columns; if video.path already belongs to another row, the update fails on the
     * UNIQUE constraint.
     */
    public void updateInfoByPath(VideoInfo video, String oldPath){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("thumb_path", video.thumb_path);
        values.put("path", video.path);
        values.put("title", video.title);
        
        db.update("history", values, "path = ?", new String[] { oldPath });
        db.close();
    }

    /**
     * Maps every VideoInfo field except _id, so ids are assigned by the database on insert and are
     * never changed by updateAll.
     */
    private ContentValues getContentValues(VideoInfo media) {
        ContentValues values = new ContentValues();
        values.put("path", media.path);
        values.put("title", media.title);
        values.put("last_access_time", media.last_access_time);
        values.put("duration", media.duration);
        values.put("position", media.position);
        values.put("thumb_path", media.thumb_path);
        values.put("mime_type", media.mime_type);
        values.put("width", media.width);
        values.put("height", media.height);
        values.put("last_modify_time", media.last_modify_time);
        values.put("file_size", media.file_size);
        values.put("title_key", media.title_key);
        values.put("if_played", media.if_played);
        return values;
    }

    /**
     * Overwrites every mapped column of the row matching media.path. Errors are printed and
     * swallowed, and finally closes the handle whether or not update threw.
     */
    public void updateAll(VideoInfo media) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.update("history", getContentValues(media), "path=?", new String[] { media.path });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Removes the row entirely, whereas deleteHistory only clears its played flag.
     */
    public void delete(VideoInfo media) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("history", "path = ?", new String[] { media.path });
        db.close();
    }
    
   /**
    * Keeps the row but sets if_played to 0, so the video drops out of findAllPlayedVideos yet
    * still appears in findAll.
    */
   public void deleteHistory(VideoInfo media) {
       SQLiteDatabase db = helper.getWritableDatabase();
       ContentValues values = new ContentValues();
       values.put("if_played", 0);
       db.update("history", values, "path = ?", new String[] { media.path });
       db.close();
    }

    /**
     * Deletes every row; the table itself stays.
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("history", null, null);
        db.close();
    }

    /**
     * Returns false if at least one entry was removed and true otherwise, including for an empty
     * list. Example: with three entries where the second path fails FileUtils.isVideo, that entry
     * is removed from data and from the table, data ends with two entries, and the result is
     * false.
     */
    public boolean checkIsRight(ArrayList<VideoInfo> data) {
        boolean result = true;
        // Iterating over a copy lets data.remove run inside the loop without a
        // ConcurrentModificationException.
        ArrayList<VideoInfo> tempList = new ArrayList<VideoInfo>(data);
        for (VideoInfo media : tempList) {
            String path = media.path;
            if (!FileUtils.isVideo(path)) {
                result = false;
                data.remove(media);
                delete(media);
            }
        }
        return result;
    }
}
