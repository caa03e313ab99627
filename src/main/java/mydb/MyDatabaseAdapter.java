/*
 * Stores, changes, reads and clears rows of the sc table, each row mapped to a CarBean. Every
 * method gets a writable database from the one helper and runs one statement built from
 * MyDatabaseHelper's column constants; most methods close the database afterwards, and the next
 * call reopens it. Reads select the columns in a fixed order, so cursor indexes 0 to 7 map to id,
 * codeID, name, period, residualTime, joinTime, goodsPic and goodsID.
 */
package mydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseAdapter {


    /**
     * Created once per adapter; it creates the database file and table on first open.
     */
    private MyDatabaseHelper dbh;

    public MyDatabaseAdapter(Context context)
    {
        dbh=new MyDatabaseHelper(context);
    }

    /**
     * 新增方法
     * @param cb
     */
    public void add(CarBean cb){

        SQLiteDatabase db=dbh.getWritableDatabase();
        // Argument order must match the column list below. id is omitted so the autoincrement
        // column assigns it.
        Object[] args={cb.getCodeID(),cb.getName(),cb.getPeriod(),cb.getResidualTime(),cb.getJoinTime(),cb.getGoodsPic(),cb.getGoodsID() };
        db.execSQL("insert into "+ MyDatabaseHelper.TABLE_NAME+"("+
                MyDatabaseHelper.CODEID+","+
                MyDatabaseHelper.NAME+","+
                MyDatabaseHelper.PERIOD+","+
                MyDatabaseHelper.RESIDUATIME+","+
                MyDatabaseHelper.JOINTIME+","+
                MyDatabaseHelper.GOODSPIC+","+
                MyDatabaseHelper.GOODSID+")values(?,?,?,?,?,?,?)",args);

        db.close();
        Log.i("Log", "创建成功！");
    }

    /**
     * 删除方法
     * @param codeID 需要删除的数据的codeID
     */
    public void delete(int codeID)
    {
        SQLiteDatabase db=dbh.getWritableDatabase();
        // Removes every row with this codeID; if no row matches, nothing is deleted and no error
        // is raised.
        Object[]args={codeID};
        db.execSQL("delete from "+
                        MyDatabaseHelper.TABLE_NAME+" where "+
                        MyDatabaseHelper.CODEID+"=?",
                args);

        db.close();
        Log.i("Log", "删除成功！");
    }

    /**
     *更新方法
     * @param  cb 需要更新数据
     *         codeID 根据什么条件更新（此处根据codeID）
     */
    public void update(CarBean cb,int codeID)
    {
        SQLiteDatabase db=dbh.getWritableDatabase();
        // All seven non-id columns are overwritten from cb, including codeID, so a row can move to
        // a new codeID. The where clause uses the method's codeID argument, and every matching row
        // gets the same values.
        Object[] args={cb.getCodeID(),cb.getName(),cb.getPeriod(),cb.getResidualTime(),cb.getJoinTime(),cb.getGoodsPic(),cb.getGoodsID()};
        db.execSQL("update "+MyDatabaseHelper.TABLE_NAME+" set "+
               MyDatabaseHelper.CODEID +"=?,"+
                MyDatabaseHelper.NAME+"=?,"+
                MyDatabaseHelper.PERIOD+"=?,"+
               MyDatabaseHelper.RESIDUATIME +"=?,"+
                MyDatabaseHelper.JOINTIME+"=?,"+
                MyDatabaseHelper.GOODSPIC+"=?,"+
                MyDatabaseHelper.GOODSID+"=?"+
                " "+"where "+MyDatabaseHelper.CODEID+"=" +codeID,
                args);

        db.close();
        Log.i("Log", "更新成功！");
    }

    public CarBean findOne(int codeID){
        SQLiteDatabase db=dbh.getWritableDatabase();
        CarBean cb=null;
        String [] args={String.valueOf(codeID)};

        Cursor c=db.rawQuery("select "+
                        MyDatabaseHelper.ID+","+
                        MyDatabaseHelper.CODEID + "," +
                        MyDatabaseHelper.NAME + "," +
                        MyDatabaseHelper.PERIOD + "," +
                        MyDatabaseHelper.RESIDUATIME+ "," +
                        MyDatabaseHelper.JOINTIME + "," +
                        MyDatabaseHelper.GOODSPIC +
                        "," +
                        MyDatabaseHelper.GOODSID +
                        " from " + MyDatabaseHelper.TABLE_NAME +
                        " where " + MyDatabaseHelper.CODEID +"=?",
                args);
        // Only the first matching row is read; with no match the method returns null.
        if (c.moveToNext()){
            cb=new CarBean();
            cb.setId(c.getInt(0));
            cb.setCodeID(c.getInt(1));
            cb.setName(c.getString(2));
            cb.setPeriod(c.getInt(3));
            cb.setResidualTime(c.getInt(4));
            cb.setJoinTime(c.getInt(5));
            cb.setGoodsPic(c.getString(6));
            cb.setGoodsID(c.getInt(7));
        }
        c.close();
        db.close();
        return cb;
    }

    public List<CarBean> find(){
        SQLiteDatabase db=dbh.getWritableDatabase();
        List<CarBean> carBeans;

        Cursor c=db.rawQuery("select "+
                MyDatabaseHelper.ID + "," +
                MyDatabaseHelper.CODEID+","+
                MyDatabaseHelper.NAME+","+
                MyDatabaseHelper.PERIOD+","+
                MyDatabaseHelper.RESIDUATIME+","+
                MyDatabaseHelper.JOINTIME + "," +
                MyDatabaseHelper.GOODSPIC +
                "," +
                MyDatabaseHelper.GOODSID +
                " from "+MyDatabaseHelper.TABLE_NAME
                ,
                null );
        // An empty table yields an empty list, never null. Rows come in whatever order SQLite
        // returns them, since no ORDER BY is given.
        carBeans=new ArrayList<CarBean>();
        while(c.moveToNext()){
            CarBean cb=new CarBean();
            cb.setId(c.getInt(0));
            cb.setCodeID(c.getInt(1));
            cb.setName(c.getString(2));
            cb.setPeriod(c.getInt(3));
            cb.setResidualTime(c.getInt(4));
            cb.setJoinTime(c.getInt(5));
            cb.setGoodsPic(c.getString(6));
            carBeans.add(cb);
            cb.setGoodsID(c.getInt(7));
        }
        c.close();
        return carBeans;
    }

    public void deleteBiao()
    {
        SQLiteDatabase db=dbh.getWritableDatabase();
        // Deletes every row but keeps the table. Because of AUTOINCREMENT, ids of new rows keep
        // counting past the deleted ones.
        db.execSQL("delete from "+MyDatabaseHelper.TABLE_NAME);
        db.close();
    }
}
