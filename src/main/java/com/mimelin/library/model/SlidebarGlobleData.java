/*
 * Static state shared across pages with no synchronisation. allGiftList starts empty rather than
 * null, so readers can iterate it before any page fills it.
 */
package com.mimelin.library.model;

import com.iqiyi.gamesdk.welfare.gift.GiftModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Side-bar state shared by the regional gift pages: the gift list last shown and whether a gift
 * was just claimed (the list redraws once when it is set).
 */
public class SlidebarGlobleData {
    public static boolean hasGetGiftSuccessful = false;
    public static List<GiftModel.Card> allGiftList = new ArrayList<GiftModel.Card>();
}
