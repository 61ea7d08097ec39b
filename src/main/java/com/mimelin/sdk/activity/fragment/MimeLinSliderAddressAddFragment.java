/*
 * Form for adding an address, with text fields for name, phone, detail and post code and three
 * spinners for province, city and area, all read and filled by a presenter through the getters.
 * onActivityCreated looks up the widgets and only then asks the presenter to set up the form, so
 * every getter returns null before that point. Tapping save asks the presenter to save, and any
 * exception there is printed and swallowed. Messages from the presenter reach the user through
 * showToastMsg.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.AddressAddView;
import com.mimelin.sdk.presenter.AddressEditPresenter;

public class MimeLinSliderAddressAddFragment extends BaseFragment implements View.OnClickListener, AddressAddView{

    EditText addressName;

    EditText addressPhone;

    EditText addressDetail;

    EditText addressPostCode;

    Spinner province;

    Spinner city;

    Spinner area;

    Button saveBtn;

    View mView;

    /**
     * Created with this fragment as its AddressAddView, so the presenter reads and writes the form
     * through the getters below.
     */
    private AddressEditPresenter addressPresenter = new AddressEditPresenter(this);

    public MimeLinSliderAddressAddFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager adds the view itself.
        mView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_address_add, container, false);

        return mView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initEditForm, because the presenter reaches the spinners and fields
        // through the getters, which are null until initView has run.
        initView();

        addressPresenter.initEditForm();

    }

    private void initView() {
        addressName = mView.findViewById(R.id.address_name);
        addressPhone = mView.findViewById(R.id.address_phone);
        addressDetail = mView.findViewById(R.id.address_detail_info);
        addressPostCode = mView.findViewById(R.id.address_post_code);
        province = mView.findViewById(R.id.address_province);
        city = mView.findViewById(R.id.address_city);
        area = mView.findViewById(R.id.address_area);

        saveBtn = mView.findViewById(R.id.slidebar_user_center_address_save);

        saveBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Only the save button registers this listener, so any other id falls through and nothing
        // happens.
        switch (view.getId()) {
            case R.id.slidebar_user_center_address_save:
                try {
                    addressPresenter.saveAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public Activity getAddressAddContext() {
        return getActivity();
    }

    @Override
    public EditText getAddressName() {
        return addressName;
    }

    @Override
    public EditText getAddressPhone() {
        return addressPhone;
    }

    @Override
    public EditText getAddressDetail() {
        return addressDetail;
    }

    @Override
    public EditText getAddressPostCode() {
        return addressPostCode;
    }

    @Override
    public Spinner getProvince() {
        return province;
    }

    @Override
    public Spinner getCity() {
        return city;
    }

    @Override
    public Spinner getArea() {
        return area;
    }

    @Override
    public void showToastMsg(String info) {
        showToast(info);
    }
}
