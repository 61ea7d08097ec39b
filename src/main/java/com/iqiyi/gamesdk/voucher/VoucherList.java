/*
 * Voucher list that can also keep the raw JSON reply it was parsed from.
 */
package com.iqiyi.gamesdk.voucher;

import java.util.ArrayList;

public class VoucherList extends ArrayList<Voucher> {

    private String rawJson;

    public VoucherList() {

    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

}
