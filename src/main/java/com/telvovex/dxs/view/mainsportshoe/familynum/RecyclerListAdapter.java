/*
 * Shows a reorderable list of family contacts, each row with an avatar chosen from its relation
 * text, a phone number and a delete button. Drag, move and swipe events from an item-touch helper
 * edit the same list the constructor received. Row 0 is pinned: it has no delete button and no
 * drag trigger, cannot be swiped away, and nothing can be moved onto it. Rows are first placed by
 * each entry's sort value, and by list order once isChangeItem is set. Deleting an entry whose
 * userId is -1 only drops it locally; any other entry is deleted by a server request first, and
 * both paths then refresh the owning activity's add-number control.
 */
package com.telvovex.dxs.view.mainsportshoe.familynum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.custom.MyToast;
import com.telvovex.dxs.custom.itemtouchhelper.ItemTouchHelperAdapter;
import com.telvovex.dxs.custom.itemtouchhelper.ItemTouchHelperViewHolder;
import com.telvovex.dxs.custom.itemtouchhelper.OnStartDragListener;
import com.telvovex.dxs.entity.Family;
import com.telvovex.dxs.entity.OrderResult;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.Md5Utils;
import com.telvovex.dxs.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Starts empty but the constructor points it at the caller's list, so moves, swipes and
     * deletions change the caller's list too.
     */
    private List<Family> mItems = new ArrayList<>();
    private Context context;
    /**
     * Created by the first server deletion and reused by later ones.
     */
    private HttpUtil mhttp;
    private OnStartDragListener mDragStartListener;
    /**
     * Its add-number view is shown or hidden after each deletion.
     */
    private FamilyActivity activity;
    /**
     * Chooses the binding mode in onBindViewHolder: false places rows by sort value, true by list
     * order; this class sets it only after a successful server deletion.
     */
    public boolean isChangeItem;
    /**
     * Holds the same list object as mItems; onItemMove assigns that same list to it again.
     */
    public List<Family> list=new ArrayList<Family>();

    public RecyclerListAdapter(Context ctx, OnStartDragListener dragStartListener, List<Family> lt) {
        mDragStartListener = dragStartListener;
        mItems = lt;
        context = ctx;
        list=lt;
        // Throws ClassCastException unless the context is a FamilyActivity, so the adapter can
        // only be used inside that activity.
        activity = (FamilyActivity) context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_family, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Recycled views keep their earlier visibility, so each bind sets it: row 0 hides its
        // delete button and every other row shows it.
        holder.btn_delete.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Until the list has been changed, each row shows the item whose sort value matches it
        if (!isChangeItem) {
            // Sort values are 1-based, so position 2 shows the entry whose sort is 3; if two
            // entries share a value, the first in the list wins.
            for (int i = 0; i < mItems.size(); i++) {
                Family f = mItems.get(i);
                if (position + 1 == f.getSort()) {
                    holder.tv_family_name.setText(f.getFamily_relation());
                    holder.tv_family_phoneNum.setText(f.getFamily_phoneNum());
                    setPhoto(f, holder);
                    break;
                }
            }
        } else {
            // After a change the list order is the display order, because moves and removals edit
            // mItems directly.
            Family f = mItems.get(position);
            holder.tv_family_name.setText(f.getFamily_relation());
            holder.tv_family_phoneNum.setText(f.getFamily_phoneNum());
            setPhoto(f, holder);
        }

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.qinqinghao_delete_confirm)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // the row's position now: a drag moves rows without binding them again
                                int at = holder.getAdapterPosition();
                                if (mItems.get(at).getUserId() == -1) {
                                    mItems.remove(mItems.get(at));
                                    // Six is the limit: with 6 entries left the add control hides,
                                    // with 5 it shows again.
                                    if (mItems.size() >= 6)
                                        activity.tv_add_familyNum.setVisibility(View.GONE);
                                    else
                                        activity.tv_add_familyNum.setVisibility(View.VISIBLE);
                                    // The removal shifts positions, so rows must switch to
                                    // list-order binding before the full refresh; it is a change
                                    // to upload on leaving, as a swipe is.
                                    ((RecyclerListFragment) mDragStartListener).markChanged();
                                    notifyDataSetChanged();
                                } else {
                                    // The task captures the entry at this position when it is
                                    // built, before the request starts.
                                    new deleteAsyncTask(at).execute();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null);
                builder.setCancelable(false);
                builder.show();
            }
        });
        // Touching a row other than 0 starts a drag; returning false lets the touch go on to the
        // row's normal handling.
        if (position != 0) {
            holder.mlinear.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }

    }


    /**
     * Compares the relation text with string resources for the current configuration, and the
     * first group that matches sets the avatar; anything else gets the default portrait. The
     * relation must be non-null, since equals is called on it.
     */
    private void setPhoto(Family f, ItemViewHolder holder) {
        if (f.getFamily_relation().equals(context.getResources().getString(R.string.father_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.family_uncle_text))) {
            //爸爸
            holder.iv.setBackgroundResource(R.drawable.father);
        } else if (f.getFamily_relation().equals(context.getResources().getString(R.string.mom_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.family_ayi_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.family_gugu_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.family_guma_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.family_xiaoyi_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.family_yima_text))) {
            //妈妈
            holder.iv.setBackgroundResource(R.drawable.mom);
        } else if (f.getFamily_relation().equals(context.getResources().getString(R.string.grandfather_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.grandpa_text))) {//爷爷
            holder.iv.setBackgroundResource(R.drawable.grdfather);
        } else if (f.getFamily_relation().equals(context.getResources().getString(R.string.grandmother_text)) ||
                f.getFamily_relation().equals(context.getResources().getString(R.string.grandma_text))) {
            //奶奶
            holder.iv.setBackgroundResource(R.drawable.grdmom);
        } else {
            //默认
            holder.iv.setBackgroundResource(R.drawable.studentcard_head_portrait);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Swiping row 0 leaves the list unchanged and sends no notification.
        if (position != 0) {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Refusing the move keeps row 0 in place.
        if (toPosition == 0)
            return false;
        // Remove then insert shifts the entries in between: moving 1 to 3 turns [A,B,C,D] into
        // [A,C,D,B].
        Family f = mItems.remove(fromPosition);
        mItems.add(toPosition, f);
        notifyItemMoved(fromPosition, toPosition);
        list=mItems;
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the row's views once and recolours the row while the touch helper has it selected.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView iv;//头像
        TextView tv_family_name;
        TextView tv_family_phoneNum;
        Button btn_delete;
        LinearLayout mlinear;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv_family_photo);
            tv_family_name = (TextView) itemView.findViewById(R.id.tv_family_name);
            tv_family_phoneNum = (TextView) itemView.findViewById(R.id.tv_family_phoneNum);
            btn_delete = (Button) itemView.findViewById(R.id.bt_family_delete);
            mlinear=(LinearLayout)itemView.findViewById(R.id.linearLayout_itemtouchhelper);
        }

        @Override
        public void onItemSelected() {
            // Light grey while selected; onItemClear restores white.
            itemView.setBackgroundColor(Color.rgb(192, 192, 192));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    //删除
    class deleteAsyncTask extends AsyncTask<String, String, Object> {
        /**
         * The entry at the row confirmed. The entry is kept, not its position, so a move while the
         * request runs neither sends nor removes another entry.
         */
        private Family item;
        /**
         * Built on the UI thread in onPreExecute and read later in doInBackground.
         */
        private JSONObject mObject;

        public deleteAsyncTask(int positon) {
            super();
            item = mItems.get(positon);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkUtil mNetworkUtil = new NetworkUtil();
            mNetworkUtil.checkNetworkState(context);
            // Shared by every deletion task of this adapter.
            if (mhttp == null)
                mhttp = new HttpUtil(context.getApplicationContext());
            mObject = new JSONObject();
            try {
                mObject.put("terId",MyApplication.terId);
                mObject.put("userId", item.getUserId());
                mObject.put("account", MyApplication.userName);
                // The password is sent MD5-encoded.
                mObject.put("password", Md5Utils.encode(MyApplication.passWord));
                // Logging a copy lets the password be replaced with asterisks without changing the
                // body that is sent.
                JSONObject logObject = new JSONObject(mObject.toString());
                logObject.put("password", "***");
                LogUtil.e("mObject", logObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            String s;
            try {
                // Any exception becomes null, which onPostExecute reports as a lost connection.
                s = mhttp.executeVolley("post", "userattent/deleteFamily", mObject);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return s;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(Object result) {
            try {
                if (result == null) {//没网络/服务器关闭
                    MyToast.makeText(context.getResources().getString(R.string.disconnectnet));
                } else {
                    String str = (String) result;
                    Gson gson = new Gson();
                    // A reply that cannot be parsed throws, is caught below, and shows no message.
                    OrderResult deleteResult = gson.fromJson(str, OrderResult.class);
                    if (!deleteResult.IsSuccess) {
                        MyToast.makeText(deleteResult.Msg);
                    } else {
                        mItems.remove(item);
                        if (mItems.size() >= 6)
                            activity.tv_add_familyNum.setVisibility(View.GONE);
                        else
                            activity.tv_add_familyNum.setVisibility(View.VISIBLE);
                        // Set before the refresh because a removal leaves a gap in the sort
                        // values: with sorts 1 to 4 and sort 2 removed, position 1 would look for
                        // sort 2 and find none.
                        isChangeItem = true;
                        notifyDataSetChanged();
                        MyToast.makeText(deleteResult.Msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
