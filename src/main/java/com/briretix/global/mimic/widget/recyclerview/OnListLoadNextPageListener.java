/*
 * A single-method callback that is passed a View when invoked.
 */
package com.briretix.global.mimic.widget.recyclerview;

import android.view.View;

/**
 * RecyclerView加载下一页
 */
public interface OnListLoadNextPageListener {
  void onLoadNextPage(View view);
}
