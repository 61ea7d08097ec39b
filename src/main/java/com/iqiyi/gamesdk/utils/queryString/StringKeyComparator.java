/*
 * Orders keys by plain String.compareTo, case-sensitive by UTF-16 code unit, so "B" sorts before
 * "a". Non-string or null keys throw.
 */
package com.iqiyi.gamesdk.utils.queryString;

import java.util.Comparator;

public class StringKeyComparator implements Comparator	{
    public int compare(Object obj1,Object obj2)	{
        String key1 = (String)obj1;
        String key2 = (String)obj2;

        return compareKeys(key1,key2);
    }

    public int compareKeys(String key1,String key2)	{
        return key1.compareTo(key2);
    }
}
