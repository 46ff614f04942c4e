/*
 * Binds a list of TagDetails to seal_item rows and groups consecutive items that share a shipping
 * bill. The bill number and date rows (row1, row2) show only on the first item of each run, while
 * the EBN number shows on every item. The trans bill is preferred over the plain bill, and the
 * date always comes from the same source as the number. For example, items with bills A, A, B show
 * headers on the first and third rows and hide them on the second.
 */
package com.syrelin.esealv30;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrelin.esealv30.HttpResponse.Pojo.TagDetails;

import java.util.ArrayList;

public class TagDetailAdapter extends RecyclerView.Adapter<TagDetailAdapter.ViewHolder> {

    /**
     * Kept as the same list object that was passed in; getItemCount reads its size on each call.
     */
    private ArrayList<TagDetails> model;
    private Context mContext;

    public TagDetailAdapter(Context mContext,ArrayList<TagDetails> data) {
        this.mContext = mContext;
        this.model = data;
    }

    @NonNull
    @Override
    public TagDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.seal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final TagDetails object = model.get(position);

            Log.d("positionValues",model.size()+","+position);
            // recycled holders may still have the header rows hidden and another item's texts;
            // the row's own bill, the trans bill first, shows unless a comparison below applies.
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.VISIBLE);
            holder.shipping_bill_no.setText(object.getTransShippingBillNo() != null ? object.getTransShippingBillNo() : object.getShippingBillNo());
            holder.shipping_bill_date.setText(object.getTransShippingBillNo() != null ? object.getTransShippingBillDate() : object.getShippingBillDate());
            holder.ebn_no.setText(object.getEbn_no());
            // Each item after the first is compared with the one just before it, so grouping only
            // works if items with the same bill sit next to each other in the list.
            if(position != 0){
                // Trans bills are compared only when both neighbours have one. Otherwise the plain
                // bills are compared if both have one. If one item has only a trans bill and the
                // other only a plain bill, nothing is compared and the header stays visible.
                if(model.get(position-1).getTransShippingBillNo()!= null && model.get(position).getTransShippingBillNo()!= null){
                    holder.shipping_bill_no.setText(object.getTransShippingBillNo());
                    holder.shipping_bill_date.setText(object.getTransShippingBillDate());
                    // equals is called on the previous item's value, which the check above has
                    // already shown to be non-null.
                    if(model.get(position - 1).getTransShippingBillNo().equals(model.get(position).getTransShippingBillNo())) {
                        holder.ebn_no.setText(model.get(position).getEbn_no());
                        holder.row1.setVisibility(View.GONE);
                        holder.row2.setVisibility(View.GONE);
                    }
                    else{
                            holder.ebn_no.setText(object.getEbn_no());
                    }
                }
                else if(model.get(position - 1).getShippingBillNo() != null && model.get(position).getShippingBillNo() != null){
                    holder.shipping_bill_no.setText(object.getShippingBillNo());
                    holder.shipping_bill_date.setText(object.getShippingBillDate());
                    if(model.get(position - 1).getShippingBillNo().equals(model.get(position).getShippingBillNo())) {
                        holder.ebn_no.setText(model.get(position).getEbn_no());
                        holder.row1.setVisibility(View.GONE);
                        holder.row2.setVisibility(View.GONE);
                    }
                    else{
                        holder.ebn_no.setText(object.getEbn_no());
                    }
                }
            }
            else{
                if(model.get(position).getTransShippingBillNo() != null) {
                    holder.shipping_bill_no.setText(object.getTransShippingBillNo());
                    holder.shipping_bill_date.setText(object.getTransShippingBillDate());
                } else if(model.get(position).getShippingBillNo() != null) {
                    holder.shipping_bill_no.setText(object.getShippingBillNo());
                    holder.shipping_bill_date.setText(object.getShippingBillDate());
                }
                holder.ebn_no.setText(model.get(position).getEbn_no());
            }
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView shipping_bill_no, shipping_bill_date, ebn_no;
        /**
         * row1 and row2 hold the bill number and date and are hidden for items that continue a
         * group.
         */
        TableRow row1,row2,row3;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            shipping_bill_date =  itemView.findViewById(R.id._ship_bill_date_);
            shipping_bill_no = itemView.findViewById(R.id._ship_bill_no_);
            ebn_no = itemView.findViewById(R.id._e_ebn_no_);
            row1 = itemView.findViewById(R.id.row1);
            row2 = itemView.findViewById(R.id.row2);
            row3 = itemView.findViewById(R.id.row3);
        }
    }
}
