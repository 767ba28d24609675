/*
 * Drives the app's screens under Robolectric the way a user would, and most helpers call
 * runServices after their action so callers read the screen only after it. Screens are chained
 * through the Intent the previous activity started, so a test must first click the control that
 * starts a screen and then call open for it. The row and cart helpers read results back from the
 * product list's RecyclerView and from the signed-in account's open-cart lines in OrderDetailDb.
 */
package com.talrorel.mobilepos.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.LoginActivity;
import com.talrorel.mobilepos.Activity.ProductSearchActivity;
import com.talrorel.mobilepos.HostTest;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Signs in through the login screen, takes an account the way open carts does (SyncSingleAccount)
 * and opens product search from the home menu.
 */
public abstract class ProductHost extends HostTest {

    protected static HomeMenuActivity logIn(String user, String password, String customer) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        runServices();
        ((EditText) login.findViewById(R.id.userId)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        runServices();
        useAccount(customer);
        // The login click must have started HomeMenuActivity, or open throws an AssertionError
        // naming the screen that was started.
        return open(login, HomeMenuActivity.class);
    }

    /** Product search opened from the home menu, after searching for query. */
    protected static ProductSearchActivity search(HomeMenuActivity home, String query) {
        // The button only queues the start Intent; open below takes it and builds the screen.
        home.findViewById(R.id.productSearchBtn).performClick();
        ProductSearchActivity search = open(home, ProductSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        runServices();
        return search;
    }

    /** The screen the activity started last, built, resumed and its requests answered. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each started
        // screen can be opened once. When nothing was started it gives null, and the next line
        // then throws NullPointerException instead of the AssertionError.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares fully qualified class names, so a screen of the same simple name in another
        // package does not match.
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        // Building with the started Intent hands its extras to the new screen, and setup() takes
        // it through create, start and resume.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        runServices();
        return activity;
    }

    protected static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.productList);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must be on screen or this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity screen, int id) {
        // Searches the whole window, so id may be any view in the activity's layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        // The view must be a TextView or a subclass such as EditText or Button, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        runServices();
    }

    protected static MyPreferences prefs() {
        return new MyPreferences(RuntimeEnvironment.getApplication());
    }

    /** The current account's open-cart line of the item and unit, or null. */
    protected static OrderDetail cartLine(String item, String uom) {
        OrderDetailDb db = new OrderDetailDb(RuntimeEnvironment.getApplication()).open();
        // Reads the lines of the customer of the account stored in preferences, the one logIn
        // chose.
        List<OrderDetail> lines = db.getShoppingList("01", prefs().getAccount().getCustomer(), "");
        // The lines are already in the returned list, so the database can be closed before
        // matching.
        db.close();
        // The first line with both the same item number and the same unit wins; when the item has
        // no line, as after minus removes it, the loop ends and null is returned.
        for (OrderDetail line : lines) {
            if (line.getItemNumber().equals(item) && line.getUom().equals(uom)) {
                return line;
            }
        }
        return null;
    }
}
