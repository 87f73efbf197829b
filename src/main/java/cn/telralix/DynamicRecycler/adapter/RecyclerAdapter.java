/*
 * RecyclerView adapter over a YailList that hands view creation, binding and view typing to
 * AdapterHelper and rebinds everything whenever the list is replaced.
 */
package cn.telralix.DynamicRecycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;

import com.google.appinventor.components.runtime.util.YailList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterHelper.PositionProcessor {
	private YailList data;
	private final AdapterHelper adapterHelper;

	private static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public RecyclerAdapter(YailList data, DynamicComponent component) {
		this.data = data;
		adapterHelper = new AdapterHelper(component);
	}

	public void updateData(YailList list) {
		this.data = list;
		// Replacing the whole list gives no per-item change information, so every visible item is
		// rebound.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return this.data.size();
	}

	@Override
	public int getItemViewType(int index) {
		// super supplies 0, the type used when the helper's provider is absent or fails.
		return adapterHelper.getViewType(index, super.getItemViewType(index));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		adapterHelper.bindHolderView(position, holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerAdapter.ViewHolder(adapterHelper.createHolderView(parent, viewType));
	}

	@Override
	public int onViewPosition(int position) {
		// Converts the layout manager's 0-based position to the 1-based index the procedures see,
		// matching AdapterHelper's index + 1.
		return position + 1;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView view) {
		super.onDetachedFromRecyclerView(view);
	}
}
