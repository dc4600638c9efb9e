package cn.net.zendavex.wayo;

import android.view.View;

/**
 * Interface that Listening to the RecyclerView item click 
 *
 * @param <M>
 *            item type
 */
public interface OnRecyclerViewItemClickListener<M> {
	void onItemClick(View view, M item);
}
