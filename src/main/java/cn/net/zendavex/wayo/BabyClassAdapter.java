/*
 * Shows a list of Baby_Class records in a list view and lets the user remove one after confirming.
 * getView inflates one of two row layouts based on the record's area, caches the row's views in
 * BabyHolder and binds four text fields. The row's delete icon opens a confirmation dialog. If the
 * network is up, confirming opens a loading dialog and starts DeleteBaby, which posts the ids to
 * the delete API off the UI thread. Its onPostExecute removes the row when the JSON reply reports
 * success, then closes the loading dialog. mShowAlertDialog is shared between the click handler
 * that opens it and the task that closes it.
 */
package cn.net.zendavex.wayo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BabyClassAdapter extends BaseAdapter{

	/**
	 * Used to inflate rows, build dialogs and toasts, and read string resources.
	 */
	Context mContext;
	/**
	 * The constructor replaces this list with the caller's list by reference, so a successful
	 * delete also removes the item from the caller's list.
	 */
	List<Baby_Class> babyList = new ArrayList<Baby_Class>();
	private LayoutInflater mInflater;
	String TAG = getClass().getSimpleName();
	/**
	 * Set when a delete starts, then closed and set to null in DeleteBaby.onPostExecute; null
	 * while no delete is running.
	 */
	ShowAlertDialog mShowAlertDialog;

	public BabyClassAdapter(Context ctx, List<Baby_Class> babyList) {
		mContext = ctx;
		this.babyList = babyList;
		mInflater = LayoutInflater.from(ctx);

	}
	
	public List<Baby_Class> getBabyList() {
		return babyList;
	}

	/**
	 * notifyDataSetChanged makes the list view call getCount and getView again for the new list.
	 */
	public void setBabyList(List<Baby_Class> babyList) {
		this.babyList = babyList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BabyHolder holder = null;
		// The layout is picked only when a new row is inflated: area 1 gives list_baby_class, any
		// other value gives list_baby_class1. A recycled row keeps the layout it already has.
		if (convertView == null) {
			if (babyList.get(position).getArea()==1) {
				convertView = mInflater.inflate(R.layout.list_baby_class, null);
			}else {
				convertView = mInflater.inflate(R.layout.list_baby_class1, null);
			}

			holder = new BabyHolder();
			holder.babyAge = (TextView) convertView
					.findViewById(R.id.month);
			holder.babyWeek = (TextView) convertView
					.findViewById(R.id.week);
			holder.babyDate = (TextView) convertView
					.findViewById(R.id.date);
			holder.babyAbsent = (TextView) convertView
					.findViewById(R.id.status);
			holder.babyDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (BabyHolder) convertView.getTag();
		}

		holder.babyAge.setText(babyList.get(position).getAge());
		holder.babyWeek.setText(babyList.get(position).getWeek());
		holder.babyDate.setText(babyList.get(position).getDate());
		holder.babyAbsent.setText(babyList.get(position).getAbsent());
		// A new listener is set on every bind, so it uses the position of the row as currently
		// bound.
		holder.babyDelete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("移除资料");
				dialog.setMessage("是否碉认移除此笔资料?");
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				// The negative button carries the confirming action; the positive button only
				// cancels the dialog.
				dialog.setNegativeButton("碉定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// With no network, a message is shown instead and no task or
								// loading dialog is created.
								if (AppNetworkStatus
										.isNetworkAvailable(mContext)) {
									mShowAlertDialog = new ShowAlertDialog(
											mContext);
									mShowAlertDialog.setLoadingDialog(
											mContext.getString(R.string.app_name),
											"移除资料中");
									Log.i(TAG,
											"Remove b_no=" + GlobalValues.g_b_no);
									Log.i(TAG,
											"Remove t_no=" + GlobalValues.g_t_no);
									Log.i(TAG,
											"Remove l_no=" + babyList.get(position).getL_no());
									// Appending "" turns the global b_no and t_no into strings;
									// l_no comes from the record at this position.
									new DeleteBaby(position,GlobalValues.g_b_no + "",
											GlobalValues.g_t_no + "",babyList.get(position).getL_no()).execute();
								} else {
									new ShowAlertDialog(mContext).showCustomMessage(
											mContext.getString(R.string.app_name),
											"您网路未开启");
								}
							}
						});
				dialog.show();
			}
		});
		return convertView;
	}



	static class BabyHolder {
		TextView babyAge;
		TextView babyWeek;
		TextView babyDate;
		TextView babyAbsent;
		ImageView babyDelete;
	}
	@Override
	public int getCount() {
		return babyList.size();
	}

	@Override
	public Object getItem(int position) {
		return babyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}
	private class DeleteBaby extends AsyncTask<String, Integer, String> {
		String b_no,t_no,l_no;
		/**
		 * The index removed from babyList when the server reports success.
		 */
		int pos;
		public DeleteBaby(int pos,String b_no, String t_no,String l_no) {
			this.b_no = b_no;
			this.t_no = t_no;
			this.l_no = l_no;
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays "" when the status is not 200 or any exception occurs; onPostExecute treats
			// that as failure.
			String retSrc = "";
			HttpPost httpRequest = new HttpPost(
					WebAPI.DeleteCourseAPI);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("b_no", b_no));
			values.add(new BasicNameValuePair("t_no", t_no));
			values.add(new BasicNameValuePair("l_no", l_no));
			try {
				// 设置请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				// 取得HttpClient 
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 请求HttpClient，取得HttpResponse
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 请求成功 
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取得返回的字符串 
					retSrc = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					Log.i(TAG,retSrc);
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

			if (!result.isEmpty()) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// optBoolean gives false when the key is missing. For example,
					// {"isSuccess":true} with pos 2 removes the third record and refreshes the
					// list.
					boolean isSuccess = jsonResult.optBoolean("isSuccess");
					if (isSuccess) {
						Log.i(TAG, "pos="+pos);
						babyList.remove(pos);
						notifyDataSetChanged();
						Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON closes the loading dialog here without a toast, and clearing
					// the field makes the later null check skip a second close.
					mShowAlertDialog.closeLoadingDialog();
					mShowAlertDialog = null;
					e.printStackTrace();
				}
			} else {
				new ShowAlertDialog(mContext).showCustomMessage(mContext.getString(R.string.app_name), "删除失败");
			}
			// Null check needed because the JSON-error path has already closed the dialog and
			// cleared the field.
			if (mShowAlertDialog != null) {
				mShowAlertDialog.closeLoadingDialog();
			}
			mShowAlertDialog = null;
			super.onPostExecute(result);
		}

	}
}
