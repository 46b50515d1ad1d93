/*
 * Holds the fourteen text values of one load, each set once by the constructor and read back
 * through its own getter.
 */
package com.example.cargasv2;

/**
 * One fuel load, as stored in Carga_gasolina and as sent to and read from the server.
 */
public class Cargas {

    /**
     * Every value, numeric ones included, is kept as the String passed in; nothing here parses or
     * checks it, so empty, null or non-numeric text reaches callers unchanged.
     */
    String id_gas, unidad, fecha, litros, p_litros, p_carga, km_carga, km_anterior, km_reco, rendimiento, semana, region, forma_pago, observacion;

    /**
     * All arguments are Strings taken by position, so swapping two of them, such as km_carga and
     * km_anterior, still compiles and stores each value under the other's name.
     */
    public Cargas(String id_gas, String unidad, String fecha, String litros, String p_litros, String p_carga, String km_carga,
                  String km_anterior, String km_reco, String rendimiento, String semana, String region, String forma_pago, String observacion) {
        this.id_gas = id_gas;
        this.unidad = unidad;
        this.fecha = fecha;
        this.litros = litros;
        this.p_litros = p_litros;
        this.p_carga = p_carga;
        this.km_carga = km_carga;
        this.km_anterior = km_anterior;
        this.km_reco = km_reco;
        this.rendimiento = rendimiento;
        this.semana = semana;
        this.region = region;
        this.forma_pago = forma_pago;
        this.observacion = observacion;
    }

    /**
     * There are no setters, but the fields are package-private and not final, so other classes in
     * com.example.cargasv2 can still reassign them.
     */
    public String getId_gas() { return id_gas; }
    public String getUnidad() { return unidad; }
    public String getFecha() { return fecha; }
    public String getLitros() { return litros; }
    public String getP_litros() { return p_litros; }
    public String getP_carga() { return p_carga; }
    public String getKm_carga() { return km_carga; }
    public String getKm_anterior() { return km_anterior; }
    public String getKm_reco() { return km_reco; }
    public String getRendimiento() { return rendimiento; }
    public String getSemana() { return semana; }
    public String getRegion() { return region; }
    public String getForma_pago() { return forma_pago; }
    public String getObservacion() { return observacion; }
}
