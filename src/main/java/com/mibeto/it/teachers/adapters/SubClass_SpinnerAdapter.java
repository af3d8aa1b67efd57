/*
 * Renders each SubClass as a single text line reading school, class label and subclass name, both
 * in the closed spinner and in its drop-down list. The constructor builds ClassAray, a table of
 * fourteen localized class labels, and both view methods look a label up by the item's class ID
 * minus one. Every method catches its own exceptions, logs them, stores a row through
 * DbManager.insertCatchLog with a per-method code kept in the static ErrorCode, and then returns a
 * fallback: a null view or a zero count.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;
import com.mibeto.it.teachers.SubClass;

import java.util.ArrayList;

/**
 * Spinner adapter over a caller-supplied SubClass list. The base ArrayAdapter is given the same
 * list, so its getItem reads the items that getCount below counts.
 */
public class SubClass_SpinnerAdapter extends ArrayAdapter {

    Context context;
    ArrayList<SubClass> subClasses_List;
    /**
     * Only name is assigned in this class; it holds the TextView of whichever row was bound last
     * and carries no per-row state between calls.
     */
    TextView name,class_name,Std_No,sub_class_name;
    /**
     * Position i holds the label for class ID i+1, so ID 1 maps to index 0 and ID 14 to index 13.
     */
    ArrayList<String> ClassAray;
    static final String TAG = "SubClass_SpinnerAdapter";
    /**
     * Static, so it is shared by every instance of this adapter and holds the code of the most
     * recent caught failure.
     */
    static String ErrorCode = "CE00";

    public SubClass_SpinnerAdapter(Context context, ArrayList<SubClass> subClasses_List) {
        super(context, R.layout.spinner_list_item, subClasses_List);
        try {
            this.context = context;
            this.subClasses_List = subClasses_List;
            ClassAray = new ArrayList<>();
            // The order of these adds defines the ID-to-label mapping used by getClassID()-1 in
            // the view methods; inserting or reordering a line shifts every label after it.
            ClassAray.add(context.getResources().getString(R.string.class1));
            ClassAray.add(context.getResources().getString(R.string.class2));
            ClassAray.add(context.getResources().getString(R.string.class3));
            ClassAray.add(context.getResources().getString(R.string.class4));
            ClassAray.add(context.getResources().getString(R.string.class5));
            ClassAray.add(context.getResources().getString(R.string.class6));
            ClassAray.add(context.getResources().getString(R.string.class7));
            ClassAray.add(context.getResources().getString(R.string.class8));
            ClassAray.add(context.getResources().getString(R.string.class9));
            ClassAray.add(context.getResources().getString(R.string.class10));
            ClassAray.add(context.getResources().getString(R.string.class11));
            ClassAray.add(context.getResources().getString(R.string.class12));
            ClassAray.add(context.getResources().getString(R.string.class13));
            ClassAray.add(context.getResources().getString(R.string.class14));
        }catch (Exception ex){
            // If a resource lookup fails, ClassAray keeps only the labels added so far, and later
            // lookups for higher class IDs throw inside the view methods.
            Log.i(TAG, "SubClass_SpinnerAdapter: "+ex.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            // Reuses the recycled row when the spinner supplies one and inflates spinner_list_item
            // only when it does not.
            if (convertView == null) {
                LayoutInflater parentLayoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = parentLayoutInflater.inflate(R.layout.spinner_list_item, null);
            }
            name = (TextView) convertView.findViewById(R.id.std_subclassname);
            // Example: getClassID() of 3 reads index 2, the class3 string. An ID of 0 or above 14
            // throws IndexOutOfBoundsException, which the catch below logs before the method
            // returns null.
            String className = ClassAray.get(subClasses_List.get(position).getClassID()-1);
            // The text is the school name, a space, the class label, " - ", then the subclass
            // name.
            name.setText(subClasses_List.get(position).getSchoolName() + " " +className+" - "+subClasses_List.get(position).getSubClassName());
            return convertView;
        }catch (Exception ex){
            Log.i(TAG, "getDropDownView: "+ex.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        // Reached only after an exception, and the spinner then receives null instead of a view.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater parentLayoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = parentLayoutInflater.inflate(R.layout.spinner_list_item, null);
            }
            name = (TextView) convertView.findViewById(R.id.std_subclassname);
            // Uses the same lookup and text as getDropDownView, so the selected item reads exactly
            // like its row in the drop-down list.
            String className = ClassAray.get(subClasses_List.get(position).getClassID()-1);
            name.setText(subClasses_List.get(position).getSchoolName() + " " +className+" - "+subClasses_List.get(position).getSubClassName());
            return convertView;
        }catch (Exception ex){
            Log.i(TAG, "getView: "+ex.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        return null;
    }

    @Override
    public int getCount() {
        try {
            // Reports the wrapped list's size, the same list the base adapter holds.
            return subClasses_List.size();
        }catch (Exception ex){
            Log.i(TAG, "getCount: "+ex.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,ex.getMessage()+" Line : " + AppConst.stackTraceDetails(ex.getStackTrace()));
        }
        // Reached only if size() throws, for example when a null list was passed in; the spinner
        // then shows no items.
        return 0;
    }
}
