/*
 * Defines the single teams table and the column names that EquiposDataSource shares, and sets how
 * the database file is created and versioned. The table is created on first open. When the stored
 * version is older than DATABASE_VERSION, the table is dropped and rebuilt.
 */
package dramevio.mx.dramevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dramevio.mx.dramevio.extras.Ou;

public class MySQLiteHelper extends SQLiteOpenHelper {

	//Campos de tabla
	public static final String TABLE_EQUIPOS = "equipos";
    /**
     * EquiposDataSource writes the team's eID into this primary key explicitly, so one row exists
     * per eID.
     */
    public static final String COLUMN_EID = "_eid";
	public static final String COLUMN_NOMBRE = "nombre";
	public static final String COLUMN_DTS = "dts";
	public static final String COLUMN_CLAVE = "clave";
	public static final String COLUMN_CLUB = "club";
    public static final String COLUMN_CLUB_URL = "curl";
	public static final String COLUMN_GRUPO = "grupo";
    public static final String COLUMN_DIV = "division";
    public static final String COLUMN_DIV_ID = "did";
	public static final String COLUMN_TOR = "torneo";
    public static final String COLUMN_TOR_ID = "tid";
	public static final String COLUMN_MENU = "menu";
	public static final String COLUMN_DEP_ID = "depid";
	public static final String COLUMN_DEP_NOMBRE = "depnom";
	
	private static final String DATABASE_NAME = "equipos.db";
	/**
	 * Raising this value runs onUpgrade on existing installs, which deletes every stored team.
	 */
	private static final int DATABASE_VERSION = 2;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_EQUIPOS + "(" + COLUMN_EID
			+ " integer primary key autoincrement, " + COLUMN_NOMBRE + " text not null, " 
			+ COLUMN_DTS + " text not null, " + COLUMN_CLAVE +
			" text not null, " + COLUMN_CLUB + " text not null, " + COLUMN_CLUB_URL + " text, " + COLUMN_GRUPO + " text, " 
            + COLUMN_DIV + " text, " + COLUMN_DIV_ID + " integer, "
			+ COLUMN_TOR + " text, " + COLUMN_TOR_ID + " integer, " + COLUMN_MENU + " text, "
				 + COLUMN_DEP_ID + " text, "
            + COLUMN_DEP_NOMBRE + " text" + ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The nombre, dts, clave and club columns are not null. An Equipo with any of them null
		// fails to insert, SQLiteDatabase.insert returns -1, and the read-back in createEquipo
		// then returns null.
		database.execSQL(DATABASE_CREATE);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Ou.t(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// The upgrade drops the table instead of migrating it, so no rows survive; onCreate then
		// builds the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUIPOS);
		onCreate(db);
	}

}
