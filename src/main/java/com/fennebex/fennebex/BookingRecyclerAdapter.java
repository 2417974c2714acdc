/*
 * Binds a two-dimensional string array of bookings to a RecyclerView, one array row per item,
 * inflating list_booking for each item and caching its text views in a ViewHolder.
 * onBindViewHolder maps fixed column indexes to views and decides the payment prompt and the
 * cancel control's visibility for each row.
 */
package com.fennebex.fennebex;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BookingRecyclerAdapter extends RecyclerView.Adapter<BookingRecyclerAdapter.ViewHolder> {
    /**
     * Each row needs at least eight strings: 0 title, 1 intro, 2 venue, 3 booking status, 5
     * schedule, 6 payment status, 7 cancel description. A shorter row throws when bound.
     */
    private String[][] dataSource;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView detail;
        protected TextView status;
        protected TextView venue;
        protected TextView schedule;
        protected TextView cancelbooking;
        protected TextView country;



        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.booking_title);
            this.detail = (TextView) itemView.findViewById(R.id.booking_intro);
            this.status = (TextView) itemView.findViewById(R.id.paystatus);
            this.venue = (TextView) itemView.findViewById(R.id.venue);
            this.schedule = (TextView) itemView.findViewById(R.id.schedule);
            this.cancelbooking = (TextView) itemView.findViewById(R.id.cancelbooking);
        }
    }

    public BookingRecyclerAdapter(String[][] dataArgs) {
        dataSource = dataArgs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_booking, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String bstatus =  dataSource[position][3];
        // Title "Yoga" with booking status "confirmed" shows as "Yoga (confirmed)".
        holder.title.setText(dataSource[position][0] + " (" + dataSource[position][3] + ")");
        holder.detail.setText(dataSource[position][1]);
        holder.venue.setText(dataSource[position][2]);
        holder.schedule.setText(dataSource[position][5]);
        final String pstatus = dataSource[position][6];
        holder.cancelbooking.setContentDescription(dataSource[position][7]);
        // Both branches set a value because item views are recycled; without the else branches, a
        // reused view could keep an earlier row's "Pay Now" text or hidden cancel control.
        if (pstatus.equals("unpaid")) {
            holder.status.setText("Pay Now");
        } else {
            holder.status.setText("");
        }
        if (bstatus.equals("cancelled")){
            holder.cancelbooking.setVisibility(View.GONE);
        } else {
            holder.cancelbooking.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.length;
    }
}
