/*
 * RecyclerView adapter that keeps its own list of items and updates through DiffUtil, so only
 * changed rows are notified. Identity and content checks go to AdapterHelper, which consults the
 * recycler's comparator procedures; creation, binding and view types also go through the helper.
 * Each update diffs the stored list against the new one, replaces the stored contents, then
 * dispatches the changes.
 */
package cn.telralix.DynamicRecycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;

import com.google.appinventor.components.runtime.util.YailList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecyclerDiffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterHelper.PositionProcessor {
	private final List<Object> itemList;
	private final AdapterHelper adapterHelper;

	private static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	private static class DiffCallback extends DiffUtil.Callback {
		private final List<Object> oldList;
		private final List<Object> newList;
		private final AdapterHelper adapterHelper;
		private DiffCallback(List<Object> oldList, List<Object> newList, AdapterHelper helper) {
			this.oldList = oldList;
			this.newList = newList;
			this.adapterHelper = helper;
		}

		@Override
		public int getOldListSize() {
			return this.oldList.size();
		}

		@Override
		public int getNewListSize() {
			return this.newList.size();
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			return adapterHelper.areItemsTheSame(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			return adapterHelper.areContentsTheSame(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
		}
	}

	public RecyclerDiffAdapter(YailList data, DynamicComponent component) {
		this.itemList = new ArrayList<>();
		this.adapterHelper = new AdapterHelper(component);

		// The first diff runs against the empty list, so every initial item arrives as an
		// insertion.
		updateYailList(data);
	}

	public void updateYailList(YailList data) {
		// Arrays.asList gives a fixed-size view of the array; updateList only copies from it.
		updateList(Arrays.asList(data.toArray()));
	}

	/**
	 * Returns the live list; changing it directly bypasses diffing and sends the RecyclerView no
	 * notifications.
	 */
	public List<Object> getItemList() {
		return this.itemList;
	}

	public void updateList(List<Object> newItems) {
		// The callback holds itemList itself rather than a copy, so the diff must be computed
		// before the list is cleared. Dispatching comes last so getItemCount already reports the
		// new size when the notifications arrive. The diff runs on the calling thread.
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(this.itemList, newItems, adapterHelper));
		itemList.clear();
		itemList.addAll(newItems);
		result.dispatchUpdatesTo(this);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		adapterHelper.bindHolderView(position, holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(adapterHelper.createHolderView(parent, viewType));
	}

	@Override
	public int getItemViewType(int position) {
		return adapterHelper.getViewType(position, super.getItemViewType(position));
	}

	@Override
	public int getItemCount() {
		return this.itemList.size();
	}

	@Override
	public int onViewPosition(int position) {
		return position + 1;
	}
}
