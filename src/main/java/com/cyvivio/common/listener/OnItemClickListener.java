/*
 * Reports a RecyclerView item click with the holder, the item of type G, and its position.
 */
package com.cyvivio.common.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener<G> {

    void onItemClick(RecyclerView.ViewHolder holder, G g, int position);
}
