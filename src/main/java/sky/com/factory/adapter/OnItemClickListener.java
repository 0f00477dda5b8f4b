/*
 * Receives a clicked row's view and its position in the list.
 */
package sky.com.factory.adapter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
