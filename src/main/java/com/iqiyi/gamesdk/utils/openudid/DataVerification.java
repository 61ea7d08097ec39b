/*
 * Static checks for id strings that log under one tag and throw ServerIdException on bad input.
 * verifyServerId demands a "ppsmobile_s" or "ppsmobile_x" prefix followed by an integer of at
 * least 1, and returns that numeric suffix. TWverifyServerId applies the same numeric check only
 * when the "ppsmobile_s" prefix is present, and otherwise returns the id unchanged. verifyRoleId
 * only logs.
 */
package com.iqiyi.gamesdk.utils.openudid;

import android.util.Log;

import com.mimelin.sdk.exception.RoleIdException;
import com.mimelin.sdk.exception.ServerIdException;

public class DataVerification {
	/**
	 * 验证rold id
	 */
	public static void verifyRoleId(String key) throws RoleIdException{
		
		if( key != null && key.length() == 0){
		}
		Log.i("PPSSDKPlatfrom", "verifyRoleId");
	}
	
	/**
	 * 验证serverId的格式是否正确，如果不正确则抛异常；正确则返回sid
	 * @throws ServerIdException
	 */
	public static String verifyServerId(String key) throws ServerIdException{
		
		if( key == null || key.length() == 0){
			Log.i("PPSSDKPlatfrom", "verifyServerId is Empty");
			throw new ServerIdException(2);
		}
		
		if(!key.startsWith("ppsmobile_s") && !key.startsWith("ppsmobile_x")){
			Log.i("PPSSDKPlatfrom", "verifyServerId is error");
			throw new ServerIdException(2);
		}
		
		Log.i("PPSSDKPlatfrom", "verifyServerId");
		// Both prefixes are eleven characters long, so this strips either one: "ppsmobile_x12"
		// returns "12", while "ppsmobile_s0" parses to 0 and fails the check.
		key = key.substring("ppsmobile_s".length());
		try {
			int sid = Integer.parseInt(key);
			if(sid < 1)
				throw new ServerIdException(2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new ServerIdException(2);
		}
		
		return key;
	}

	
	
	/**
	 * 验证TW区serverId的格式是否正确，正确则返回sid
	 * @throws ServerIdException
	 */
	public static String TWverifyServerId(String key) throws ServerIdException{		
		if( key == null || key.length() == 0){
			Log.i("PPSSDKPlatfrom", "verifyServerId is Empty");
			throw new ServerIdException(2);
		}
		
		if(key.startsWith("ppsmobile_s")){
			key = key.substring("ppsmobile_s".length());
			try {
				int sid = Integer.parseInt(key);
				if(sid < 1)
					throw new ServerIdException(2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new ServerIdException(2);
			}
		}
		
		Log.i("PPSSDKPlatfrom", "verifyServerId");
		
		// An id without the "ppsmobile_s" prefix reaches here with no check beyond being
		// non-empty.
		return key;
	}
}
