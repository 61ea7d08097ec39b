/*
 * Loads a list of common questions over HTTP, turns each JSON entry into a map of title, content
 * and an expanded flag, and shows the list through an adapter. Tapping a row animates that row's
 * footer open or shut and records the new state in the view's shared item-state list, which is
 * then handed back to the adapter. loadProblems fills the list asynchronously through
 * problemsCallback, and bindListeners installs the tap handling. Tag updates are skipped until the
 * callback has created the adapter. One ExpandAnimation instance is reused for every row, and the
 * clickable flag ignores taps while it runs.
 */
package com.mimelin.sdk.presenter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.MimeLinCommonProblemsAdapter;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * a presenter used to load the common problems list and handle clicks on its items
 */
public class CommonProblemsPresenter {
    private CommonProblemsView view;
    /**
     * Direction of the most recent tap: true after a footer was opened, false after it was closed;
     * the tap handler copies it into the row's isShow value.
     */
    private Boolean expanded = false;
    private ImageView arrowImage;
    private ExpandAnimation animation;
    /**
     * False from the start to the end of the shared animation so a second tap cannot restart it
     * halfway; bindListeners sets it to true before any tap can arrive.
     */
    private Boolean clickable;

    private StringCallback problemsCallback = new StringCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result) {
            // The loading state is cleared before parsing, so it ends whether the list parses, is
            // empty or fails.
            view.getTips().showContent();
            try {
                String status = result.getString("status");
                // Any status other than "0" is read as data present; "0" shows the empty-list
                // message instead.
                if (!status.equals("0")) {
                    List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A missing "title" or "content" key throws; the empty catch below
                        // swallows it, so no adapter is set, while maps added before the failure
                        // stay in the view's state list.
                        JSONObject info = (JSONObject) jsonArray.opt(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("title", info.getString("title"));
                        map.put("data", info.getString("content"));
                        // "No" marks a collapsed row; the tap handler switches it to "Yes" when
                        // the row opens.
                        map.put("isShow", "No");
                        data.add(map);
                        // The same map instance goes into both the adapter's list and the view's
                        // state list, so edits made through the state list change the adapter's
                        // entries too.
                        view.getListItemState().add(map);
                    }
                    adapter = new MimeLinCommonProblemsAdapter(view.getCommonProblemsContext(), data);
                    view.getLv().setAdapter(adapter);
                } else {
                    view.getTips().showNoData("暂无相关信息");
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(String msg) {
            // On a network failure the view offers a reload with a fixed message.
            view.getTips().showReload(R.string.slidebar_getdata_fail_reload);
        }
    };
    private MimeLinCommonProblemsAdapter adapter;

    /**
     * Slides a view by animating its bottom margin between 0 and minus its height. Its parent must
     * be a LinearLayout. A view at margin 0 collapses and any other margin expands back to 0. For
     * example, with a height of 120 and a margin of 0, the end margin is -120 and at
     * interpolatedTime 0.5 the margin is -60.
     */
    public class ExpandAnimation extends Animation {

        private View target = null;
        private LinearLayout.LayoutParams params = null;

        private int startMargin = 0;
        private int endMargin = 0;

        public void slide(View target) {
            prepare(target, 300);
        }

        private void prepare(View target, int duration) {
            setDuration(duration);
            this.target = target;
            this.params = (LinearLayout.LayoutParams) this.target.getLayoutParams();
            this.startMargin = params.bottomMargin;
            // The start margin alone chooses the direction, so each call to slide flips whatever
            // state the view is in.
            this.endMargin = (startMargin == 0 ? 0 - this.target.getHeight() : 0);
            // The view is made visible before the animation starts so an expanding panel is drawn
            // while its margin grows.
            this.target.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1f) {
                // Linear step from the start to the end margin, truncated to int on each frame.
                int value = this.startMargin + (int) ((this.endMargin - this.startMargin) * interpolatedTime);
                params.bottomMargin = value;
                target.requestLayout();
            } else {
                // The last frame sets endMargin exactly so truncation leaves no gap. A collapsed
                // view (endMargin not 0) is then removed from layout with GONE.
                params.bottomMargin = this.endMargin;
                target.requestLayout();
                if (this.endMargin != 0)
                    this.target.setVisibility(View.GONE);
            }
        }

    }

    public CommonProblemsPresenter(CommonProblemsView view) {
        this.view = view;
    }

    /**
     *does the work of loading problems list
     */
    public void loadProblems() {
        // The loading indicator stays up until problemsCallback reports success or failure.
        view.getTips().showLoading();
        String url = SdkConfig.BASE_URL + "api/ginterface/getFaqInfo";
        HttpUtil.get(view.getCommonProblemsContext(), url, null, problemsCallback);
    }

    /**
     *binds the listeners of the listView
     */
    public void bindListeners() {
        // A single animation object is shared by every row, so starting it on one footer moves its
        // target away from any earlier one.
        animation = new ExpandAnimation();
        clickable = true;
        view.getLv().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickable) {
                    // Relies on the adapter having stored a ViewHolder as the row view's tag.
                    final MimeLinCommonProblemsAdapter.ViewHolder holder = (MimeLinCommonProblemsAdapter.ViewHolder) view.getTag();
                    arrowImage = (ImageView) view.findViewById(R.id.item_image);
                    // Expand or Collapse the panel
                    if (holder.footer.getVisibility() == View.VISIBLE) {
                        arrowImage.setImageResource(R.drawable.slidebar_common_problems_arrows_right);
                        expanded = false;
                    } else {
                        arrowImage.setImageResource(R.drawable.slidebar_common_problems_arrows_down);
                        expanded = true;
                        // A hidden footer is made visible before the animation so it has a size to
                        // slide from.
                        holder.footer.setVisibility(View.VISIBLE);
                    }
                    if (animation != null) {
                        animation.slide(holder.footer);
                        // The listener is replaced on every tap so it captures this tap's holder.
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                clickable = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                clickable = true;
                                // A footer that ends with zero height is also hidden once the
                                // animation finishes.
                                if (holder.footer.getHeight() == 0)
                                    holder.footer.setVisibility(View.GONE);
                            }
                        });

                        holder.footer.startAnimation(animation);
                    }

                    /**
                     *manages the tags of the list items
                     */
                    if (adapter != null) {
                        // The row is matched to its state entry by title text, so every entry
                        // sharing that title gets the same isShow value.
                        TextView title = (TextView) view.findViewById(R.id.item_title);
                        for (int i = 0; i < CommonProblemsPresenter.this.view.getListItemState().size(); i++) {
                            Map<String, String> data = (Map<String, String>) CommonProblemsPresenter.this.view.getListItemState().get(i);
                            if (data.get("title").equals(title.getText().toString())) {
                                if (expanded)
                                    data.put("isShow", "Yes");
                                else
                                    data.put("isShow", "No");
                            }
                        }
                        // The whole state list is passed back so rows reflect the new isShow
                        // values when they are redrawn or recycled.
                        adapter.updateData(CommonProblemsPresenter.this.view.getListItemState());
                    }
                }

            }
        });
        // The direction starts as collapsed each time the listeners are bound.
        expanded = false;
    }
}
