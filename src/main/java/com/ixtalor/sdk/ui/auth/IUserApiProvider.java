/*
 * Declares the account operations the game calls: sign-in with result callbacks, role reporting,
 * logout by token, and cleanup.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.RoleBody;

/**
 * 用户登录、角色上报与注销
 */
public interface IUserApiProvider {

    void login(OnAuthCallbacks callbacks);

    /**
     * 有缓存账号时自动登录，否则弹出登录弹框
     */
    void showAuthDialog();

    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    void logout(String token);

    void onDestroy();
}
