/*
 * Stores the staff id, database name, organisation id, date, user name and AmBm value as strings
 * in the private "Putil" preferences file. DUtil uses the same file and key names, so both classes
 * read and overwrite each other's date, user name and AmBm values. Every setter, save and reset
 * runs on a newly started thread and commits there, while getters read synchronously on the
 * caller's thread. Calling a getter right after a setter can therefore return the previous value.
 * GetStaffID returns "0" when nothing is stored; every other getter returns "".
 */
package com.mibeto.Uitlity;

import android.content.Context;
import android.content.SharedPreferences;

public class PUtil
{
    private static final String PREF_NAME = "Putil";

    public static final String KEY_AMBM = "AmBm";
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_DATE = "Date";
    public static final String KEY_DB_NAME = "DbName";
    public static final String KEY_STAFF_ID = "StaffID";
    public static final String KEY_ORG_ID = "OrgID";


    /**
     * pref and editor are shared fields that every method reassigns, including the background
     * threads.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Context context;

    public PUtil(Context context)
    {
        this.context = context;
    }


    /**
     * Stores both values in one commit, so a reader never sees one updated without the other.
     */
    public void SetAppInfo(final String StaffID, final String DbName){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_STAFF_ID, StaffID);
                editor.putString(PUtil.KEY_DB_NAME, DbName);
                editor.commit();
            }
        }).start();
    }


    /**
     * Like the other writers, returns before the value is stored.
     */
    public void SetOrgID(final String OrgID){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_ORG_ID, OrgID);
                editor.commit();
            }
        }).start();
    }

    /**
     * Defaults to "0" rather than "", so callers see "0" until SetAppInfo's thread has committed.
     */
    public String GetStaffID() {
        pref  = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        return pref.getString(KEY_STAFF_ID, "0");
    }

    /**
     * Returns "" when SetAppInfo has not yet stored a name.
     */
    public String GetDbName() {
        pref  = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        return pref.getString(KEY_DB_NAME, "");
    }

    /**
     * Returns "" when SetOrgID has not yet run or its thread has not finished.
     */
    public String GetOrgID() {
        pref  = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        return pref.getString(KEY_ORG_ID, "");
    }


    /**
     * Writes the same "Date" key in "Putil" that DUtil.SaveDate writes.
     */
    public void SaveDate(final String date){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_DATE, date);
                editor.commit();
            }
        }).start();
    }

    public void SaveUserName(final String UserName){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_USERNAME, UserName);
                editor.commit();
            }
        }).start();
    }

    /**
     * Stores "" rather than removing the key, so getLastDate cannot tell a reset from a date that
     * was never set.
     */
    public void ResetDate(){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_DATE, "");
                editor.commit();
            }
        }).start();
    }

    /**
     * Clears AmBm for this class and for DUtil alike, since both use the same file and key.
     */
    public void ResetAmBm(){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_AMBM, "");
                editor.commit();
            }
        }).start();
    }

    /**
     * The parameter is captured by the Runnable without final; this compiles because it is never
     * reassigned.
     */
    public void SaveAmBm(String amBm){
        new Thread(new Runnable() {
            public void run() {
                PUtil.this.pref = PUtil.this.context.getSharedPreferences(PUtil.PREF_NAME, PUtil.this.PRIVATE_MODE);
                SharedPreferences.Editor editor = PUtil.this.pref.edit();
                editor.putString(PUtil.KEY_AMBM, amBm);
                editor.commit();
            }
        }).start();
    }


    /**
     * Returns "" when no date is stored, when it has been reset, or when a pending save has not
     * committed yet.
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
