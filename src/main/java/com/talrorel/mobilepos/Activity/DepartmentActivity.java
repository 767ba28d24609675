package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Department;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.DepartmentDb;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shop by department: the departments of the SyncDepartments reply, or offline those DepartmentDb
 * holds. A tap opens product search in that department ("dept"); its result is passed on.
 */
public class DepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int SEARCH = 1;
    private ArrayList<Department> departments = new ArrayList<>();
    private ListView list;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"SyncDepartments".equals(intent.getStringExtra("requestType"))) {
                return;
            }
            try {
                departments = new Gson().fromJson(new JSONObject(intent.getStringExtra("response")).getString("departmentList"),
                        new TypeToken<ArrayList<Department>>(){}.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listDepartments();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Shop By Department");
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setOnItemClickListener(this);
        setContentView(list);

        IntentFilter filter = new IntentFilter(getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        MyPreferences myPre = new MyPreferences(this);
        if (myPre.getCurrentOnlineStatus()) {
            Intent intent = new Intent(this, MyWebService.class);
            intent.putExtra("requestType", "SyncDepartments");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("company", myPre.getCompany());
            startService(intent);
        } else {
            DepartmentDb departmentDb = new DepartmentDb(this).open();
            departments = departmentDb.getDepartmentList();
            departmentDb.close();
            listDepartments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void listDepartments() {
        ArrayList<String> rows = new ArrayList<>();
        for (Department d : departments) {
            rows.add(d.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProductSearchActivity.class);
        intent.putExtra("dept", new Gson().toJson(departments.get(position)));
        startActivityForResult(intent, SEARCH);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
