/*
 * Shows room types from a JSON array as rows with name, persons, rooms, rent and category, each
 * with a check-availability control. Tapping that control records the row's position in
 * selectedPosition, clears roomDates, rebinds every row and posts a dates request with request
 * code 15. onFinish stores the returned "roomsDates" array and rebinds, so only the selected row
 * expands with one line per date. Tapping a date line passes the selected room and that date's
 * object to the parent fragment when its room count is above zero. selectedPosition and roomDates
 * are shared by the click handler, the network callback and binding, so a date tap is only
 * meaningful after an availability check has set selectedPosition.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomsListRecyclerViewAdapter extends RecyclerView.Adapter<RoomsListRecyclerViewAdapter.ViewHolder> implements View.OnClickListener, IItemHandler{

    /**
     * Room-type list indexed by adapter position; it is assigned only in the constructor.
     */
    private JSONArray rooms;
    Context context;
    private Parent parentFragment;
    /**
     * Set only by a check-availability tap; binding uses it to pick the expanded row, and a date
     * tap uses it to pick the room passed to the fragment.
     */
    private Integer selectedPosition;
    /**
     * Filled in onCreateViewHolder, which runs before any bind.
     */
    private String valuePrefix;
    private String service;
    private APIDao apiDao;
    private String templeId;
    private String roomTypeId;
    /**
     * Date entries from the last successful response; reset to null at each new availability check
     * and replaced in onFinish.
     */
    private JSONArray roomDates;
    /**
     * Sent unchanged in every dates request.
     */
    private String checkinDate;

    public RoomsListRecyclerViewAdapter(JSONArray items, Context context, final Parent mFragment, String templeId, String roomTypeId, String checkinDate,String service) {
        this.context = context;
        // Supplies the stored mobile number for the request body.
        apiDao = APIDao.getInstance(context);
        rooms = items;
        this.templeId = templeId;
        this.roomTypeId = roomTypeId;
        this.checkinDate = checkinDate;
        this.service = service;
        parentFragment = mFragment;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return rooms == null ? 0 : rooms.length();
    }

    @Override
    public void onBindViewHolder(@NotNull final ViewHolder holder, int position) {
        try{
            JSONObject obj = rooms.getJSONObject(position);

            holder.roomTitle.setText(Utils.getString(obj, "name"));
            holder.personsText.setText(String.format("%s%s", valuePrefix, Utils.getString(obj, "persons")));
            holder.noOfRoomsText.setText(String.format("%s%s", valuePrefix, Utils.getString(obj, "rooms")));
            holder.rentText.setText(String.format("%s%s", valuePrefix, Utils.getString(obj, "rent")));
            holder.categoryText.setText(String.format("%s%s", valuePrefix, Utils.getString(obj, "category")));
            holder.checkAvailabilityButton.setOnClickListener(this);
            // The control carries three tags: the room object, the row view and the position;
            // onClick reads only the position tag.
            holder.checkAvailabilityButton.setTag(obj);
            holder.checkAvailabilityButton.setTag(R.id.parentViewId, holder.mView);
            holder.checkAvailabilityButton.setTag(R.id.parentViewIdPosition, position);

            // Only the selected row shows the date panel. Every other row hides and empties it,
            // because a recycled view may still hold date lines from an earlier selection.
            if(position == selectedPosition){
                holder.availableRoomsLayout.setVisibility(View.VISIBLE);
                holder.bookingsLayout.removeAllViews();
                // This tests the room list, not roomDates; a null roomDates is left to
                // addRoomDateViews.
                if(rooms != null && rooms.length() > 0)
                    addRoomDateViews(holder.bookingsLayout);
            }
            else{
                holder.availableRoomsLayout.setVisibility(View.GONE);
                holder.bookingsLayout.removeAllViews();
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * Inflates one line per roomDates entry, with "date" as the label and the room count followed
     * by the underlined book text; each count view gets the date object as its tag, which onClick
     * reads in the labelValue case.
     */
    private void addRoomDateViews(LinearLayout roomDatesLayout) {
        try{

            roomDatesLayout.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            for(int i=0; i<roomDates.length(); i++){
                View rowView = layoutInflater.inflate(R.layout.item_room_date_book, null, false);
                TextView labelTv = rowView.findViewById(R.id.labelId);
                TextView bookTV = rowView.findViewById(R.id.labelValue);
                labelTv.setText(Utils.getString(roomDates.getJSONObject(i), "date"));
                // Example: noOfRooms "3" shows 3, a space, then the book string underlined.
                bookTV.setText(HtmlCompat.fromHtml("<html>"+Utils.getString(roomDates.getJSONObject(i), "noOfRooms")+" <u>"+context.getString(R.string.book_html)+"</u></html>",HtmlCompat.FROM_HTML_MODE_LEGACY));
                bookTV.setOnClickListener(this);
                bookTV.setTag(roomDates.getJSONObject(i));
                roomDatesLayout.addView(rowView);
            }
        }
        catch (Exception ex){

        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_room_for_room_book, parent, false);
        // Recomputed for every new row view, but it yields the same text each time.
        valuePrefix = context.getString(R.string.empty_colon)+" ";
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        JSONObject item, bookingInfo = null;
        try{
            switch (v.getId()){
                case R.id.checkAvailabilityTV:
                    // Uses the position stored as a tag during bind, not the holder's current
                    // adapter position.
                    selectedPosition = (Integer) v.getTag(R.id.parentViewIdPosition);
                    // Clearing the dates and rebinding collapses the old selection and opens the
                    // new row with an empty panel until the response arrives.
                    roomDates = null;
                    notifyDataSetChanged();
                    try{
                        // The chosen room's "id" is sent as roomid.
                        item = (JSONObject) rooms.get(selectedPosition);
                        requestRoomBooking(templeId, service, roomTypeId, Utils.getString(item, "id"));
                    }
                    catch (Exception ignored){
                    }
                    break;
                case R.id.labelValue:
                    bookingInfo = (JSONObject) v.getTag();
                    if(bookingInfo == null)
                        return;
                    TraceUtils.logE("Selected ROOM", "Selected ROOM DATE: "+bookingInfo);
                    // This local shadows the field, which is why the room is read through
                    // this.rooms below.
                    String rooms = Utils.getString(bookingInfo, "noOfRooms");
                    if(TextUtils.isEmpty(rooms))
                        return;
                    try{
                        // Example: "2" selects the room, "0" or a negative count shows the toast,
                        // and non-numeric text throws and is silently ignored.
                        int isRoomsAvailable = Integer.parseInt(rooms);
                        if(isRoomsAvailable > 0){
                            parentFragment.selectRoom(this.rooms.getJSONObject(selectedPosition), bookingInfo);
                        }
                        else{
                            Toast.makeText(context, context.getString(R.string.no_rooms_available), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ignored){
                    }
                    break;
                default:

            }
        }
        catch (Exception ex){
            TraceUtils.logException(ex);
        }
    }

    /**
     * Errors are ignored, so the selected row keeps its empty date panel.
     */
    @Override
    public void onError(String methodAction, int requestBy) {
    }

    @Override
    public void onFinish(Object object, int requestBy) {
        switch (requestBy){
            // 15 is the request code passed by requestRoomBooking.
            case 15:{
                try{
                    if(object != null) {
                        JSONObject responseObject = new JSONObject(object.toString());

                        // "000" is the success code; any other code shows the server's resDesc as
                        // a toast.
                        if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
                            // optJSONArray gives null when the key is missing or not an array, and
                            // then the expanded row shows no dates.
                            roomDates = responseObject.optJSONArray("roomsDates");
                            notifyDataSetChanged();
                        } else {
                            ((TAppFolio) context).showToast(context, Utils.getString(responseObject, "resDesc"));
                        }
                    }
                }
                catch (Exception ex){
                    TraceUtils.logException(ex);
                }
            }
        }
    }

    /**
     * Posts a signed JSON request to the "domain" property URL. roomTypeID is the room's id and is
     * sent as roomid, separately from roomTypeId. The answer arrives in onFinish with requestBy
     * 15.
     */
    private void requestRoomBooking(String templeId, String service, String roomTypeId, String roomTypeID){
        String url = Utils.getPropertyValue(context, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(context, this);
        httpPostTask.setSignatureEnable(true);
        Item server_head = APIConstants.getReqHeaders(context);
        server_head.setAttribute("Service", "meseva");
        server_head.setAttribute("Action", 48);
        server_head.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(server_head);
        TraceUtils.logE("Selected ROOM","Request Headers: "+server_head);
        httpPostTask.setContentType("application/json");
        JSONObject userReqObj = new JSONObject();
        try{
            // The transaction id is the current time in milliseconds, as text.
            userReqObj.put("tid", ""+System.currentTimeMillis());
            // Defaults to an empty string when no number is stored.
            String mobileNo = apiDao.getString("userMobileNumber", "");
            userReqObj.put("mobileNo", mobileNo);
            userReqObj.put("channel", "ANDROID");
            userReqObj.put("service", service);
            userReqObj.put("templeid", templeId);
            userReqObj.put("roomTypeId", roomTypeId);
            userReqObj.put("roomid", roomTypeID);
            userReqObj.put("checkinDate", checkinDate);
        }
        catch (Exception ex){
            TraceUtils.logException(ex);
        }
        String userReq = userReqObj.toString();
        httpPostTask.userRequest(context.getString(R.string.please_wait), 15, url, userReq);
    }

    /**
     * Caches the row's views; the check-availability control is a TextView used as a button.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final TextView roomTitle, categoryText, personsText, noOfRoomsText, rentText, checkAvailabilityButton;
        final LinearLayout availableRoomsLayout, bookingsLayout;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            availableRoomsLayout = view.findViewById(R.id.availableRoomsLayout);
            bookingsLayout = view.findViewById(R.id.horizontalRomBookingsLayout);
            roomTitle = (TextView) view.findViewById(R.id.roomTitleTV);
            categoryText = (TextView) view.findViewById(R.id.categoryTV);
            personsText = (TextView) view.findViewById(R.id.personsPerRoomTV);
            noOfRoomsText = (TextView) view.findViewById(R.id.noOfRoomsTV);
            rentText = (TextView) view.findViewById(R.id.rentPerDayTV);
            checkAvailabilityButton = (TextView) view.findViewById(R.id.checkAvailabilityTV);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + " '" + roomTitle.getText() + "'";
        }
    }
}
