/*
 * Draws a bus seat grid and tracks which seats the user picks, up to a configured maximum. Each
 * grid position is looked up in a caller-supplied map; positions with no entry are drawn as empty
 * gaps, and each seat's image follows its "booked" and "availSeat" flags. A tap toggles the seat's
 * "booked" flag inside the JSON object itself and keeps an ordered list of chosen positions. It
 * then rebuilds the list of chosen seat objects from that list and reports the result through
 * OnSeatSelected before redrawing the whole grid. setItems, setMaximumAllowed and
 * setOnSelectedListener should all be called before the grid is tapped.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.utils.TraceUtils;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TSRTCSeatSelectionAdapter extends RecyclerView.Adapter<TSRTCSeatSelectionAdapter.ViewHolder>
        implements View.OnClickListener, IItemHandler {
    Context context;
    private int seatCount;
    /**
     * Starts at zero. A tap on a free seat is refused whenever the selected count is at least this
     * value, so no seat can be chosen until setMaximumAllowed is called.
     */
    private int maximumAllowed;

    private OnSeatSelected seatListener;
    private Map<Integer, JSONObject> seatMap;
    /**
     * Positions in the order they were selected; selectedSeats is rebuilt from this list on every
     * tap, so the two stay in the same order.
     */
    private ArrayList<Integer> selectedSeatIds = new ArrayList<>();
    private ArrayList<JSONObject> selectedSeats = new ArrayList<>();

    public TSRTCSeatSelectionAdapter(Context context) {
        this.context = context;
    }

    private void onSeatClicked(View view) {
        try {
            final int position = (Integer) view.getTag();

            final JSONObject seat = this.seatMap.get(position);
            // Taps on a gap, or on a seat whose availSeat is false, are ignored, so unavailable
            // seats can never be selected.
            if (seat == null || !seat.optBoolean("availSeat"))
                return;

            // A seat this adapter has already marked booked is being deselected.
            if (seat.optBoolean("booked")) {
                selectedSeats.clear();
                seat.put("booked", false);

                // The cast makes this remove(Object), which drops the position value; without it,
                // remove(int) would treat the position as a list index.
                selectedSeatIds.remove((Integer) position);

                for (int i = 0; i < selectedSeatIds.size(); i++) {
                    selectedSeats.add(this.seatMap.get(selectedSeatIds.get(i)));
                }

                // The listener receives the adapter's own selectedSeats list, which is cleared and
                // refilled on the next tap, so a listener that keeps the list must copy it.
                this.seatListener.onSeatSelected(selectedSeats, selectedSeats.size(), seat.optString("seatNumber"), false);
            } else {
                // Example: with a maximum of 4 and four positions already chosen, 4 <= 4 holds, so
                // the toast shows and nothing changes.
                if (maximumAllowed <= selectedSeatIds.size()) {
                    Toast.makeText(context, context.getString(R.string.u_already_selected_maximum_seats), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    selectedSeats.clear();
                    seat.put("booked", true);

                    selectedSeatIds.add((Integer) position);

                    for (int i = 0; i < selectedSeatIds.size(); i++) {
                        selectedSeats.add(this.seatMap.get(selectedSeatIds.get(i)));
                    }

                    this.seatListener.onSeatSelected(selectedSeats, selectedSeats.size(), seat.optString("seatNumber"), true);
                }
            }

            // Redraws every position so that the tapped seat's image reflects its new booked flag.
            notifyDataSetChanged();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from setItems, not from the map size. For example, a count of 12 with
        // entries only for positions 0 to 9 leaves positions 10 and 11 as blank gaps.
        return seatCount;
    }

    @Override
    @NotNull
    public TSRTCSeatSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tsrtc_seat, parent, false);
        return (new TSRTCSeatSelectionAdapter.ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NotNull final TSRTCSeatSelectionAdapter.ViewHolder holder, int position) {
        try {
            if (seatMap == null)
                return;

            JSONObject seat = seatMap.get(position);

            // Gaps clear their tag and listener, because a recycled holder may still carry them
            // from a seat.
            if (seat == null) {
                holder.seatImage.setVisibility(View.INVISIBLE);
                holder.mView.setTag(null);
                holder.mView.setOnClickListener(null);
            } else {
                holder.seatImage.setVisibility(View.VISIBLE);

                // booked takes priority over availSeat, so a selected seat shows the selected
                // image even though it is also available.
                if (seat.optBoolean("booked"))
                    holder.seatImage.setImageResource(R.drawable.ic_seat_selected);
                else if (seat.optBoolean("availSeat"))
                    holder.seatImage.setImageResource(R.drawable.ic_seat_available);
                else
                    holder.seatImage.setImageResource(R.drawable.ic_seat_unavailable);

                holder.mView.setTag(position);
                holder.mView.setOnClickListener(view -> onSeatClicked(view));
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFinish(Object object, int index) {
    }

    @Override
    public void onError(String error, int index) {
    }

    /**
     * Clears the previous map and both selection lists before taking the new map, so any earlier
     * selection is dropped. The seat objects in the new map keep whatever booked flags they
     * already carry. No notification is sent, so the caller refreshes the grid afterwards.
     */
    public void setItems(Map<Integer, JSONObject> data, int seatCount) {
        selectedSeatIds.clear();
        selectedSeats.clear();
        if (seatMap != null)
            seatMap.clear();
        this.seatMap = data;
        this.seatCount = seatCount;
    }

    public void setOnSelectedListener(OnSeatSelected listener) {
        this.seatListener = listener;
    }

    public void setMaximumAllowed(int earthBusBookingSeatLimit) {
        maximumAllowed = earthBusBookingSeatLimit;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        private ImageView seatImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            seatImage = view.findViewById(R.id.img_seat);
        }
    }

    /**
     * count always equals selectedSeats.size(). isBooked is true when the seat named by
     * lastSelectedSeatNumber was selected and false when it was deselected.
     */
    public interface OnSeatSelected {
        void onSeatSelected(ArrayList<JSONObject> selectedSeats, int count, String lastSelectedSeatNumber, boolean isBooked);
    }
}
