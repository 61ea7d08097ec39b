/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.iqiyi.gamesdk.welfare;

public class WelfareController {
}
