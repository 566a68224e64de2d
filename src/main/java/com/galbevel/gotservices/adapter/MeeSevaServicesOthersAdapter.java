/*
 * Shows a grid of service entries from a list, one cell per entry, with its name and an icon
 * chosen from its id by Utils.getDrwableBasedOnID. Every cell stores the service id as its view
 * tag and sends clicks to the context, which is cast to TAppFolio and used as the click listener,
 * so one handler receives every clicked cell.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MeeSevaServicesOthersAdapter
        extends RecyclerView.Adapter<MeeSevaServicesOthersAdapter.ViewHolder> {
    private Context context;

    public MeeSevaServicesOthersAdapter(List<MeeSevaService> services, Context context) {
        this.context = context;
        this.services = services;
    }

    /**
     * Kept by reference and must not be null, because getItemCount calls size on it with no check.
     */
    private List<MeeSevaService> services;

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try {
            // Keeps the bound service on the holder so that code holding only the holder can reach
            // it.
            holder.service = services.get(position);
            holder.labelText.setText(services.get(position).getName());
            holder.mView.setTag(holder.service.getId());
            // If the context is not a TAppFolio, the cast throws. The catch logs it, and the cell
            // keeps the label and tag already set here but gets no new listener or icon.
            holder.mView.setOnClickListener((TAppFolio) context);
            holder.serviceIcon.setImageResource(Utils.getDrwableBasedOnID(services.get(position).getId()));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mee_seva_service_others_grid, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView serviceIcon;
        final TextView labelText;
        MeeSevaService service;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            serviceIcon = view.findViewById(R.id.serviceIcon);
            labelText = view.findViewById(R.id.labelTextView);
        }

        @NotNull
        @Override
        public String toString() {
            // Adds the cell's current label text to the default description, which helps when
            // holders are logged.
            return super.toString() + " '" + labelText.getText() + "'";
        }
    }
}
