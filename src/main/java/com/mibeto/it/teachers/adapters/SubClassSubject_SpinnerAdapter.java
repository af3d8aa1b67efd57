/*
 * Supplies the rows of a spinner of subjects: both the closed view and each dropdown row show the
 * subject name of the SubClassSubject at that position, using the spinner_list_item layout. The
 * list is passed to the ArrayAdapter superclass and also kept in this class's own field, which
 * getCount reads. getView and getDropDownView work the same way: they reuse convertView when one
 * is given, otherwise inflate a new row, then set the std_subclassname text. Exceptions are caught
 * per method, logged with a code to DbManager's catch log, and turn into a null view or a count of
 * 0.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.SubClassSubject;

import java.util.ArrayList;

@SuppressWarnings("UnusedAssignment")
public class SubClassSubject_SpinnerAdapter extends ArrayAdapter {
    static final String TAG ="SubClassSubject_SpinnerAdapter" ;
    Context context;
    ArrayList<SubClassSubject> SubClassSubject_List;
    ArrayList<String> ClassAray;
    /**
     * Shared by all instances and overwritten by each catch just before logging, so it holds the
     * code of the latest failure.
     */
    static String  ErrorCode  = "CE00";
    /**
     * Shared across calls; each getView or getDropDownView call points it at the row being filled.
     */
    TextView ItemName;

    public SubClassSubject_SpinnerAdapter(@NonNull Context context,final ArrayList<SubClassSubject>  subClassSubject_List) {
        // The same list goes to ArrayAdapter, so inherited methods such as getItem see the objects
        // this class displays.
        super(context, R.layout.spinner_list_item, subClassSubject_List);
        try {
            this.context =context ;

            SubClassSubject_List =subClassSubject_List ;
            ClassAray = new ArrayList<>();

        }catch (Exception e){
            Log.i(TAG, "SubClassSubject_SpinnerAdapter: "+e.getMessage());
            SubClassSubject_SpinnerAdapter.ErrorCode = "CE01";
            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, SubClassSubject_SpinnerAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated only when no view is offered for reuse. Otherwise the given
            // view is expected to already contain std_subclassname.
            if (convertView== null){
                 LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 // Inflated with a null parent, so layout parameters from the row's XML root
                 // aren't resolved against the spinner.
                 convertView = Inflater.inflate(R.layout.spinner_list_item,null);

            }
            ItemName = convertView.findViewById(R.id.std_subclassname);


            // An out-of-range position or a null list throws here; the failure is logged as CE02
            // and the method returns null.
            ItemName.setText(SubClassSubject_List.get(position).getSubjectName());
            // get name
            return convertView;
        } catch (Exception e) {
            Log.i(TAG, "getDropDownView: "+e.getMessage());
            SubClassSubject_SpinnerAdapter.ErrorCode = "CE02";
            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, SubClassSubject_SpinnerAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return  null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Same steps as getDropDownView, here for the view shown while the spinner is closed.
            if (convertView== null){
                LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = Inflater.inflate(R.layout.spinner_list_item,null);

            }
            ItemName = convertView.findViewById(R.id.std_subclassname);


            // Failures here are logged as CE03 and the method returns null.
            ItemName.setText(SubClassSubject_List.get(position).getSubjectName());
            // get name
            return convertView;
        } catch (Exception e) {
            Log.i(TAG, "getView: "+e.getMessage());
            SubClassSubject_SpinnerAdapter.ErrorCode = "CE03";
            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, SubClassSubject_SpinnerAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return  null;
    }

    @Override
    public int getCount() {
        try {
            // A null list throws here, is logged as CE04, and the count falls back to 0.
            return SubClassSubject_List.size();
        }catch (Exception e){
            Log.i(TAG, "getCount: "+e.getMessage());
            SubClassSubject_SpinnerAdapter.ErrorCode = "CE04";
            DbManager
                    .getInstance(context)
                    .insertCatchLog(TAG, SubClassSubject_SpinnerAdapter.ErrorCode, e.getMessage()+" Line : "+
                            AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }
}
