/*
 * Lets the user pick a start and end date for one book and then opens either DrawActivity with
 * that range or EbookActivity for the book. Both date labels start at today's date in yyyy-MM-dd
 * form. The two date listeners write into calStart and calEnd and refresh a label only when the
 * range stays ordered. The query button sends the label texts, not the calendars, so whatever the
 * labels show is what DrawActivity receives.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class IEPActivity extends Activity {

	private final String TAG = this.getClass().getSimpleName();

	Context mContext;
	ShowAlertDialog mShowAlertDialog;
	SharedPreferences mSharedPreferences;
	ProgressDialog pDialog;

	TextView tvStartDate, tvEndDate;
	ImageView btnQuery, btnBack, btnEBook;
	String b_no;

	/**
	 * Fixed at creation time and used only as today's date, both for the initial labels and as the
	 * date every picker dialog opens on.
	 */
	private Calendar m_Calendar = Calendar.getInstance();
	private Calendar calStart = Calendar.getInstance();
	private Calendar calEnd = Calendar.getInstance();
	/**
	 * Both labels and the extras sent to DrawActivity use this pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);

	DatePickerDialog.OnDateSetListener datepickerStart = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// calStart keeps the picked date even when the label is left unchanged, and the end
			// listener compares against it.
			calStart.set(Calendar.YEAR, year);
			calStart.set(Calendar.MONTH, monthOfYear);
			calStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// Start may equal end. For example, start 2014-07-09 against end 2014-07-09 updates
			// the label, but start 2014-07-10 does not.
			if (calStart.compareTo(calEnd) <= 0) {
				tvStartDate.setText(sdf.format(calStart.getTime()));
			}
		}
	};

	DatePickerDialog.OnDateSetListener datepickerEnd = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			calEnd.set(Calendar.YEAR, year);
			calEnd.set(Calendar.MONTH, monthOfYear);
			calEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// Unlike the start check this is strict, so picking an end equal to the stored start
			// leaves the end label unchanged.
			if (calStart.compareTo(calEnd) < 0) {
				tvEndDate.setText(sdf.format(calEnd.getTime()));
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_iep);

		/* 宣告mContext為目前Activity */
		mContext = this;
		btnBack = (ImageView) findViewById(R.id.ivBack);
		btnQuery = (ImageView) findViewById(R.id.btnQuery);
		btnEBook = (ImageView) findViewById(R.id.btnEbook);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		String nowDate = sdf.format(m_Calendar.getTime());
		tvStartDate.setText(nowDate);
		tvEndDate.setText(nowDate);
		b_no = getIntent().getExtras().getString("b_no");

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tvStartDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens on today's date rather than the date last chosen.
				DatePickerDialog dialog = new DatePickerDialog(mContext,
						datepickerStart, m_Calendar.get(Calendar.YEAR),
						m_Calendar.get(Calendar.MONTH),
						m_Calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		tvEndDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(mContext,
						datepickerEnd, m_Calendar.get(Calendar.YEAR),
						m_Calendar.get(Calendar.MONTH),
						m_Calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		btnQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DrawActivity.class);
				// The book number is passed on exactly as received, so DrawActivity gets the same
				// "b_no" extra this screen was started with.
				intent.putExtra("b_no", b_no);
				intent.putExtra("start", tvStartDate.getText().toString());
				intent.putExtra("end", tvEndDate.getText().toString());
				startActivity(intent);
			}
		});

		btnEBook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EbookActivity.class);
				intent.putExtra("b_no", b_no);
				startActivity(intent);
			}
		});
	}
}
