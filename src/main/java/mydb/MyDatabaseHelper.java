/*
 * Defines the name, version, table and column names of the local sc.db database, and creates its
 * single table when the database file is first created. MyDatabaseAdapter builds its SQL from
 * these column constants, while CREATE_TAB spells the names out, so a rename must change both.
 */
package mydb;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper  extends SQLiteOpenHelper {


    /**
     * 数据库版本
     */
    public static final int VERSION = 1;
    /**
     * 数据库名称
     */
    public static final String DB_NAME = "sc.db";
    /**
     * 数据库表名
     */
    public static final String TABLE_NAME = "sc";
    /**
     * ID
     */
    public static final String ID = "id";
    /**
     * 商品id
     */
    public static final String CODEID = "codeID";
    /**
     * 商品名称
     */
    public static final String NAME = "name";
    /**
     * 总期数
     */
    public static final String PERIOD = "period";
    /**
     * 剩余次数
     */
    public static final String RESIDUATIME = "residualTime";
    /**
     * 参与次数
     */
    public static final String JOINTIME = "joinTime";
    /**
     * 商品图片路径
     */
    public static final String GOODSPIC = "goodsPic";

    public static final String GOODSID = "goodsID";

    /**
     * 数据库创建语句
     */
    public static final String CREATE_TAB = "create table " + TABLE_NAME + "(" +
            "id integer primary key autoincrement,"+
            "codeID int,name varchar(50),period int,residualTime int,joinTime int,goodsPic varchar(60),goodsID int)";

    /**
     * Opens sc.db at VERSION with the default cursor factory; MyDatabaseAdapter uses this
     * constructor.
     */
    public MyDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(context, name, factory, version);
    }

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. id is an autoincrementing primary
        // key and the other seven columns have no constraints, so codeID may repeat across rows.
        db.execSQL(CREATE_TAB);
    }

    /**
     * Called when VERSION is raised above the stored version; its body runs no statements, so an
     * existing table keeps the columns it was created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
