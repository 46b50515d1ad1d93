/*
 * Holds the seven text fields of one attendance row. They are set once by the constructor and read
 * back through getters. The row's autoincrement id and its sincronizar flag are not among them, so
 * those stay with the Asistencia table.
 */
package com.example.cargasv2;

/**
 * One attendance record, as stored in Asistencia and as sent to and read from the server.
 */
public class Asistencia {

    /**
     * These fields are package-private, so code in the same package can read or change them
     * without the getters.
     */
    String fecha, ubicacion, idusurario, ruta, rutaAsignada, ECO, Odometro;

    public Asistencia(String fecha, String ubicacion, String idusurario, String ruta, String rutaAsignada, String ECO, String Odometro) {
        this.fecha = fecha;
        this.ubicacion = ubicacion;
        this.idusurario = idusurario;
        this.ruta = ruta;
        this.rutaAsignada = rutaAsignada;
        this.ECO = ECO;
        this.Odometro = Odometro;
    }

    public String getFecha() { return fecha; }
    public String getUbicacion() { return ubicacion; }
    public String getIdusurario() { return idusurario; }
    public String getRuta() { return ruta; }
    public String getRutaAsignada() { return rutaAsignada; }
    public String getECO() { return ECO; }
    public String getOdometro() { return Odometro; }
}
