/*
 * Defines the account store: one current account that can be saved and read, and a list of saved
 * account names that can be read, deleted one at a time, or cleared.
 */
package com.iqiyi.gamesdk.user.acount;

import java.util.List;

public interface AccountInterface {
    /**
     * 更新保存用户
     * @param mQiyiGameAccountModel
     */
    void saveCurrentUseAccount(AccountModel mQiyiGameAccountModel);

    /**
     * 获取当前账号
     * @return
     */
    AccountModel getCurrentAccount();


    /**
     * 获取全部用户
     * @return
     */
    List<AccountModel> getAccountList();

    /**
     * 删除一个用户
     * @param name
     */
    void deleteAccount(String name);

    /**
     * 清除全部用户
     */
    void clearAccount();
}
