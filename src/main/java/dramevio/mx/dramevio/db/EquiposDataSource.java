/*
 * Keeps team records in a local SQLite table, one row per team keyed by its eID, and converts
 * between rows and Equipo objects. A caller constructs it, calls open() to get the writable
 * database, runs its reads and writes, then calls close(). Writes go through createEquipo, which
 * inserts only when no row with that eID exists, while updateEquipo replaces a row by deleting it
 * first. Every read selects the columns in allColumns and passes the cursor to cursorToEquipo,
 * which reads them back by position.
 */
package dramevio.mx.dramevio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import dramevio.mx.dramevio.classes.Equipo;

public class EquiposDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Column order here is the contract with cursorToEquipo, which reads by index 0 to 13, so
     * adding, removing or reordering an entry means changing those indexes too.
     */
    private String[] allColumns = {MySQLiteHelper.COLUMN_EID,
            MySQLiteHelper.COLUMN_NOMBRE, MySQLiteHelper.COLUMN_DTS, MySQLiteHelper.COLUMN_CLAVE,
            MySQLiteHelper.COLUMN_CLUB, MySQLiteHelper.COLUMN_CLUB_URL, MySQLiteHelper.COLUMN_GRUPO,
            MySQLiteHelper.COLUMN_DIV, MySQLiteHelper.COLUMN_DIV_ID, MySQLiteHelper.COLUMN_TOR,
            MySQLiteHelper.COLUMN_TOR_ID, MySQLiteHelper.COLUMN_MENU, MySQLiteHelper.COLUMN_DEP_ID, MySQLiteHelper.COLUMN_DEP_NOMBRE};

    public EquiposDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Must run before any other method here, because until then the database field is null.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Deleting first means createEquipo finds no row with this eID and so inserts. The result is
     * true only when the read-back after that insert found the new row.
     */
    public Boolean updateEquipo(Equipo eq) {
        deleteEquipo(eq);

        eq = createEquipo(eq);

        return eq != null;
    }

    /**
     * Returns null and writes nothing when a row with the same eID already exists; otherwise it
     * inserts and reads the row back, so the result holds what the table stored. Example: with eID
     * 7 present the result is null; with eID 7 absent it is the stored team, or null if the insert
     * failed and the read-back is empty.
     */
    public Equipo createEquipo(Equipo eq) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_EID, eq.geteID());
        values.put(MySQLiteHelper.COLUMN_NOMBRE, eq.getNombre());
        values.put(MySQLiteHelper.COLUMN_DTS, eq.getDts());
        values.put(MySQLiteHelper.COLUMN_CLUB, eq.getClub());
        values.put(MySQLiteHelper.COLUMN_CLAVE, eq.getClave());
        values.put(MySQLiteHelper.COLUMN_CLUB_URL, eq.getClubURL());
        values.put(MySQLiteHelper.COLUMN_GRUPO, eq.getGrupo());
        values.put(MySQLiteHelper.COLUMN_DIV, eq.getDiv());
        values.put(MySQLiteHelper.COLUMN_DIV_ID, eq.getDivID());
        values.put(MySQLiteHelper.COLUMN_TOR, eq.getTor());
        values.put(MySQLiteHelper.COLUMN_TOR_ID, eq.getTorID());
        values.put(MySQLiteHelper.COLUMN_MENU, eq.getMenu());
        values.put(MySQLiteHelper.COLUMN_DEP_ID, eq.getIdDeporte());
        values.put(MySQLiteHelper.COLUMN_DEP_NOMBRE, eq.getNomDeporte());

        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, MySQLiteHelper.COLUMN_EID
                        + " = " + eq.geteID(), null,
                null, null, null);

        Equipo newEquipo = null;

        if (cursor.getCount() <= 0) {

            database.insert(MySQLiteHelper.TABLE_EQUIPOS, null,
                    values);

            Cursor cursor2 = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                    allColumns, MySQLiteHelper.COLUMN_EID
                            + " = " + eq.geteID(), null,
                    null, null, null);

            if (cursor2 != null && cursor2.moveToFirst()) {
                newEquipo = cursorToEquipo(cursor2);

            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }

        cursor.close();

        return newEquipo;
    }

    public Boolean validaEquipo(Equipo eq) {

        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, MySQLiteHelper.COLUMN_EID
                        + " = " + eq.geteID(), null,
                null, null, null);

        int num = cursor.getCount();

        cursor.close();

        Boolean exist = false;

        if (num > 0) {
            exist = true;
        }

        return exist;

    }

    /**
     * Returns null when no row has this eid; with a match, the first row is converted.
     */
    public Equipo getEquipo(int eid) {

        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, MySQLiteHelper.COLUMN_EID
                        + " = " + eid, null,
                null, null, null);

        Equipo eq = null;

        if (cursor.moveToFirst()) {
            eq = cursorToEquipo(cursor);
        }

        cursor.close();

        return eq;
    }

    /**
     * Removing a row that is absent changes nothing and raises no error.
     */
    public void deleteEquipo(Equipo eq) {
        long id = eq.geteID();

        database.delete(MySQLiteHelper.TABLE_EQUIPOS, MySQLiteHelper.COLUMN_EID
                + " = " + id, null);
    }

    public List<Equipo> getAllEquipos() {
        List<Equipo> equipos = new ArrayList<Equipo>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_EQUIPOS,
                allColumns, null, null, null, null, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Equipo equipo = cursorToEquipo(cursor);
            equipos.add(equipo);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return equipos;
    }

    /**
     * Counts by building every team object and taking the list size.
     */
    public int getNumEquipos() {

        List<Equipo> equipos = getAllEquipos();

        return equipos.size();
    }

    /**
     * Expects a cursor positioned on a row selected with allColumns. Division and tournament IDs
     * are read as ints, while the sport ID comes back as a string because its column is text.
     */
    private Equipo cursorToEquipo(Cursor cursor) {
        Equipo equipo = new Equipo();

        equipo.seteID(cursor.getInt(0));
        equipo.setNombre(cursor.getString(1));
        equipo.setDts(cursor.getString(2));
        equipo.setClave(cursor.getString(3));
        equipo.setClub(cursor.getString(4));
        equipo.setClubURL(cursor.getString(5));
        equipo.setGrupo(cursor.getString(6));
        equipo.setDiv(cursor.getString(7));
        equipo.setDivID(cursor.getInt(8));
        equipo.setTor(cursor.getString(9));
        equipo.setTorID(cursor.getInt(10));
        equipo.setMenu(cursor.getString(11));
        equipo.setIdDeporte(cursor.getString(12));
        equipo.setNomDeporte(cursor.getString(13));

        return equipo;
    }
}
