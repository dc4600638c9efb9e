/*
 * Shows a row of picture thumbnails and lets the user delete pictures that are not flagged as baby
 * pictures. getView binds each PicData to a recycled row. It loads the thumbnail through Picasso
 * with a rounded, bordered transformation, and it wires the delete icon to a confirmation dialog.
 * Confirming starts DelPicTask, which posts the user id and picture number in the background. On a
 * success reply, its UI-thread callback removes the matching entry from the list and refreshes the
 * view. The adapter keeps and mutates the very list object passed to its constructor.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.net.zendavex.wayo.utils.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PicAdapter extends BaseAdapter {
	static String TAG = "PicAdapter";
	private LayoutInflater mInflater;
	private List<PicData> picDatas;
	Context mContext;
	/**
	 * Built once in the constructor and reused for every thumbnail: a white 5dp border, 5dp corner
	 * radius, and not oval.
	 */
	Transformation mTransformation;

	public PicAdapter(Context ctx, List<PicData> picDatas) {
		this.picDatas = picDatas;
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		mTransformation = new RoundedTransformationBuilder()
				.borderColor(Color.WHITE).borderWidthDp(5).cornerRadiusDp(5)
				.oval(false).build();
	}

	@Override
	public int getCount() {
		return picDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return picDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift once a deletion removes an earlier entry.
		return position;
	}

	/**
	 * Caches a row's two image views so recycled rows skip findViewById.
	 */
	private static class PicHolder {
		public ImageView ivImage;
		public ImageView ivDel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pic_list, null);
			holder = new PicHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (PicHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row may still carry the other
		// state from its previous item.
		boolean isBaby = picDatas.get(position).isBaby();
		// Captured as final so the dialog and the task delete by picture number rather than
		// position, since positions can change before the user confirms.
		final int p_no = picDatas.get(position).getPic_no();
		if (isBaby) {
			holder.ivDel.setVisibility(View.GONE);
		} else {
			holder.ivDel.setVisibility(View.VISIBLE);
			holder.ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							mContext);
					dialog.setTitle("删除照片");
					dialog.setMessage("\u662f\u5426\u7889\u8ba4\u5220\u9664\u7167\u7247?");
					// The positive button only dismisses the dialog; the deletion runs from the
					// negative button below.
					dialog.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					dialog.setNegativeButton("\u7889\u5b9a",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reads the global user id at the moment of confirmation, not
									// when the row was bound.
									new DelPicTask(GlobalValues.g_user_id,
											p_no).execute();
									dialog.cancel();
								}
							});
					dialog.show();
				}
			});
		}
		String thumbfile = picDatas.get(position).getThumb_file();
		String picfile = picDatas.get(position).getPic_file();
		Log.i(TAG, "file="+picfile);
		// Loads the thumbnail rather than the full picture, centre-cropped to pic_image_dim on
		// each side. skipMemoryCache stops Picasso from reusing a bitmap held in its memory cache.
		Picasso.with(mContext).load(thumbfile).centerCrop().resizeDimen(R.dimen.pic_image_dim, R.dimen.pic_image_dim)
				.placeholder(R.drawable.service_pic_blank)
				.transform(mTransformation).skipMemoryCache()
				.into(holder.ivImage);

		return convertView;
	}

	/**
	 * Sends the delete request off the UI thread. The varargs passed to execute are ignored; every
	 * input arrives through the constructor.
	 */
	private class DelPicTask extends AsyncTask<String, Integer, String> {
		String id;
		int p_no;

		public DelPicTask(String id, int p_no) {
			this.id = id;
			this.p_no = p_no;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the status is not 200 or when any exception is thrown, and
			// onPostExecute treats empty as a failed deletion.
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(
					WebAPI.DelServicePicAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", id));
			values.add(new BasicNameValuePair("p_no", "" + p_no));
			Log.i(TAG, "id=" + id);
			try {
				// Building the form entity can throw for an unsupported encoding, so it sits
				// inside the try.
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					Log.i(TAG, retSrc);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retSrc;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(String result) {
			// An empty result shows a failure alert. A reply whose isSuccess is false or missing
			// (optBoolean then yields false) leaves the list unchanged without any message.
			// Malformed JSON is only logged.
			if (!result.isEmpty()) {
				try {
					JSONObject resp = new JSONObject(result);
					boolean isSuccess = resp.optBoolean("isSuccess");
					if (isSuccess) {
						// Removes only the first entry with a matching picture number and notifies
						// the list so the row disappears; the break also avoids stepping past the
						// index that shifted after remove.
						for (int i = 0; i < picDatas.size(); i++) {
							if (p_no == picDatas.get(i).pic_no) {
								picDatas.remove(i);
								PicAdapter.this.notifyDataSetChanged();
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				new ShowAlertDialog(mContext).showCustomMessage(mContext.getString(R.string.app_name), "删除失败");
			}
			super.onPostExecute(result);
		}
	}

}
