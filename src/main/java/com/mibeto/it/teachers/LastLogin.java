/*
 * Decides whether the stored account's last login is more than six hours old. CheckLastLogin reads
 * the LastLogin column from the first account row, IsTimeStampPass compares the current time with
 * the expiry that getExpirationTime derives, and each catch block logs through
 * DbManager.insertCatchLog and answers false, so callers get false both for a recent login and for
 * missing or unreadable data.
 */
package com.mibeto.it.teachers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mibeto.Uitlity.AppConst;

public class LastLogin {

    Context context;
    DbManager dbManager;
    static final String TAG = "LastLogin";
    /**
     * Static, so it is shared by all instances; each catch block overwrites it with its own code
     * just before logging, leaving the code of the latest failure.
     */
    static String ErrorCode = "CE00";

    public LastLogin(Context context) {
        this.context = context;
        dbManager = DbManager.getInstance(context);
    }

    public Boolean CheckLastLogin(){

        try {
            Cursor UserCursor = dbManager.getAccount();
            // A null cursor or an empty account table means there is no login to time out, so the
            // answer is false.
            if (UserCursor != null && UserCursor.getCount() > 0) {
                UserCursor.moveToFirst();
                // Only the first row is read; a null or non-numeric value makes the parse in
                // getExpirationTime fail, which ends in false.
                String LastLoginTimeStamp = UserCursor.getString(UserCursor.getColumnIndex("LastLogin"));
                UserCursor.close();
                return IsTimeStampPass(LastLoginTimeStamp);
            } else {
                if (UserCursor != null) {
                    UserCursor.close();
                }
                return false;
            }
        }catch (Exception e){
            Log.i(TAG, "CheckLastLogin: "+e.getMessage());

            LastLogin.ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(
                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
                    );
            return  false;
        }

    }

    private boolean IsTimeStampPass(String lastLoginTimeStamp) {
        try {
            long CurrentTimeMillis = System.currentTimeMillis();
            // If getExpirationTime failed it returns an empty string, whose parse throws here and
            // lands in the catch, giving false.
            long ExpiredTimeMillis = Long.parseLong(getExpirationTime(lastLoginTimeStamp));
            return CurrentTimeMillis > ExpiredTimeMillis;
        } catch (Exception e) {
            Log.i(TAG, "IsTimeStampPass: "+e.getMessage());

            LastLogin.ErrorCode = "CE02";
            DbManager.getInstance(context).insertCatchLog(
                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            return false;
        }
    }

    private String getExpirationTime(String lastLoginTimeStamp) {
        try{
            // Adds 21,600,000 ms (six hours) to the stored epoch milliseconds, e.g. 1,000,000
            // becomes 22,600,000, and any current time after that counts as passed.
            return String.valueOf( (Long.parseLong(lastLoginTimeStamp)) + 21600000);
        }catch (Exception e){
            Log.i(TAG, "getExpirationTime: "+e.getMessage());

            LastLogin.ErrorCode = "CE03";
            DbManager.getInstance(context).insertCatchLog(
                    TAG,
                    ErrorCode,
                    e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace())
            );

            return "";
        }
    }

}
