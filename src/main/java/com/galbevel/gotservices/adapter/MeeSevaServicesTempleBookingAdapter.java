/*
 * Fills a RecyclerView list of temple services, one row per MeeSevaService, each row holding a set
 * of action labels such as book, room, donate, authenticate and online seva. The constructor reads
 * the stored temple type once. After that, onBindViewHolder picks a branch from the item's id,
 * sets the row's icon and which labels are visible, and tags each label with a clone of the item
 * whose id (or sub-service id) names the action. Every label's click goes to the hosting TAppFolio
 * activity, which reads the tag, so the Context passed in must be that activity. When the stored
 * temple type equals a branch's code, most branches show the authenticate label in place of the
 * booking labels.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.utils.TraceUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * The adapter keeps no per-row state of its own. Everything a click needs travels in the clicked
 * view's tag, and the listener is the context cast to TAppFolio.
 */
public class MeeSevaServicesTempleBookingAdapter extends RecyclerView.Adapter<MeeSevaServicesTempleBookingAdapter.ViewHolder> {

    /**
     * Backing list read by position on every bind and sized by getItemCount; a null list makes
     * getItemCount throw.
     */
    private List<MeeSevaService> items;
    /**
     * Used both as the click listener (after a cast to TAppFolio) and to load strings and
     * settings, so it must be a TAppFolio instance.
     */
    private Context context;
    /**
     * Read once in the constructor, so a change to the stored value only shows up in an adapter
     * built after the change.
     */
    private String templeType;
    /**
     * Passed as-is to TAppFolio.isTempleTypeExists when deciding whether a row shows the online
     * seva label.
     */
    private JSONArray jsonArray;

    /**
     * Stores the arguments without copying them, so later changes to the list or array are seen on
     * the next bind.
     */
    public MeeSevaServicesTempleBookingAdapter(List<MeeSevaService> items, JSONArray jsonArray, Context context) {

        this.context = context;
        this.items = items;
        this.jsonArray = jsonArray;

        // Falls back to "GOT" when no value is stored. "GOT" equals none of the branch codes below
        // (LN, RR, UM, YP, KH, GT, MK, BK, PD, LD, KA, GS, SSM, BOS, SR), so with the default
        // every branch takes its non-authenticate path.
        templeType = APIDao.getInstance(context).getString("temple_type", "GOT");

    }

    /**
     * Inflates one row per call with attachToRoot false, because RecyclerView attaches the row
     * itself; passing the parent still lets the layout's size parameters apply.
     */
    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The ViewHolder constructor looks up every label once here, so binds never call
        // findViewById.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mee_seva_service_for_temple_book, parent, false);
        return new ViewHolder(view);

    }

    /**
     * Binding happens in three phases: reset the state that branches change, run one id branch for
     * the icon, visibility and tags, then apply the online seva and single-temple overrides that
     * follow the chain. Holders are recycled, so any view a branch changes has to be set again on
     * every bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Any exception in the bind, including a failed cast of context or a clone outside an
        // inner try, is only logged. The row then stays partly bound, with whatever values were
        // set before the throw.
        try {

            // Kept on the holder so the later clones all start from this row's item.
            holder.service = items.get(position);
            holder.service.setId(items.get(position).getId());
            holder.labelTextView.setText(items.get(position).getName());
            holder.descriptionTV.setText(items.get(position).getLocaleCommonDesc());
            // Every action label first gets the item itself as its tag. The branches below replace
            // some of these tags with clones carrying a different id; labels a branch does not
            // touch keep the item.
            holder.sevaBookTV.setTag(holder.service);
            holder.sevaDonateTV.setTag(holder.service);
            holder.ramulavariTalambraluTV.setTag(holder.service);
            holder.bookPrasadamTV.setTag(holder.service);
            holder.bangaramsevaTV.setTag(holder.service);
            holder.shivaratrsevaTV.setTag(holder.service);
            holder.bookBonaluOfferingTV.setTag(holder.service);
            holder.bookAnnualSevaTV.setTag(holder.service);
            holder.onlineSevaTV.setTag(holder.service);

            // Reset to the activity listener on every bind because several branches replace it
            // with a listener that forwards to sevaDonateTV, and a recycled holder would otherwise
            // keep that listener.
            holder.roomBookTV.setOnClickListener((TAppFolio) context);
            // Restores the layout's original room-booking text captured in the ViewHolder, since
            // several branches overwrite it with the donate text.
            holder.roomBookTV.setText(holder.roomBookText);
            holder.sevaBookTV.setOnClickListener((TAppFolio) context);
            holder.sevaDonateTV.setOnClickListener((TAppFolio) context);
            holder.ramulavariTalambraluTV.setOnClickListener((TAppFolio) context);
            holder.onlineSevaTV.setOnClickListener((TAppFolio) context);
            holder.bookPrasadamTV.setOnClickListener((TAppFolio) context);
            holder.bangaramsevaTV.setOnClickListener((TAppFolio) context);
            holder.shivaratrsevaTV.setOnClickListener((TAppFolio) context);
            holder.bookBonaluOfferingTV.setOnClickListener((TAppFolio) context);
            holder.bookAnnualSevaTV.setOnClickListener((TAppFolio) context);

            try {
                // This and the following blocks set the id on the object returned by clone(), not
                // on holder.service. Each clone sits in its own try, so one failed clone only
                // loses that label's tag.
                MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                // Every row's annual seva label gets id 374 here, whether or not its branch ever
                // shows the label.
                meeSevaService.setId(374);
                holder.bookAnnualSevaTV.setTag(meeSevaService);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

            try {
                MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                // Default donate tag. Branches that do not set their own donate tag (Badrakali,
                // Peddhamma, Lakshmi Dharmapuri, Kondagattu) keep this id 130, which is also what
                // their forwarded room-label click delivers.
                meeSevaService.setId(130);
                holder.sevaDonateTV.setTag(meeSevaService);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

            //Authentication keeps the original service id as auth id
            try {
                MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                // The row's own id is moved into authId before the id becomes 137. For example,
                // item id 25 yields a tag with authId 25 and id 137, so the handler still knows
                // which temple is meant.
                meeSevaService.setAuthId(meeSevaService.getId());
                meeSevaService.setId(137);
                holder.sevaAuthenticateTV.setTag(meeSevaService);
                // The authenticate label gets its listener only here, inside the try, so a failed
                // clone also leaves it without a listener for this bind.
                holder.sevaAuthenticateTV.setOnClickListener((TAppFolio) context);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }



            // These six optional labels are hidden first so that each branch only has to turn on
            // the ones it shows. The remaining labels have their visibility set inside the
            // branches or in the online seva block.
            holder.sevaDonateTV.setVisibility(View.GONE);
            holder.bookAnnualSevaTV.setVisibility(View.GONE);
            holder.shivaratrsevaTV.setVisibility(View.GONE);
            holder.bookPrasadamTV.setVisibility(View.GONE);
            holder.bangaramsevaTV.setVisibility(View.GONE);
            holder.bookBonaluOfferingTV.setVisibility(View.GONE);

            //Seva and room booking for Lakshmi Narasimha temple
            if (items.get(position).getId() == 25 || items.get(position).getId() == 27) {

                holder.serviceIcon.setImageResource(R.drawable.ic_god_lakshminarasimha);

                // The temple-type match is case-insensitive, and an empty value matches no branch.
                // For example, with templeType "ln" and item id 25, the authenticate label shows
                // and the room and seva labels hide.
                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("LN")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                    // The donate label appears only for non-LN users here. Its tag is swapped from
                    // the default id 130 to 358.
                    holder.sevaDonateTV.setVisibility(View.VISIBLE);

                    // This clone is outside an inner try, so if it fails the outer catch ends the
                    // whole bind, not just this tag.
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(358);
                    holder.sevaDonateTV.setTag(ss);

                }

                //This is room booking
                try {
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    // Both ids 25 and 27 send room-label clicks as id 27.
                    meeSevaService.setId(27);
                    holder.roomBookTV.setTag(meeSevaService);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            //Seva, room booking and Shivaratri seva for Rajarajeswari temple
            else if (items.get(position).getId() == 24 || items.get(position).getId() == 26) {
                holder.serviceIcon.setImageResource(R.drawable.ic_god_rajarajeswari);

                // Only the RR match also hides the donate label. In the other case, the Shivaratri
                // seva label is shown as well.
                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("RR")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.sevaDonateTV.setVisibility(View.GONE);

                } else {
                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);
                    holder.sevaDonateTV.setVisibility(View.VISIBLE);
                    holder.shivaratrsevaTV.setVisibility(View.VISIBLE);
                }

                try{
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    // The Shivaratri tag is set to 4131 for both paths, even though the label is
                    // only visible on the non-RR path.
                    meeSevaService.setId(4131);
                    holder.shivaratrsevaTV.setTag(meeSevaService);
                } catch (Exception e){
                    TraceUtils.logException(e);
                }

                //This is room booking
                try {
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    // Both ids 24 and 26 send room-label clicks as id 26.
                    meeSevaService.setId(26);
                    holder.roomBookTV.setTag(meeSevaService);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }

            //Seva and donation
            else if (items.get(position).getId() == 142 || items.get(position).getId() == 143) {

                holder.serviceIcon.setImageResource(R.drawable.ic_temple_sum);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("UM")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                // The donate label stays hidden on both paths, but its tag of 143 is still what
                // matters, because the room label below forwards its clicks here.
                holder.sevaDonateTV.setVisibility(View.GONE);

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(143);
                    holder.sevaDonateTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                // Relabels the room label as a donate action. Both this text and the replacement
                // listener are undone at the top of the next bind.
                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                // performClick fires sevaDonateTV's own listener with sevaDonateTV as the view, so
                // the activity reads the donate tag rather than the room label's tag. This works
                // while sevaDonateTV is GONE.
                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva, donation and annual seva
            else if (items.get(position).getId() == 144 || items.get(position).getId() == 145 || items.get(position).getId() == 374) {

                holder.serviceIcon.setImageResource(R.drawable.ic_temple_syp);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("YP")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                    // Annual seva is shown on both the YP and the non-YP paths. Its tag is the id
                    // 374 clone set near the top of the bind.
                    holder.bookAnnualSevaTV.setVisibility(View.VISIBLE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                    holder.bookAnnualSevaTV.setVisibility(View.VISIBLE);

                }

                holder.sevaDonateTV.setVisibility(View.GONE);

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    // The room label, relabelled to donate below, forwards clicks that carry id
                    // 145.
                    ss.setId(145);
                    holder.sevaDonateTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //To book Seva
            else if (items.get(position).getId() == 149 || items.get(position).getId() == 148) {

                holder.serviceIcon.setImageResource(R.drawable.ic_temple_hanuma);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("KH")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                holder.sevaDonateTV.setVisibility(View.GONE);

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    // Ids 148 and 149 both send forwarded donate clicks as 149.
                    ss.setId(149);
                    holder.sevaDonateTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva and donation for Ganesh temple
            else if (items.get(position).getId() == 375 || items.get(position).getId() == 371) {

                holder.serviceIcon.setImageResource(R.drawable.ic_god_ganesh_temple);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("GT")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);
                    holder.sevaDonateTV.setVisibility(View.GONE);

                }

                // The donate label ends up hidden on both paths; its tag of 375 reaches the
                // activity only through the forwarded room-label click.
                holder.sevaDonateTV.setVisibility(View.GONE);

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(375);
                    holder.sevaDonateTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva and donation for Mallikarjuna temple
            else if (items.get(position).getId() == 183) {
                holder.serviceIcon.setImageResource(R.drawable.ic_temple_mallikarjuna);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("MK")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    // On the non-MK path the room label is hidden as well, so the forwarding
                    // listener set below is not reachable from this row. Only the seva label,
                    // still carrying the item, is visible there.
                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                holder.sevaDonateTV.setVisibility(View.GONE);

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    // The donate tag keeps the row's own id of 183.
                    ss.setId(183);
                    holder.sevaDonateTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva and donation for Badrakali temple
            else if (items.get(position).getId() == 175) {
                holder.serviceIcon.setImageResource(R.drawable.ic_god_badrakali);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("BK")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                // No donate tag is set in this branch, so the id 130 clone from the top of the
                // bind remains.
                holder.sevaDonateTV.setVisibility(View.GONE);

                // The room label is hidden on both paths here. The text and listener only matter
                // if a later step shows it again.
                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva and donation for Peddhamma temple
            else if (items.get(position).getId() == 178) {
                holder.serviceIcon.setImageResource(R.drawable.ic_peddhamma_hyd);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("PD")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                // Like Badrakali, this branch keeps the id 130 donate tag set at the top.
                holder.sevaDonateTV.setVisibility(View.GONE);

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva and donation for Lakshmi temple, Dharmapuri
            else if (items.get(position).getId() == 180) {
                holder.serviceIcon.setImageResource(R.drawable.ic_laxmi_dharmapuri);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("LD")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                // Like Badrakali, this branch keeps the id 130 donate tag set at the top.
                holder.sevaDonateTV.setVisibility(View.GONE);

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //To book Seva & Donation for Kondagattu Temple
            else if (items.get(position).getId() == 179) {
                holder.serviceIcon.setImageResource(R.drawable.ic_hanuman_kondagattu);
                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("KA")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);

                }

                // Like Badrakali, this branch keeps the id 130 donate tag set at the top.
                holder.sevaDonateTV.setVisibility(View.GONE);

                holder.roomBookTV.setText(context.getString(R.string.donate_seva));

                holder.roomBookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.sevaDonateTV.performClick();
                    }
                });

            }

            //Seva and donation for Basara temple
            else if (items.get(position).getId() == 147 || items.get(position).getId() == 146 || items.get(position).getId() == 150) {
                holder.serviceIcon.setImageResource(R.drawable.ic_temple_basara);

                // The GS path hides all three booking labels and shows authenticate. The other
                // path shows room, seva and donate, with their own tags set below.
                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("GS")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.sevaDonateTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);
                    holder.sevaDonateTV.setVisibility(View.VISIBLE);

                }

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(147);
                    // For ids 146, 147 and 150, room clicks carry 147 and donate clicks carry 150.
                    // This branch keeps the activity listener on the room label rather than
                    // forwarding.
                    holder.roomBookTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(150);
                    holder.sevaDonateTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }

            //Prasadam and Bangaram seva for Sammakka Saralamma
            else if (items.get(position).getId() == 367) {

                holder.serviceIcon.setImageResource(R.drawable.ic_god_sammakka_saralamma);

                // Unlike the temple branches, the SSM match shows nothing extra. Prasadam and
                // Bangaram stay hidden from the reset above, so a matching user sees no action
                // label in this row.
                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("SSM")) {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.onlineSevaTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.sevaDonateTV.setVisibility(View.GONE);
                    holder.ramulavariTalambraluTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.ramulavariTalambraluTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.onlineSevaTV.setVisibility(View.GONE);
                    holder.sevaDonateTV.setVisibility(View.GONE);
                    holder.bookPrasadamTV.setVisibility(View.VISIBLE);
                    holder.bangaramsevaTV.setVisibility(View.VISIBLE);

                }

                try {
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(367);
                    // The room label is hidden on both paths but still carries id 367. The
                    // prasadam label keeps the unmodified item from the first tagging step.
                    holder.roomBookTV.setTag(ss);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

                //This is Bangaram seva
                try {
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    // The Bangaram seva label sends id 7773.
                    meeSevaService.setId(7773);
                    holder.bangaramsevaTV.setTag(meeSevaService);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            else if (items.get(position).getId() == 372) {

                holder.serviceIcon.setImageResource(R.drawable.bonalu);

                // As with SSM, a BOS match hides every action label, including authenticate.
                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("BOS")) {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.onlineSevaTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.sevaDonateTV.setVisibility(View.GONE);
                    holder.ramulavariTalambraluTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.ramulavariTalambraluTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.onlineSevaTV.setVisibility(View.GONE);
                    holder.sevaDonateTV.setVisibility(View.GONE);
                    holder.bookBonaluOfferingTV.setVisibility(View.VISIBLE);

                }

                //This is Bonalu offering
                try {
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    meeSevaService.setId(372);
                    // This tag goes on the hidden room label. The visible bonalu label keeps the
                    // unmodified item (id 372) from the first tagging step.
                    holder.roomBookTV.setTag(meeSevaService);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }


            //Default: seva, room booking, donation and talambralu for Badrachalam
            else {
                // Any id not named above lands here, including 23, 310, 3310 and 3311. The last
                // three are then overridden by the blocks after the chain.
                holder.serviceIcon.setImageResource(R.drawable.ic_god_badrachalam);

                if (!TextUtils.isEmpty(templeType) && templeType.equalsIgnoreCase("SR")) {

                    holder.sevaAuthenticateTV.setVisibility(View.VISIBLE);
                    holder.sevaBookTV.setVisibility(View.GONE);
                    holder.roomBookTV.setVisibility(View.GONE);

                } else {

                    holder.sevaAuthenticateTV.setVisibility(View.GONE);
                    holder.sevaBookTV.setVisibility(View.VISIBLE);
                    holder.roomBookTV.setVisibility(View.VISIBLE);
                    holder.sevaDonateTV.setVisibility(View.VISIBLE);

                    // Unlike templeType, this flag is read from storage on every bind. It defaults
                    // to "N", which hides the talambralu label.
                    if (APIDao.getInstance(context).getString("enable_talambralu", "N").equalsIgnoreCase("Y")) {
                        holder.ramulavariTalambraluTV.setVisibility(View.VISIBLE);
                    } else {
                        holder.ramulavariTalambraluTV.setVisibility(View.GONE);
                    }
                }

                // All four clones share one try, so a failure part way leaves the later labels
                // with the tags they had before.
                try {
                    //This is book Now
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    ss.setId(23);
                    holder.sevaBookTV.setTag(ss);

                    //This is room booking
                    MeeSevaService ss2 = (MeeSevaService) holder.service.clone();
                    ss2.setId(151);
                    holder.roomBookTV.setTag(ss2);

                    //This is seva donate
                    MeeSevaService ss3 = (MeeSevaService) holder.service.clone();
                    ss3.setId(323);
                    holder.sevaDonateTV.setTag(ss3);

                    //This is talambralu seva donate
                    MeeSevaService ss4 = (MeeSevaService) holder.service.clone();
                    ss4.setId(308);
                    holder.ramulavariTalambraluTV.setTag(ss4);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            // The online seva label is only considered for these nine ids. Every other id hides it
            // here, whatever its branch did.
            if (items.get(position).getId() == 23 || items.get(position).getId() == 25 || items.get(position).getId() == 24 || items.get(position).getId() == 183
                    || items.get(position).getId() == 146 || items.get(position).getId() == 180 || items.get(position).getId() == 179
                    || items.get(position).getId() == 175 || items.get(position).getId() == 178) {

                // The activity maps the row id to a key, and isTempleTypeExists checks that key
                // against jsonArray. A non-empty result shows the label. For example, if the
                // result for id 23 is empty, the label keeps the visibility set earlier in this
                // bind.
                String alertStatus = ((TAppFolio) context).getTempleType(items.get(position).getId());

                if (!TextUtils.isEmpty(((TAppFolio) context).isTempleTypeExists(alertStatus, jsonArray))) {

                    holder.onlineSevaTV.setVisibility(View.VISIBLE);
                    MeeSevaService ss = (MeeSevaService) holder.service.clone();
                    // This tag keeps the row's id and instead sets the sub-service id 310, so the
                    // handler can tell which temple's online seva was asked for.
                    ss.setSubServiceId(310);
                    holder.onlineSevaTV.setTag(ss);

                }

            } else {
                holder.onlineSevaTV.setVisibility(View.GONE);
            }

            //Icon for Online Seva for base
            if (items.get(position).getId() == 310) {

                holder.serviceIcon.setImageResource(R.drawable.ic_online_seva);
                holder.onlineSevaTV.setVisibility(View.VISIBLE);
                holder.ramulavariTalambraluTV.setVisibility(View.GONE);
                holder.sevaBookTV.setVisibility(View.GONE);
                holder.roomBookTV.setVisibility(View.GONE);
                holder.sevaDonateTV.setVisibility(View.GONE);

            }


            //Ramalingeswara Swamy temple: only the Shivaratri seva is shown
            if (items.get(position).getId() == 3310) {

                holder.serviceIcon.setImageResource(R.drawable.sri_ramalingeswara_swamy_temple);
                holder.sevaAuthenticateTV.setVisibility(View.GONE);
                holder.onlineSevaTV.setVisibility(View.GONE);
                holder.ramulavariTalambraluTV.setVisibility(View.GONE);
                holder.sevaBookTV.setVisibility(View.GONE);
                holder.roomBookTV.setVisibility(View.GONE);
                holder.sevaDonateTV.setVisibility(View.GONE);
                holder.shivaratrsevaTV.setVisibility(View.VISIBLE);

                try {
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    meeSevaService.setId(3310);
                    holder.shivaratrsevaTV.setTag(meeSevaService);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }

            //Kaleshwara temple: only the Shivaratri seva is shown
            if (items.get(position).getId() == 3311) {

                holder.serviceIcon.setImageResource(R.drawable.kaleshwara_temple);
                holder.sevaAuthenticateTV.setVisibility(View.GONE);
                holder.onlineSevaTV.setVisibility(View.GONE);
                holder.ramulavariTalambraluTV.setVisibility(View.GONE);
                holder.sevaBookTV.setVisibility(View.GONE);
                holder.roomBookTV.setVisibility(View.GONE);
                holder.sevaDonateTV.setVisibility(View.GONE);
                holder.shivaratrsevaTV.setVisibility(View.VISIBLE);

                try {
                    MeeSevaService meeSevaService = (MeeSevaService) holder.service.clone();
                    meeSevaService.setId(3311);
                    holder.shivaratrsevaTV.setTag(meeSevaService);
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list each time, so the owner must call a notify method after changing the
        // list for rows to match.
        return items.size();
    }

    /**
     * Holds the row's views, found once, plus the service bound last. Binds overwrite every field
     * that is not final.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final TextView labelTextView, sevaBookTV, roomBookTV, sevaDonateTV, sevaAuthenticateTV, ramulavariTalambraluTV, onlineSevaTV, bookPrasadamTV;
        final TextView bangaramsevaTV, shivaratrsevaTV, bookBonaluOfferingTV;
        final public ImageView serviceIcon;
        public final ExpandableTextViewNew descriptionTV;
        final TextView bookAnnualSevaTV;
        /**
         * The layout's initial room-label text, kept so each bind can restore it after a branch
         * replaces it with the donate text.
         */
        final CharSequence roomBookText;
        /**
         * Set on every bind and used as the source of every clone the bind tags onto the labels.
         */
        MeeSevaService service;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            labelTextView = view.findViewById(R.id.labelTextView);
            serviceIcon = view.findViewById(R.id.serviceIcon);
            descriptionTV = view.findViewById(R.id.descriptionTV);
            sevaBookTV = view.findViewById(R.id.sevaBookTV);
            roomBookTV = view.findViewById(R.id.roomBookTV);
            // Captured right after the lookup and before any bind can change the text, so it holds
            // the layout's value.
            roomBookText = roomBookTV.getText();
            sevaDonateTV = view.findViewById(R.id.sevaDonateTV);
            sevaAuthenticateTV = view.findViewById(R.id.sevaAuthenticateTV);
            ramulavariTalambraluTV = view.findViewById(R.id.ramulavariTalambraluTV);
            onlineSevaTV = view.findViewById(R.id.onlineSevaTV);
            bookPrasadamTV = view.findViewById(R.id.bookPrasadamTV);
            bangaramsevaTV = view.findViewById(R.id.bangaramsevaTV);
            shivaratrsevaTV = view.findViewById(R.id.shivaratrsevaTV);
            bookBonaluOfferingTV = view.findViewById(R.id.bookBonaluOfferingTV);
            bookAnnualSevaTV = view.findViewById(R.id.bookAnnualSevaTV);
        }

        @Override
        public @NonNull
        String toString() {
            // Appends the label's current text so log output shows which service a holder is bound
            // to.
            return super.toString() + " '" + labelTextView.getText() + "'";
        }
    }

}
