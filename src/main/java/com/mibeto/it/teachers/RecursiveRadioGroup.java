/*
 * Makes RadioButtons nested at any depth under one layout act as a single choice. After inflation
 * the view tree is walked once, and each button found gets a listener that shares the group's
 * checked button and unchecking flag. Buttons added after that walk are not linked. A check
 * unchecks the previous button, and the group listener, when set, gets only the new id.
 */
package com.mibeto.it.teachers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mibeto.Uitlity.AppConst;

/**
 * A radio group whose RadioButtons may sit at any depth inside it. Checking one, by a tap or from
 * code, unchecks the one checked before, and only the newly checked id is reported.
 */
public class RecursiveRadioGroup extends LinearLayout {
    static final String TAG = "RecursiveRadioGroup";
    static String ErrorCode = "CE00";

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RecursiveRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    /**
     * The button currently checked, or null. At inflation the last checked button met in the walk
     * wins, and it is cleared when something other than this group unchecks it.
     */
    private CompoundButton checked;
    /**
     * True only while this group unchecks the previous button, so that button's own callback
     * returns at once instead of treating the change as a new choice.
     */
    private boolean unchecking;

    public RecursiveRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            link(this);
        } catch (Exception e) {
            Log.i(TAG, "onFinishInflate: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
        }
    }

    private void link(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.isChecked()) {
                checked = button;
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Unchecks are never reported: one caused by this group is ignored, and one
                    // from elsewhere only forgets the button if it was the checked one.
                    if (unchecking || !isChecked) {
                        if (!unchecking && button == checked) {
                            checked = null;
                        }
                        return;
                    }
                    unchecking = true;
                    if (checked != null) {
                        checked.setChecked(false);
                    }
                    unchecking = false;
                    checked = button;
                    if (listener != null) {
                        listener.onCheckedChanged(RecursiveRadioGroup.this, button.getId());
                    }
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                link(group.getChildAt(i));
            }
        }
    }
}
