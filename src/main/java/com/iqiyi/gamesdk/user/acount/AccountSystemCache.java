/*
 * Implements the account store with no storage at all: every read returns null, and every save,
 * delete and clear does nothing.
 */
package com.iqiyi.gamesdk.user.acount;

import java.util.List;

public class AccountSystemCache implements AccountInterface{
    @Override
    public AccountModel getCurrentAccount() {
        return null;
    }

    @Override
    public void saveCurrentUseAccount(AccountModel mQiyiGameAccountModel) {

    }

    @Override
    public List<AccountModel> getAccountList() {
        return null;
    }

    @Override
    public void deleteAccount(String name) {

    }

    @Override
    public void clearAccount() {

    }
}
