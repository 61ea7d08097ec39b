/*
 * Shows a payment summary (content, total, discount, channel) above a ticker of message titles.
 * The ticker is a ViewPager with an effectively endless page count. Each page shows the message at
 * its position modulo the list size. A Handler advances the ticker every 2.5 s while there is more
 * than one message, and it keeps GamePaymentMsgDialog in step with the current message. Tapping
 * the ticker opens that dialog and pauses the rotation, dismissing it resumes the rotation, and
 * the close icon hides the ticker. destroy should be called when the view is discarded so no tick
 * stays queued.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.PayPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentInfoView extends RelativeLayout implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * The only message code the cycle Handler acts on. It is also the code removed when the
     * rotation stops.
     */
    private static final int EVT_TIMEOUT = 1;
    /**
     * Delay between ticker advances, in milliseconds.
     */
    private static final int INTERVAL_MS = 2500;

    private RelativeLayout rlMsg;
    private ImageView ivMsgClose;
    private NoTouchViewPager vpMsgTitles;

    private Handler mCycleTimer;

    private TextView tvPaymentContent;
    private TextView tvTotalPrice;
    private TextView tvDiscountType;
    private TextView tvDiscountPrice;
    private TextView tvPaymentChannel;

    private PagerAdapter mMsgTitlesViewPagerAdapter;

    /**
     * A private copy of the list given to setMsgList. Page and tick positions index it modulo its
     * size.
     */
    private List<Message2> mMsgList = new ArrayList<>();
    /**
     * Maps each created pager position to its title view, so a page that becomes selected can have
     * its view found again. Entries are removed in destroyItem.
     */
    private Map<Integer, TextView> mTextViewMap = new HashMap<>();
    /**
     * Grows by one per tick and serves both as the pager position and, modulo the list size, as
     * the message index. With 3 messages, the values 1, 2, 3, 4 show messages 1, 2, 0, 1.
     */
    private int currentMsgIndex = 0;

    /**
     * Compared with PayPresenter.DEFAULT_MODE to choose the price format and whether the discount
     * rows show. Set it before setTotalPrice.
     */
    private int payFrom;

    /**
     * A single dialog for the whole view. It holds the current message's content, and its dismiss
     * resumes the ticker through onDismiss.
     */
    private GamePaymentMsgDialog dlgMsg;

    public PaymentInfoView(Context context) {
        super(context);
        init();
    }

    public PaymentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPayFrom(int from) {
        payFrom = from;
        // In default mode both discount rows are hidden.
        if (payFrom == PayPresenter.DEFAULT_MODE) {
            tvDiscountType.setVisibility(GONE);
            tvDiscountPrice.setVisibility(GONE);
        }
    }

    private void init() {
        View v = inflate(getContext(), R.layout.view_payment_info, this);
        rlMsg = (RelativeLayout) v.findViewById(R.id.rl_msg);
        vpMsgTitles = (NoTouchViewPager) v.findViewById(R.id.vp_msg_titles);
        ivMsgClose = (ImageView) v.findViewById(R.id.iv_msg_close);
        tvPaymentContent = (TextView) v.findViewById(R.id.tv_payment_content);
        tvTotalPrice = (TextView) v.findViewById(R.id.tv_total_price);
        tvDiscountType = (TextView) v.findViewById(R.id.tv_discount_type);
        tvDiscountPrice = (TextView) v.findViewById(R.id.tv_discount_price);
        tvPaymentChannel = (TextView) v.findViewById(R.id.tv_payment_channel);

        dlgMsg = new GamePaymentMsgDialog(getContext(), R.style.PPSProgressDialog);

        rlMsg.setOnClickListener(this);
        ivMsgClose.setOnClickListener(this);
        dlgMsg.setOnDismissListener(this);

        mMsgTitlesViewPagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // With no messages, no page is built. setMsgList triggers a rebuild once messages
                // arrive.
                if (mMsgList.size() == 0)
                    return null;

                View v = LayoutInflater.from(getContext()).inflate(R.layout.vh_payment_msg_item, null);
                container.addView(v);

                TextView tvMsg = (TextView) v.findViewById(R.id.tv_msg);
                // Wraps the endless position onto the list. With 3 messages, position 7 shows
                // message 1.
                tvMsg.setText(mMsgList.get(position % mMsgList.size()).getTitle());
                tvMsg.setSelected(true);
                mTextViewMap.put(position, tvMsg);

                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View) {
                    View v = (View) object;
                    TextView tvMsg = (TextView) v.findViewById(R.id.tv_msg);
                    tvMsg.setSelected(false);
                    // The entry is dropped so that onPageSelected never touches a view that has
                    // left the pager.
                    mTextViewMap.remove(position);
                    container.removeView(v);
                }
            }

            @Override
            public int getCount() {
                // A practically unbounded count lets currentMsgIndex keep moving forward, so the
                // ticker loops without ever reaching a last page.
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as changed makes notifyDataSetChanged rebuild the created
                // pages, so a new message list replaces the old titles.
                return POSITION_NONE;
            }
        };
        vpMsgTitles.setAdapter(mMsgTitlesViewPagerAdapter);
        vpMsgTitles.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Turns the pager's horizontal slide into a vertical one. The X translation cancels the
        // slide, Y moves the page by one height per unit of position, and alpha fades it, so new
        // titles rise from below and old ones leave upward.
        vpMsgTitles.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    page.setAlpha(0);
                    // Pages beyond one position to the left are parked one height above and kept
                    // invisible.
                    page.setTranslationY(-page.getHeight());
                } else if (position < 0 && position >= -1) { // [-1,0)
                    // An outgoing page at -0.5 is half transparent, shifted half a width right to
                    // cancel the slide, and raised half a height.
                    page.setAlpha(1 + position);
                    page.setTranslationX(page.getWidth() * (-position));
                    page.setTranslationY(page.getHeight() * position);
                } else if (position >= 0 && position <= 1) { // [0,1]
                    // Fade the page out.
                    page.setAlpha(1 - position);
                    // Counteract the default slide transition
                    page.setTranslationX(page.getWidth() * (-position));
                    // Move it down a bit
                    page.setTranslationY(page.getHeight() * position);
                } else { // (1,+Infinity)
                    // This page is way off-screen to the right.
                    page.setAlpha(0);
                    page.setTranslationY(page.getHeight());
                }
            }
        });
        vpMsgTitles.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only pages currently created are in the map. Turning selection off and on
                // restarts the title's selected-state behaviour on the page that has just come
                // into view.
                if (mTextViewMap.containsKey(position)) {
                    TextView tv = mTextViewMap.get(position);
                    tv.setSelected(false);
                    tv.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Created during construction, so ticks are handled on the thread that built the view.
        // Each tick moves to the next message, updates the dialog content, moves the pager and
        // schedules the next tick. Ticks are queued only when the list holds more than one
        // message, so the modulo never divides by zero.
        mCycleTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EVT_TIMEOUT) {
                    currentMsgIndex += 1;
                    Message2 m = mMsgList.get(currentMsgIndex % mMsgList.size());
                    dlgMsg.setMsg(getContext().getString(R.string.iqiyigame_payment_msgtitle), m.getContent());
                    vpMsgTitles.setCurrentItem(currentMsgIndex);
                    mCycleTimer.sendEmptyMessageDelayed(EVT_TIMEOUT, INTERVAL_MS); // 2.5s
                }
            }
        };
    }

    /**
     * Removes any queued tick. The owner should call it when the view is discarded, because
     * otherwise the Handler keeps rescheduling itself.
     */
    public void destroy() {
        stopCycleTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_msg:
                // Opening the dialog also pauses the rotation, so the content stays on the message
                // that was tapped.
                showMsgDialog();
                GameActionController.getInstance().reportCouponClick(getContext());
                break;
            case R.id.iv_msg_close:
                hideMsg();
                GameActionController.getInstance().reportCouponClose(getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resumes the rotation after the message dialog closes. With a single message there is
        // nothing to rotate.
        if (mMsgList.size() > 1) {
            startCycleTimer();
        }
    }

    public void setMsgList(List<Message2> msgList) {
        // A null or empty list is ignored, and the previous messages and index are kept.
        if (msgList == null || msgList.size() == 0)
            return;

        mMsgList.clear();
        mMsgList.addAll(msgList);

        // Resets the index, so the dialog is primed with the first message's content and a tap
        // before any tick shows it.
        currentMsgIndex = 0; // 索引重置为0

        dlgMsg.setMsg(getContext().getString(R.string.iqiyigame_payment_msgtitle), mMsgList.get(currentMsgIndex).getContent());

        mMsgTitlesViewPagerAdapter.notifyDataSetChanged();
    }

    public void showMsg() {
        // Does nothing until setMsgList has supplied at least one message. A single message is
        // shown without rotation.
        if (mMsgList.size() == 0)
            return;

        rlMsg.setVisibility(View.VISIBLE);

        if (mMsgList.size() > 1) {
            startCycleTimer();
        }

        GameActionController.getInstance().reportCouponShow(getContext());
    }

    public void hideMsg() {
        // Hiding the ticker also stops the rotation. It restarts only through showMsg or the
        // dismissal of the message dialog.
        rlMsg.setVisibility(View.GONE);
        stopCycleTimer();
    }

    private void showMsgDialog() {
        dlgMsg.show();
        stopCycleTimer();
    }

    private void startCycleTimer() {
        // Clearing first keeps at most one tick queued, so repeated starts do not speed up the
        // rotation.
        stopCycleTimer();
        mCycleTimer.sendEmptyMessageDelayed(EVT_TIMEOUT, INTERVAL_MS); // 2.5s
    }

    private void stopCycleTimer() {
        mCycleTimer.removeMessages(EVT_TIMEOUT);
    }

    public void setTotalPrice(int price) {
        // Default mode formats the price through PayPresenter.formatPrice. Any other mode shows
        // the raw integer, so 600 becomes "600".
        if (payFrom == PayPresenter.DEFAULT_MODE) {
            tvTotalPrice.setText(PayPresenter.formatPrice(price));
        } else {
            tvTotalPrice.setText("" + price);
        }
    }

    public void setDiscountPrice(boolean isUsePayChannel, int type, int p) {
        // A payment-channel discount ignores type, and p is shown as "-￥p". Otherwise types 1 and
        // 2 show "-￥p" with their own label; for example, type 1 with p 5 shows "-￥5". Type 3
        // shows the not-used text, and any other type shows the none text.
        if (isUsePayChannel) { // 支付渠道优惠
            tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_paychannel) + "：");
            tvDiscountPrice.setText("-￥" + p);
        } else { // 代金券，积分优惠
            switch (type) {
                case 1: // 代金券
                    tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_voucher) + "：");
                    tvDiscountPrice.setText("-￥" + p);
                    break;
                case 2: // 积分
                    tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_integral) + "：");
                    tvDiscountPrice.setText("-￥" + p);
                    break;
                case 3: // 不使用
                    tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type) + "：");
                    tvDiscountPrice.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_nonuse));
                    break;
                default:
                    tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type) + "：");
                    tvDiscountPrice.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_none));
                    break;
            }
        }
    }

    public void setPaymentContent(String title) {
        tvPaymentContent.setText(title);
    }

    public void setPaymentChannel(String payChannel) {
        tvPaymentChannel.setText(payChannel);
    }
}
