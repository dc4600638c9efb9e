/*
 * Lists picture groups, each row showing a date and a horizontal strip of that group's pictures.
 * For every bound row, getView creates a PicAdapter over the group's picture list and sets it on
 * the strip. Tapping a picture opens ShowPicActivity with that picture's full-size file and a flag
 * marking the launch as coming from this service list.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.List;

public class PicCategoryAdapter extends BaseAdapter {
	String TAG = getClass().getSimpleName();
	private LayoutInflater mInflater;
	List<PicCategoryData> picCategoryDatas;
	Context mContext;
	Activity act;

	public PicCategoryAdapter(Context ctx, Activity act,
			List<PicCategoryData> picCategoryDatas) {
		this.picCategoryDatas = picCategoryDatas;
		mContext = ctx;
		this.act = act;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Swaps in a new list reference and redraws; getCount, getView and the tap handlers all read
	 * whichever list is current.
	 */
	public void setDatas(List<PicCategoryData> picCategoryDatas) {
		this.picCategoryDatas = picCategoryDatas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picCategoryDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return picCategoryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class CategoryHolder {
		HorizontalListView pic_scrollview;
		TextView tvDate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pic_category_list, null);
			holder = new CategoryHolder();
			holder.pic_scrollview = (HorizontalListView) convertView
					.findViewById(R.id.pic_scrollview);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		String date = picCategoryDatas.get(position).getDate();
		Log.i(TAG, "date=" + date);
		holder.tvDate.setText(date);
		// Created fresh on every bind, recycled rows included, so the strip always shows the group
		// at this position.
		final PicAdapter picAdapter = new PicAdapter(mContext,
				picCategoryDatas.get(position).getPicDatas());
		holder.pic_scrollview.setAdapter(picAdapter);
		// These padding values are raw pixels, not dp.
		holder.pic_scrollview.setPaddingRelative(10, 10, 10, 10);
		holder.pic_scrollview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Uses the captured row position plus the tapped index and reads the list
						// at tap time, so a list swapped in by setDatas is consulted rather than
						// the one bound.
						String picfile = picCategoryDatas.get(position)
								.getPicDatas().get(pos).getPic_file();
						Intent intent = new Intent(mContext,
								ShowPicActivity.class);
						intent.putExtra("main_url", picfile);
						intent.putExtra("b_name", "照片");
						intent.putExtra("fromService", true);
						mContext.startActivity(intent);
					}
				});
		return convertView;
	}
}
