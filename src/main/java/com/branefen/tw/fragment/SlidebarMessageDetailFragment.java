/*
 * Shows one message's title and body, taken from the fragment arguments under MESSAGE_TITLE and
 * MESSAGE_CONTENT. onActivityCreated binds the views in initViews before setData fills them. The
 * back icon replaces this screen with a new MimeLinSliderNewsFragment in the host's
 * pps_fragment_bady container.
 */
package com.branefen.tw.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class SlidebarMessageDetailFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Bundle keys a caller must use when building the arguments for this fragment.
     */
    public static final String MESSAGE_TITLE = "messageTitle";
    public static final String MESSAGE_CONTENT = "messageContent";
    View mView;
    ImageView newsDetailBack;
    TextView title;
    TextView content;

    public SlidebarMessageDetailFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.slidebar_message_detail_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setData();
    }

    /*
    *初始化
    */
    private void initViews() {
        newsDetailBack = (ImageView) mView.findViewById(R.id.news_detail_back);
        title = (TextView) mView.findViewById(R.id.message_detail_title);
        content = (TextView) mView.findViewById(R.id.message_detail_content);
        newsDetailBack.setOnClickListener(this);
    }
    /*
     *接收传递过来的消息内容和标题并显示
     */
    private void setData() {
        Bundle bundle = this.getArguments();
        // With no arguments, the widgets keep whatever text the layout gives them. The body is
        // prefixed with spaces to indent its first line.
        if (bundle != null) {
            title.setText(bundle.getString(MESSAGE_TITLE));
            content.setText("       "+bundle.getString(MESSAGE_CONTENT));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the back icon is given this listener, so any other id falls
        // through to default.
        switch (view.getId()) {
            case R.id.news_detail_back:
                FragmentManager fm = this.getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                MimeLinSliderNewsFragment newsFragment = new MimeLinSliderNewsFragment();
                ft.replace(R.id.pps_fragment_bady, newsFragment);
                // No back stack entry is added, so pressing back does not return to this message.
                ft.commit();
                break;
            default:
                break;
        }
    }
}
