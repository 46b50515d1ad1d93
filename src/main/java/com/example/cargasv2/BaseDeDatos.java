/*
 * Creates the app's SQLite schema of seven tables on first open, and marks uploaded rows as sent.
 * Every column is text except the autoincrement ids of Temporal, Carga_gasolina and Asistencia, so
 * numbers, dates and flags are all stored as strings. Carga_UO repeats the Carga_gasolina columns,
 * but its id_gas is plain text and it has no sincro column. The two mark methods work on a handle
 * the caller opens and owns.
 */
package com.example.cargasv2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database. Column order matters: PausaSincronizar reads Carga_gasolina and Asistencia
 * by position.
 */
public class BaseDeDatos extends SQLiteOpenHelper {

    public BaseDeDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * This runs only when the database file is first created. Because onUpgrade is empty, raising
     * the version passed to the constructor leaves existing tables as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Usuario(id_Usuario text, Nombre text, User text, Password text)");
        db.execSQL("create table Temporal(id integer primary key autoincrement, NombreUsu text, id_usuario text)");
        db.execSQL("create table Unidad(id_zona text, ECO text, Inicial text, PLACAS text)");
        db.execSQL("create table Zona(id_Zona text, zona text, Rutas text, Status text)");
        db.execSQL("create table Carga_UO(id_gas text, unidad text, fecha text, litros text, p_litros text, p_carga text," +
                " km_carga text, km_anterior text, km_reco text, rendimiento text, semana text, region text, forma_pago text, observacion text)");
        db.execSQL("create table Carga_gasolina(id_gas integer primary key autoincrement, unidad text, fecha text, litros text, p_litros text," +
                " p_carga text, km_carga text, km_anterior text, km_reco text, rendimiento text, semana text, region text, forma_pago text," +
                " observacion text, sincro text)");
        // sincronizar plays the same role here as sincro in Carga_gasolina: '0' means the row is
        // pending upload, and '1' means it has been sent.
        db.execSQL("create table Asistencia(id_Asistencia integer primary key autoincrement, fecha text, ubicacion text, id_usuario text," +
                " ruta text, rutaAsignada text, ECO text, Odometro text, sincronizar text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The rows sent stay for the once-a-day check and the server lists; they only leave the pending set.
    public void borrarRegistros(SQLiteDatabase db) {
        // Only rows still at '0' change, so a second call does nothing. Rows holding any other
        // value, or null, are never touched.
        db.execSQL("update Carga_gasolina set sincro = '1' where sincro = '0'");
    }

    /**
     * Does the same as borrarRegistros, but for Asistencia. The db handle must be writable.
     */
    public void borrarRegistrosAsistencia(SQLiteDatabase db) {
        db.execSQL("update Asistencia set sincronizar = '1' where sincronizar = '0'");
    }
}
