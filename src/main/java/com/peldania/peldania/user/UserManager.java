/*
 * Holds the logged-in user's id, token and entity in one shared instance. Each setter writes its
 * value to SharedPreferences through SPUtils. Each getter reloads its value from storage while the
 * field still holds its default (0, empty or null). isLogin goes through all three getters, so it
 * can rebuild the login state from storage after a restart, and logout writes the defaults back to
 * storage.
 */
package com.peldania.peldania.user;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.peldania.peldania.App;
import com.peldania.peldania.entity.UserEntity;
import com.peldania.peldania.my.utils.SPUtils;

/**
 * @function 用户信息管理类--单例模式
 * 使用SharePreference 保存用户属性。
 */
public class UserManager {

    private String TAG = getClass().getSimpleName();

    private int userId=0; //用户id
    private String token=""; //用户token
    private UserEntity userEntity=null; //用户实体对象

    //单例模式
    public static UserManager getInstance() {
        return UserManager.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and the JVM's class initialization creates it once.
     */
    private static class SingletonHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    /**
     * 保存用户id、用户token和用户信息到缓存
     */
    public void setUserId(int userId) {
        this.userId = userId;
        //保存到缓存
        SPUtils.save2Sp(App.getInstance().getApplicationContext(),"userId",userId);
    }

    public void setToken(String token) {
        this.token = token;
        //保存到缓存
        SPUtils.save2Sp(App.getInstance().getApplicationContext(),"token",token);
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
        //保存到缓存
        String userEntityStr = new Gson().toJson(userEntity);
        SPUtils.save2Sp(App.getInstance().getApplicationContext(),"userEntity",userEntityStr);
    }

    //通过 userid、token 和用户信息判断是否登录
    public boolean isLogin() {
        return getUserId()!=0 && !TextUtils.isEmpty(getToken()) && getUserEntity()!=null;
    }

    /**
     * 从内存或缓存查询数据
     */
    public  int getUserId() {
        // An id of 0 counts as unset, so every call reads storage again until a non-zero id is
        // held.
        if(userId==0){
            //从缓存读取
            userId = SPUtils.get4Sp(App.getInstance().getApplicationContext(),"userId",0);
        }
        Log.d(TAG, "userId-->" + userId);
        return userId;
    }

    public  String getToken() {
        if( TextUtils.isEmpty(token)){
            //从缓存读取
            token= SPUtils.get4Sp(App.getInstance().getApplicationContext(),"token","");
        }
        // Logs only whether a token exists, not its value.
        Log.d(TAG, "getToken-->"+(TextUtils.isEmpty(token) ? "empty" : "present"));
        return token;
    }

    public UserEntity getUserEntity() {
        if(userEntity==null){
            String userEntityStr= SPUtils.get4Sp(App.getInstance().getApplicationContext(),"userEntity","");
            //从缓存读取， String-> JavaBean
            userEntity=new Gson().fromJson(userEntityStr,UserEntity.class);
            Log.d(TAG, "\u7f13\u5b58\u83b7\u53d6\u7684\u7528\u6237\u6570\u636e-->"+userEntity);
        }
        return userEntity;
    }

    //退出登陆
    public void logout(){
        //清空缓存数据
        setUserEntity(null);
        setToken("");
        setUserId(0);
    }
}
