/*
 * Holds one behaviour record for a student in a form and pushes the change upward. The student,
 * subclass and database name come from the intent, and the teacher and user IDs come from the
 * stored account. Choosing a type reloads the name spinner from the local behaviour table. In edit
 * mode the record's type, date, details and guardian flag fill the form and the delete button
 * appears. Save inserts a new record or overwrites the edited one. Delete rewrites the stored
 * record with the user and the current time. Either action then starts SyncBehaviors and closes
 * the screen.
 */
package com.mibeto.it.teachers;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.mibeto.Uitlity.AppConst;
import com.mibeto.it.teachers.adapters.BName_SpinnerAdapter;
import com.mibeto.it.teachers.adapters.BType_SpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adds a behaviour record for a student (Mode "view"), or edits or deletes one (Mode "edit", the record as
 * Gson JSON under "behaviour"). The record is saved locally and then uploaded by SyncBehaviors.
 */
public class AddBehavourActivity extends AppCompatActivity implements View.OnClickListener {
    static final String TAG = "AddBehavourActivity";
    /**
     * This is static, so all instances share it. Each catch sets its own code before logging and
     * showing it.
     */
    static String ErrorCode = "CE00";
    private static final String PREF_NAME = "myschool_Tec";

    Toolbar toolbar;
    ImageView my_logo;
    Spinner typeSpinner, nameSpinner;
    TextView dateText, saveBtn, deleteBtn;
    EditText details;
    CheckBox visible;
    DbManager dbManager;
    /**
     * This list backs the name spinner. Spinner positions match its indices, which onClick relies
     * on when it reads the chosen name.
     */
    ArrayList<BehaviorSetting> names = new ArrayList<>();
    /**
     * This is null in add mode. When it is set from the intent JSON, it changes both the selection
     * in loadNames and the branch that onClick takes.
     */
    Behaviour behaviour;
    /**
     * These stay 0 when the extras or the account row are missing.
     */
    int StdID, SubClassID, TeacherID, UserID;
    String DbName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_behavour);
            toolbar = findViewById(R.id.anim_toolbar);
            my_logo = findViewById(R.id.my_logo);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            typeSpinner = findViewById(R.id.b_type);
            nameSpinner = findViewById(R.id.b_name);
            dateText = findViewById(R.id.b_date);
            details = findViewById(R.id.b_details);
            visible = findViewById(R.id.b_visible);
            saveBtn = findViewById(R.id.save_btn);
            deleteBtn = findViewById(R.id.delete_btn);
            dbManager = DbManager.getInstance(this);

            StdID = getIntent().getIntExtra("StdID", 0);
            SubClassID = getIntent().getIntExtra("SubClassID", 0);
            DbName = getIntent().getStringExtra("DbName");
            ((TextView) findViewById(R.id.std_name)).setText(getIntent().getStringExtra("StdName"));
            Cursor account = dbManager.getAccount();
            // Only the first account row is read. Without one, TeacherID and UserID stay 0 and are
            // passed on as 0.
            if (account != null && account.getCount() > 0) {
                account.moveToFirst();
                TeacherID = account.getInt(account.getColumnIndex("staff_id"));
                UserID = account.getInt(account.getColumnIndex("UserID"));
            }

            // There are five fixed types. A type's ID is its spinner position plus one, so this
            // order pairs each label with IDs 1 to 5.
            ArrayList<String> types = new ArrayList<>();
            types.add(getString(R.string.b_type1));
            types.add(getString(R.string.b_type2));
            types.add(getString(R.string.b_type3));
            types.add(getString(R.string.b_type4));
            types.add(getString(R.string.b_type5));
            typeSpinner.setAdapter(new BType_SpinnerAdapter(this, types));
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 2, the third entry, loads type 3. A Spinner also reports its first
                    // selection after layout, so the names are filled without a tap.
                    loadNames(position + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The default date is today in yyyy-MM-dd form with English digits, which is the form
            // the picker in onClick splits back apart.
            dateText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
            if ("edit".equals(getIntent().getStringExtra("Mode"))) {
                // behaviour is assigned before the type is selected, so the loadNames call that
                // follows the new selection can already preselect the record's own name.
                behaviour = new Gson().fromJson(getIntent().getStringExtra("behaviour"), Behaviour.class);
                // A behaviour type that is not a number throws here, and the catch below handles
                // it.
                typeSpinner.setSelection(Integer.parseInt(behaviour.getBehaviourType()) - 1);
                dateText.setText(behaviour.getBehaviourDate());
                details.setText(behaviour.getBehaviourDetail());
                // Only the value 1 checks the box, and any other value leaves it unchecked.
                visible.setChecked(behaviour.getVisibileToGuardian() == 1);
                deleteBtn.setVisibility(View.VISIBLE);
            }
            dateText.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
        } catch (Exception e) {
            Log.i(TAG, "onCreate: " + e.getMessage());
            ErrorCode = "CE01";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    /** Fills the name spinner with the behaviours of the type; in edit mode the record's own one is selected. */
    private void loadNames(int typeID) {
        try {
            // A fresh list replaces the old one, so onClick never picks a name from the previous
            // type.
            names = new ArrayList<>();
            int selected = 0;
            Cursor cursor = dbManager.getBehaviour(typeID);
            while (cursor.moveToNext()) {
                int behaviorID = cursor.getInt(cursor.getColumnIndex("BehaviorID"));
                if (behaviour != null && behaviour.getBehaviorID() == behaviorID) {
                    // The index is taken before the row is added, so it is the position that row
                    // will have. With rows 7, 9 and 12 and a record ID of 9, selected becomes 1.
                    // It stays 0, the first name, in add mode or when no row matches.
                    selected = names.size();
                }
                names.add(new BehaviorSetting(behaviorID, typeID, cursor.getString(cursor.getColumnIndex("BehaviorName"))));
            }
            cursor.close();
            nameSpinner.setAdapter(new BName_SpinnerAdapter(this, names));
            // When the cursor is empty, the spinner has no items, and onClick then refuses to
            // save.
            nameSpinner.setSelection(selected);
        } catch (Exception e) {
            Log.i(TAG, "loadNames: " + e.getMessage());
            ErrorCode = "CE02";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == dateText) {
                // The picker opens at the shown date. The dialog counts months from 0, so a month
                // field of 03 becomes index 2 here, and the listener adds 1 back.
                String[] d = dateText.getText().toString().split("-");
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // %02d pads the month and the day, so the text keeps the yyyy-MM-dd shape
                        // that the split above expects on the next tap.
                        dateText.setText(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month + 1, day));
                    }
                }, Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2])).show();
                return;
            }
            if (v == deleteBtn) {
                // Delete rewrites the stored record with its own values, adding the current user
                // and timestamp. behaviour is non-null here because the delete button is shown
                // only in edit mode.
                dbManager.updateStudentBehaviour(behaviour.getBehaviorID(), Integer.parseInt(behaviour.getBehaviourType()),
                        behaviour.getBehaviourName(), StdID, behaviour.getBehaviourDate(), behaviour.getBehaviourDetail(),
                        behaviour.getStdBehaviourID(), behaviour.getVisibileToGuardian(), UserID, AppConst.getCurrentTimeStamp());
            } else {
                int position = nameSpinner.getSelectedItemPosition();
                // getSelectedItemPosition gives -1 when the spinner is empty. Both bounds are
                // checked so that names.get never throws.
                if (position < 0 || position >= names.size()) {
                    Toast.makeText(this, getString(R.string.choose_behaviour), Toast.LENGTH_SHORT).show();
                    return;
                }
                BehaviorSetting name = names.get(position);
                // The type ID is derived the same way as in the spinner listener: position plus
                // one.
                int typeID = typeSpinner.getSelectedItemPosition() + 1;
                int visibleToGuardian = visible.isChecked() ? 1 : 0;
                // With no edited record, a new row is tied to the student and the subclass.
                // Otherwise the stored row with this StdBehaviourID is overwritten with delete
                // user 0 and the zero timestamp.
                if (behaviour == null) {
                    dbManager.insertStudentBehaviour(name.getBehaviorID(), typeID, name.getBehaviorName(), StdID, SubClassID,
                            dateText.getText().toString(), details.getText().toString(), visibleToGuardian);
                } else {
                    dbManager.updateStudentBehaviour(name.getBehaviorID(), typeID, name.getBehaviorName(), StdID,
                            dateText.getText().toString(), details.getText().toString(), behaviour.getStdBehaviourID(),
                            visibleToGuardian, 0, "0000-00-00 00:00:00");
                }
            }
            // This runs after either write, so the upload covers it. The early returns above skip
            // both the upload and finish.
            new SyncBehaviors(this).syncBehaviors(TeacherID, DbName, UserID);
            finish();
        } catch (Exception e) {
            Log.i(TAG, "onClick: " + e.getMessage());
            ErrorCode = "CE03";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's home arrow acts as Back, and every other item goes to the superclass.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "onOptionsItemSelected: " + e.getMessage());
            ErrorCode = "CE07";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        try {
            // A saved language of "en" picks the English logo. Any other value, or no saved value
            // (read as "ar"), picks the other logo. super.onStart still runs if this step fails.
            SharedPreferences preferences = getSharedPreferences("Language", MODE_PRIVATE);
            if (preferences.getString("My_Lang", "ar").equals("en")) {
                my_logo.setImageResource(R.drawable.myschool_logo_en);
            } else {
                my_logo.setImageResource(R.drawable.tool_log_bar);
            }
        } catch (Exception e) {
            Log.i(TAG, "onStart: " + e.getMessage());
            ErrorCode = "CE04";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        try {
            // When CheckLastLogin returns true, the login preferences are cleared and Login opens
            // as the only activity in a new task.
            if (new LastLogin(this).CheckLastLogin()) {
                getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().clear().apply();
                Intent intent = new Intent(this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.i(TAG, "onRestart: " + e.getMessage());
            ErrorCode = "CE05";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        try {
            // Each time the screen is left, the current epoch milliseconds are stored as text as
            // the account's login date.
            dbManager.updateAccountLoginDate(1, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            Log.i(TAG, "onPause: " + e.getMessage());
            ErrorCode = "CE06";
            DbManager.getInstance(getBaseContext()).insertCatchLog(TAG, ErrorCode, e.getMessage() + " Line : " + AppConst.stackTraceDetails(e.getStackTrace()));
            AppConst.getInstance(this).ShowErrorToast(ErrorCode);
        }
        super.onPause();
    }
}
