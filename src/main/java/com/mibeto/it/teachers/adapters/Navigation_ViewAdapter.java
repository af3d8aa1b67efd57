/*
 * Fills the navigation menu list. Each row shows a label from the caller's list and a fixed icon
 * chosen by its position, and tapping a row reports that position to the hosting context through
 * NavComInterface. The constructor needs a context that implements NavComInterface, because clicks
 * go through that cast reference. onCreateViewHolder inflates nav_row, the holder looks up its two
 * TextViews, and onBindViewHolder fills them and attaches the click listener. Every method catches
 * its own exceptions, stores a code in the static ErrorCode and writes the message and stack trace
 * to DbManager's catch log.
 */
package com.mibeto.it.teachers.adapters;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.NavComInterface;
import com.mibeto.it.teachers.R;

import java.util.ArrayList;

@SuppressWarnings("UnusedAssignment")
public class Navigation_ViewAdapter extends RecyclerView.Adapter<Navigation_ViewAdapter.RecyclerViewHolder> {
    static final String TAG ="Navigation_ViewAdapter" ;
    /**
     * The constructor replaces this empty list with the caller's list by reference, and its size
     * drives getItemCount.
     */
    ArrayList<String> Items_List=new ArrayList<>();
    Context context;
    NavComInterface comInterface;
    /**
     * Shared by all instances. Each catch block overwrites it with its own code just before
     * logging, so it holds the code of the most recent failure.
     */
    static String  ErrorCode  = "CE00";
    /**
     * Keeps only the most recently inflated row view.
     */
    View view ;

    public Navigation_ViewAdapter(Context context ,ArrayList<String>  navList) {
        try {
            this.Items_List =navList;
            this.context =context;
             // If the context doesn't implement NavComInterface, this cast throws
             // ClassCastException. The catch then logs CE01 and comInterface stays null.
             comInterface = (NavComInterface)this.context;
        }catch (Exception e){
            Log.i(TAG, "Navigation_ViewAdapter: "+e.getMessage());
            Navigation_ViewAdapter.ErrorCode = "CE01";
            DbManager
                    .getInstance(new Application())
                    .insertCatchLog(TAG, Navigation_ViewAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            view  =  LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_row,parent,false);

            return new Navigation_ViewAdapter.RecyclerViewHolder(view);
        }catch (Exception e){
            Log.i(TAG, "onCreateViewHolder: "+e.getMessage());
            Navigation_ViewAdapter.ErrorCode = "CE02";
            DbManager
                    .getInstance(new Application())
                    .insertCatchLog(TAG, Navigation_ViewAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
        // Reached only when inflating throws; null is returned after the failure is logged.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        try {
            // position indexes Items_List directly, so an out-of-range index throws and is logged
            // as CE03.
            holder.ItemName.setText(Items_List.get(position));
            // icon font glyph for each menu position
            if (position == 0){
                holder.Item_Icon.setText("\uf5da");
            }
            if (position == 1){
                holder.Item_Icon.setText("\uf007");
            }
            if (position == 2){
                holder.Item_Icon.setText("\uf05a");
            }
            if (position == 3) {
                holder.Item_Icon.setText("\uf1e0");
            }
            if (position == 4) {
                holder.Item_Icon.setText("\uf023");
            }
            if (position == 5) {
                holder.Item_Icon.setText("\uf362");
            }
            // Position 6 is the last one handled. Rows past it get no icon set by this method, so
            // they keep whatever text the layout or a recycled row left.
            if (position == 6) {
                holder.Item_Icon.setText("\uf2f5");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured when this row was bound, and it is passed
                    // unchanged to the host's ItemClick.
                    comInterface.ItemClick(position);
                }
            });

        }catch (Exception e){
            Log.i(TAG, "onBindViewHolder: "+e.getMessage());
            Navigation_ViewAdapter.ErrorCode = "CE03";
            DbManager
                    .getInstance(new Application())
                    .insertCatchLog(TAG, Navigation_ViewAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list throws here, and the catch falls through to return 0.
            return Items_List.size();
        }catch (Exception e){
            Log.i(TAG, "getItemCount: "+e.getMessage());
            Navigation_ViewAdapter.ErrorCode = "CE04";
            DbManager
                    .getInstance(new Application())
                    .insertCatchLog(TAG, Navigation_ViewAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }

    /**
     * Static nested class, so it can reach only the adapter's static TAG and ErrorCode.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView ItemName,Item_Icon;
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                // Both ids must exist in nav_row, because onBindViewHolder writes to these two
                // views.
                ItemName = itemView.findViewById(R.id.ItemName);
                Item_Icon = itemView.findViewById(R.id.Item_Icon);
            }catch (Exception e){
                Log.i(TAG, "RecyclerViewHolder: "+e.getMessage());
                Navigation_ViewAdapter.ErrorCode = "CE05";
                DbManager
                        .getInstance(new Application())
                        .insertCatchLog(TAG, Navigation_ViewAdapter.ErrorCode, e.getMessage()+" Line : "+
                                AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }

    }
}
