package com.talbetix.weight.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the screen tests: the stub backend on loopback, and the host's part of running the screens. */
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(Integer.getInteger("weight.server.port", 8765));
        app = RuntimeEnvironment.getApplication();
        // the app keeps these in static fields, which outlive one test in the same sandbox
        AppConfig.LANGUAGE_CODE = "en";
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, as the device would, until the condition holds (replies come in on other threads). */
    protected void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The next activity the app starts, after idling until it does. */
    protected Intent nextActivity() throws InterruptedException {
        Intent next = AppStart.waitForNextActivity(app);
        assertNotNull("no activity was started", next);
        return next;
    }

    /** Launches the activity that the app started next, checking that it is the expected one. */
    protected <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
        Intent next = nextActivity();
        assertEquals(expected.getName(), String.valueOf(next.getComponent() == null ? next : next.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity, new Intent(app, activity)).setup().get();
    }

    /** A user registered on the server and in the local database (kg and cm), with no entries yet. */
    protected StubServer.Account registerUser(String email) {
        StubServer.Account account = server.createAccount(email);
        account.firstname = "Ann";
        account.lastname = "Lee";
        new RegistrationUtilDAO(app).Register(new User("Ann", "Lee", "Female", "Germany", 1990, 5, 20, 0, 0, email, account.hash));
        return account;
    }

    /** Opens the main screen the way login does for a registered user: through the secured gate. */
    protected main_activity openMain(StubServer.Account account) throws InterruptedException {
        Intent gate = new Intent(app, secured_activity.class)
                .putExtra("EMAIL", account.email).putExtra("HASH", account.hash).putExtra("CONNECT", false);
        Robolectric.buildActivity(secured_activity.class, gate).setup();
        return follow(main_activity.class);
    }

    /** Opens the screen behind a settings row, from the main screen's settings page. */
    protected <T extends Activity> T fromSettings(main_activity main, int row, Class<T> screen) throws InterruptedException {
        main.findViewById(R.id.navi_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return follow(screen);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Takes the network away; returns it so that the test can give it back with online(). */
    protected NetworkInfo offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    protected void online(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The text of the last toast, plain or on the app's custom toast view. */
    protected String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast shown", toast);
        View view = toast.getView();
        if (view != null && view.findViewById(R.id.txtToastText) != null) {
            return ((TextView) view.findViewById(R.id.txtToastText)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
