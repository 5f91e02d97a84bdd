/*
 * Reads and writes app flags and user details in private SharedPreferences, with each pair of
 * methods using its own preferences file. Setters write with commit, which blocks until the data
 * is written and ignores the returned success flag. Getters return a default when the key is
 * absent: true for first login, false for the cache flag and an empty string for every string
 * value. The string getters take the key as a parameter, so callers must pass the key the matching
 * setter wrote.
 */
package com.talrinor.launch.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedprefers {

    public void setisFirstLogin(Context context,Boolean firstLogin){
        SharedPreferences sharedPreferences=context.getSharedPreferences("info",context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("IsFirst",firstLogin);
        editor.commit();
    }

    /**
     * Returns true until setisFirstLogin has stored a value, so a fresh install counts as a first
     * login.
     */
    public Boolean getisFirstLogin(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("info",context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsFirst",true);
    }

    /**
     * All five values go in one commit; putString with a null value removes that key, so a null
     * argument later reads back as "".
     */
    public void setUserInfo(Context context,String nickname,String headerImgUrl,String token,String userId,String phone){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Userinfo",context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("nickname",nickname);
        editor.putString("headerImgUrl",headerImgUrl);
        editor.putString("token",token);
        editor.putString("userId",userId);
        editor.putString("phone",phone);
        editor.commit();
    }
    /**
     * info is the key itself, for example "token" or "userId", exactly as written by setUserInfo.
     */
    public String getUserInfo(Context context,String info){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Userinfo",context.MODE_PRIVATE);
        return sharedPreferences.getString(info,"");
    }
    public void setUserPassword(Context context,String password){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Password",context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("password",password);
        editor.commit();
    }
    /**
     * setUserPassword writes only the key "password", so any other key passed in info returns "".
     */
    public String getUserPassword(Context context,String info){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Password",context.MODE_PRIVATE);
        return sharedPreferences.getString(info,"");
    }
    public void setPhonenumber(Context context, String result) {
        SharedPreferences sharedPreferences=context.getSharedPreferences("Phonenumber",context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("phonenumber",result);
        editor.commit();
    }
    /**
     * The matching setter writes the key "phonenumber"; any other msg returns "".
     */
    public String getPhonenumber(Context context,String msg){
        SharedPreferences sharedPreferences=context.getSharedPreferences("Phonenumber",context.MODE_PRIVATE);
        return sharedPreferences.getString(msg,"");
    }

    public void setIsCache(Context context, Boolean aBoolean) {
        SharedPreferences sharedPreferences=context.getSharedPreferences("iffirst",context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("iffirst",aBoolean);
        editor.commit();
    }
    /**
     * Returns false until setIsCache has stored a value.
     */
    public Boolean getIsCache(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("iffirst",context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("iffirst",false);
    }
}
