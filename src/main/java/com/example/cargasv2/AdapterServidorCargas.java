/*
 * Lists fuel-load records (Cargas) in a RecyclerView, one item_rv_cargas row per record.
 * onCreateViewHolder inflates the row, the holder constructor resolves fourteen TextViews by their
 * ttx-prefixed ids, and onBindViewHolder copies the fourteen matching getters of the record at
 * that position into them. The list passed to the constructor is kept by reference and decides the
 * item count.
 */
package com.example.cargasv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdapterServidorCargas  extends RecyclerView.Adapter<AdapterServidorCargas.servidorViewHolder> {

    Context context;
    List<Cargas> listaServidor;

    public AdapterServidorCargas(Context context, List<Cargas> listaServidor ) {
        this.context = context;
        this.listaServidor = listaServidor;
    }

    @NonNull
    @Override
    public AdapterServidorCargas.servidorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated unattached, because RecyclerView itself adds the returned holder's
        // view to the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_cargas, null, false);
        return new servidorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterServidorCargas.servidorViewHolder holder, int position) {
        // The fourteen fields are bound in the same order the holder declares its views, each
        // getter to the TextView of the same suffix, so adding a field means adding a view, an id
        // lookup and a line here.
        holder.txid_gas.setText(listaServidor.get(position).getId_gas());
        holder.txunidad.setText(listaServidor.get(position).getUnidad());
        holder.txfecha.setText(listaServidor.get(position).getFecha());
        // Quantities such as litros, prices and kilometres are passed to setText as returned, so
        // they must already be text; an int would be taken as a string resource id.
        holder.txlitros.setText(listaServidor.get(position).getLitros());
        holder.txp_litros.setText(listaServidor.get(position).getP_litros());
        holder.txp_carga.setText(listaServidor.get(position).getP_carga());
        holder.txkm_carga.setText(listaServidor.get(position).getKm_carga());
        holder.txkm_anterior.setText(listaServidor.get(position).getKm_anterior());
        holder.txkm_reco.setText(listaServidor.get(position).getKm_reco());
        holder.txrendimiento.setText(listaServidor.get(position).getRendimiento());
        holder.txsemana.setText(listaServidor.get(position).getSemana());
        holder.txregion.setText(listaServidor.get(position).getRegion());
        holder.txforma_pago.setText(listaServidor.get(position).getForma_pago());
        holder.txobservacion.setText(listaServidor.get(position).getObservacion());

    }

    @Override
    public int getItemCount() {
        // position in onBindViewHolder stays below this size, which keeps
        // listaServidor.get(position) in range while the list is unchanged.
        return listaServidor.size();
    }

    /**
     * The views are looked up once per inflated row, and bindings reuse them when the row is
     * recycled.
     */
    public class  servidorViewHolder extends RecyclerView.ViewHolder {
        TextView txid_gas; TextView txunidad; TextView txfecha; TextView txlitros;  TextView txp_litros;
        TextView txp_carga; TextView txkm_carga; TextView txkm_anterior; TextView txkm_reco; TextView txrendimiento;
        TextView txsemana; TextView txregion; TextView txforma_pago; TextView txobservacion;

        public servidorViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each id must exist in item_rv_cargas; findViewById returns null for an id that is
            // missing from the inflated row, and setText would then fail during binding.
            txid_gas= itemView.findViewById(R.id.ttxid_gas);
            txunidad = itemView.findViewById(R.id.ttxunidad);
            txfecha = itemView.findViewById(R.id.ttxfecha);
            txlitros = itemView.findViewById(R.id.ttxlitros);
            txp_litros = itemView.findViewById(R.id.ttxp_litros);
            txp_carga = itemView.findViewById(R.id.ttxp_carga);
            txkm_carga = itemView.findViewById(R.id.ttxkm_carga);
            txkm_anterior = itemView.findViewById(R.id.ttxkm_anterior);
            txkm_reco = itemView.findViewById(R.id.ttxkm_reco);
            txrendimiento = itemView.findViewById(R.id.ttxrendimiento);
            txsemana= itemView.findViewById(R.id.ttxsemana);
            txregion= itemView.findViewById(R.id.ttxregion);
            txforma_pago= itemView.findViewById(R.id.ttxforma_pago);
            txobservacion= itemView.findViewById(R.id.ttxobservacion);
        }
    }
}
