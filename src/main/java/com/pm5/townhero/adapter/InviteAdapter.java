/*
 * Binds a list of invites to RecyclerView rows inflated from adapter_invite. Each row shows the
 * invite date reformatted to the yyyy.MM.dd pattern and the invitee's nickname followed by the
 * email in parentheses.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.InviteResponse;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteViewHolder>{
    private Context context;
    /**
     * Kept by reference, so changes to the caller's list show only after the adapter is notified.
     */
    private ArrayList<InviteResponse.Invite> invites;

    public InviteAdapter(Context context, ArrayList<InviteResponse.Invite> invites) {
        this.context = context;
        this.invites = invites;
    }

    @Override
    public InviteAdapter.InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_invite, parent, false);

        InviteAdapter.InviteViewHolder viewHolder = new InviteAdapter.InviteViewHolder(itemView);
        return viewHolder;    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row slot rather than the invite stored
        // there.
        return position;
    }

    @Override
    public int getItemCount() {
        return invites.size();
    }

    @Override
    public void onBindViewHolder(InviteAdapter.InviteViewHolder viewHolder, int position) {
        InviteResponse.Invite invite = invites.get(position);
        // inDate is passed through CommonUtils.convertDateFormat with the target pattern
        // "yyyy.MM.dd".
        viewHolder.dateText.setText(CommonUtils.convertDateFormat(invite.inDate, "yyyy.MM.dd"));
        // A nickname N and email E appear as "N(E)"; a null part is printed as the text "null" by
        // string concatenation.
        viewHolder.infoText.setText(invite.nickName + "(" + invite.email + ")");
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView infoText;
        TextView pointText;

        public InviteViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.adapter_invite_date);
            infoText = (TextView) itemView.findViewById(R.id.adapter_invite_info);
            pointText = (TextView) itemView.findViewById(R.id.adapter_invite_point);
        }
    }
}
