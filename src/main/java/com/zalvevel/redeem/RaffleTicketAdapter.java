/*
 * Adapter for rows of raffle tickets with a checkbox, where ticking a box writes the choice back
 * to that ticket's handler. The handlers are copied into raffleTicketList at construction, and
 * rows are read from that copy by position. When type is "consumed" the checkbox is hidden.
 */
package com.zalvevel.redeem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvevel.R;

import java.util.ArrayList;

class RaffleTicketAdapter extends ArrayAdapter<RaffleTicketHandler> {
    Context context;
    ArrayList<RaffleTicketHandler> raffleTicketList = new ArrayList<RaffleTicketHandler>();
    String type;

    public RaffleTicketAdapter(Context context, int textViewResourceId,
            ArrayList<RaffleTicketHandler> raffleTicketList, String type) {
        super(context, textViewResourceId, raffleTicketList);
        this.context = context;
        this.raffleTicketList.addAll(raffleTicketList);
        this.type = type;
    }

    private class ViewHolder {
        TextView ticket;
        CheckBox check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A fresh row gets a ViewHolder stored as its tag and one click listener, and recycled
        // rows reuse both. Since type never changes, a hidden checkbox stays hidden.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.customticketdialog, null);

            holder = new ViewHolder();
            holder.ticket = (TextView) convertView.findViewById(R.id.phoneuser);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);
            if (type.equals("consumed")) {
                holder.check.setVisibility(View.GONE);
            }

            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // The checkbox tag is reset to the row's current handler on every bind, so a
                    // recycled row updates the ticket it now shows, not the one it was created
                    // for.
                    RaffleTicketHandler raffleTicketHandler = (RaffleTicketHandler) cb.getTag();
                    raffleTicketHandler.setSelected(cb.isChecked());
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RaffleTicketHandler raffleTicketHandler = raffleTicketList.get(position);
        holder.ticket.setText(raffleTicketHandler.getavailableTicket());
        // Checked state is restored from the handler, since a recycled checkbox would otherwise
        // keep the previous row's tick.
        holder.check.setChecked(raffleTicketHandler.isSelected());
        holder.check.setTag(raffleTicketHandler);
        return convertView;
    }
}
