/*
 * Shows behaviour records in rows, each with its detail text, a type-prefixed name and a date, and
 * passes a tapped record to the hosting Context through its Comm interface. The constructor casts
 * the Context to Comm, so the host must implement it. onBindViewHolder calls setData, which clears
 * the detail view's tag and calls makeTextViewResizable. That method waits for layout, keeps the
 * full text in the tag, and for texts over 200 characters shows a shortened version ending in a
 * clickable label. The label's span, built by addClickablePartTextViewResizable, restores the full
 * text and runs the resize again in the opposite mode.
 */
package com.mibeto.it.teachers.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.Behaviour;
import com.mibeto.it.teachers.Comm;
import com.mibeto.it.teachers.DbManager;
import com.mibeto.it.teachers.R;

import java.util.ArrayList;

public class BehaviourDetail_Adapter extends RecyclerView.Adapter<BehaviourDetail_Adapter.MyviewHolder> {

    static final String TAG = "BehaviourDetail_Adapter";
    /**
     * Static, so all instances share it; each catch block overwrites it with its own code just
     * before logging, and its value only matters at the insertCatchLog call that follows.
     */
    static String ErrorCode="CE00";
    /**
     * Held by reference, not copied, so getItemCount and every bind read the caller's list as it
     * is at that moment.
     */
    private ArrayList<Behaviour> BehaviourList;
    /**
     * Holds the row view inflated most recently; each onCreateViewHolder call overwrites it.
     */
    View view;
    Context context;
    LayoutInflater mlayoutInflater;
    Comm comm;


    public BehaviourDetail_Adapter(Context context, ArrayList<Behaviour> BehaviourList) {
        try {
            mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.BehaviourList = BehaviourList;
            this.context = context;
            // Assigned last, so if the host does not implement Comm the ClassCastException is
            // logged as CE01 with the inflater, list and context already set and comm left null;
            // row clicks then fail inside onClick and are logged as CE03.
            comm = (Comm) context;
        }catch (Exception e){
            Log.i(TAG, "BehaviourDetail_Adapter: "+e.getMessage());
            ErrorCode="CE01";
            // this.context is already set when only the Comm cast failed, but it is still null if
            // getSystemService threw.
            DbManager.getInstance(this.context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(final ViewGroup viewGroup, final int ViewType) {
        try {
            view = mlayoutInflater.inflate(R.layout.behavour_det, viewGroup, false);
            return new MyviewHolder(view);
        }catch (Exception e){
            Log.i(TAG, "onCreateViewHolder: "+e.getMessage());
            ErrorCode="CE02";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // Binding fills the row's text and attaches the click listener that hands the record on for editing.
        holder.setData(BehaviourList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The record is fetched by getAdapterPosition at click time, so it follows the
                    // row if items moved after binding. The row is then filled again from the
                    // index captured at bind time, which also collapses the detail text again.
                    comm.EditStdBehaviour(BehaviourList.get(holder.getAdapterPosition()));
                    holder.setData(BehaviourList.get(position));
                } catch (Exception e) {
                    Log.i(TAG, "onClick: "+e.getMessage());
                    ErrorCode="CE03";
                    DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        try {
            // A null list throws here; the exception is logged as CE04 and the list is treated as
            // empty through the return 0 below.
            return BehaviourList.size();
        }catch (Exception e){
            Log.i(TAG, "getItemCount: "+e.getMessage());
            ErrorCode="CE04";
            DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        return 0;
    }


    public class MyviewHolder extends RecyclerView.ViewHolder {

        private View ll;
        private TextView BehaviourDetail, Behaviour_Type_Name,BehaviourDate;


        public MyviewHolder(View itemView) {
            super(itemView);
            try {

                BehaviourDetail = itemView.findViewById(R.id.std_b_detail);
                Behaviour_Type_Name = itemView.findViewById(R.id.std_b_type_name);
                BehaviourDate = itemView.findViewById(R.id.std_b_date);

            }catch (Exception e){
                Log.i(TAG, "MyviewHolder: "+e.getMessage());
                ErrorCode="CE05";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }

        /**
         * Any exception, such as a null type code, is logged as CE06 and leaves the row partly
         * filled.
         */
        private void setData(Behaviour Behaviour) {
            try {
                BehaviourDetail.setText(Behaviour.getBehaviourDetail());
                String BehaviourTypeName="";

                // Codes "1" to "5" each pick a fixed label. Any other code leaves the prefix
                // empty, so the row reads " : " followed by the name.
                if(Behaviour.getBehaviourType().equals("1"))
                {
                    BehaviourTypeName="الشخصية";
                }
                else if(Behaviour.getBehaviourType().equals("2"))
                {
                    BehaviourTypeName="الانشطة";
                }
                else if(Behaviour.getBehaviourType().equals("3"))
                {
                    BehaviourTypeName="مواقف";
                }
                else if(Behaviour.getBehaviourType().equals("4"))
                {
                    BehaviourTypeName="الحوافز";
                }
                else if(Behaviour.getBehaviourType().equals("5"))
                {
                    BehaviourTypeName="العقوبات";
                }
                Behaviour_Type_Name.setText(BehaviourTypeName+" : "+Behaviour.getBehaviourName());
                BehaviourDate.setText(Behaviour.getBehaviourDate());

                // Collapses the detail to one line plus the expand label once the view has been
                // laid out. The tag is cleared first, so a recycled row keeps this entry's full
                // text and not the one it showed before.
                BehaviourDetail.setTag(null);
                // maxLine 1 with viewMore true is the collapsed mode, and clicking its label
                // switches to the expanded one.
                makeTextViewResizable(BehaviourDetail, 1, "المزيد", true);

            }catch (Exception e){
                Log.i(TAG, "setData: "+e.getMessage());
                ErrorCode="CE06";
                DbManager.getInstance(context).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
            }
        }
    }


    // Shortens long texts (over 200 chars) after layout and appends a clickable expand/collapse label;
    // the full text is kept in the view's tag.
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        try {
            // The full text is stored only on the first call after setData. Later expand or
            // collapse calls find it already set and keep it, because the text shown by then may
            // be shortened.
            if (tv.getTag() == null) {
                tv.setTag(tv.getText());
            }
            ViewTreeObserver vto = tv.getViewTreeObserver();
            // getLayout and getLineCount only hold real values after layout, so the cut is done in
            // this listener. The listener removes itself first so that it runs once per call.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int lineEnd;
                    String newText;
                    try {
                        ViewTreeObserver obs = tv.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener(this);
                        // Only text over 200 characters is changed. Shorter text is set again as a
                        // plain String, which drops any spans left from an earlier pass.
                        if (tv.getText().length() > 200) {
                            Log.e("LLLLJHH", "" + tv.getText().length());
                            // maxLine 0 cuts at the end of the first line. A positive maxLine with
                            // at least that many lines cuts at the end of line maxLine. Otherwise,
                            // as with the -1 passed on expand, the whole laid-out text is kept and
                            // the label is appended. Example: maxLine 1, first line ending at
                            // index 40, label of 6 chars: 40 - 6 + 1 = 35 chars are kept, then a
                            // space and the label.
                            if (maxLine == 0) {
                                int lineEndIndex = tv.getLayout().getLineEnd(0);
                                String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                                lineEnd = lineEndIndex;
                                newText = text;
                            } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                                int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                                String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                                lineEnd = lineEndIndex;
                                newText = text;
                            } else {
                                int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                                String text = tv.getText().subSequence(0, lineEndIndex) + " " +
                                        expandText;
                                lineEnd = lineEndIndex;
                                newText = text;
                            }
                            tv.setText(newText);
                            // LinkMovementMethod must be set before the spannable text goes in, or
                            // the ClickableSpan never gets taps.
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(tv.getText().toString(), tv, lineEnd, expandText,
                                            viewMore), TextView.BufferType.SPANNABLE);
                        } else {
                            tv.setText(tv.getText().toString());
                        }
                    }catch (Exception e){
                        Log.i(TAG, "onGlobalLayout: "+e.getMessage());
                        ErrorCode="CE07";
                        DbManager.getInstance(tv.getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
                    }
                }
            });
        }catch (Exception e){
            Log.i(TAG, "makeTextViewResizable: "+e.getMessage());
            ErrorCode="CE08";
            DbManager.getInstance(tv.getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    private static SpannableStringBuilder addClickablePartTextViewResizable(final String strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        try {
            String str = strSpanned;
            SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

            // The span covers the first place the label appears in the string, found with indexOf.
            // If the label is missing, the text is returned with no span.
            if (str.contains(spanableText)) {
                ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    tv.setLayoutParams(tv.getLayoutParams());
                    // The full text comes back from the tag, which is not cleared here, so the
                    // text kept before the first shortening stays the source for every later
                    // toggle.
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    // Expanded mode (maxLine -1, collapse label, viewMore false) and collapsed
                    // mode (maxLine 1, expand label, viewMore true) hand over to each other, so
                    // taps keep alternating between the two.
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "اخفاء", false);
                    } else {
                        makeTextViewResizable(tv, 1, "المزيد", true);
                    }
                }
            }, str.indexOf(spanableText),
                        str.indexOf(spanableText) + spanableText.length(), 0);
            }
            return ssb;
        }catch (Exception e){
            Log.i(TAG, "addClickablePartTextViewResizable: "+e.getMessage());
            ErrorCode="CE03";
            DbManager.getInstance(tv.getContext()).insertCatchLog(TAG,ErrorCode,e.getMessage()+" Line : "+AppConst.stackTraceDetails(e.getStackTrace()));
        }
        // Reached only after a logged failure (CE03); the caller then sets null text on the view.
        return null;

    }

}
