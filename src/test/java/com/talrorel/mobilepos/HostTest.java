package com.talrorel.mobilepos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.talrorel.mobilepos.Activity.MyWebService;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Base of the tests that run the app as its host does: the stand-in web service runs on
 * localhost, the device has an id, and the services the screens start are run and their
 * broadcasts delivered (Robolectric only records startService).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    @BeforeClass
    public static void startWebService() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopWebService() {
        StandIn.stop();
    }

    /** The request types of the MyWebService intents runServices ran, in order. */
    public static final List<String> requests = new ArrayList<>();

    @Before
    public void setUpDevice() {
        requests.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** Makes the customer's account current as open carts does, through SyncSingleAccount; returns it. */
    public static Account useAccount(String customer) {
        MyPreferences myPre = new MyPreferences(RuntimeEnvironment.getApplication());
        WebServiceParam param = new WebServiceParam();
        param.setServiceURL(myPre.getServiceUrl());
        param.setSessionId(myPre.getSessionId());
        param.setCompany("01");
        param.setCustomer(customer);
        param.setShipTo("");
        S2kUtility.sendSyncSingleAccountRequest(param, RuntimeEnvironment.getApplication());
        runServices();
        return myPre.getAccount();
    }

    /** Runs every service started so far (and those they start), then delivers the broadcasts. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MyWebService.class.getName().equals(intent.getComponent().getClassName())) {
                requests.add(intent.getStringExtra("requestType"));
                Robolectric.buildIntentService(MyWebService.class, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
