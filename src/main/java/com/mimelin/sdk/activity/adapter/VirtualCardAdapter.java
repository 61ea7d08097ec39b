/*
 * Shows virtual cards, each with a title, a description and a serial and number that can be
 * copied, in rows that expand and collapse. Rows are not recycled through convertView. Instead
 * itemCache keeps one view per position for the adapter's lifetime, together with its holder and
 * expanded state. Each touch handler acts on ACTION_DOWN and returns false, so the touch is not
 * consumed. Deletion runs through onDelClick: a confirmation dialog, then
 * VirtualCardManager.updateHideStatus, then removal from allList and a refresh on success.
 */
package com.mimelin.sdk.activity.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.voucher.Voucher;
import com.iqiyi.gamesdk.card.api.VirtualCardManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.utils.common.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 虚拟卡列表
 */
public class VirtualCardAdapter extends BaseAdapter {

    Context context;
    /**
     * Keyed by list position, never cleared or evicted. It holds one inflated row for each
     * position shown so far.
     */
    private HashMap<Integer, View> itemCache = new HashMap<Integer, View>();
    /**
     * The constructor replaces this initial list with the caller's list. Deletions in onDelClick
     * therefore remove items from the caller's list as well.
     */
    List<Voucher> allList = new ArrayList<Voucher>();
    private LayoutInflater inflater;

    public VirtualCardAdapter(Context context, List<Voucher> list) {
        this.context = context;
        this.allList = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return allList == null ? 0 : allList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // The voucher is read before the try block, so a position outside allList throws straight
        // out of getView.
        final Voucher voucher = allList.get(position);

        View view = itemCache.get(position);
        try {
            // On a cache miss a fresh row is inflated, and the convertView the framework passed in
            // is ignored.
            if (view == null) {
                final VirtualCardViewHolder holder = new VirtualCardViewHolder();
                convertView = inflater.inflate(R.layout.sliderbar_virtual_card_item, null);

                holder.titleText = (TextView) convertView.findViewById(R.id.virtual_card_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.virtual_card_content);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.virtual_card_delete);
                holder.downIcon = (ImageView) convertView.findViewById(R.id.virtual_card_down);
                holder.copyLayout = (LinearLayout) convertView.findViewById(R.id.virtual_card_copy_layout);
                holder.accountText = (TextView) convertView.findViewById(R.id.virtual_card_account);
                holder.passwordText = (TextView) convertView.findViewById(R.id.virtual_card_password);
                holder.copyAccountText = (TextView) convertView.findViewById(R.id.virtual_card_copy_account);
                holder.copyPasswordText = (TextView) convertView.findViewById(R.id.virtual_card_copy_password);
                holder.pwdLayout = (LinearLayout) convertView.findViewById(R.id.virtual_card_pwd_layout);
                holder.accountLayout = (LinearLayout) convertView.findViewById(R.id.virtual_card_account_layout);
                holder.lineView = (TextView) convertView.findViewById(R.id.virtual_card_line);
                holder.cpPwdLayout = (RelativeLayout) convertView.findViewById(R.id.virtual_card_cp_pwd_layout);
                holder.cpAccountLayout = (RelativeLayout) convertView.findViewById(R.id.virtual_card_cp_account_layout);
                convertView.setTag(holder);
                // The copy area's starting state comes from the String tag that copyLayout carries
                // from the layout resource. "show", in any letter case, starts it expanded with
                // the up arrow.
                if(((String)holder.copyLayout.getTag()).equalsIgnoreCase("show")){
                    holder.downIcon.setImageResource(R.drawable.up);
                    holder.copyLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.downIcon.setImageResource(R.drawable.down);
                    holder.copyLayout.setVisibility(View.GONE);
                }

            } else {
                // On a cache hit the position gets back its own earlier view, keeping its expanded
                // state.
                convertView = (View) itemCache.get(position);
            }

            final VirtualCardViewHolder holder = (VirtualCardViewHolder) convertView.getTag();
            // Putting the view in the cache on every bind is harmless: a hit stores the same view
            // under the same key again.
            itemCache.put(position, convertView);

            holder.titleText.setText(voucher.getCardName());
            holder.contentText.setText(voucher.getCardDesc());

            // Empty serial or number hides the matching rows; otherwise they are shown again, since
            // a cached view can be rebound to a different voucher.
            if (StringUtils2.isEmpty(voucher.getSerial())){
                holder.accountLayout.setVisibility(View.GONE);
                holder.cpAccountLayout.setVisibility(View.GONE);
            } else{
                holder.accountLayout.setVisibility(View.VISIBLE);
                holder.cpAccountLayout.setVisibility(View.VISIBLE);
                holder.accountText.setText(voucher.getSerial());
            }
            if (StringUtils2.isEmpty(voucher.getNumber())){
                holder.cpPwdLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.pwdLayout.setVisibility(View.GONE);
            } else {
                holder.cpPwdLayout.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.pwdLayout.setVisibility(View.VISIBLE);
                holder.passwordText.setText(voucher.getNumber());
            }

            // All four touch listeners are replaced on every bind, so they capture the current
            // position and voucher.
            holder.deleteIcon.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            onDelClick(position);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            holder.downIcon.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The number and the serial are passed so that onUPDownClick can keep
                            // the copy area closed when both are empty.
                            onUPDownClick(holder, voucher.getNumber(),voucher.getSerial());
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            holder.copyAccountText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // An empty serial shows a toast instead of copying.
                            if (TextUtils.isEmpty(voucher.getSerial())){
                                DialogUtils.showToast(context,"账号为空");
                            }else {
                                DialogUtils.copyToClipboard(voucher.getSerial(), context);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            holder.copyPasswordText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Same check for the number: an empty number shows a toast instead of
                            // copying.
                            if (TextUtils.isEmpty(voucher.getNumber())){
                                DialogUtils.showToast(context,"密码为空");
                            }else {
                                DialogUtils.copyToClipboard(voucher.getNumber(), context);
                            }

                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class VirtualCardViewHolder {
        private TextView titleText;
        private TextView contentText;
        private ImageView deleteIcon,downIcon;
        private LinearLayout copyLayout,accountLayout,pwdLayout;
        private RelativeLayout cpPwdLayout,cpAccountLayout;
        private TextView accountText,passwordText;
        private TextView lineView;
        private TextView copyAccountText,copyPasswordText;
    }

    /**
     * Toggles the copy area through copyLayout's tag, "show" or "hide", and swaps the arrow icon
     * to match. When opening with both values empty, the tag becomes "show" and the arrow points
     * up, but the area stays hidden. Example: first press sets "show", up arrow, area hidden;
     * second press sets "hide", down arrow, area hidden.
     */
    public void onUPDownClick(VirtualCardViewHolder holder, String number, String acccount){
        if(((String)holder.copyLayout.getTag()).equalsIgnoreCase("show")){
            holder.copyLayout.setTag("hide");
            holder.downIcon.setImageResource(R.drawable.down);
            holder.copyLayout.setVisibility(View.GONE);
        }else {
            holder.copyLayout.setTag("show");
            holder.downIcon.setImageResource(R.drawable.up);
            holder.copyLayout.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty(number)&&StringUtils2.isEmpty(acccount)){
                holder.copyLayout.setVisibility(View.GONE);
            }
        }


    }




    /**
     * Asks for confirmation, then deletes the voucher that was at the position when the delete
     * icon was pressed.
     */
    public void onDelClick(final int position) {

        final Voucher target = allList.get(position);
        // The dialog listener's onclick is the confirm action; the shown cancel button just closes
        // the dialog.
        final GameDailog dailog = new GameDailog(context);
        dailog.setCancelButtonShow(true);
        dailog.setMessage("您确定要删除此虚拟卡?");
        dailog.setTitle("虚拟卡");
        dailog.setCanceledOnTouchOutside(false);
        dailog.setDialogListener(new GameDailog.MimeLinDialogListener() {

            @Override
            public void onclick() {
                // The progress dialog can be dismissed by the user, and both callbacks also
                // dismiss it.
                final ProgressDialog dialog = new ProgressDialog(context, R.style.WhiteBGDialogTheme);
                if (dialog != null) {
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);

                    dialog.setMessage("删除中...");
                    dialog.show();
                }
                // The voucher is taken when the icon is pressed, so an earlier removal cannot
                // shift this deletion to a different voucher or past the end.
                VirtualCardManager.getInstance().updateHideStatus(context, target.getId(), new VirtualCardManager.ResultCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        dialog.dismiss();
                        // Removing the voucher shifts later items while the per-position view
                        // cache keeps the old views.
                        allList.remove(target);
                        // Refreshes the list so it shows one fewer row.
                        notifyDataSetChanged();
                        DialogUtils.showToast(context, "删除成功");
                    }

                    @Override
                    public void onError(String errMsg) {
                        dialog.dismiss();
                        // On failure the voucher stays in allList, and the manager's error message
                        // is shown as a toast.
                        DialogUtils.showToast(context, errMsg);
                    }

                });
            }
        });

        // Nothing is deleted until the user confirms in this dialog.
        dailog.show();

    }
}
