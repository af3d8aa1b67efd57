/*
 * Feeds a view pager a fixed list holding one DailyBookByLect page, created once when this adapter
 * is built. getItem returns that stored fragment by position and getCount returns the list size,
 * so the pager shows a single page.
 */
package com.mibeto.it.teachers.adapters;

import android.app.Application;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.Fragments.DailyBookByLect;

import java.util.ArrayList;

public class Fragment_Pager extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments;
    static String ErrorCode="CE00";
    static final String TAG="Fragment_Pager";
    public  Fragment_Pager(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        try{
            fragments.clear();
            // This is the only entry, so position 0 is the sole valid index. If newInstance
            // throws, the list stays empty and getCount returns 0.
            fragments.add(DailyBookByLect.newInstance());
        }catch (Exception e){
            Log.i(TAG, "Fragment_Pager: "+e.getMessage());
            ErrorCode="CE01";
            DbManager dbManager = DbManager.getInstance(new Application());
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }

    }

    @Override
    public Fragment getItem(int position) {
        try{
            // Hands back the stored instance rather than a new one on each call. Any position
            // other than 0 throws, and the catch logs CE02.
            return fragments.get(position);
        }catch (Exception e){
            Log.i(TAG, "getItem: "+e.getMessage());
            ErrorCode="CE02";

            DbManager dbManager = DbManager.getInstance(new Application());
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }

        return null;
    }

    @Override
    public int getCount() {
        try{
            return fragments.size();
        }catch (Exception e){
            Log.i(TAG, "getCount: "+e.getMessage());
            ErrorCode="CE03";
            DbManager dbManager = DbManager.getInstance(new Application());
            dbManager.insertCatchLog(TAG,ErrorCode, e.getMessage()+" Line : "+ AppConst.stackTraceDetails(e.getStackTrace()));

        }

        return 0;
    }
}
