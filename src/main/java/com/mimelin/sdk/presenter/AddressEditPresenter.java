/*
 * Drives the shipping-address screens: one instance is bound either to a list page, which loads,
 * shows and deletes addresses, or to an edit page, which fills province/city/district spinners and
 * saves a new or changed address. The two sides meet through the static addressList, which
 * loadAddressList fills and initEditForm reads by the index held in
 * MimeLinSliderAddressFragment.selectedIndex (-1 meaning "add new"). On the edit side,
 * initEditForm must run before saveAddress, since it builds the provinces tree and the selected
 * province, city and district that saving reads. Results go back to the fragment through its
 * static saveOrUpdatePass flag.
 */
package com.mimelin.sdk.presenter;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.AddressAdapter;
import com.mimelin.sdk.activity.fragment.MimeLinSliderAddressFragment;
import com.mimelin.sdk.data.AddressInfo;
import com.mimelin.sdk.data.City;
import com.mimelin.sdk.data.District;
import com.mimelin.sdk.data.Province;
import com.mimelin.sdk.data.RegionXmlHandler;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.common.DialogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which constructor is used decides which page field is set; list methods only touch listPage and
 * edit methods only touch editPage.
 */
public class AddressEditPresenter {
	private ProgressDialog saveDialog;
	private AddressAddView editPage;
	private AddressListView listPage;

	/**
	 * List-side constructor: only loadAddressList and deleteAddress are usable on this instance.
	 */
	public AddressEditPresenter(AddressListView listPage) {
		this.listPage = listPage;
	}

	/**
	 * Shows a non-cancelable wait dialog, fetches the first page of addresses (the "1","20"
	 * arguments) and, when status is "0", replaces the shared addressList and rebinds the list
	 * adapter or shows the empty-state layout.
	 */
	public void loadAddressList() {
		progressDialog = new ProgressDialog(listPage.getAddressContext(),
				R.style.WhiteBGDialogTheme);

		if (progressDialog != null) {
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(listPage.getAddressContext()
					.getResources()
					.getString(R.string.slidebar_user_center_address_pls_wait));
			progressDialog.show();
		}

		UserInfo.getInstance().fetchAddressList(listPage.getAddressContext(),
				"1","20", new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject t) {
						DialogUtils.dismissDialog(progressDialog);
						try {
							if (t.getString("status").equalsIgnoreCase("0")) {
								addressList.clear();
								// The parsed result becomes the shared list that initEditForm
								// later indexes by selectedIndex, so the list order must match the
								// adapter positions.
								addressList = AddressInfo.parseList(t);
								
								// A null or empty result shows the no-data layout and leaves the
								// old adapter in place.
								if (addressList != null && addressList.size() > 0) {
									listPage.getNoDataLayout().setVisibility(View.GONE);
								
									addressAdapter = new AddressAdapter(
											addressList, listPage.getAddressContext());
									listPage.getList().setAdapter(
											addressAdapter);
								} else {
									listPage.getNoDataLayout().setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String retMsg) {
						DialogUtils.dismissDialog(progressDialog);
						listPage.showToastMsg(retMsg);
					}
				});
	}

	/**
	 * Reuses the progressDialog created by loadAddressList, so that must have run first on this
	 * instance; deletes the address whose id the fragment holds in its static addressId.
	 */
	public void deleteAddress() {
		progressDialog.show();

		UserInfo.getInstance().deleteAddress(listPage.getAddressContext(),
				MimeLinSliderAddressFragment.addressId,
				new Listener<Boolean>() {

					@Override
					public void onSuccess(Boolean t) {
						DialogUtils.dismissDialog(progressDialog);
						Toast.makeText(listPage.getAddressContext(), "地址删除成功",
								Toast.LENGTH_LONG).show();
						// Reloads from the server so the list and the shared addressList reflect
						// the deletion.
						loadAddressList();
					}

					@Override
					public void onError(String retMsg) {
						DialogUtils.dismissDialog(progressDialog);
						Toast.makeText(listPage.getAddressContext(), "地址删除失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Edit-side constructor: only initEditForm, parseProvinceData and saveAddress are usable on
	 * this instance.
	 */
	public AddressEditPresenter(AddressAddView editPage) {
		this.editPage = editPage;
	}

	/**
	 * Spinner state shared between initEditForm's listeners and saveAddress; the selected* fields
	 * are what saveAddress sends.
	 */
	ArrayAdapter<Province> provinceAdapter;
	ArrayAdapter<City> cityAdapter;
	ArrayAdapter<District> areaAdapter;
	List<Province> provinces;
	Province selectedProvince;
	City selectedCity;
	District selectedArea;
	AddressInfo editingAddress;
	/**
	 * Static so the edit page can read the entry chosen on the list page; it holds whatever the
	 * latest successful loadAddressList produced.
	 */
	public static List<AddressInfo> addressList = new ArrayList<AddressInfo>();
	AddressAdapter addressAdapter;
	ProgressDialog progressDialog;

	/**
	 * Clears saveOrUpdatePass, loads the region tree, binds the three cascading spinners and, in
	 * edit mode, preselects the stored region and fills the text fields.
	 */
	public void initEditForm() {
		MimeLinSliderAddressFragment.saveOrUpdatePass = false;
		int proIndex = 0;
		int cityIndex = 0;
		int areaIndex = 0;

		try {
			provinces = parseProvinceData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		provinceAdapter = new ArrayAdapter<Province>(
				editPage.getAddressAddContext(), R.layout.spinner_item,
				provinces);
		provinceAdapter.setDropDownViewResource(R.layout.drop_down_item);

		editPage.getProvince().setAdapter(provinceAdapter);

		// Edit mode: the index comes from the list page and must be valid for the current
		// addressList.
		if (MimeLinSliderAddressFragment.selectedIndex != -1) {// 修改地址
			editingAddress = addressList
					.get(MimeLinSliderAddressFragment.selectedIndex);
			// 根据省、市、区名称给proIndex,cityIndex,areaIndex赋值

			if (editingAddress != null) {
				// Names are matched case-insensitively; when nothing matches the index stays 0, so
				// an unknown province falls back to the first entry, and likewise for city and
				// district.
				for (int i = 0; i < provinces.size(); i++) {
					if (provinces.get(i).getName()
							.equalsIgnoreCase(editingAddress.getProvince())) {
						proIndex = i;
						break;
					}
				}
				List<City> cities = provinces.get(proIndex).getCities();
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).getName()
							.equalsIgnoreCase(editingAddress.getCity())) {
						cityIndex = i;
						break;
					}
				}
				List<District> districts = cities.get(cityIndex)
						.getDistricts();
				for (int i = 0; i < districts.size(); i++) {
					// An address stored without a district is treated as having the city name as
					// its district, and this is written back into the shared AddressInfo.
					if(TextUtils.isEmpty(editingAddress.getDistrict())){
						editingAddress.setDistrict(editingAddress.getCity());//if no district,set district equal to city
					}
					if (districts.get(i).getName()
							.equalsIgnoreCase(editingAddress.getDistrict())) {
						areaIndex = i;
						break;
					}
				}

				editPage.getAddressName().setText(editingAddress.getName());
				editPage.getAddressPhone().setText(editingAddress.getPhone());
				editPage.getAddressDetail().setText(editingAddress.getDetail());
				editPage.getAddressPostCode().setText(
						editingAddress.getPostCode());
			}
		}

		// These three fields must be set before any listener runs, since the city and area
		// listeners read selectedProvince and selectedCity.
		selectedProvince = provinces.get(proIndex);
		selectedCity = selectedProvince.getCities().get(cityIndex);
		selectedArea = selectedCity.getDistricts().get(areaIndex);

		cityAdapter = new ArrayAdapter<City>(editPage.getAddressAddContext(),
				R.layout.spinner_item, provinces.get(proIndex).getCities());
		cityAdapter.setDropDownViewResource(R.layout.drop_down_item);

		editPage.getCity().setAdapter(cityAdapter);

		areaAdapter = new ArrayAdapter<District>(
				editPage.getAddressAddContext(), R.layout.spinner_item,
				provinces.get(proIndex).getCities().get(cityIndex)
						.getDistricts());
		areaAdapter.setDropDownViewResource(R.layout.drop_down_item);

		editPage.getArea().setAdapter(areaAdapter);

		// Selections are applied before the listeners are attached, so these calls do not rebuild
		// the dependent lists.
		editPage.getProvince().setSelection(proIndex, true);
		editPage.getCity().setSelection(cityIndex, true);
		editPage.getArea().setSelection(areaIndex, true);

		editPage.getProvince().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Re-reporting the province already selected returns early, so the
						// prefilled city list is not replaced.
						if (provinces.get(position) == selectedProvince) {
							return;
						}
						selectedProvince = provinces.get(position);

						// Only the city list is swapped here; selectedCity changes only through
						// the city listener.
						cityAdapter = new ArrayAdapter<City>(editPage
								.getAddressAddContext(),
								R.layout.spinner_item, provinces.get(position)
										.getCities());
						cityAdapter
								.setDropDownViewResource(R.layout.drop_down_item);
						editPage.getCity().setAdapter(cityAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		editPage.getCity().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// Same identity check as for provinces, keeping the prefilled district
						// list when the current city is reported again.
						if (selectedProvince.getCities().get(position) == selectedCity) {
							return;
						}
						selectedCity = selectedProvince.getCities().get(position);

						areaAdapter = new ArrayAdapter<District>(
								editPage.getAddressAddContext(),
								R.layout.spinner_item,
								selectedCity.getDistricts());
						areaAdapter
								.setDropDownViewResource(R.layout.drop_down_item);
						editPage.getArea().setAdapter(areaAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		editPage.getArea().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the current city's districts, so areaAdapter must
						// have been built from selectedCity.
						selectedArea = selectedCity.getDistricts().get(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
	}

	/**
	 * Parses the bundled province_data raw resource with SAX through RegionXmlHandler; any failure
	 * is printed and null is returned.
	 */
	protected List<Province> parseProvinceData() {
		List<Province> provinceList = null;
		Resources resources = editPage.getAddressAddContext().getResources();
		try {
			InputStream in = resources.openRawResource(R.raw.province_data);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();

			parser.parse(in, handler);
			in.close();
			provinceList = handler.getProvinces();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return provinceList;
	}
    
	
	/**
	 * matches() needs the whole string to fit: exactly six digits, the first not zero. "100080"
	 * passes; "012345" and "1000800" fail.
	 */
	private boolean isValidPostCode(String str){
		 String  reg = "[1-9]\\d{5}(?!\\d)";
		 return str.matches(reg);
	}
    
	/**
	 * Ignores rapid repeat taps, checks the fields in order (name, phone, street, postcode,
	 * region), stops at the first failure with a toast, then sends an update or an add.
	 */
	public void saveAddress() {
		if (CommonUtils2.isFastClick()) {
			return;
		}

		String name = editPage.getAddressName().getText().toString();
		if (StringUtils2.isBlank(name)) {
			editPage.showToastMsg("请输入姓名");
			return;
		}
		// Names must pass StringUtils2.isChinese, so Latin-letter names are rejected.
		if (!StringUtils2.isChinese(name)) {
			editPage.showToastMsg("姓名格式仅支持中文");
			return;
		}

		String phoneNum = editPage.getAddressPhone().getText().toString();
		if (StringUtils2.isBlank(phoneNum)) {
			editPage.showToastMsg("请输入手机号码");
			return;
		}

		if (!StringUtils2.isPhoneNumber(phoneNum)) {
			editPage.showToastMsg("请输入正确的手机号码");
			return;
		}

		String street = editPage.getAddressDetail().getText().toString();
		if (StringUtils2.isBlank(street)) {
			editPage.showToastMsg("请输入详细地址");
			return;
		}

		if (StringUtils2.hasSpecialChars(street)) {
			editPage.showToastMsg("地址中包含特殊字符");
			return;
		}
		
		String postCode = editPage.getAddressPostCode().getText().toString();
		if (StringUtils2.isBlank(postCode)) {
			editPage.showToastMsg("请输入邮编");
			return;
		}
		
		if(!isValidPostCode(postCode)){
			editPage.showToastMsg("邮编格式不正确");
			return;
		}

		if (StringUtils2.isBlank(selectedProvince.getName())
				|| StringUtils2.isBlank(selectedCity.getName())
				|| StringUtils2.isBlank(selectedArea.getName())) {
			editPage.showToastMsg("请选择所在地区");
			return;
		} else {

			saveDialog = new ProgressDialog(editPage.getAddressAddContext(),
					R.style.WhiteBGDialogTheme);
			if (saveDialog != null) {
				saveDialog.setCancelable(true);
				saveDialog.setCanceledOnTouchOutside(false);
				saveDialog.setMessage(editPage.getAddressAddContext()
						.getResources()
						.getString(R.string.slidebar_user_center_address_pls_wait));
				saveDialog.show();
			}
			// Edit mode reuses the address id and default flag of editingAddress; the add branch
			// sends neither.
			if (MimeLinSliderAddressFragment.selectedIndex != -1) {
				UserInfo.getInstance().updateAddress(
						editPage.getAddressAddContext(),
						editingAddress.getAddressId(), name, phoneNum,
						selectedProvince.getName(), selectedCity.getName(),
						selectedArea.getName(), street, postCode,
						editingAddress.getIsDefault(), new Listener<Boolean>() {

							@Override
							public void onSuccess(Boolean t) {
								// Set before finishing so the fragment can tell that the save
								// succeeded and refresh.
								MimeLinSliderAddressFragment.saveOrUpdatePass = true;

								DialogUtils.dismissDialog(saveDialog);
								editPage.getAddressAddContext().finish();
							}

							@Override
							public void onError(String retMsg) {
								DialogUtils.dismissDialog(saveDialog);
								editPage.showToastMsg(retMsg);
							}
						});
			} else {
				UserInfo.getInstance().addAddress(
						editPage.getAddressAddContext(), name, phoneNum,
						selectedProvince.getName(), selectedCity.getName(),
						selectedArea.getName(), street, postCode,
						new Listener<Boolean>() {

							@Override
							public void onSuccess(Boolean t) {
								MimeLinSliderAddressFragment.saveOrUpdatePass = true;

								DialogUtils.dismissDialog(saveDialog);
								editPage.getAddressAddContext().finish();
							}

							@Override
							public void onError(String retMsg) {
								DialogUtils.dismissDialog(saveDialog);
								editPage.showToastMsg(retMsg);
							}
						});
			}
		}
	}
}
