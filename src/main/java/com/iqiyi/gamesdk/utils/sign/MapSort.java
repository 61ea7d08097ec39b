/*
 * Comparator that orders strings lexicographically via String.compareTo; null arguments throw.
 */
package com.iqiyi.gamesdk.utils.sign;

import java.util.Comparator;

public class MapSort implements Comparator<String>{
	
	public int compare(String prev, String next){
		return prev.compareTo(next);
	}
}
