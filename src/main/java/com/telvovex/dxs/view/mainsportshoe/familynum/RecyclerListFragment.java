package com.telvovex.dxs.view.mainsportshoe.familynum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.dxs.custom.itemtouchhelper.ItemTouchHelperViewHolder;
import com.telvovex.dxs.custom.itemtouchhelper.OnStartDragListener;
import com.telvovex.dxs.entity.Family;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲情号列表：拖动排序（第 0 行固定）、滑动删除。排序、滑动删除或删除本地新增项后 dataChanges 为整个新列表，
 * FamilyActivity 离开时据此上传。
 */
public class RecyclerListFragment extends Fragment implements OnStartDragListener {

	public RecyclerListAdapter adapter;
	/** 有改动时为调整后的整个列表，否则为空 */
	public List<Family> dataChanges = new ArrayList<Family>();
	/** FamilyActivity 新增一项后置 true，回到本页时刷新列表 */
	public boolean ischangeItem;
	private ArrayList<Family> datas;
	private ItemTouchHelper mItemTouchHelper;

	public RecyclerListFragment() {
		this(new ArrayList<Family>());
	}

	public RecyclerListFragment(ArrayList<Family> datas) {
		this.datas = datas;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// made in code: it needs no layout attributes
		return new RecyclerView(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new RecyclerListAdapter(getActivity(), this, datas);
		RecyclerView recyclerView = (RecyclerView) view;
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		mItemTouchHelper = new ItemTouchHelper(new TouchCallback());
		mItemTouchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ischangeItem) {
			ischangeItem = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	/** 列表顺序已变：此后按列表顺序显示，并记下要上传的列表 */
	void markChanged() {
		adapter.isChangeItem = true;
		dataChanges = adapter.list;
	}

	/** 拖动由 onStartDrag 发起（不用长按）；第 0 行既不能拖也不能滑 */
	class TouchCallback extends ItemTouchHelper.Callback {
		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			if (viewHolder.getAdapterPosition() == 0) {
				return makeMovementFlags(0, 0);
			}
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
					ItemTouchHelper.START | ItemTouchHelper.END);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			if (!adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition())) {
				return false;
			}
			markChanged();
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			adapter.onItemDismiss(viewHolder.getAdapterPosition());
			markChanged();
			FamilyActivity activity = (FamilyActivity) getActivity();
			activity.tv_add_familyNum.setVisibility(datas.size() >= 6 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
				((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
			}
			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			if (viewHolder instanceof ItemTouchHelperViewHolder) {
				((ItemTouchHelperViewHolder) viewHolder).onItemClear();
			}
		}
	}
}
