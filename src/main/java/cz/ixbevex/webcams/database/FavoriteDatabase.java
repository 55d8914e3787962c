package cz.ixbevex.webcams.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.ixbevex.webcams.model.FavoriteCategory;
import cz.ixbevex.webcams.model.TypeList;
import cz.ixbevex.webcams.model.WebCam;
import cz.ixbevex.webcams.model.WebCamFavorite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The user's webcams, the favourite categories and the links between them.
 */
public class FavoriteDatabase extends SQLiteOpenHelper {
    public static final String NAME = "webcams.db";
    public static final int DEFAULT_CATEGORY = TypeList.ByTypeId.FAVORITE_CATEGORY;

    private final Context context;

    public FavoriteDatabase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE webcams (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tags TEXT, url TEXT,"
                + " thumb_url TEXT, stream INTEGER, latitude REAL, longitude REAL, date INTEGER, position INTEGER,"
                + " type INTEGER, status INTEGER, provided_by TEXT)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE favorites (webcam_id INTEGER, webcam_type INTEGER, position INTEGER,"
                + " category_id INTEGER, PRIMARY KEY (webcam_id, category_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues toValues(WebCam webCam) {
        ContentValues values = new ContentValues();
        values.put("name", webCam.getName());
        values.put("tags", webCam.getTags());
        values.put("url", webCam.getUrl());
        values.put("thumb_url", webCam.getThumbUrl());
        values.put("stream", webCam.isStream() ? 1 : 0);
        values.put("latitude", webCam.getLatitude());
        values.put("longitude", webCam.getLongitude());
        values.put("date", webCam.getDate() == null ? 0 : webCam.getDate().getTime());
        values.put("type", webCam.getType());
        values.put("status", webCam.getStatus());
        values.put("provided_by", webCam.getProvidedBy());
        return values;
    }

    /**
     * Stores the webcam at the end of the list and links it to the given categories.
     */
    public long insertWebCam(WebCam webCam, ArrayList<FavoriteCategory> categories) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toValues(webCam);
        values.put("position", DatabaseUtils.queryNumEntries(db, "webcams"));
        long id = db.insert("webcams", null, values);
        webCam.setId(id);
        for (FavoriteCategory category : categories) {
            addFavorite(webCam, category.getId());
        }
        return id;
    }

    public void updateWebCam(WebCam webCam) {
        getWritableDatabase().update("webcams", toValues(webCam), "_id = ?", new String[]{String.valueOf(webCam.getId())});
    }

    public void deleteWebCam(long id) {
        String[] args = {String.valueOf(id)};
        getWritableDatabase().delete("webcams", "_id = ?", args);
        getWritableDatabase().delete("favorites", "webcam_id = ?", args);
    }

    public List<WebCam> getAllWebCams(String orderColumn) {
        List<WebCam> webCams = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("webcams", null, null, null, null, null, orderColumn)) {
            while (c.moveToNext()) {
                WebCam webCam = new WebCam(c.getInt(c.getColumnIndexOrThrow("stream")) == 1,
                        c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("tags")),
                        c.getString(c.getColumnIndexOrThrow("url")), c.getString(c.getColumnIndexOrThrow("thumb_url")),
                        c.getDouble(c.getColumnIndexOrThrow("latitude")), c.getDouble(c.getColumnIndexOrThrow("longitude")),
                        new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
                webCam.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                webCam.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                webCam.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                webCam.setProvidedBy(c.getString(c.getColumnIndexOrThrow("provided_by")));
                webCams.add(webCam);
            }
        }
        return webCams;
    }

    /**
     * withDefaults false leaves out the three default favourite categories.
     */
    public ArrayList<FavoriteCategory> getCategories(boolean withDefaults) {
        ArrayList<FavoriteCategory> categories = new ArrayList<>();
        String selection = withDefaults ? null : "_id NOT BETWEEN ? AND ?";
        String[] args = withDefaults ? null : new String[]{String.valueOf(DEFAULT_CATEGORY),
                String.valueOf(TypeList.ByTypeId.FAVORITE_CATEGORY_3)};
        try (Cursor c = getReadableDatabase().query("categories", null, selection, args, null, null, "_id")) {
            while (c.moveToNext()) {
                categories.add(new FavoriteCategory(c.getInt(0), c.getString(1)));
            }
        }
        return categories;
    }

    /**
     * A category with this id that already exists is kept, so creating the defaults twice adds none.
     */
    public void insertCategory(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public FavoriteCategory insertCategory(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return new FavoriteCategory((int) getWritableDatabase().insert("categories", null, values), name);
    }

    public boolean isFavorite(long webCamId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favorites", "webcam_id = ?",
                new String[]{String.valueOf(webCamId)}) > 0;
    }

    public ArrayList<WebCamFavorite> getFavorites(long webCamId) {
        ArrayList<WebCamFavorite> favorites = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("favorites", new String[]{"webcam_id", "webcam_type", "position",
                "category_id"}, "webcam_id = ?", new String[]{String.valueOf(webCamId)}, null, null, "category_id")) {
            while (c.moveToNext()) {
                favorites.add(new WebCamFavorite(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3)));
            }
        }
        return favorites;
    }

    /**
     * Links the webcam to the category, at the end of that category's list.
     */
    public void addFavorite(WebCam webCam, int categoryId) {
        SQLiteDatabase db = getWritableDatabase();
        long position = DatabaseUtils.queryNumEntries(db, "favorites", "category_id = ?",
                new String[]{String.valueOf(categoryId)});
        ContentValues values = new ContentValues();
        values.put("webcam_id", webCam.getId());
        values.put("webcam_type", webCam.getType());
        values.put("position", position);
        values.put("category_id", categoryId);
        db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavorite(long webCamId, int categoryId) {
        getWritableDatabase().delete("favorites", "webcam_id = ? AND category_id = ?",
                new String[]{String.valueOf(webCamId), String.valueOf(categoryId)});
    }

    /**
     * Leaves the webcam linked to exactly the given categories.
     */
    public void setFavorites(WebCam webCam, Collection<Integer> categoryIds) {
        for (WebCamFavorite favorite : getFavorites(webCam.getId())) {
            if (!categoryIds.contains(favorite.getFavoriteId())) {
                removeFavorite(webCam.getId(), favorite.getFavoriteId());
            }
        }
        for (int categoryId : categoryIds) {
            addFavorite(webCam, categoryId);
        }
    }
}
