/*
 * Stores three strings (a date, a user name and an AmBm value) in the private "Putil" preferences
 * file. PUtil writes the same file under the same key names, so values saved by either class are
 * visible to the other. Each save or reset starts its own thread and calls commit there. The
 * getters read synchronously, so a read made right after a save can still return the old value.
 * Reset methods store "" rather than removing the key, so getters return "" both before anything
 * is saved and after a reset.
 */
package com.mibeto.Uitlity;

import android.content.Context;
import android.content.SharedPreferences;

public class DUtil
{
    private static final String PREF_NAME = "Putil";

    public static final String KEY_AMBM = "AmBm";
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_DATE = "Date";



    /**
     * pref and editor are overwritten by every method, including from the background threads that
     * the save methods start.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Context context;

    public DUtil(Context context)
    {
        this.context = context;
    }


    /**
     * Returns at once. The write finishes later on a new thread, and each call creates another
     * thread.
     */
    public void SaveDate(final String date){
        new Thread(new Runnable() {
            public void run() {
                DUtil.this.pref = DUtil.this.context.getSharedPreferences(DUtil.PREF_NAME, DUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = DUtil.this.pref.edit();
                editor.putString(DUtil.KEY_DATE, date);
                editor.commit();
            }
        }).start();
    }

    public void SaveUserName(final String UserName){
        new Thread(new Runnable() {
            public void run() {
                DUtil.this.pref = DUtil.this.context.getSharedPreferences(DUtil.PREF_NAME, DUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = DUtil.this.pref.edit();
                editor.putString(DUtil.KEY_USERNAME, UserName);
                editor.commit();
            }
        }).start();
    }

    public void ResetDate(){
        new Thread(new Runnable() {
            public void run() {
                DUtil.this.pref = DUtil.this.context.getSharedPreferences(DUtil.PREF_NAME, DUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = DUtil.this.pref.edit();
                // Writing "" makes a reset date indistinguishable from a date that was never
                // saved.
                editor.putString(DUtil.KEY_DATE, "");
                editor.commit();
            }
        }).start();
    }

    public void ResetAmBm(){
        new Thread(new Runnable() {
            public void run() {
                DUtil.this.pref = DUtil.this.context.getSharedPreferences(DUtil.PREF_NAME, DUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = DUtil.this.pref.edit();
                editor.putString(DUtil.KEY_AMBM, "");
                editor.commit();
            }
        }).start();
    }

    /**
     * amBm is captured by the Runnable; this compiles because the parameter is never reassigned.
     */
    public void SaveAmBm(String amBm){
        new Thread(new Runnable() {
            public void run() {
                DUtil.this.pref = DUtil.this.context.getSharedPreferences(DUtil.PREF_NAME, DUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = DUtil.this.pref.edit();
                editor.putString(DUtil.KEY_AMBM, amBm);
                editor.commit();
            }
        }).start();
    }


    /**
     * Returns "" when no date was ever saved or after ResetDate.
     */
    public String getLastDate() {
        pref  = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        return pref.getString(KEY_DATE, "");
    }

    public String getUserName() {
        pref  = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        return pref.getString(KEY_USERNAME, "");
    }

    public String getAmBm() {
        pref  = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        return pref.getString(KEY_AMBM, "");
    }

}
