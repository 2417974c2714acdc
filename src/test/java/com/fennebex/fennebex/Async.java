/*
 * Gives the Robolectric tests three kinds of help: waiting for work that runs on background
 * threads and reaches the UI through the paused main looper, reading the intents of activities
 * that were started, and signing in over HTTP. The sign-in helpers commit the token to default
 * shared preferences under "auth", where the activities read it. They must run before the activity
 * under test is built.
 */
package com.fennebex.fennebex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: AsyncTasks run on real threads, and their results arrive when the main looper idles. */
final class Async {

    /**
     * Each round moves the main looper 100 ms forward so that posted results are delivered, and
     * then checks the condition. It then sleeps 30 ms of real time so that background threads can
     * progress. After 300 rounds, about nine seconds of real waiting, the test fails.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    static Intent nextStarted() {
        // Removes the next queued intent of a started activity from the shadow application and
        // returns it, or returns null when none is queued. Every call therefore consumes what it
        // returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in (by default as the stand-in's client with albums) and stores the token as "auth". */
    static String signIn() throws Exception {
        return signIn("client", "client123");
    }

    /** Signs up a new user, who has no bookings yet, and logs in as that user. */
    static String signInAsNewUser() throws Exception {
        // A random eight-character suffix gives a name that earlier runs have not taken. The
        // sign-up reply is not read, and "%40" is the form-encoded "@".
        String uname = "user" + UUID.randomUUID().toString().substring(0, 8);
        HelperLib.post("https://studio-bookings.example/msignup.php", "uname=" + uname
                + "&pass=pw&passconf=pw&email=" + uname + "%40example.com&fname=Ama&lname=Owusu");
        return signIn(uname, "pw");
    }

    static String signIn(String uname, String pass) throws Exception {
        String res = HelperLib.post("https://app-host.example/mobileauth.php", "uname=" + uname + "&pass=" + pass + "&m=login");
        // getString throws when the reply has no token, as after a rejected login, so a failed
        // sign-in fails the calling test. commit() writes synchronously, so the next activity that
        // is built sees the token.
        String token = new JSONObject(res).getString("token");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("auth", token).commit();
        return token;
    }
}
