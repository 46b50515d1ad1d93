/*
 * Lets a signed-in user record a fuel load for a vehicle unit and store it in the local SQLite
 * database. Opening the screen shows the user's name from the local tables. Checking the
 * connection (ConsultaRuta, then conectado) pings out, looks up the unit's plates and zone
 * locally, and through metodos fetches the unit's last odometer from the server into Carga_UO and
 * txUltimoOdometro. Key and focus listeners keep the total cost and the distance driven current as
 * the user types, and share the odometroActual and Recorridos fields. GuadarLocal checks the
 * fields, recomputes distance, efficiency and cost, inserts a Carga_gasolina row and moves on to
 * PausaCargas.
 */
package com.example.cargasv2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCargas extends AppCompatActivity {

    EditText txUnidad, txGasolina, txLitros;
    /**
     * txUltimoOdometro holds the previous odometer reading as text. conectado and metodos set it
     * to "0" or to the server's km_carga, and every distance calculation parses it.
     */
    TextView NombreUsuario, txPlacas, txZona, txtConexion, txt1, txt2, txt3, txRecorrido, txUltimoOdometro, txRendimiento, txTotal;
    /**
     * txtOdometroUltimo is where the current reading is typed. It is parsed into odometroActual,
     * and it is cleared whenever the resulting distance is zero or negative.
     */
    EditText txtOdometroUltimo;
    /**
     * odometroActual and Recorridos are written by the odometer listeners and by GuadarLocal. The
     * posted runnables read Recorridos when they run, 50 ms later, so they show the latest value
     * rather than the one computed just before posting.
     */
    float odometroActual, Recorridos, Rendimientos, UltimoOdometro;
    Button btnBoton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cargas);

        //Referencias a EditText
        txUnidad = findViewById(R.id.txtUnidad);
        txGasolina = findViewById(R.id.txtCostoGasolina);
        txLitros = findViewById(R.id.txtLitros);
        txTotal = findViewById(R.id.txTotal);


        //Referencias a TextView****************
        txPlacas = findViewById(R.id.txtPlacas);
        txZona = findViewById(R.id.txtZona);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        NombreUsuario = findViewById(R.id.NombreUsuario);

        txtOdometroUltimo = findViewById(R.id.txtOdometroUltimo);
        txtConexion = findViewById(R.id.txtConexion);
        btnBoton = findViewById(R.id.btnGuardar);
        txRecorrido = findViewById(R.id.txRecorrido);
        txUltimoOdometro = findViewById(R.id.txUltimoOdometro);
        txRendimiento = findViewById(R.id.txRendimiento);

        // Each method opens its own helper and database on the same name, and closes it when done,
        // except in metodos, whose callback still needs it.
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // Takes the newest Temporal row by id and joins it to Usuario on User to get that user's
        // Nombre. Column 0 is the Temporal user name and column 1 the display name.
        Cursor fila2 = Bases.rawQuery("select Temporal.NombreUsu, Usuario.Nombre " +
                " from Usuario, Temporal where Usuario.User =(SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1)" +
                " and Usuario.User = Temporal.NombreUsu", null);
        // With no matching row, NombreUsuario keeps its layout text. That text is later saved as
        // the observacion of the load.
        if (fila2.moveToFirst()) {
            NombreUsuario.setText(fila2.getString(1));
        }
        fila2.close();
        Bases.close();


        // Pressing Enter in the price field does not compute anything itself. It installs the
        // Enter handler on the litres field, so Enter in the litres field does nothing special
        // until this has happened once.
        txGasolina.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (KeyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Every Enter in the price field replaces this listener with a new but
                            // equal one.
                            txLitros.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View view, int KeyCode, KeyEvent keyEvent) {
                                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                        switch (KeyCode) {
                                            case KeyEvent.KEYCODE_ENTER:
                                                // As in the focus listeners, an empty field counts
                                                // as 1.
                                                float litros = txLitros.getText().toString().isEmpty() ? 1 : Float.parseFloat(txLitros.getText().toString());
                                                float precioGasolina = txGasolina.getText().toString().isEmpty() ? 1 : Float.parseFloat(txGasolina.getText().toString());
                                                // Example: 40 litres at 22.5 gives 900.0. With
                                                // litres left empty and a price of 22.5, the total
                                                // shown is 22.5.
                                                float p_carga = litros * precioGasolina;

                                                // The no-argument Handler posts to the main thread's
                                                // looper. txTotal is set 50 ms after the listener
                                                // returns, using the final p_carga captured here.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        txTotal.setText(String.valueOf(p_carga));
                                                    }
                                                }, 50);
                                                // Returning true consumes the Enter press, so the
                                                // field's own handling of it does not run. The
                                                // ACTION_UP event falls through and returns false.
                                                return true;
                                            default:
                                                break;
                                        }
                                    }
                                    return false;
                                }
                            });
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

        });

        // Losing focus in either the price field or the litres field recomputes the same total.
        // The total then updates even when Enter is never pressed.
        txGasolina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is the new focus state, so the work runs only when the field loses focus.
                if (!b) {
                    final float litros;
                    final float precioGasolina;
                    final float p_carga;
                    if (txLitros.getText().toString().isEmpty()) {
                        litros = 1;
                    } else {
                        litros = Float.parseFloat(txLitros.getText().toString());
                    }
                    if (txGasolina.getText().toString().isEmpty()) {
                        precioGasolina = 1;
                    } else {
                        precioGasolina = Float.parseFloat(txGasolina.getText().toString());
                    }

                    p_carga = litros * precioGasolina;


                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            txTotal.setText(String.valueOf(p_carga));
                        }
                    }, 50);

                }
            }
        });

        // Mirrors the price field's focus listener. Keep the two in step if the empty-field
        // default or the formula changes.
        txLitros.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    final float litros;
                    final float precioGasolina;
                    final float p_carga;

                    if (txLitros.getText().toString().isEmpty()) {
                        litros = 1;
                    } else {
                        litros = Float.parseFloat(txLitros.getText().toString());
                    }
                    if (txGasolina.getText().toString().isEmpty()) {
                        precioGasolina = 1;
                    } else {
                        precioGasolina = Float.parseFloat(txGasolina.getText().toString());
                    }

                    p_carga = litros * precioGasolina;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            txTotal.setText(String.valueOf(p_carga));
                        }
                    }, 50);

                }
            }
        });


        // Stays disabled until conectado finds the unit over a working connection, so no distance
        // can be computed against a missing last reading.
        txtOdometroUltimo.setEnabled(false);
        // Enter in the odometer field computes the distance driven since the last recorded load.
        // It shows the distance in green, or rejects it in red.
        txtOdometroUltimo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int KeyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (KeyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (txtOdometroUltimo.getText().toString().isEmpty()) {
                                // An empty field counts as 1. With a last reading of 12200 this
                                // gives -12199.0, which is then rejected.
                                odometroActual = 1;
                            } else {
                                odometroActual = Float.parseFloat(txtOdometroUltimo.getText().toString());
                            }

                            // txUltimoOdometro always holds a number here: either km_carga from
                            // the lookup or "0". An empty txLitros counts as 1, so the odometer
                            // can be entered before the litres.
                            float odometroUltimo = Float.parseFloat(txUltimoOdometro.getText().toString());
                            float litrosCarga = txLitros.getText().toString().isEmpty() ? 1 : Float.parseFloat(txLitros.getText().toString());


                            // Example: current 12500 and last 12200 give 300.0. If the last
                            // reading is "0" because no earlier load was found, the distance
                            // equals the full odometer value.
                            Recorridos = odometroActual - odometroUltimo;

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    txRecorrido.setText(String.valueOf(Recorridos));
                                    // Zero is rejected as well as negatives, so a reading equal to
                                    // the last one is refused. The odometer field is emptied so it
                                    // must be typed again.
                                    if (Recorridos <= 0) {
                                        txRecorrido.setBackgroundResource(R.drawable.bg_rojo);
                                        txtOdometroUltimo.setText("");
                                        Toast.makeText(MainCargas.this, "Error: Valor Negativo", Toast.LENGTH_SHORT).show();
                                    } else {
                                        txRecorrido.setBackgroundResource(R.drawable.bg_verde);
                                        btnBoton.setEnabled(true);
                                    }

                                }
                            }, 50);


                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

        });

        // Same calculation as the Enter handler, run when the odometer field loses focus.
        txtOdometroUltimo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (txtOdometroUltimo.getText().toString().isEmpty()) {
                        odometroActual = 1;
                    } else {
                        odometroActual = Float.parseFloat(txtOdometroUltimo.getText().toString());
                    }

                    float odometroUltimo = Float.parseFloat(txUltimoOdometro.getText().toString());
                    float litrosCarga = txLitros.getText().toString().isEmpty() ? 1 : Float.parseFloat(txLitros.getText().toString());

                    Recorridos = odometroActual - odometroUltimo;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            txRecorrido.setText(String.valueOf(Recorridos));
                            if (Recorridos <= 0) {
                                txRecorrido.setBackgroundResource(R.drawable.bg_rojo);
                                txtOdometroUltimo.setText("");
                                Toast.makeText(MainCargas.this, "Error: Valor Negativo", Toast.LENGTH_SHORT).show();

                            } else {
                                txRecorrido.setBackgroundResource(R.drawable.bg_verde);
                                btnBoton.setEnabled(true);
                            }

                        }
                    }, 50);

                }
            }
        });


    }

    /**
     * Takes a View and ignores it. It passes the application context, which is used only to reach
     * the connectivity service.
     */
    public void ConsultaRuta(View view) {
        Context context = getApplicationContext();

        conectado(context);
    }

    public void conectado(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which leads to the
        // not-connected branch.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();


        if (activeNetwork != null) { // connected to the internet
            // Only Wi-Fi and mobile data are handled. Any other network type matches no case, so
            // the screen is left as it was.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    try {
                        // Sends a single ping and blocks the calling thread until it ends, three
                        // seconds at most, below the not-responding limit; a ping still running
                        // then counts as unreachable. Only exit code 0, meaning a reply came
                        // back, counts as reachable.
                        Process ipProcess = Runtime.getRuntime().exec(System.getProperty("cargasv2.ping", "/system/bin/ping -c 1 8.8.8.8"));
                        int exitValue = ipProcess.waitFor(3, TimeUnit.SECONDS) ? ipProcess.exitValue() : 1;
                        ipProcess.destroy();


                        // A reply to the ping means the network is reachable. The server request
                        // is queued first, and the local unit lookup then runs at once without
                        // waiting for it.
                        if (exitValue == 0) {
                            // metodos() only queues a Volley request; its response shows the
                            // unit's last odometer once it has been stored in Carga_UO.
                            metodos();
                            // Host is reachable
                            txtConexion.setVisibility(View.GONE);
                            btnBoton.setEnabled(true);
                            txtOdometroUltimo.setEnabled(true);
                            //Verificar que conteste la base de datos ************
                            if (txUnidad.getText().toString().isEmpty()) {
                                Toast.makeText(MainCargas.this, "Por favor Ingresa la Unidad", Toast.LENGTH_SHORT).show();
                                txt1.setVisibility(View.GONE);
                                txt2.setVisibility(View.GONE);
                                txt3.setVisibility(View.GONE);
                                txPlacas.setVisibility(View.GONE);
                                txZona.setVisibility(View.GONE);
                                txtOdometroUltimo.setEnabled(false);
                                txUltimoOdometro.setText("0");

                            } else {
                                // Looks up the typed unit locally by its ECO value to show its
                                // plates and zone. The odometer field is enabled only when the
                                // unit exists.
                                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                                SQLiteDatabase Bases = dbs.getWritableDatabase();
                                String ECO = txUnidad.getText().toString();

                                // The ECO value is bound as a parameter. Only the first matching
                                // row is used.
                                Cursor fila = Bases.rawQuery("select Unidad.PLACAS, zona.zona from Unidad, zona where Unidad.id_zona = zona.id_Zona and Unidad.ECO = ?", new String[]{ECO});
                                if (fila.moveToFirst()) {
                                    txPlacas.setText(fila.getString(0));
                                    txZona.setText(fila.getString(1));
                                    txt1.setVisibility(View.VISIBLE);
                                    txt2.setVisibility(View.VISIBLE);
                                    txt3.setVisibility(View.VISIBLE);
                                    txPlacas.setVisibility(View.VISIBLE);
                                    txZona.setVisibility(View.VISIBLE);
                                    txtOdometroUltimo.setEnabled(true);
                                } else {
                                    Toast.makeText(this, "Unidad no encontrada", Toast.LENGTH_SHORT).show();
                                    txt1.setVisibility(View.GONE);
                                    txt2.setVisibility(View.GONE);
                                    txt3.setVisibility(View.GONE);
                                    txPlacas.setVisibility(View.GONE);
                                    txZona.setVisibility(View.GONE);
                                    txtOdometroUltimo.setEnabled(false);
                                    // An unknown unit hides the details, locks the odometer field
                                    // and resets the last reading to "0". txZona keeps any text
                                    // from an earlier unit, though it is hidden.
                                    txUltimoOdometro.setText("0");
                                }
                                fila.close();
                                Bases.close();
                            }

                        } else {
                            //Host is unreachable
                            txtConexion.setVisibility(View.VISIBLE);
                            btnBoton.setEnabled(false);
                            txtOdometroUltimo.setEnabled(false);
                            txt1.setVisibility(View.GONE);
                            txt2.setVisibility(View.GONE);
                            txt3.setVisibility(View.GONE);
                            txPlacas.setVisibility(View.GONE);
                            txZona.setVisibility(View.GONE);
                            txUltimoOdometro.setText("0");


                        }
                    } catch (IOException | InterruptedException e) {
                        Toast.makeText(this, "Error en:" + e, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Same steps as the Wi-Fi case. Changes to one branch must be copied to the other.
                case ConnectivityManager.TYPE_MOBILE:
                    //Cuando Datos moviles**************************************
                    try {
                        Process ipProcess = Runtime.getRuntime().exec(System.getProperty("cargasv2.ping", "/system/bin/ping -c 1 8.8.8.8"));
                        int exitValue = ipProcess.waitFor(3, TimeUnit.SECONDS) ? ipProcess.exitValue() : 1;
                        ipProcess.destroy();


                        if (exitValue == 0) {
                            metodos();
                            // Host is reachable
                            txtConexion.setVisibility(View.GONE);
                            btnBoton.setEnabled(true);
                            txtOdometroUltimo.setEnabled(true);
                            //Verificar que conteste la base de datos ************
                            if (txUnidad.getText().toString().isEmpty()) {
                                Toast.makeText(MainCargas.this, "Por favor Ingresa la Unidad", Toast.LENGTH_SHORT).show();
                                txt1.setVisibility(View.GONE);
                                txt2.setVisibility(View.GONE);
                                txt3.setVisibility(View.GONE);
                                txPlacas.setVisibility(View.GONE);
                                txZona.setVisibility(View.GONE);
                                txUltimoOdometro.setText("0");
                                txtOdometroUltimo.setEnabled(false);

                            } else {
                                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                                SQLiteDatabase Bases = dbs.getWritableDatabase();
                                String ECO = txUnidad.getText().toString();

                                Cursor fila = Bases.rawQuery("select Unidad.PLACAS, zona.zona from Unidad, zona where Unidad.id_zona = zona.id_Zona and Unidad.ECO = ?", new String[]{ECO});
                                if (fila.moveToFirst()) {
                                    txPlacas.setText(fila.getString(0));
                                    txZona.setText(fila.getString(1));
                                    txt1.setVisibility(View.VISIBLE);
                                    txt2.setVisibility(View.VISIBLE);
                                    txt3.setVisibility(View.VISIBLE);
                                    txPlacas.setVisibility(View.VISIBLE);
                                    txZona.setVisibility(View.VISIBLE);
                                    txtOdometroUltimo.setEnabled(true);
                                } else {
                                    Toast.makeText(this, "Unidad no encontrada", Toast.LENGTH_SHORT).show();
                                    txt1.setVisibility(View.GONE);
                                    txt2.setVisibility(View.GONE);
                                    txt3.setVisibility(View.GONE);
                                    txPlacas.setVisibility(View.GONE);
                                    txZona.setVisibility(View.GONE);
                                    txtOdometroUltimo.setEnabled(false);
                                    txUltimoOdometro.setText("0");
                                }
                                fila.close();
                                Bases.close();
                            }

                        } else {
                            //Host is unreachable
                            txtConexion.setVisibility(View.VISIBLE);
                            btnBoton.setEnabled(false);
                            txtOdometroUltimo.setEnabled(false);
                            txt1.setVisibility(View.GONE);
                            txt2.setVisibility(View.GONE);
                            txt3.setVisibility(View.GONE);
                            txPlacas.setVisibility(View.GONE);
                            txZona.setVisibility(View.GONE);
                            txUltimoOdometro.setText("0");


                        }
                    } catch (IOException | InterruptedException e) {
                        Toast.makeText(this, "Error en:" + e, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else { // not connected to the internet
            txtConexion.setVisibility(View.VISIBLE);
            btnBoton.setEnabled(false);
            txtOdometroUltimo.setEnabled(false);
            txt1.setVisibility(View.GONE);
            txt2.setVisibility(View.GONE);
            txt3.setVisibility(View.GONE);
            txPlacas.setVisibility(View.GONE);
            txZona.setVisibility(View.GONE);
            txUltimoOdometro.setText("0");
        }

    }

    /**
     * Asks the server for this unit's load records and caches them in Carga_UO. It shows the first
     * stored km_carga as the last odometer reading when the answer arrives.
     */
    public void metodos() {
        // Until this unit's answer arrives, no earlier unit's odometer is shown or saved.
        txUltimoOdometro.setText("0");
        // This database is used later, from the response callback, so it is not closed here.
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // The unit text is appended to the query string as typed. The base address can be replaced
        // through the cargasv2.servidor system property. Volley delivers both callbacks on the
        // main thread, so they can update views directly.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(System.getProperty("cargasv2.servidor", "https://sistemas.example") + "/datos/Escaneo/Cargas/UltimoOdometro.php?unidad=" + txUnidad.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The table is cleared before any row is parsed. An empty array leaves it empty,
                // and a malformed object is skipped with a toast while the other objects are still
                // inserted. When the request fails, the error is shown and the table keeps its old
                // rows, which are then not read.
                Bases.execSQL("DELETE FROM Carga_UO");


                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObjecto = response.getJSONObject(i);

                        //Inserta los datos
                        ContentValues Usus = new ContentValues();

                        // Every field is read with getString and stored as text. A missing key
                        // throws JSONException, and that whole object is then skipped.
                        Usus.put("id_gas", jsonObjecto.getString("id_gas"));
                        Usus.put("unidad", jsonObjecto.getString("unidad"));
                        Usus.put("fecha", jsonObjecto.getString("fecha"));
                        Usus.put("litros", jsonObjecto.getString("litros"));
                        Usus.put("p_litros", jsonObjecto.getString("p_litros"));
                        Usus.put("p_carga", jsonObjecto.getString("p_carga"));
                        Usus.put("km_carga", jsonObjecto.getString("km_carga"));
                        Usus.put("km_anterior", jsonObjecto.getString("km_anterior"));
                        Usus.put("km_reco", jsonObjecto.getString("km_reco"));
                        Usus.put("rendimiento", jsonObjecto.getString("rendimiento"));
                        Usus.put("semana", jsonObjecto.getString("semana"));
                        Usus.put("region", jsonObjecto.getString("region"));
                        Usus.put("forma_pago", jsonObjecto.getString("forma_pago"));
                        Usus.put("observacion", jsonObjecto.getString("observacion"));

                        //lo inserta en la tabla
                        Bases.insert("Carga_UO", null, Usus);

                    } catch (JSONException e) {
                        // The toast names the JSON error. The loop goes on with the next object.
                        Toast.makeText(getApplicationContext(), "Ultimo: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // There is no ORDER BY, so with several rows this takes the first one stored:
                // the server answers newest first.
                Cursor fila2 = Bases.rawQuery("select km_carga from Carga_UO limit 1", null);
                if (fila2.moveToFirst()) {
                    // When no row is stored, the "0" set at the start of metodos stays.
                    txUltimoOdometro.setText(fila2.getString(0));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast, so txUltimoOdometro stays at the
                // "0" set before the request was queued.
                Toast.makeText(getApplicationContext(), "Ultimo: " + error, Toast.LENGTH_SHORT).show();
            }
        });

        // Builds a new request queue on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Saving takes two presses when no distance is shown yet. The first press only computes and
     * shows it, and a later press with a distance present writes the row.
     */
    public void GuadarLocal(View view) {

        // txZona holds text only after a unit lookup has succeeded, so this also requires a unit
        // that was looked up at some point.
        if (txUnidad.getText().toString().isEmpty() || txLitros.getText().toString().isEmpty() || txGasolina.getText().toString().isEmpty() ||
                txtOdometroUltimo.getText().toString().isEmpty() || txZona.getText().toString().isEmpty()) {
            Toast.makeText(this, "Verifica que todos los campos esten llenos", Toast.LENGTH_SHORT).show();
        } else {
            // No distance has been computed yet. It is computed and shown here, and nothing is
            // saved on this press.
            if (txRecorrido.getText().toString().isEmpty()) {
                odometroActual = Float.parseFloat(txtOdometroUltimo.getText().toString());
                float odometroUltimo = Float.parseFloat(txUltimoOdometro.getText().toString());

                Recorridos = odometroActual - odometroUltimo;

                txRecorrido.setText(String.valueOf(Recorridos));
                if (Recorridos <= 0) {
                    txRecorrido.setBackgroundResource(R.drawable.bg_rojo);
                    txtOdometroUltimo.setText("");
                    Toast.makeText(this, "Error: Valor Negativo", Toast.LENGTH_SHORT).show();
                } else {
                    txRecorrido.setBackgroundResource(R.drawable.bg_verde);
                    btnBoton.setEnabled(true);
                }

            } else {
                // The date and week are taken from SQLite rather than from Java.
                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                SQLiteDatabase Bases = dbs.getWritableDatabase();


                // DATETIME('now') gives the current UTC time as text. strftime('%W') gives the
                // week of the year, 00 to 53, with weeks starting on Monday.
                Cursor fila = Bases.rawQuery("SELECT DATETIME('now') AS HoraFecha, strftime('%W', DATE('now')) as NumSemana", null);
                if (fila.moveToFirst()) {
                    float litrosCarga = Float.parseFloat(txLitros.getText().toString());
                    odometroActual = Float.parseFloat(txtOdometroUltimo.getText().toString());
                    float odometroUltimo = Float.parseFloat(txUltimoOdometro.getText().toString());

                    // The distance is recomputed from the current fields, not read from
                    // txRecorrido, so the saved value always matches the odometer fields now
                    // shown.
                    Recorridos = odometroActual - odometroUltimo;

                    // Example: 300.0 km on 30 litres gives a rendimiento of 10.0. litrosCarga
                    // cannot be 0 from an empty field here, because empty fields were rejected
                    // above, but a typed 0 is not checked.
                    float rendimiento = Recorridos / litrosCarga;
                    float litros = Float.parseFloat(txLitros.getText().toString());
                    float precioGasolina = Float.parseFloat(txGasolina.getText().toString());
                    float p_carga = litros * precioGasolina;

                    // A distance of zero or less is shown in red with a toast. No row is inserted
                    // and the screen stays open.
                    if (Recorridos <= 0) {
                        txRecorrido.setText(String.valueOf(Recorridos));
                        if (Recorridos <= 0) {
                            txRecorrido.setBackgroundResource(R.drawable.bg_rojo);
                            txtOdometroUltimo.setText("");
                        } else {
                            txRecorrido.setBackgroundResource(R.drawable.bg_verde);
                            btnBoton.setEnabled(true);
                        }

                        Toast.makeText(this, "Error: Valor Negativo", Toast.LENGTH_SHORT).show();
                    } else {

                        txRecorrido.setText(String.valueOf(Recorridos));
                        if (Recorridos <= 0) {
                            txRecorrido.setBackgroundResource(R.drawable.bg_rojo);
                            txtOdometroUltimo.setText("");
                        } else {
                            txRecorrido.setBackgroundResource(R.drawable.bg_verde);
                            btnBoton.setEnabled(true);
                        }


                        // The placeholders map to the unit, the UTC time, litres, price per litre,
                        // total, current reading, previous reading, distance, efficiency, week,
                        // zone as region, and user name as observacion. forma_pago is fixed to
                        // '---' and sincro to '0'. Floats are saved through String.valueOf, for
                        // example "300.0".
                        Bases.execSQL("Insert Into Carga_gasolina (unidad, fecha, litros, p_litros, p_carga, km_carga," +
                                " km_anterior, km_reco, rendimiento, semana, region, forma_pago, observacion, sincro ) " +
                                "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '---', ?, '0')",
                                new Object[]{txUnidad.getText().toString(), fila.getString(0), txLitros.getText().toString(), txGasolina.getText().toString(), String.valueOf(p_carga),
                                        txtOdometroUltimo.getText().toString(), txUltimoOdometro.getText().toString(), String.valueOf(Recorridos), String.valueOf(rendimiento), fila.getString(1), txZona.getText().toString(),
                                        NombreUsuario.getText().toString()});

                        // After a successful insert the screen is replaced by PausaCargas, and
                        // finish removes it from the back stack.
                        Intent intent = new Intent(this.getApplicationContext(), PausaCargas.class);
                        startActivity(intent);
                        finish();
                    }


                } else {
                    Toast.makeText(this, "Error a leer la fecha", Toast.LENGTH_SHORT).show();
                }
                fila.close();
                Bases.close();

            }

        }
    }



    /**
     * super.onBackPressed already finishes this activity. PausaCargas is then started, so Back
     * always returns there rather than to whatever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this.getApplicationContext(), PausaCargas.class);
        startActivity(intent);
        finish();
    }
}
