/*
 * Application object that, in onCreate, sets up the Baidu map SDK and OkGo, opens the main
 * preference file, and loads a region hierarchy from a bundled SQLite database. packDataBase
 * copies systemRegion.db from assets into the databases folder when it is missing. setAreaListData
 * and getCityData then fill three index-aligned public lists: provinces, their cities, and each
 * city's areas. getCityName and getCityNameCode reuse the database handle left open by that load
 * to turn a level-1 or level-2 code into a joined name or a dash-joined code path. A separate
 * "userInfo" preference file holds the first-launch flag.
 */
package com.nortazo.battery.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.nortazo.battery.utils.DatabaseContext;
import com.nortazo.battery.utils.SdCardDBHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.PersistentCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {


    /**
     * Name of the file behind sharedPreferences; the work order adapter reads roleSign from it.
     */
    private static final String PREFERENCE_FILE_KEY=
            "com.nortazo.battery_preferences";
    public SharedPreferences sharedPreferences;
    /**
     * Holds the last value read or passed to setFirstApp; isFirstApp re-reads preferences each
     * call anyway.
     */
    private static boolean isFirstApp;
    /**
     * Created lazily by either first-launch method, since getApplicationContext is only usable
     * once the application is attached.
     */
    private static SharedPreferences sp;
    private SharedPreferences.Editor edit;
    public String allDeviceToken="";


    /**
     * "First" defaults to true, so any launch before setFirstApp has run counts as the first one.
     */
    public boolean isFirstApp() {
        if (sp==null){
            sp=getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
        }
        isFirstApp=sp.getBoolean("First",true);
        return isFirstApp;
    }

    /**
     * Stores false under "First" with a synchronous commit, so later isFirstApp calls return
     * false.
     */
    public void setFirstApp(boolean isFirstApp) {
        if (sp==null){
            sp=getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
        }
        if (edit==null){
            edit=sp.edit();
        }
        edit.putBoolean("First",false);
        edit.commit();
        this.isFirstApp = isFirstApp;
    }

    private static MyApplication sInstance;

    /**
     * MultiDex is installed here, ahead of onCreate, so classes in secondary dex files can load
     * when the SDKs start.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private Handler handler;

    /**
     * Filled during onCreate. They stay empty, or partly filled, if the region database cannot be
     * read.
     */
    public ArrayList<HashMap<String, Object>> mListProvince = new ArrayList<>();
    public ArrayList<ArrayList<HashMap<String, Object>>> mListCity = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<HashMap<String, Object>>>> mListArea = new ArrayList<>();
    /**
     * Opened in setAreaListData and never closed, so getCityName and getCityNameCode can query it
     * later. If opening failed it stays null and those methods throw a NullPointerException.
     */
    SQLiteDatabase db = null;

    public void onCreate() {
        super.onCreate();
        // Assigned before initView and packDataBase, so getInstance returns this object from here
        // on.
        sInstance = this;
        initView();
        packDataBase();
    }
    public static MyApplication getInstance() {
        if (sInstance==null) {
            sInstance = new MyApplication();
        }
        return sInstance;
    }
    public void packDataBase(){
        // The copy goes into the parent folder of the path Android gives for
        // SdCardDBHelper.DB_NAME, the app's databases directory.
        String DB_PATH = getDatabasePath(SdCardDBHelper.DB_NAME).getParent() + "/";  //这是设置数据库的存放位置
        String DB_NAME = "systemRegion.db"; // 这是数据库的名字，一定要与项目中的数据库名字相对应
        File file = new File(DB_PATH + DB_NAME);

        // The copy runs only when the file is absent, so a database already on disk is kept
        // unchanged on later starts.
        if (!file.exists()) {
            File f = new File(DB_PATH);
            if (!f.exists()) {
                f.mkdir();
            }
            try (InputStream is = this.getAssets().open(DB_NAME);
                 OutputStream os = new FileOutputStream(DB_PATH + DB_NAME)) {

                // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length); // 将assets中的数据库文件写到该目录下
                }

                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy is removed, so the next start copies the database again.
                file.delete();
            }
        }
        // Runs whether or not the copy succeeded; setAreaListData catches its own errors.
        setAreaListData();
    }

    /**
     * Builds three aligned levels: mListProvince[i] is a province, mListCity[i] its cities,
     * mListArea[i][j] the areas of city j. The areas of the second city of the first province are
     * mListArea.get(0).get(1).
     */
    private void setAreaListData() {
        // Every exception, from opening the helper to a failed query, is printed and swallowed,
        // leaving whatever lists were built so far.
        try {
            DatabaseContext dbContext = new DatabaseContext(this);
            SdCardDBHelper dbHelper = new SdCardDBHelper(dbContext);
            db = dbHelper.getReadableDatabase();
            // Level 0 rows are the top tier, and getCityData finds each tier's children by
            // matching pcode to the parent's code.
            Cursor cursor = db.rawQuery("select * from system_region where level = 0", null);// 全国省份查询
            while (cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String pcode = cursor.getString(cursor.getColumnIndex("pcode"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("code", code);
                hashMap.put("name", name);
                hashMap.put("pcode", pcode);
                hashMap.put("level", level);

                mListProvince.add(hashMap);

            }
            // Closed before getCityData, which opens one new cursor per query.
            cursor.close();
            getCityData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one query per province and then one per city. Three provinces of ten cities each cost 3
     * + 30 queries. A parent with no children still adds an empty list, which keeps the indexes of
     * the three lists aligned.
     */
    private void getCityData() {
        for (HashMap<String, Object> map : mListProvince) {
            String codeOne = (String) map.get("code");//省级Code
            String selectCode = "SELECT * from system_region where pcode = " + codeOne;
            Cursor cursor = db.rawQuery(selectCode, null);
            ArrayList<HashMap<String, Object>> mListCiteItem = new ArrayList<>();
            while (cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String pcode = cursor.getString(cursor.getColumnIndex("pcode"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("code", code);
                hashMap.put("name", name);
                hashMap.put("pcode", pcode);
                hashMap.put("level", level);

                mListCiteItem.add(hashMap);
            }
            cursor.close();
            mListCity.add(mListCiteItem);
        }
        // Walks mListCity in province order, so mListArea.get(i) lines up with
        // mListProvince.get(i).
        for (ArrayList<HashMap<String, Object>> mapmyList : mListCity) {
            ArrayList<ArrayList<HashMap<String, Object>>> mListQuItem = new ArrayList<>();
            for (HashMap<String, Object> hashMapTwo : mapmyList) {
                String codeTwo = (String) hashMapTwo.get("code");//省级下的code
                String selectCode = "SELECT * from system_region where pcode = " + codeTwo;
                Cursor cursor = db.rawQuery(selectCode, null);
                ArrayList<HashMap<String, Object>> mListQuItemTwo = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String code = cursor.getString(cursor.getColumnIndex("code"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String pcode = cursor.getString(cursor.getColumnIndex("pcode"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));

                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("code", code);
                    hashMap.put("name", name);
                    hashMap.put("pcode", pcode);
                    hashMap.put("level", level);

                    mListQuItemTwo.add(hashMap);
                }
                cursor.close();
                mListQuItem.add(mListQuItemTwo);
            }
            mListArea.add(mListQuItem);
        }
    }
    //根据区域选出他的上一级的名称
    public String getCityName(String codeTwo){
        String myCityName = "";
        String cityName;
        String selectCode = "SELECT * from system_region where code = ?";
        Cursor cursor = db.rawQuery(selectCode, new String[]{codeTwo});
        int level = 0;
        // If several rows share the code, the last row's level is used; no row leaves level 0.
        while (cursor.moveToNext()) {
            level = cursor.getInt(cursor.getColumnIndex("level"));
        }
        cursor.close();
        switch (level){
            case 1:
                String pCodeTwo = "SELECT * from system_region where code = ?";
                // Re-reads the same row to get its pcode and name, then looks up the parent.
                Cursor cursor4 = db.rawQuery(pCodeTwo, new String[]{codeTwo});
                while (cursor4.moveToNext()) {
                    String pCode = cursor4.getString(cursor4.getColumnIndex("pcode"));
                    String  three = cursor4.getString(cursor4.getColumnIndex("name"));
                    String pCodeFice = "SELECT * from system_region where code = " + pCode;
                    Cursor cursor5 = db.rawQuery(pCodeFice, null);
                    // The break leaves the cursor4 loop after the first parent found, so
                    // myCityName is set at most once.
                    if (cursor5.moveToNext()) {
                        cityName = cursor5.getString(cursor5.getColumnIndex("name"));
                        myCityName = cityName+three;
                        cursor5.close();
                        break;
                    }
                    cursor5.close();
                }
                cursor4.close();

                break;
            case 2:
                String pCodeOne = "SELECT * from system_region where code = ?";
                Cursor cursor1 = db.rawQuery(pCodeOne, new String[]{codeTwo});
                // The label lets a match in the innermost query leave both loops. cursor2 is
                // closed before the jump because the close after its loop is skipped.
                search:
                while (cursor1.moveToNext()) {
                    String pCode = cursor1.getString(cursor1.getColumnIndex("pcode"));
                    String  two = cursor1.getString(cursor1.getColumnIndex("name"));
                    String pCodeThree = "SELECT * from system_region where code = " + pCode;
                    Cursor cursor2 = db.rawQuery(pCodeThree, null);
                    while (cursor2.moveToNext()) {
                        String pCodeTherr = cursor2.getString(cursor2.getColumnIndex("pcode"));
                        cityName = cursor2.getString(cursor2.getColumnIndex("name"));
                        String nameThree = "SELECT * from system_region where code = " + pCodeTherr;
                        Cursor cursor3 = db.rawQuery(nameThree, null);
                        if (cursor3.moveToNext()) {
                            String provinceName = cursor3.getString(cursor3.getColumnIndex("name"));
                            myCityName = provinceName+cityName+two;
                            cursor3.close();
                            cursor2.close();
                            break search;
                        }
                        cursor3.close();
                    }
                    cursor2.close();
                }
                cursor1.close();
                break;
        }

        return myCityName;
    }
    //根据区域选出他的上一级的Code
    public String getCityNameCode(String codeTwo){
        String myCityName = "";
        String provinceCode;
        String quCode;
        String cityName;
        String cityCode;
        String selectCode = "SELECT * from system_region where code = ?";
        Cursor cursor = db.rawQuery(selectCode, new String[]{codeTwo});
        int level = 0;
        while (cursor.moveToNext()) {
            level = cursor.getInt(cursor.getColumnIndex("level"));
        }
        cursor.close();
        switch (level){
            case 1:
                String pCodeTwo = "SELECT * from system_region where code = ?";
                Cursor cursor4 = db.rawQuery(pCodeTwo, new String[]{codeTwo});
                while (cursor4.moveToNext()) {
                    String pCode = cursor4.getString(cursor4.getColumnIndex("pcode"));
                    String  three = cursor4.getString(cursor4.getColumnIndex("name"));
                    quCode = cursor4.getString(cursor4.getColumnIndex("code"));
                    String pCodeFice = "SELECT * from system_region where code = " + pCode;
                    Cursor cursor5 = db.rawQuery(pCodeFice, null);
                    if (cursor5.moveToNext()) {
                        cityName = cursor5.getString(cursor5.getColumnIndex("name"));
                        cityCode = cursor5.getString(cursor5.getColumnIndex("code"));
                        myCityName = cityCode+"-"+quCode;
                        cursor5.close();
                        break;
                    }
                    cursor5.close();
                }
                cursor4.close();

                break;
            case 2:
                String pCodeOne = "SELECT * from system_region where code = ?";
                Cursor cursor1 = db.rawQuery(pCodeOne, new String[]{codeTwo});
                search:
                while (cursor1.moveToNext()) {
                    String pCode = cursor1.getString(cursor1.getColumnIndex("pcode"));
                    String  two = cursor1.getString(cursor1.getColumnIndex("name"));
                    // Keeps the starting row's own code as the last segment of the result.
                    quCode = cursor1.getString(cursor1.getColumnIndex("code"));
                    String pCodeThree = "SELECT * from system_region where code = " + pCode;
                    Cursor cursor2 = db.rawQuery(pCodeThree, null);
                    while (cursor2.moveToNext()) {
                        String pCodeTherr = cursor2.getString(cursor2.getColumnIndex("pcode"));
                        String  code = cursor2.getString(cursor2.getColumnIndex("name"));
                        cityCode = cursor2.getString(cursor2.getColumnIndex("code"));
                        String nameThree = "SELECT * from system_region where code = " + pCodeTherr;
                        Cursor cursor3 = db.rawQuery(nameThree, null);
                        if (cursor3.moveToNext()) {
                            String provinceName = cursor3.getString(cursor3.getColumnIndex("name"));
                            provinceCode = cursor3.getString(cursor3.getColumnIndex("code"));
                            myCityName = provinceCode+"-"+cityCode+"-"+quCode;
                            cursor3.close();
                            cursor2.close();
                            break search;
                        }
                        cursor3.close();
                    }
                    cursor2.close();
                }
                cursor1.close();
                break;
        }

        return myCityName;
    }

    private void initView() {
        // The map SDK is initialized before its coordinate type is set to BD09LL, so its location
        // APIs use that system.
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        OkGo.init(this);
        // 60000 ms connect timeout. PersistentCookieStore keeps cookies across process restarts.
        OkGo.getInstance()
                .setConnectTimeout(60000)
                .setCookieStore(new PersistentCookieStore());
        // Assigned during onCreate, before any screen can build the work order list that reads
        // roleSign from it.
        sharedPreferences=getSharedPreferences(PREFERENCE_FILE_KEY,MODE_PRIVATE);
    }


    public void exitApp() {
    }
}
