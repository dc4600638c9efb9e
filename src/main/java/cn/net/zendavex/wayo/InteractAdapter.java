/*
 * Supplies the rows of a message list, one per InterData item. Each row's layout is picked by the
 * item's isB flag. The row shows the time, name and message, plus a picture that Picasso loads
 * with rounded corners, or a fixed frame drawable when the item has no picture URL.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

@SuppressLint("InflateParams")
public class InteractAdapter extends BaseAdapter {
	String TAG = this.getClass().getSimpleName();
	Context mContext;
	List<InterData> interDatas;
	private LayoutInflater mInflater;

	public InteractAdapter(Context ctx, List<InterData> interDatas) {
		this.interDatas = interDatas;
		this.mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
	 * redraw.
	 */
	public void setDatas(List<InterData> interDatas) {
		this.interDatas = interDatas;
	}

	@Override
	public int getCount() {
		return interDatas.size();
	}

	@Override
	public Object getItem(int postion) {
		return interDatas.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The id is the position itself, so ids are not stable across data changes.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so the two layouts never mix through reuse.
		View vInter;
		
		boolean isB = interDatas.get(position).isB();
		if (isB) {
			vInter = mInflater.inflate(R.layout.item_inter_b, null);
		} else {
			vInter = mInflater.inflate(R.layout.item_inter_t, null);
		}

		InterHolder holder = new InterHolder();
		holder.inter_pic = (ImageView) vInter.findViewById(R.id.inter_pic);
		holder.inter_date = (TextView) vInter.findViewById(R.id.inter_date);
		holder.inter_name = (TextView) vInter.findViewById(R.id.inter_name);
		holder.inter_msg = (TextView) vInter.findViewById(R.id.inter_msg);
		vInter.setTag(holder);

		String strPic = interDatas.get(position).getPic();
		holder.inter_date.setText(interDatas.get(position).getTime());
		holder.inter_name.setText(interDatas.get(position).getName());
		holder.inter_msg.setText(interDatas.get(position).getMessage());
		
		// Rounds the corners by 4 dp without clipping to an oval. It is applied only to URL
		// pictures, not to the fallback drawable.
		Transformation transformation = new RoundedTransformationBuilder()
				.cornerRadiusDp(4).oval(false).build();

		// A null or empty URL falls back to the local frame image.
		if (strPic != null && !(strPic.isEmpty())) {
			Picasso.with(mContext).load(strPic)
					.transform(transformation).into(holder.inter_pic);
		} else {
			Picasso.with(mContext).load(R.drawable.news_frame)
					.into(holder.inter_pic);
		}

		return vInter;
	}

	static class InterHolder {
		TextView inter_date;
		TextView inter_name;
		TextView inter_msg;
		ImageView inter_pic;
	}
}
