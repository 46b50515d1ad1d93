/*
 * Records a daily attendance check-in. onCreate shows the dates, loads the most recent user from
 * the local Temporal table and, after one second, starts network and GPS location updates or asks
 * for permission. The inner Localizacion listener writes "lat,lon" into tx_mensaje2 and hands the
 * fix to setLocation, which geocodes a street address into tx_mensaje. RegistrarAsiatencia, which
 * takes the clicked View, rejects a second record for the same user and day; otherwise
 * RegistrarLocal inserts an Asistencia row, rows older than 30 days are purged, and the app moves
 * on to MainPausaAsistencia. The ubicacion stored is the live tx_mensaje2 text when present,
 * otherwise the last saved ubicacion shown in alt6.
 */
package com.example.cargasv2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainAsistencia extends AppCompatActivity {

    TextView Usuario;
    EditText Tx_Nombre;
    TextView alt6;
    TextView tx_Fecha;
    TextView tx_Hora;
    TextView fecha11; TextView fecha71;
    TextView tx_mensaje; TextView tx_mensaje2; TextView Horitas;
    ProgressBar progressBar;
    TextView pruebaUbicaion;
    TextView mensajex; TextView reloj;
    AutoCompleteTextView txt_Ruta; AutoCompleteTextView txt_Eco; AutoCompleteTextView txtOdometro;
    Localizacion Local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_asistencia);
        Tx_Nombre = findViewById(R.id.txt_nombreUser);
        alt6 = findViewById(R.id.Alt6);

        tx_Fecha = findViewById(R.id.txt_fecha);
        tx_Hora = findViewById(R.id.txt_RelojDigital);
        fecha11 =findViewById(R.id.txtfecha11);
        fecha71 =findViewById(R.id.txtfecha71);
        tx_mensaje = findViewById(R.id.txt_mensaje);
        tx_mensaje2 = findViewById(R.id.txt_mensaje2);
        Horitas = findViewById(R.id.txHoraB);
        pruebaUbicaion = findViewById(R.id.pruebaUbicaion1);
        mensajex =findViewById(R.id.MensajeX);
        reloj=findViewById(R.id.txt_RelojDigitalAsistencia);
        progressBar =findViewById(R.id.pb3);
        // The progress bar stays visible until a location is known, and it is hidden either by the
        // saved-ubicacion branch below or by onLocationChanged.
        this.progressBar.setVisibility(View.VISIBLE);

        Tx_Nombre = findViewById(R.id.txt_nombreUser);
        alt6 = findViewById(R.id.Alt6);

        tx_Fecha = findViewById(R.id.txt_fecha);
        tx_Hora = findViewById(R.id.txt_RelojDigital);
        fecha11 =findViewById(R.id.txtfecha11);
        fecha71 =findViewById(R.id.txtfecha71);
        tx_mensaje = findViewById(R.id.txt_mensaje);
        tx_mensaje2 = findViewById(R.id.txt_mensaje2);
        Horitas = findViewById(R.id.txHoraB);
        txt_Ruta = findViewById(R.id.txtRuta);
        txt_Eco=findViewById(R.id.txtEco);
        pruebaUbicaion = findViewById(R.id.pruebaUbicaion1);
        mensajex=findViewById(R.id.MensajeX);
        reloj=findViewById(R.id.txt_RelojDigitalAsistencia);
        progressBar =findViewById(R.id.pb3);
        this.progressBar.setVisibility(View.VISIBLE);
        txtOdometro = findViewById(R.id.txtOdometro);

        Usuario = findViewById(R.id.Usuario);

        // fecha11 is today in Mexico City time as yyyy-MM-dd; RegistrarAsiatencia compares it with
        // SQLite date() output and RegistrarLocal prefixes it to the stored fecha, so this format
        // has to stay yyyy-MM-dd.
        TimeZone myTimeZone = TimeZone.getTimeZone("America/Mexico_City");
        Calendar c2 = Calendar.getInstance();
        SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
        dfe.setTimeZone(myTimeZone);
        String fechita = dfe.format(c2.getTime());
        fecha11.setText(fechita);

        // fecha71 is seven days before now, formatted in the device's default time zone.
        Calendar c7 = Calendar.getInstance();
        SimpleDateFormat dfe7 = new SimpleDateFormat("yyyy-MM-dd");
        c7.add(Calendar.DATE, -7);
        String fechita7 = dfe7.format(c7.getTime());
        fecha71.setText(""+fechita7);


        // Horitas shows the full date and time in the device's default zone.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        Horitas.setText(formattedDate);

        // Formateamos la fecha obtenida: dia-mes-año
        SimpleDateFormat Fecha = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date = new Date();
        // Obtenemos la fecha en un String
        String fecha = Fecha.format(date);
        // Mostramos la fecha actual
        tx_Fecha.setText(fecha);

        // Every open in this class uses the same database name and version 4, so all queries here
        // hit one local database.
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases =dbs.getWritableDatabase();
        // ORDER BY id DESC LIMIT 1 picks the most recently inserted Temporal row: column 0
        // (NombreUsu) goes to Usuario and column 1 (id_usuario) to Tx_Nombre. If Temporal is
        // empty, both views keep their layout text.
        Cursor fila2 = Bases.rawQuery(
                "SELECT NombreUsu, id_usuario FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila2.moveToFirst()){
            Usuario.setText(fila2.getString(0));
            Tx_Nombre.setText(fila2.getString(1));
        }
        fila2.close();
        Bases.close();

        // new Handler() binds to the thread running onCreate, so the check runs on the main thread
        // after a 1000 ms delay. Permission is requested only when neither fine nor coarse
        // location is granted, and the answer arrives in onRequestPermissionsResult under request
        // code 1000.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen already left starts no location updates.
                if (isFinishing()) return;
                if (ActivityCompat.checkSelfPermission(MainAsistencia.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainAsistencia.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainAsistencia.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                } else {
                    locationStart();

                }
            }
        }, 1000);

            //CORDENADAS
            BaseDeDatos dbsq = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            // This runs before the delayed location start, so tx_mensaje2 still has only its
            // layout text. When that is empty, the newest saved ubicacion is put in alt6, which
            // lets a check-in go ahead without waiting for a fix.
            SQLiteDatabase BaseA =dbsq.getWritableDatabase();
            Cursor filaAlt = BaseA.rawQuery(
                    "select ubicacion from Asistencia Order by id_Asistencia desc limit 1", null);

            // With no earlier Asistencia row, alt6 stays as laid out and the progress bar keeps
            // showing until a fix arrives.
            if(filaAlt.moveToFirst()){
                if (tx_mensaje2.getText().toString().isEmpty()){
                    alt6.setText(filaAlt.getString(0));
                    mensajex.setText("COORDENADAS OBTENIDAS");
                    progressBar.setVisibility(View.GONE);
                } else{
                    alt6.setText("");
                }

            }
            filaAlt.close();
            BaseA.close();

    }

    /**
     * Back navigation always opens MainPausaAsistencia and closes this screen.
     */
    public void onBackPressed( ) {
        super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), MainPausaAsistencia.class);
            startActivity(intent);
        finish();
    }

    public void RegistrarAsiatencia(View view) {
        // With no live coordinates, a saved ubicacion in alt6 is required; with live coordinates,
        // alt6 is not consulted.
        if (tx_mensaje2.getText().toString().isEmpty()) {
            // With neither live nor saved coordinates, only a toast is shown and nothing is
            // written.
            if (alt6.getText().toString().isEmpty()){
                Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();
            }else{
                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                SQLiteDatabase Bases =dbs.getWritableDatabase();
                // date() keeps only the day of the stored "fecha11 plus space plus clock" text so
                // it can equal fecha11. This needs the clock text to be a time SQLite can parse,
                // such as HH:mm:ss; otherwise date() gives NULL and no earlier record matches. The
                // user is matched through Usuario.User against the name loaded into Usuario.
                Cursor filaA = Bases.rawQuery(
                        "select date(Asistencia.fecha)   from  Usuario, Asistencia where Asistencia.id_usuario = Usuario.id_Usuario and date(Asistencia.fecha)= ? and Usuario.User = ?",
                        new String[]{fecha11.getText().toString(), Usuario.getText().toString()});
                // Any matching row means this user already checked in on that day.
                if(filaA.moveToFirst()){
                    Toast.makeText(this, "Tu Asistencia ya a sido Registrada :D" , Toast.LENGTH_SHORT).show();
                }else {
                    // RegistrarLocal opens and closes its own connection, so this handle stays
                    // open for the purge. The purge also runs when RegistrarLocal only shows its
                    // empty-field toast.
                    RegistrarLocal();
                    // date('now','-30 day') gives a UTC "YYYY-MM-DD" cutoff, and the comparison is
                    // on text. For a cutoff "D", a row "D 08:00:00" sorts after "D" and is kept,
                    // while a row from the day before is deleted.
                    Bases.execSQL("DELETE  from Asistencia WHERE fecha < date('now','-30 day')");
                    Bases.execSQL("delete from Carga_gasolina WHERE fecha < date('now','-30 day')");
                }
                filaA.close();
                Bases.close();
            }

        }else{
            // Live coordinates exist, so the same duplicate check, insert and purge run without
            // needing alt6.
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases =dbs.getWritableDatabase();
            Cursor filaA = Bases.rawQuery(
                    "select date(Asistencia.fecha)   from  Usuario, Asistencia where Asistencia.id_usuario = Usuario.id_Usuario and date(Asistencia.fecha)= ? and Usuario.User = ?",
                    new String[]{fecha11.getText().toString(), Usuario.getText().toString()});
            if(filaA.moveToFirst()){
                Toast.makeText(this, "Tu Asistencia ya a sido Registrada :D" , Toast.LENGTH_SHORT).show();
            }else {
                RegistrarLocal();
                Bases.execSQL("DELETE  from Asistencia WHERE fecha < date('now','-30 day')");
                Bases.execSQL("delete from Carga_gasolina WHERE fecha < date('now','-30 day')");
            }
            filaA.close();
            Bases.close();
        }

    }



    //ENTRADA LOCAL
    private void RegistrarLocal() {
        // Ruta, Eco and odometro must all be non-empty; otherwise only a toast is shown and the
        // screen stays open.
        if (!txt_Ruta.getText().toString().isEmpty() && !txt_Eco.getText().toString().isEmpty() && !txtOdometro.getText().toString().isEmpty()){
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            // The id_usuario written with the record comes from the newest Temporal row, the same
            // row onCreate displayed.
            Cursor filaId = Bases.rawQuery("select id_usuario, '1' as DOS from temporal order by id desc limit 1",null);
            if(filaId.moveToFirst()){
                // The two inserts differ only in ubicacion: the saved alt6 value when there is no
                // live fix, the "lat,lon" from tx_mensaje2 when there is one.
                if (tx_mensaje2.getText().toString().isEmpty()) {
                    // fecha is fecha11, a space and the clock text from reloj. sincronizar is
                    // always written as '0'.
                    Bases.execSQL("INSERT INTO Asistencia ( fecha,ubicacion, id_usuario, ruta, rutaAsignada,ECO, Odometro, sincronizar) VALUES (?, ?, ?, ?, ?, ?, ?, '0')",
                            new Object[]{fecha11.getText().toString()+" "+reloj.getText().toString(), alt6.getText().toString(), filaId.getString(0), txt_Ruta.getText().toString(), txt_Ruta.getText().toString(), txt_Eco.getText().toString(), txtOdometro.getText().toString()});
                }else{
                    Bases.execSQL("INSERT INTO Asistencia ( fecha,ubicacion, id_usuario, ruta,rutaAsignada,ECO, Odometro, sincronizar) VALUES (?, ?, ?, ?, ?, ?, ?, '0')",
                            new Object[]{fecha11.getText().toString()+" "+reloj.getText().toString(), tx_mensaje2.getText().toString(), filaId.getString(0), txt_Ruta.getText().toString(), txt_Ruta.getText().toString(), txt_Eco.getText().toString(), txtOdometro.getText().toString()});
                }
            }else{
                // Without a Temporal row nothing is inserted, yet the code below still navigates
                // away.
                Toast.makeText(this, "Error al agregar", Toast.LENGTH_SHORT).show();
            }
            filaId.close();
            Bases.close();

            // After the insert, or after the error toast, the screen moves to MainPausaAsistencia
            // and finishes.
            Intent intents = new Intent(getApplicationContext(), MainPausaAsistencia.class);
            startActivity(intents);
            finish();
        }
        else {
            Toast.makeText(this, "Verifica que los todos los campos esten correctos", Toast.LENGTH_SHORT).show();
        }


    }

    private void locationStart() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainAsistencia(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // If GPS is off, the system location settings are opened, but registration below goes
        // ahead anyway.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        // requestLocationUpdates throws SecurityException without location permission, so the
        // check is repeated; if it fails, permission is requested again under code 1000 and
        // nothing is registered.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // A minimum time and distance of 0 pass every fix from both providers to Local, and each
        // fix overwrites the previous coordinates.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates that locationStart requested end with the screen.
        if (Local != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
        }
    }

    /**
     * Only request code 1000 with the first result granted restarts locationStart; after a denial,
     * the screen relies on any saved ubicacion from onCreate.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
                return;
            }
        }
    }

    /**
     * Coordinates with a latitude or longitude of exactly 0.0 are skipped. At most one address is
     * asked for, and its first address line becomes tx_mensaje.
     */
    public void setLocation(Location loc) {
        //Obtener la direccion de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                    tx_mensaje.setText(DirCalle.getAddressLine(0));
                }
            } catch (IOException e) {
                // If geocoding fails, the stack trace is printed and tx_mensaje keeps its previous
                // text, while the coordinates already shown stay in place.
                e.printStackTrace();
            }
        }
    }



    /* Aqui empieza la Clase Localizacion */
    public class Localizacion implements LocationListener {
        /**
         * locationStart sets this reference before the listener is registered. Being an inner
         * class, the listener also updates the outer activity's views directly.
         */
        MainAsistencia mainAsistencia;
        public MainAsistencia getMainAsistencia() {
            return mainAsistencia;

        }
        public void setMainAsistencia(MainAsistencia mainAsistencia) {
            this.mainAsistencia = mainAsistencia;
        }
        /**
         * Each fix from either provider arrives here; the views are updated first and geocoding
         * comes last, so a geocoder failure does not lose the coordinates.
         */
        public void onLocationChanged(Location loc) {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion
            // Doubles concatenate with full precision, for example 12.5 and -45.25 give
            // "12.5,-45.25".
            tx_mensaje2.setText(loc.getLatitude()+","+loc.getLongitude());
            mensajex.setText("COORDENADAS OBTENIDAS");
            progressBar.setVisibility(View.GONE);

            // Clearing alt6 drops the saved ubicacion once a live fix exists, and RegistrarLocal
            // then stores tx_mensaje2 instead.
            alt6.setText("");
            mainAsistencia.setLocation(loc);
        }

        /**
         * Turning a provider off does nothing here; the updates registered for it simply stop
         * arriving.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged under the "debug" tag and change no screen
            // state.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }

}
