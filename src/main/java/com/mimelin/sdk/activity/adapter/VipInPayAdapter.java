/*
 * Lists VIP products, each row showing a name, an original price, a discounted price and a buy
 * button. getView binds one VipProduct into a recycled row; a new row gets the landscape or
 * portrait layout that matches the orientation at that moment. A buy click first reports the
 * action. If login is not finished, it shows a toast. For user types 28 and 30 with no bound
 * account, it opens ChangeAccountFragment. Otherwise it opens the VIP payment screen at the
 * discounted or the original price. Until setEntranceAndFrom is called, from and entrance are null
 * when passed to the report and payment calls.
 */
package com.mimelin.sdk.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.core.order.VipProduct;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.fragment.ChangeAccountFragment;
import com.mimelin.sdk.controller.GameController;
import com.mimelin.sdk.presenter.PayPresenter;

import java.util.List;

public class VipInPayAdapter extends BaseAdapter {

    private Context context;
    private List<VipProduct> mModels;
    private LayoutInflater inflater;
    /**
     * shiwan is "1" if the account was ready when the adapter was built and "2" otherwise. It is
     * fixed at construction, so a later login does not change what the buy report sends.
     */
    private String shiwan;
    private String from,entrance;

    public VipInPayAdapter(Context context, List<VipProduct> models) {
        this.context = context;
        this.mModels = models;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (AccountManager.getInstance().isReady()) {
            shiwan = "1";
        } else {
            shiwan = "2";
        }
    }

    public void setEntranceAndFrom(String entrance,String from){
        this.entrance = entrance;
        this.from = from;
    }

    @Override
    public int getCount() {
        return mModels != null ? mModels.size() : 0;
    }

    @Override
    public Object getItem(int errorCode) {
        return mModels == null ? 0 : errorCode;
    }

    @Override
    public long getItemId(int Id) {
        return mModels != null ? Id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Any exception while binding, for example a price string that Integer.valueOf cannot
        // parse, invalidates the data set and is printed.
        try {
            final VipProduct product = mModels.get(position);

            final VipInPayChannelViewHolder holder;
            if (convertView == null) {
                holder = new VipInPayChannelViewHolder();
                // The orientation is checked only when a row is inflated, so a recycled row keeps
                // the layout it was created with.
                if (KeyboardUtils.isLandscape(context)) {
                    convertView = inflater.inflate(R.layout.vip_in_pay_vh_land, parent, false);
                }else {
                    convertView = inflater.inflate(R.layout.vip_in_pay_vh, parent, false);
                }

                holder.vipName = (TextView) convertView.findViewById(R.id.vipName);
                holder.rmbIcon = (TextView) convertView.findViewById(R.id.rmbIcon);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.discountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
                holder.discountIcon = (TextView) convertView.findViewById(R.id.discountIcon);
                holder.buyBtn = (Button) convertView.findViewById(R.id.buyBtn);

                convertView.setTag(holder);
            } else {
                holder = (VipInPayChannelViewHolder) convertView.getTag();
            }

            holder.buyBtn.setTag(position);


            // The listener is set again on every bind so that it captures this position's product,
            // not the product a recycled row showed before.
            holder.buyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActionController
                            .getInstance()
                            .reportGiftBuy(context, from, product.getProductId(), shiwan);

                    // The click runs later, outside getView's try block, so exceptions raised here
                    // are not caught by it.
                    if (AccountManager.getInstance().isLoginFinished()) {

                        // these user types must have a bound account before paying
                        if (AccountManager.getInstance().getCachedUserType(context) == 30
                                || AccountManager.getInstance().getCachedUserType(context) == 28) {
                            // These user types can pay only after binding an account. Without one,
                            // the click swaps in the change-account screen and stops before
                            // payment.
                            if (TextUtils.isEmpty(AccountManager.getInstance().getUserSession().getBoundAccount())) {

                                ChangeAccountFragment changeAccount = new ChangeAccountFragment();
                                // The context must be a FragmentActivity for this cast. The
                                // container id depends on which of the two activities it is; for
                                // any other activity the transaction is committed with nothing
                                // replaced.
                                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

                                if (context instanceof MimeLinSlidebarActivity) {
                                    ft.replace(R.id.pps_fragment_bady, changeAccount);
                                } else if (context instanceof PPSUserActivity) {
                                    ft.replace(R.id.mimelin_fragment_container, changeAccount);
                                }

                                ft.commit();
                                return;
                            }


                        }
                        // A discounted flag of "1" charges the discount price. Any other value,
                        // including null, charges the original price. Both prices must be integer
                        // strings for Integer.valueOf.
                        if ("1".equals(product.getDiscounted())) {
                            GameController.getInstance().openPaymentActivityForGameVIP((Activity) context, product.getProductId(), product.getName(), Integer.valueOf(product.getDiscountPrice()),entrance);
                        } else {
                            GameController.getInstance().openPaymentActivityForGameVIP((Activity) context, product.getProductId(), product.getName(), Integer.valueOf(product.getOriginalPrice()),entrance);
                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.iqiyigame_vip_in_pay_plz_login), Toast.LENGTH_SHORT).show();
                    }

                }
            });


            holder.vipName.setText(product.getName());
            holder.price.setText(PayPresenter.formatPrice(Integer.valueOf(product.getOriginalPrice())));
            holder.discountPrice.setText(PayPresenter.formatPrice(Integer.valueOf(product.getDiscountPrice())));

            // Unlike the click handler, this calls equals on the flag itself, so a null flag
            // throws and is caught by the try above.
            if (product.getDiscounted().equals("1")) {


                holder.discountIcon.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);

                // setFlags replaces all paint flags with strike-through plus anti-alias. A
                // recycled row keeps the strike-through, but a non-discounted row hides the
                // original price anyway.
                holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                holder.discountIcon.setVisibility(View.INVISIBLE);
                holder.price.setVisibility(View.INVISIBLE);
                // Rows without a discount show the original price in the discount price field, so
                // the price text stays in the same place in every row.
                holder.discountPrice.setText(PayPresenter.formatPrice(Integer.valueOf(product.getOriginalPrice())));
            }
        } catch (Exception e) {
            notifyDataSetInvalidated();
            e.printStackTrace();
        }
        return convertView;
    }

    public class VipInPayChannelViewHolder {
        public TextView vipName;
        public TextView rmbIcon;
        public TextView price;
        public TextView discountPrice;
        public TextView discountIcon;
        public Button buyBtn;
    }
}
