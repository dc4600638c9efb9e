/*
 * Shows one question from the lesson's course list in GlobalValues, picked by the index passed as
 * the "c_id" extra, and records the tapped answer on that shared course object. Each answer opens
 * a new copy of this screen for the next index. The last index hands over to
 * LessonLastCourseActivity, which reads the stored answers back. The header shows age and week for
 * type 0 and a date otherwise, and the leave button appears only on the first question.
 */
package cn.net.zendavex.wayo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LessonCourseActivity extends Activity {

	private final String TAG = this.getClass().getSimpleName();

	Context mContext;
	SharedPreferences mSharedPreferences;
	ShowAlertDialog mShowAlertDialog;

	Baby_Course baby_Course = null;
	TextView tvAge, tvWeek, tvZone, tvName, tvGoal, tvA, tvB, tvC, tvAct,
			tvQ, bName, bName2, bDate;
	ImageView btback, leave;
	int c_id;

	LinearLayout baby, baby2;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course);
		mContext = this;

		// Index into GlobalValues.g_Baby_Courses; each screen in the chain gets its value from the
		// screen before it.
		c_id = this.getIntent().getExtras().getInt("c_id");

		tvAge = (TextView) findViewById(R.id.age);
		tvWeek = (TextView) findViewById(R.id.week);
		tvZone = (TextView) findViewById(R.id.zone);
		tvName = (TextView) findViewById(R.id.name);
		tvGoal = (TextView) findViewById(R.id.goal);
		tvA = (TextView) findViewById(R.id.ans_a);
		tvB = (TextView) findViewById(R.id.ans_b);
		tvC = (TextView) findViewById(R.id.ans_c);
		tvAct = (TextView) findViewById(R.id.act);
		tvQ = (TextView) findViewById(R.id.question);
		leave = (ImageView) findViewById(R.id.btn_leave);

		title = (TextView) findViewById(R.id.title);

		bName = (TextView) findViewById(R.id.b_name);
		bName2 = (TextView) findViewById(R.id.b_name22);

		bDate = (TextView) findViewById(R.id.date);

		baby2 = (LinearLayout) findViewById(R.id.baby2);

		// Type 0 hides the second baby header and shows age range and week; any other type shows
		// that header with the month and day from GlobalValues.
		if (GlobalValues.g_type == 0) {
			baby2.setVisibility(View.GONE);
			tvAge.setText("月龄段:" + GlobalValues.g_age);
			tvWeek.setText(" 周次:" + GlobalValues.g_week);
			bName.setText(GlobalValues.g_b_name);
		} else {
			baby2.setVisibility(View.VISIBLE);
			bDate.setText(GlobalValues.g_month+"月"+GlobalValues.g_day+"日");
			bName2.setText(GlobalValues.g_b_name);
		}

		bName.setText(GlobalValues.g_b_name);
		Log.i(TAG, "GlobalValues.g_b_name=" + GlobalValues.g_b_name);
		// The heading counts from one: c_id 0 shows question 1 and c_id 2 shows question 3.
		title.setText("第" + (c_id + 1) + "题");
		// With no course list, or an index at or past g_course_size, the texts stay as laid out
		// and the answer views get no listeners, so only back and leave respond.
		if (GlobalValues.g_Baby_Courses != null
				&& c_id < GlobalValues.g_course_size) {
			baby_Course = GlobalValues.g_Baby_Courses.get(c_id);

			tvZone.setText(baby_Course.getZone());
			tvName.setText(baby_Course.getName());
			tvAct.setText(baby_Course.getAct());
			tvGoal.setText(baby_Course.getGoal());
			tvQ.setText(baby_Course.getQ());

			tvA.setText(baby_Course.getA());
			tvB.setText(baby_Course.getB());
			tvC.setText(baby_Course.getC());

			// setAns changes the object held in the shared list itself, which is where the summary
			// screen reads the answers from.
			tvA.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					baby_Course.setAns("A");

					changeActivity();
				}
			});

			tvB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					baby_Course.setAns("B");

					changeActivity();
				}
			});

			tvC.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					baby_Course.setAns("C");

					changeActivity();
				}
			});

		}

		btback = (ImageView) findViewById(R.id.btn_back);
		btback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// Opens LeaveActivity with the current user id and baby number taken from GlobalValues.
		leave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, LeaveActivity.class);
				intent.putExtra("id", GlobalValues.g_user_id);
				intent.putExtra("b_no", GlobalValues.g_b_no);
				LessonCourseActivity.this.startActivity(intent);

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {

		// Only the first question in the chain shows the leave button.
		if (c_id == 0)
			leave.setVisibility(View.VISIBLE);
		else
			leave.setVisibility(View.GONE);

		super.onResume();
	}

	private void changeActivity() {
		// With three courses, c_id 2 equals 3 - 1 and opens the summary screen, while c_id 0 or 1
		// opens another question screen.
		if (c_id == GlobalValues.g_course_size - 1) {

			Intent intent = new Intent(mContext, LessonLastCourseActivity.class);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, LessonCourseActivity.class);
			// The size is refreshed from the list before the next screen uses it in its own guard
			// and in this check.
			GlobalValues.g_course_size = GlobalValues.g_Baby_Courses.size();
			// The next screen gets the next index; this screen keeps its own, so after coming
			// back to it, onResume and a new answer still use this question's index.
			intent.putExtra("c_id", c_id + 1);

			this.startActivity(intent);
		}
	}

}
