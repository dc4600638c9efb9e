/*
 * Shows Baby_Select items in a RecyclerView with alternating row colours and a mark or arrow icon
 * per row, and filters them by prefix. Each bound row view carries its item as its tag, and the
 * adapter itself is the click listener for every row, so a tap reads the tag and passes the item
 * to the registered listener. BabyFilter keeps the items whose name or number starts with the
 * typed text and installs the result as babyList.
 */
package cn.net.zendavex.wayo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectBabyRecyclerAdapter extends
        RecyclerView.Adapter<SelectBabyRecyclerAdapter.ViewHolder>
        implements View.OnClickListener, Filterable {

    // LogCat tag
    private final String TAG = getClass().getSimpleName();

    /**
     * Holds the list currently shown; setBabyList and publishResults both replace it.
     */
    private List<Baby_Select> babyList;
    private Context context;
    private OnRecyclerViewItemClickListener<Baby_Select> itemClickListener;
    BabyFilter babyFilter;

    public SelectBabyRecyclerAdapter(Context ctx, List<Baby_Select> items) {
        this.babyList = items;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.babylist_layout, parent, false);
        // Every row shares the adapter as its listener; onClick finds the item through the tag set
        // in onBindViewHolder.
        v.setOnClickListener(this);
        SelectBabyRecyclerAdapter.ViewHolder vhItem = new SelectBabyRecyclerAdapter.ViewHolder(v);
        return vhItem;
    }

    @Override
    public void onBindViewHolder(SelectBabyRecyclerAdapter.ViewHolder holder, int position) {
        Baby_Select item = this.babyList.get(position);
        // Setting the color alternatively
        if (position % 2 == 0) {
            holder.babylist_layout
                    .setBackgroundColor(context.getResources().getColor(
                            R.color.babylist_list_bg1));
        } else {
            holder.babylist_layout
                    .setBackgroundColor(context.getResources().getColor(
                            R.color.babylist_list_bg2));
        }

        holder.txtNo.setText(item.getNum());
        holder.txtName.setText(item.getName());
        // The tag is reset on each bind because recycled views show different items; a stale tag
        // would report the wrong item on click.
        holder.itemView.setTag(item);
        // Only ok == 1 shows the mark icon; any other value shows the arrow.
        if (item.getOk() == 1) {
            holder.ok.setImageResource(R.drawable.babylist_mark);
        } else {
            holder.ok.setImageResource(R.drawable.babylist_next);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout babylist_layout;
        public TextView txtNo, txtName;
        public ImageView ok;

        public ViewHolder(View itemView) {
            super(itemView);
            babylist_layout = (RelativeLayout) itemView.findViewById(R.id.babylist_layout);
            txtNo = (TextView) itemView.findViewById(R.id.txtNo);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            ok = (ImageView) itemView.findViewById(R.id.ivNext);
        }
    }

    public void setBabyList(List<Baby_Select> babyList) {
        this.babyList = babyList;
        // A full refresh with no per-item change events, so rows are not animated.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.babyList.size();
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are ignored.
        if (itemClickListener != null) {
            Baby_Select model = ((Baby_Select) v.getTag());
            itemClickListener.onItemClick(v, model);
        }
    }

    public void setOnItemClickListener(
            OnRecyclerViewItemClickListener<Baby_Select> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if (babyFilter == null)
            babyFilter = new BabyFilter();

        return babyFilter;
    }

    private class BabyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            /*
             * FilterResults.values: 用來封裝所有過濾之后的資料 FilterResults.count 過濾后的集合大小
             */
            Log.i(TAG, String.valueOf(constraint));

            // A null or empty constraint returns the list currently held, unchanged.
            if (constraint == null || constraint.length() == 0) {
                results.values = babyList;
                results.count = babyList.size();
            } else {
                List<Baby_Select> nBabyList = new ArrayList<Baby_Select>();
                // Scans the list currently held, which after an earlier filter is that filter's
                // result. The match is a case-sensitive prefix test on either field, so "12"
                // matches num "123" but not "312".
                for (Baby_Select baby : babyList) {
                    // 是否從name or num開頭
                    if (baby.getName().startsWith(constraint.toString())
                            || baby.getNum().startsWith(constraint.toString())) {
                        nBabyList.add(baby);
                    }
                }
                results.values = nBabyList;
                results.count = nBabyList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // With zero matches babyList is kept as it was and only refreshed.
            if (results.count == 0)
                notifyDataSetChanged();
            else {
                // values is the List built in performFiltering, so the unchecked cast holds.
                babyList = (List<Baby_Select>) results.values;
                notifyDataSetChanged();
            }

        }

    }

}
