/*
 * Shows and adds activities for one contact through MyWebService. onCreate sends SyncActivities,
 * and each tap on add sends MaintainAccountActivity with the form as JSON. Both replies arrive as
 * serviceResponse broadcasts at MyRequestReceiver, which on success rebuilds or extends rows, the
 * list the SimpleAdapter reads, and then notifies the adapter. The three code lists fill the
 * spinners in order and also turn stored codes back into labels. The code therefore takes a
 * spinner position, the list index and each option's getIndex to agree.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.talrorel.mobilepos.Object.CallHistoryEntryType;
import com.talrorel.mobilepos.Object.CallHistoryPriority;
import com.talrorel.mobilepos.Object.CallHistoryRelatedTo;
import com.talrorel.mobilepos.Object.MenuOption;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activities of one contact (extras company, accessId, contactSeq) from SyncActivities, and a
 * form that adds one through MaintainAccountActivity.
 */
public class CallHistoryActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "CallHistory";

    /**
     * Each list serves three uses: spinner labels, decoding reply codes in row(), and encoding the
     * selection in onClick.
     */
    private final ArrayList<MenuOption> entryTypes = CallHistoryEntryType.getEntryTypeList();
    private final ArrayList<MenuOption> priorities = CallHistoryPriority.getPriorityList();
    private final ArrayList<MenuOption> relatedTos = CallHistoryRelatedTo.getRelatedToList();
    /**
     * Backing list of the SimpleAdapter. It is changed in place, never replaced, so the adapter
     * keeps reading it.
     */
    private final ArrayList<Map<String, String>> rows = new ArrayList<>();

    private MyPreferences myPre;
    private String company;
    private String accessId;
    private String contactSeq;
    private Spinner entryType, priority, relatedTo;
    private EditText subject, description;
    private SimpleAdapter adapter;
    private final MyRequestReceiver receiver = new MyRequestReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Call History");

        myPre = new MyPreferences(this);
        Bundle b = getIntent().getExtras();
        // The three extras are read once here and reused for the sync request and for every new
        // activity.
        company = b.getString("company");
        accessId = b.getString("accessId");
        contactSeq = b.getString("contactSeq");

        // The form starts on the entry type, priority and related-to codes held in these
        // constants.
        entryType = spinner(R.id.entryType, entryTypes, CallHistoryEntryType.C);
        priority = spinner(R.id.priority, priorities, CallHistoryPriority.N);
        relatedTo = spinner(R.id.relatedTo, relatedTos, CallHistoryRelatedTo.C);
        subject = (EditText) findViewById(R.id.subject);
        description = (EditText) findViewById(R.id.description);
        findViewById(R.id.addBtn).setOnClickListener(this);

        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"subject", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.activityList)).setAdapter(adapter);

        IntentFilter filter = new IntentFilter(getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = request("SyncActivities");
        intent.putExtra("company", company);
        // The contact id goes out under the key "access", although it arrived as the extra
        // "accessId".
        intent.putExtra("access", accessId);
        intent.putExtra("contactSeq", contactSeq);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every request carries the service URL and session from preferences; callers add their own
     * extras before starting the service.
     */
    private Intent request(String requestType) {
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", requestType);
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        return intent;
    }

    private Spinner spinner(int id, ArrayList<MenuOption> options, String code) {
        ArrayList<String> labels = new ArrayList<>();
        Spinner spinner = (Spinner) findViewById(id);
        for (MenuOption option : options) {
            labels.add(option.getLabel());
        }
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels));
        for (MenuOption option : options) {
            // On a match, the option's own index, not its place in the loop, selects the entry.
            // With no match the spinner stays on its first entry.
            if (option.getCode().equals(code)) {
                spinner.setSelection(option.getIndex());
            }
        }
        return spinner;
    }

    /**
     * An unknown code falls back to the code itself, e.g. entry type "X" with no matching option
     * shows "X".
     */
    private static String label(ArrayList<MenuOption> options, String code) {
        for (MenuOption option : options) {
            if (option.getCode().equals(code)) {
                return option.getLabel();
            }
        }
        return code;
    }

    private static String code(ArrayList<MenuOption> options, Spinner spinner) {
        // Relies on spinner positions following list order, which holds because spinner() built
        // the labels from this same list in order.
        return options.get(spinner.getSelectedItemPosition()).getCode();
    }

    /** A list row: the subject, then "Call, Normal priority, Mon, Mar 10, 2025, Closed". */
    private Map<String, String> row(JSONObject activity) {
        Map<String, String> row = new HashMap<>();
        row.put("subject", activity.optString("subject"));
        // optString gives "" for a missing key. The start date is reformatted from yyyyMMdd, e.g.
        // "20250310" becomes "Mon, Mar 10, 2025".
        row.put("info", label(entryTypes, activity.optString("entryType")) + ", "
                + label(priorities, activity.optString("priority")) + " priority, "
                + S2kUtility.convertDateWithFormat(activity.optString("startDate"), "yyyyMMdd", "EEE, MMM d, yyyy")
                + ", " + activity.optString("status"));
        return row;
    }

    @Override
    public void onClick(View v) {
        // The subject is trimmed but not checked, so an empty subject is still sent.
        String text = subject.getText().toString().trim();
        JSONObject activity = new JSONObject();
        try {
            // activityId is sent empty for a new activity. The start date and time are the
            // device's current time, e.g. "20250310" and "0930". Status is "Open" and the assignee
            // is the logged-in user.
            activity.put("company", company)
                    .put("access", accessId)
                    .put("contactSeq", contactSeq)
                    .put("activityId", "")
                    .put("entryType", code(entryTypes, entryType))
                    .put("priority", code(priorities, priority))
                    .put("relatedTo", code(relatedTos, relatedTo))
                    .put("subject", text)
                    .put("description", description.getText().toString().trim())
                    .put("startDate", S2kUtility.getCurrentTimeWithFormat("yyyyMMdd"))
                    .put("startTime", S2kUtility.getCurrentTimeWithFormat("HHmm"))
                    .put("status", "Open")
                    .put("assignedTo", myPre.getUserId());
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number; if it does, the
            // request still goes out with the fields set so far.
            Log.w(LOG_TAG, e);
        }
        Intent intent = request("MaintainAccountActivity");
        intent.putExtra("activity", activity.toString());
        startService(intent);
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            // Replies to other requests share the serviceResponse action and are ignored here.
            if (!requestType.equals("SyncActivities") && !requestType.equals("MaintainAccountActivity")) {
                return;
            }
            try {
                // The reply is the JSON string in the "response" extra; a parse failure goes to
                // the catch and is only logged.
                JSONObject reply = new JSONObject(intent.getStringExtra("response"));
                // A missing success flag counts as failure. The alert text prefers
                // errorMessage.description and falls back to message.
                if (!reply.optBoolean("success")) {
                    JSONObject error = reply.optJSONObject("errorMessage");
                    S2kUtility.getErrorAlert(CallHistoryActivity.this,
                            error != null ? error.optString("description") : reply.optString("message"));
                    return;
                }
                if (requestType.equals("SyncActivities")) {
                    // SyncActivities replaces the whole list, in the order of activityList.
                    rows.clear();
                    JSONArray list = reply.getJSONArray("activityList");
                    for (int i = 0; i < list.length(); i++) {
                        rows.add(row(list.getJSONObject(i)));
                    }
                } else {
                    // MaintainAccountActivity appends the activity object from the reply and
                    // clears subject and description, leaving the spinners on their current
                    // choices.
                    rows.add(row(reply.getJSONObject("activity")));
                    subject.setText("");
                    description.setText("");
                }
                // Needed because rows was changed in place; without it the ListView keeps showing
                // the old rows.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                Log.w(LOG_TAG, e);
            }
        }
    }
}
