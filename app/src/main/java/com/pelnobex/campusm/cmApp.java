package com.pelnobex.campusm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.tctc.R;
import com.pelnobex.campusm.util.MyProfileManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The application: holds the startup data, the user's details and the defaults read from assets.
 */
public class cmApp extends Application {
    private static final String PREFS = "cmAppState";

    /** The device's last known location; null until it is known. */
    public static Location currentLocation;

    /** The profile groups as the server's startup answer gives them, one HashMap a group. */
    public List<Object> profileGroups = new ArrayList<>();
    public String profileId;
    /** Keyed by the id of a group or profile whose startup (login) has been done. */
    public HashMap<String, String> doneStartup = new HashMap<>();
    public List<String> userAppRoles = new ArrayList<>();
    public HashMap<String, Object> startupData = new HashMap<>();
    public String personId;
    public String password;
    public String firstName;
    public String surname;
    public String email;
    public Properties defaults = new Properties();
    public String appName;

    public static String getWebHost(Context context) {
        return (String) ((cmApp) context.getApplicationContext()).startupData.get("webHost");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HttpClientGenerator.app = this;
        appName = getString(R.string.app_name);
        try (InputStream in = getAssets().open("defaults.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            Dbg.INSTANCE.e("cmApp", "no defaults.properties", e);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        personId = prefs.getString("personId", null);
        password = prefs.getString("password", null);
        firstName = prefs.getString("firstName", null);
        surname = prefs.getString("surname", null);
        email = prefs.getString("email", null);
        profileId = prefs.getString("profileId", null);
        HashMap<String, String> saved = new Gson().fromJson(prefs.getString("doneStartup", "{}"),
                new TypeToken<HashMap<String, String>>() {}.getType());
        doneStartup.putAll(saved);
        MyProfileManager.INSTANCE.init(this);
    }

    /** Stores the user's details, the profile id and the done startups for the next start. */
    public void saveState() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putString("personId", personId)
                .putString("password", password)
                .putString("firstName", firstName)
                .putString("surname", surname)
                .putString("email", email)
                .putString("profileId", profileId)
                .putString("doneStartup", new Gson().toJson(doneStartup))
                .apply();
    }
}
