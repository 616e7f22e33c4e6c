/*
 * setListViewHeightBasedOnChildren fixes a ListView's height to the sum of its rows and dividers.
 * get caches a row's child views in a SparseArray stored as the row's tag, so repeated lookups
 * skip findViewById.
 */
package cn.dorralin.utils;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers: a ListView as tall as all its rows (inside a ScrollView) and the row view-holder.
 */
public class ViewUtils {

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 4 rows of 50 with a divider of 2 give 200 +
        // 2 × 3 = 206.
        params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // 行内控件缓存在行的tag上
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // Assumes the row's tag is unset or already this SparseArray; a tag of any other type
        // throws ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            // A missing id caches null, so findViewById runs again on the next call for that id.
            holder.put(id, child);
        }
        return (T) child;
    }
}
