/*
 * Stand-in for the TouchGallery library, which is not served: one page per picture URL, each an
 * ImageView that Picasso loads the picture into.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> resources;

	public UrlPagerAdapter(Context context, List<String> resources) {
		this.context = context;
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page is a plain ImageView in this stub, so it can't be pinch-zoomed as the
		// library's pages can.
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (!resources.get(position).isEmpty()) {
			Picasso.with(context).load(resources.get(position)).into(page);
		}
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
