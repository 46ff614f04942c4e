/*
 * RecyclerView adapter that shows one seal_object row per TagDetails entry in the list given to
 * the constructor. onCreateViewHolder inflates a row, and the ViewHolder looks up its ten
 * TextViews once. onBindViewHolder then copies the item's fields into those views each time a row
 * is bound. The list is kept by reference, so the row count follows its current size.
 */
package com.syrelin.esealv30;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrelin.esealv30.HttpResponse.Pojo.TagDetails;

import java.util.List;

public class Last10SealAdapter extends RecyclerView.Adapter<Last10SealAdapter.ViewHolder> {

    private Context mContext;
    private List<TagDetails> model;


    public Last10SealAdapter(Context mContext, List<TagDetails> model) {
        this.mContext = mContext;
        this.model = model;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.seal_object, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // i is the adapter position, from 0 to getItemCount() - 1.
        TagDetails msg = model.get(i);
        viewHolder.tagid.setText(msg.getTid());
        viewHolder.ice_code.setText(msg.getIecCode());
        viewHolder.seal_no.setText(msg.getSealNo());
        viewHolder.shipping_bill_no.setText(msg.getTransShippingBillNo());
        // Only this field is guarded: a NullPointerException while reading the date puts the
        // literal word "null" in the cell instead of crashing the bind.
        try {
            viewHolder.shipping_bill_date.setText(msg.getTransShippingBillDate());
        } catch (NullPointerException e) {
            viewHolder.shipping_bill_date.setText("null");
        }
        viewHolder.date_of_sealing.setText(msg.getDateOfSealing());
        viewHolder.time_of_sealing.setText(msg.getTimeOfSealing());
        viewHolder.truck_no.setText(msg.getTruckNo());
        viewHolder.container_no.setText(msg.getContainerNo());
        viewHolder.station.setText(msg.getPortName());


    }

    @Override
    public int getItemCount() {
        // Reads the live list on every call, so a null list passed to the constructor throws here.
        return model.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled once per holder, so binding a recycled row does not search the view tree again.
         */
        private TextView ice_code, seal_no, shipping_bill_no, shipping_bill_date, date_of_sealing, time_of_sealing, truck_no, container_no, station, tagid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ice_code = itemView.findViewById(R.id._ice_code);
            seal_no = itemView.findViewById(R.id._e_seal);
            shipping_bill_no = itemView.findViewById(R.id._ship_bill_no);

            shipping_bill_date = itemView.findViewById(R.id._ship_bill_date);
            date_of_sealing = itemView.findViewById(R.id._date_seal);
            time_of_sealing = itemView.findViewById(R.id._timeSeal);
            container_no = itemView.findViewById(R.id._container);
            station = itemView.findViewById(R.id._station);
            truck_no = itemView.findViewById(R.id._truck);
            tagid = itemView.findViewById(R.id._tag_id);

        }


    }

}
