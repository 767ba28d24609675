/*
 * Loads a Contact, either from ContactDb or as a new one tied to the current account, and makes
 * sure it has at least one address and one application. Only the first of each is edited. onCreate
 * fills the text fields and spinners from these objects. Each spinner stores its code list in
 * spinnerCodes, and onClick reads every field back into the same objects before adding or updating
 * the row. Both databases are opened in onCreate and closed in onDestroy.
 */
package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.CRMType;
import com.talrorel.mobilepos.Object.Contact;
import com.talrorel.mobilepos.Object.ContactAddress;
import com.talrorel.mobilepos.Object.ContactApplication;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.CRMAddressTypeDb;
import com.talrorel.mobilepos.Utility.CRMApplicationDb;
import com.talrorel.mobilepos.Utility.CRMDepartmentDb;
import com.talrorel.mobilepos.Utility.CRMJobTitleDb;
import com.talrorel.mobilepos.Utility.ContactDb;
import com.talrorel.mobilepos.Utility.CountryDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.StateDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Edits the contact of ContactDb row rowId, or a new contact of the current account when rowId is
 * "". Save keeps it in ContactDb as pending (status "U"), so the next SyncContacts sends it, and
 * returns RESULT_OK.
 */
public class ContactEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String PENDING = "U";
    /**
     * For contact method the codes and the labels are the same strings.
     */
    private static final List<String> CONTACT_METHODS = Arrays.asList("Phone", "Mail", "Email", "Fax", "Others");

    private ContactDb contactDb;
    private StateDb stateDb;
    private String rowId;
    private Contact contact;
    private ContactAddress address;
    private ContactApplication application;

    private EditText firstName, middleName, lastName, phone, email, address1, address2, address3, city, zip;
    private Spinner contactMethod, addressType, state, country, department, jobTitle, applicationCode;
    /** The codes behind each spinner's entries, in the same order. */
    private final HashMap<Spinner, List<String>> spinnerCodes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        rowId = getIntent().getExtras().getString("rowId");
        contactDb = new ContactDb(getBaseContext());
        contactDb.open();
        stateDb = new StateDb(getBaseContext());
        stateDb.open();

        // An empty rowId, not a missing extra, marks a new contact.
        if (rowId.isEmpty()) {
            getActionBar().setTitle("New Contact");
            Account account = new MyPreferences(this).getAccount();
            contact = new Contact();
            contact.setCompany(account.getCompany());
            // Only company and access link a new contact to the account.
            contact.setAccess(account.getAccessId());
        } else {
            getActionBar().setTitle("Edit Contact");
            contact = contactDb.getContactInfo(rowId);
        }
        // These placeholders let the form and onClick write to address and application without
        // null checks. The added address is saved with the contact; the added application is
        // dropped in onClick if left blank.
        if (contact.getAddressList().isEmpty()) {
            contact.getAddressList().add(new ContactAddress());
        }
        if (contact.getApplicationList().isEmpty()) {
            contact.getApplicationList().add(new ContactApplication());
        }
        // Only the first address and first application are edited; any others are saved back as
        // loaded.
        address = contact.getAddressList().get(0);
        application = contact.getApplicationList().get(0);

        firstName = text(R.id.firstName, contact.getFirstName());
        middleName = text(R.id.middleName, contact.getMiddleName());
        lastName = text(R.id.lastName, contact.getLastName());
        phone = text(R.id.phone, contact.getPhone());
        email = text(R.id.email, contact.getEmail());
        address1 = text(R.id.address1, address.getAddress1());
        address2 = text(R.id.address2, address.getAddress2());
        address3 = text(R.id.address3, address.getAddress3());
        city = text(R.id.city, address.getCity());
        zip = text(R.id.zip, address.getZip());

        contactMethod = spinner(R.id.contactMethod, CONTACT_METHODS, CONTACT_METHODS, contact.getContactMethod());
        // The address type is stored on the contact, while state and country go to the address.
        addressType = spinner(R.id.addressType, CRMAddressTypeDb.TABLE, contact.getAddressType());
        state = spinner(R.id.state, StateDb.TABLE, address.getState());
        country = spinner(R.id.country, CountryDb.TABLE, address.getCountry());
        department = spinner(R.id.department, CRMDepartmentDb.TABLE, contact.getDepartment());
        jobTitle = spinner(R.id.jobTitle, CRMJobTitleDb.TABLE, contact.getJobTitle());
        applicationCode = spinner(R.id.application, CRMApplicationDb.TABLE, application.getContactApp());

        findViewById(R.id.saveBtn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        contactDb.close();
        stateDb.close();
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

    private EditText text(int id, String value) {
        EditText editText = (EditText) findViewById(id);
        editText.setText(value);
        return editText;
    }

    /** A spinner of the company's codes in a master-data table, with a blank entry first. */
    private Spinner spinner(int id, String table, String code) {
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Index 0 is the blank choice, so a field can be left empty and is then saved as "".
        codes.add("");
        names.add("");
        // Every master table is read through stateDb, filtered by the contact's company.
        for (CRMType type : stateDb.getCRMTypeList(table, contact.getCompany())) {
            codes.add(type.getCode());
            names.add(type.getName());
        }
        return spinner(id, codes, names, code);
    }

    private Spinner spinner(int id, List<String> codes, List<String> names, String code) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        // An unknown or blank code gives indexOf -1, which Math.max turns into 0. For master
        // tables that is the blank entry; for contact method it is "Phone". A stored " TX" still
        // matches "TX" because of trim.
        spinner.setSelection(Math.max(0, codes.indexOf(code.trim())));
        // Keyed by the Spinner instance, so code() can map the selected position back to a code.
        spinnerCodes.put(spinner, codes);
        return spinner;
    }

    private String code(Spinner spinner) {
        // Each code list has at least one entry and matches its spinner's adapter, so the selected
        // position is an index into it.
        return spinnerCodes.get(spinner).get(spinner.getSelectedItemPosition());
    }

    private static String value(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        contact.setFirstName(value(firstName));
        contact.setMiddleName(value(middleName));
        contact.setLastName(value(lastName));
        contact.setPhone(value(phone));
        contact.setEmail(value(email));
        contact.setContactMethod(code(contactMethod));
        contact.setAddressType(code(addressType));
        contact.setDepartment(code(department));
        contact.setJobTitle(code(jobTitle));
        address.setAddress1(value(address1));
        address.setAddress2(value(address2));
        address.setAddress3(value(address3));
        address.setCity(value(city));
        address.setZip(value(zip));
        address.setState(code(state));
        address.setCountry(code(country));
        application.setContactApp(code(applicationCode));
        // A blank application is removed instead of being saved as an empty entry; the address is
        // kept even if every field in it is blank.
        if (application.getContactApp().isEmpty()) {
            contact.getApplicationList().remove(application);
        }
        // Set on both new and edited contacts, replacing any status loaded from the database.
        contact.setStatus(PENDING);

        // rowId decides between insert and update.
        if (rowId.isEmpty()) {
            contactDb.addContact(contact);
        } else {
            contactDb.updateContact(rowId, contact);
        }
        setResult(RESULT_OK);
        finish();
    }
}
