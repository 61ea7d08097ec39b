/*
 * Fetches the VIP products on offer and turns the server's JSON into VipProduct beans.
 * requestProducts builds and signs the query, sends it through ApiClient and hands the raw JSON to
 * the listener; the caller then passes that JSON to parseProducts, which reads the "data" array
 * and builds one bean per entry through parseProduct. The shared instance serves the requests,
 * while each parsed product is a fresh object.
 */
package com.iqiyi.gamesdk.core.order;

import com.iqiyi.gamesdk.listener.ResultListener;
import com.iqiyi.gamesdk.log.LogStub;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipProduct {
	private String TAG = VipProduct.class.getName();

	static VipProduct instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static VipProduct getInstance() {
		if(instance==null) {
			instance = new VipProduct();
		}
		return instance;
	}

	private String productId;
	private String name;
	private String originalPrice;
	private String discountPrice;
	private String discounted;
	private String vipType;
	private String expireDays;

	public static String STATUS_ENABLED = "1";

	public String getName() {
		return name;
	}

	public String getDiscounted() {
		return discounted;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getProductId() {
		return productId;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public void setExpireDays(String expireDays) {
		this.expireDays = expireDays;
	}

	public void setDiscounted(String discounted) {
		this.discounted = discounted;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setVipType(String vipType) {
		this.vipType = vipType;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}



	/**
	 * The sign key sits in the map only while the signature is computed and is removed before the
	 * request, so the query carries the "sign" value but not the key; debug mode uses a fixed test
	 * key in place of SdkConfig.SIGN_KEY.
	 */
	public void requestProducts(String type, final ResultListener<JSONObject> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("status", "enabled");
		params.put("position", "1");
		params.put("source", "11");
		String key;
		if(SdkConfig.getInstance().isDebugMode()){
			key = "1234567890";
		}else{
			key = SdkConfig.SIGN_KEY;
		}
		params.put("sign_key",key);
		String signedQuery = CommonUtils2.buildSignedQuery(params);
		params.remove("sign_key");
		params.put("sign",signedQuery);
		ApiClient.create(SdkConfig.APP_CONTEXT).withService().get(SdkConfig.VIP_PRODUCT_URL, params, new ApiCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				// The null check runs inside the callback, so a null listener throws only when a
				// response or error comes back, not when the request is made.
				if (listener == null) {
					throw new NullPointerException("vipInPayModelListener can not be null");
				}
				// A null or empty response is dropped without calling the listener at all.
				if (response != null && !response.toString().equals("")) {
					listener.onResult(response);
				}
			}

			@Override
			public void onApiError(ApiExceptions.ApiException e) {
				if (listener == null) {
					throw new NullPointerException("vipInPayModelListener can not be null");
				}
				listener.onError(e);
			}
		});
	}

	/**
	 * Returns null when data is null or has no "data" array, and also when any entry cannot be
	 * read as an object, because the exception discards the whole partly built list.
	 */
	public List<VipProduct> parseProducts(JSONObject data) {
		List<VipProduct> products = null;
		if(data != null && !data.toString().equals("")) {
			try {
				JSONArray serverDataObj = data.getJSONArray("data");
				if (serverDataObj != null) {
					int length = serverDataObj.length();
					List<VipProduct> parsed = new ArrayList<>();
					for (int j = 0; j < length; j++) {
						JSONObject productObj = serverDataObj.getJSONObject(j);
						VipProduct product = parseProduct(productObj);
						parsed.add(product);
					}
					products = parsed;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return products;
	}

	/**
	 * 创建商品封装类
	 * 再封装到list里
	 */
	private VipProduct parseProduct(JSONObject data) {
		// Missing keys do not reach the catch here, since getString turns them into empty strings.
		VipProduct product = new VipProduct();
		try {
			product.setProductId(getString(data,"id"));
			product.setName(getString(data,"name"));
			product.setOriginalPrice(getString(data,"original_price"));
			product.setDiscountPrice(getString(data,"discount_price"));
			product.setDiscounted(getString(data,"is_discount"));
			product.setVipType(getString(data,"vip_type"));
			product.setExpireDays(getString(data,"expire_days"));
		} catch (Exception e) {
			e.printStackTrace();
			LogStub.logMessage(TAG, e.getLocalizedMessage());
			return null;
		}
		return product;
	}

	/**
	 * Returns "" for a null object or a missing key; the JSONException is printed and logged, not
	 * thrown.
	 */
	private String getString(JSONObject json,String key) {
		String result = "";
		try {
			result = (json == null ? "" : json.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
			LogStub.logMessage(TAG, e.getLocalizedMessage());
		}
		return result;
	}
}
