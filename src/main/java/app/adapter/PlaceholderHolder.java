/*
 * A plain ViewHolder that only wraps the given view. Its protected constructor limits creation to
 * subclasses and this package.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 占位ViewHolder
 */
public class PlaceholderHolder extends RecyclerView.ViewHolder {
  protected PlaceholderHolder(View itemView) {
    super(itemView);
  }
}
