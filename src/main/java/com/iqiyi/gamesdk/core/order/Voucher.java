/*
 * Loads a user's vouchers for one game from the server and maps each JSON entry to a Voucher bean.
 * fetchVouchers builds the query, signs a separate parameter map into a token with signParams,
 * takes the body that HttpSync.getSync returns, then parses it with parseVouchers, which calls
 * parseVoucher for each entry of the "data" array. The static instance is the entry point for
 * requests; every parsed voucher is a new object.
 */
package com.iqiyi.gamesdk.core.order;

import com.iqiyi.gamesdk.log.LogStub;
import com.iqiyi.gamesdk.utils.network.sync.HttpSync;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher {
	private String TAG = Voucher.class.getName();
	
	static Voucher instance;
	
	public static Voucher getInstance() {
		if(instance==null) {
			instance = new Voucher();
		}
		return instance;
	}
	
	
	private String userId;
	private String createBy;
	private String faceValue;
	private String gameId;
	private String gameCategory;
	private String createAt;
	private String expireAt;
	private String id;
	private String category;
	private String limitMoney;
	private String frozen;
	private boolean loaded = false;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public String getFaceValue() {
		return faceValue;
	}
	public void setFaceValue(String faceValue) {
		this.faceValue = faceValue;
	}
	public String getExpireAt() {
		return expireAt;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getId() {
		return id;
	}
	public void setGameCategory(String gameCategory) {
		this.gameCategory = gameCategory;
	}
	public String getLimitMoney() {
		return limitMoney;
	}
	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}
	public String getFrozen() {
		return frozen;
	}
	public void setExpireAt(String expireAt) {
		this.expireAt = expireAt;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLimitMoney(String limitMoney) {
		this.limitMoney = limitMoney;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}


	/**
	 * 创建封装类
	 * 再封装到list里
	 */
	private Voucher parseVoucher(JSONObject data) {
		// getString turns missing keys into "", so the catch is reached only by other exceptions;
		// that entry then comes back null, and parseVouchers still adds it to the list.
		Voucher item = new Voucher();

		try {
			item.setGameId(getString(data, "use_status"));
			item.setUserId(getString(data, "user_id"));
			item.setCreateBy(getString(data, "create_by"));
			item.setFaceValue(getString(data, "face_value"));
			item.setGameId(getString(data,"game_id"));
			item.setGameCategory(getString(data,"game_category"));
			item.setCreateAt(getString(data, "create_at"));
			item.setExpireAt(getString(data, "expire_at"));
			item.setId(getString(data, "id"));
			item.setLimitMoney(getString(data,"limit_money"));
			item.setCategory(getString(data,"category"));
			item.setFrozen(getString(data,"is_frozen"));
				
		} catch (Exception ex) {
			LogStub.logMessage(TAG, ex.getLocalizedMessage());
			return null;
		}

		return item;
	}
	
	private List<Voucher> parseVouchers(JSONObject data) {
		List<Voucher> items = null;
		
		// The text of a non-null JSONObject is never empty, at least "{}", so this check lets
		// every non-null object through.
		if(data!=null && !"".endsWith(""+data)) {
			try {
			
				// A missing "data" key throws JSONException, caught below, so the method returns
				// null; a failure on any entry likewise discards the partly built list.
				JSONArray serverDataObj = data.getJSONArray("data");
				if(serverDataObj != null) {
					int len = serverDataObj.length();
					List<Voucher> parsed = new ArrayList<Voucher>();
					for(int j=0;j<len;j++){
						JSONObject itemObj = serverDataObj.getJSONObject(j);
						Voucher item = parseVoucher(itemObj);
						parsed.add(item);					
					}
					items = parsed;
				}
			} catch(Exception ex) {
				LogStub.logMessage(TAG, ex.getLocalizedMessage());
			}
		}
		return items;		
	}

	


	private String getString(JSONObject json,String key) {
		String result = "";
		try {
			result = (json == null ? "" : json.getString(key));
		} catch (JSONException e) {
			LogStub.logMessage(TAG, e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Returns null when the response is null, is not valid JSON, or has no usable "data" array;
	 * otherwise one Voucher per entry, where an entry may be null if it failed to parse.
	 */
	public List<Voucher> fetchVouchers(String userId,String gameId) {
		List<Voucher> voucherList=null;
		Map<String,String> params = new HashMap<String,String>();
		HttpSync network = new HttpSync();
		params.put("user_id", userId);
		params.put("game_id", gameId);
		params.put("game_category", "2");

		// The token map repeats the three request fields and adds the route r and the app key,
		// which go into the signature but not into the query.
		Map<String,String> tokenParams = new HashMap<String,String>();
		// URLEncoder escapes each slash, so the route is signed as "api%2Fvoucher%2Fuser".
		tokenParams.put("r", URLEncoder.encode("api/voucher/user"));
		tokenParams.put("user_id", userId);
		tokenParams.put("game_id", gameId);
		tokenParams.put("game_category", "2");
		tokenParams.put("key", SdkConfig.getInstance().getAppKey());

		String token = signParams(tokenParams);
		params.put("token", token);
		
		Object dataObj = network.getSync(SdkConfig.VOUCHER_URL, params);
		JSONObject data = null;
		try {
			if(dataObj != null) {
				data = new JSONObject(dataObj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return voucherList;
		}
		if(data!=null) {
			voucherList = parseVouchers(data);			
		}
		return voucherList;
	}
	
	/**
	 * Sorts the keys with a TreeMap, joins them as key=value pairs separated by "&", writes a null
	 * value as empty, and signs that string with SignUtil. For example {user_id=u1, game_id=7}
	 * becomes "game_id=7&user_id=u1" before signing.
	 */
	public static String signParams(Map<String, String> params){
        SortedMap<String,String> sortedMap = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder();
        Set<String> keys = sortedMap.keySet();
        for (String key : keys) {
            String value = sortedMap.get(key);
            sb.append(key).append("=");
            if (value == null || "".equals(value)){
                value = "";
            }
            sb.append(value).append("&");
        }
        String content = sb.toString();
        // Cuts the trailing "&"; an empty map leaves content empty, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        content = content.substring(0,content.length()-1);
        return SignUtil.sign(content);

    }

	

}
