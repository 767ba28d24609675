/*
 * Displays one stored contact, chosen by the "rowId" extra. onCreate opens eight local tables and
 * looks up the views. Each onResume re-reads the contact from ContactDb and turns its stored codes
 * into names through the lookup tables, each keyed by the contact's company: address type, state,
 * country, department, job title and application. Only the first address and the first application
 * in the contact's lists are shown. The edit menu item opens ContactEditActivity with the same
 * rowId, and because onResume re-reads the contact, edits appear on return. onDestroy closes the
 * tables.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.CRMType;
import com.talrorel.mobilepos.Object.Contact;
import com.talrorel.mobilepos.Object.ContactAddress;
import com.talrorel.mobilepos.Object.ContactApplication;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.CRMAddressTypeDb;
import com.talrorel.mobilepos.Utility.CRMApplicationDb;
import com.talrorel.mobilepos.Utility.CRMDepartmentDb;
import com.talrorel.mobilepos.Utility.CRMJobTitleDb;
import com.talrorel.mobilepos.Utility.ContactDb;
import com.talrorel.mobilepos.Utility.CountryDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.StateDb;

import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity {

    /**
     * Request code for the edit screen; no onActivityResult is defined here, and the onResume
     * reload is what shows changes.
     */
    private static final int CONTACT_EDIT = 1;

    private TextView firstName;
    private TextView middleName;
    private TextView lastName;
    private TextView contactMethod;
    private TextView phone;
    private TextView email;
    private TextView addressType;
    private TextView address1;
    private TextView address2;
    private TextView address3;
    private TextView city;
    private TextView zip;
    private TextView state;
    private TextView country;
    private TextView department;
    private TextView jobTitle;
    private TextView application;

    private AccountDb accountDb;
    private ContactDb contactDb;
    private StateDb stateDb;
    private CountryDb countryDb;
    private CRMAddressTypeDb crmAddressTypeDb;
    private CRMDepartmentDb crmDepartmentDb;
    private CRMJobTitleDb crmJobTitleDb;
    private CRMApplicationDb crmApplicationDb;

    private Account account;
    private MyPreferences myPre;

    /**
     * Parallel to codeList: the code at index i is shown as the description at index i, so both
     * arrays must keep the same order and length.
     */
    private final String[] descList = new String[]{"By Phone", "By Mail", "By E-Mail", "By Fax", "By Others"};
    private final String[] codeList = new String[]{"Phone", "Mail", "Email", "Fax", "Others"};
    private String rowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() is used without a null check, so the intent must carry a "rowId" extra, as
        // ContactActivity and its row tap provide.
        rowId = getIntent().getExtras().getString("rowId");

        // Must run before onResume, since displayContactInfo queries every table opened here.
        openDatabase();

        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayContactInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;

        } else if (itemId == R.id.edit) {
            gotoContactEdit(rowId);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    private void openDatabase() {
        accountDb = new AccountDb(getBaseContext());
        accountDb.open();

        contactDb = new ContactDb(getBaseContext());
        contactDb.open();

        stateDb = new StateDb(getBaseContext());
        stateDb.open();

        countryDb = new CountryDb(getBaseContext());
        countryDb.open();

        crmAddressTypeDb = new CRMAddressTypeDb(getBaseContext());
        crmAddressTypeDb.open();

        crmDepartmentDb = new CRMDepartmentDb(getBaseContext());
        crmDepartmentDb.open();

        crmJobTitleDb = new CRMJobTitleDb(getBaseContext());
        crmJobTitleDb.open();

        crmApplicationDb = new CRMApplicationDb(getBaseContext());
        crmApplicationDb.open();

    }

    private void closeDatabases() {
        if (accountDb != null) {
            accountDb.close();
        }
        if (contactDb != null) {
            contactDb.close();
        }
        if (stateDb != null) {
            stateDb.close();
        }
        if (countryDb != null) {
            countryDb.close();
        }

        if (crmAddressTypeDb != null) {
            crmAddressTypeDb.close();
        }

        if (crmDepartmentDb != null) {
            crmDepartmentDb.close();
        }

        if (crmJobTitleDb != null) {
            crmJobTitleDb.close();
        }

        if (crmApplicationDb != null) {
            crmApplicationDb.close();
        }

    }

    private void viewSetup() {
        firstName = (TextView) findViewById(R.id.firstName);
        middleName = (TextView) findViewById(R.id.middleName);
        lastName = (TextView) findViewById(R.id.lastName);
        contactMethod = (TextView) findViewById(R.id.contactMethod);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        addressType = (TextView) findViewById(R.id.addressType);
        address1 = (TextView) findViewById(R.id.address1);
        address2 = (TextView) findViewById(R.id.address2);
        address3 = (TextView) findViewById(R.id.address3);
        city = (TextView) findViewById(R.id.city);
        zip = (TextView) findViewById(R.id.zip);
        state = (TextView) findViewById(R.id.state);
        country = (TextView) findViewById(R.id.country);
        department = (TextView) findViewById(R.id.department);
        jobTitle = (TextView) findViewById(R.id.jobTitle);
        application = (TextView) findViewById(R.id.application);
    }

    private void displayContactInfo() {
        // The returned contact is used without a null check, so rowId must match a stored row.
        Contact contact = contactDb.getContactInfo(rowId);
        firstName.setText(contact.getFirstName());
        middleName.setText(contact.getMiddleName());
        lastName.setText(contact.getLastName());

        // The stored method code is mapped to its description by getContactDesc, which falls back
        // to the first entry for unknown codes.
        String contactMethodText = getContactDesc(contact.getContactMethod());
        contactMethod.setText(contactMethodText);

        phone.setText(contact.getPhone());
        email.setText(contact.getEmail());

        // Each lookup below pairs the contact's company with a code, and getName is called on the
        // result directly, so each code must resolve to a stored type.
        CRMType addressTypeCRM = crmAddressTypeDb.getCRMTypeFromCode(contact.getCompany(), contact.getAddressType());
        addressType.setText(addressTypeCRM.getName());

        ArrayList<ContactAddress> addrList = contact.getAddressList();
        ArrayList<ContactApplication> applicationList = contact.getApplicationList();

        // A null or empty address list leaves the address, city, zip, state and country views as
        // they were.
        if (addrList != null) {
            if (addrList.size() > 0) {
                ContactAddress theAddress = addrList.get(0);

                address1.setText(theAddress.getAddress1());
                address2.setText(theAddress.getAddress2());
                address3.setText(theAddress.getAddress3());
                city.setText(theAddress.getCity());
                zip.setText(theAddress.getZip());

                // State and country codes come from the address but are resolved with the
                // contact's company.
                CRMType stateCRM = stateDb.getCRMTypeFromCode(contact.getCompany(), theAddress.getState());
                state.setText(stateCRM.getName());

                CRMType countryCRM = countryDb.getCRMTypeFromCode(contact.getCompany(), theAddress.getCountry());
                country.setText(countryCRM.getName());
            }
        }

        CRMType departmentCRM = crmDepartmentDb.getCRMTypeFromCode(contact.getCompany(), contact.getDepartment());
        department.setText(departmentCRM.getName());

        CRMType jobTitleCrm = crmJobTitleDb.getCRMTypeFromCode(contact.getCompany(), contact.getJobTitle());
        jobTitle.setText(jobTitleCrm.getName());

        // As with addresses, a null or empty application list leaves the application view
        // untouched, and only the first entry is shown.
        if (applicationList != null){
            if (applicationList.size() > 0){
                ContactApplication app = applicationList.get(0);

                CRMType applicationCrm = crmApplicationDb.getCRMTypeFromCode(contact.getCompany(), app.getContactApp());
                application.setText(applicationCrm.getName());
            }
        }
    }

    private void gotoContactEdit(String rowId) {
        Intent theIntent = new Intent(this, ContactEditActivity.class);
        Bundle b = new Bundle();
        b.putString("rowId", rowId);
        theIntent.putExtras(b);
        startActivityForResult(theIntent, CONTACT_EDIT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Linear case-insensitive search of codeList; theCode must be non-null. For example, "FAX"
     * stops at i = 3 and gives "By Fax".
     */
    public String getContactDesc(String theCode) {
        int i = 0;
        for (i = 0; i < codeList.length; i++) {
            if (theCode.equalsIgnoreCase(codeList[i])) {
                break;
            }
        }

        String result;
        // The arrays are the same length, so this holds only when no code matched; for example,
        // "Visit" leaves i = 5 and falls back to descList[0], "By Phone".
        if (i >= descList.length) {
            i = 0;
            result = descList[i];
        } else {
            result = descList[i];
        }

        return result;
    }

}
