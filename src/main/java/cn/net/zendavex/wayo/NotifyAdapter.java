/*
 * Turns the shared list of NotifysData into rows of the list_news layout, each showing a date,
 * content text and a thumbnail. Rows alternate between two notice colours, and the activity
 * refreshes the view by calling notifyDataSetChanged after changing the list in place.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

@SuppressLint("InflateParams")
public class NotifyAdapter extends BaseAdapter {
	Context mContext;
	String TAG = getClass().getSimpleName();
	List<NotifysData> notifysDatas;
	boolean isNews;
	private LayoutInflater mInflater;

	public NotifyAdapter(Context ctx, List<NotifysData> notifysDatas) {
		this.notifysDatas = notifysDatas;
		this.mContext = ctx;
		this.mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
	 * redraw.
	 */
	public void setDatas(List<NotifysData> notifysDatas) {
		this.notifysDatas = notifysDatas;
	}

	@Override
	public int getCount() {
		return notifysDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return notifysDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not identify an item across a refill.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder;
		// Recycled rows keep their NewsHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_news, null);
			holder = new NewsHolder();
			holder.news_layout = (RelativeLayout) convertView
					.findViewById(R.id.news_layout);
			holder.news_pic = (ImageView) convertView
					.findViewById(R.id.news_pic);
			holder.news_date = (TextView) convertView
					.findViewById(R.id.news_date);
			holder.news_content = (TextView) convertView
					.findViewById(R.id.news_content);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}

		// Even positions use notify_list1 and odd positions use notify_list2; for example,
		// position 4 gives 4 % 2 = 0, so notify_list1.
		if (position % 2 == 0) {
			holder.news_layout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.notify_list1));
		} else {
			holder.news_layout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.notify_list2));
		}

		String pic = notifysDatas.get(position).getNewsPic();
		holder.news_date.setText(notifysDatas.get(position).getNewsDate());
		holder.news_content.setText(notifysDatas.get(position).getNewsContent());
		Transformation transformation = new RoundedTransformationBuilder()
				.borderColor(Color.WHITE).borderWidthDp(5).cornerRadiusDp(30)
				.oval(false).build();
		// A URL is loaded with the white 5dp border and 30dp rounded corners but without fit(). A
		// null or empty thumb shows the news_frame drawable instead.
		if (pic != null && !pic.isEmpty()) {
			Picasso.with(mContext).load(pic).transform(transformation)
					.into(holder.news_pic);
		} else {
			Picasso.with(mContext).load(R.drawable.news_frame)
					.into(holder.news_pic);
		}
		return convertView;
	}

	static class NewsHolder {
		RelativeLayout news_layout;
		TextView news_date;
		TextView news_content;
		ImageView news_pic;
	}

}
