/*
 * Builds the user center tab, showing the user panel plus two rows that open account settings and
 * backup settings. Panel callbacks and row clicks start activities for result with request codes 0
 * to 3. onActivityResult refreshes the panel only for codes 0, 1 and 2. The panel also refreshes
 * on resume and on a login-success broadcast, in both cases only when the application holds user
 * info. The receiver is registered in setupView and unregistered in onDestroyView, so the two
 * calls must stay paired across the view's life.
 */
package com.mellenia.android.backup.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.backup.ui.activity.BackupSettingActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserLoginActivity;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;
import com.mellenia.android.user.ui.view.UserMyCenterView;

public class UserCenterFragment extends BaseV4Fragment {
    
    private HeadTitleView                           titleView           = null;
    private UserMyCenterView                        userCenterView      = null;
    private ItemLeftTextContentView                 settingItem         = null;
    private ItemLeftTextContentView                 backupSettingItem   = null;
    
    /**
     * Register uses request code 1 and login uses 0. Tapping the avatar and the user settings
     * entry both go through openAccountSettings, so they open the same screen with code 2.
     */
    private UserMyCenterView.UserListener           userListener        = new UserMyCenterView.UserListener() {
                                                                            @Override
                                                                            public void onRegister() {
                                                                                Intent intent   = new Intent(mContext, UserRegisterActivity.class);
                                                                                startActivityForResult(intent, 1);
                                                                            }
                                                                            
                                                                            @Override
                                                                            public void onLogin() {
                                                                                Intent intent   = new Intent(mContext, UserLoginActivity.class);
                                                                                startActivityForResult(intent, 0);
                                                                            }
                                                                            
                                                                            @Override
                                                                            public void onImage() {
                                                                                openAccountSettings();
                                                                            }
                                                                            
                                                                            @Override
                                                                            public void onUserSetting() {
                                                                                openAccountSettings();
                                                                            }
                                                                        };
    
    /**
     * Opens the same account activity that openAccountSettings opens, but with type 3. It shares
     * request code 2, so returning from either path refreshes the panel.
     */
    private View.OnClickListener                    accountClickListener = new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                Intent intent = new Intent(mContext, UserAccountFragActivity.class);
                                                                                intent.putExtra("type", 3);
                                                                                startActivityForResult(intent, 2);
                                                                            }
                                                                        };
    
    /**
     * Request code 3 has no case in onActivityResult, so coming back from backup settings does not
     * refresh the panel.
     */
    private View.OnClickListener                    backupSettingClickListener = new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                Intent intent = new Intent(mContext, BackupSettingActivity.class);
                                                                                startActivityForResult(intent, 3);
                                                                            }
                                                                        };
    
    /**
     * Reacts to the login-success action registered in setupView. It refreshes only when user info
     * is present, so a broadcast arriving without a logged-in user leaves the panel unchanged.
     */
    private BroadcastReceiver                       userInfoReceiver    = new BroadcastReceiver() {
                                                                            @Override
                                                                            public void onReceive(Context context, Intent intent) {
                                                                                if(BaseApplication.getApplication().getUserInfo() != null) {
                                                                                    userCenterView.updateView();
                                                                                }
                                                                            }
                                                                        };
    
    @Override
    protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResLayout("fragment_user_mcenter"), container, false);
    }
    
    @Override
    protected void setupData(Bundle savedInstanceState) {

    }
    
    @Override
    protected void setupView() {
        titleView           = (HeadTitleView) getRView(mView, "head_title_view");
        userCenterView      = (UserMyCenterView) getRView(mView, "user_center");
        settingItem         = (ItemLeftTextContentView) getRView(mView, "sl_setting");
        backupSettingItem   = (ItemLeftTextContentView) getRView(mView, "sl_backup_setting");
        
        // The header is given titles and styling but then hidden with GONE, so, as on the local
        // backup tab, no title bar shows.
        titleView.setTitle(getResString("user_center"));
        titleView.setTitle(getResString("app_name"));
        
        titleView.setButtonLeft(null, View.INVISIBLE);
        titleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
        titleView.setVisibility(View.GONE);
        
        settingItem.onCreate(getRString("setting"),
                             null);
        
        backupSettingItem.onCreate(getRString("backup_setting"),
                                   null);
        
        settingItem.setOnClickListener(accountClickListener);
        backupSettingItem.setOnClickListener(backupSettingClickListener);
        
        // The listener is attached before the receiver is registered, so panel callbacks work as
        // soon as the view is built.
        userCenterView.setListener(userListener);
        
        // Registration lives on mContext, not the view, so broadcasts arrive while the view exists
        // even if the fragment is paused. onDestroyView removes it from that same context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellenia.android.core.userlogin.succ.action");
        mContext.registerReceiver(userInfoReceiver, filter);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Catches logins completed elsewhere while this tab was in the background. With no user
        // info, the panel keeps whatever it last showed.
        if(BaseApplication.getApplication().getUserInfo() != null) {
            userCenterView.updateView();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Unregisters from mContext, the same context setupView registered with.
        if(userInfoReceiver != null) {
            mContext.unregisterReceiver(userInfoReceiver);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Codes 0 (login), 1 (register) and 2 (account settings) refresh the panel whatever the
        // resultCode, so a cancelled login still triggers a refresh. Any other code, including 3,
        // is ignored.
        switch(requestCode) {
            case 0:
            case 1:
            case 2:
                userCenterView.updateView();
                break;
        }
    }
    
    /**
     * Shared by the avatar and user settings callbacks. Extra type 2 distinguishes it from the
     * settings row's type 3 on the same activity, and request code 2 makes the panel refresh on
     * return.
     */
    private void openAccountSettings() {
        Intent intent = new Intent(mContext, UserAccountFragActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 2);
    }

}
