/*
 * Exercises the Cedar Cordova plugin from a CordovaPage. Each call names the plugin, an action and
 * JSON args, and page.await returns the PluginResult sent back. Helpers turn OK results into JSON
 * and filter lock records by user, so a test can compare records before and after opening a door.
 * Set-up grants both location permissions. Each permission test denies one and answers the
 * permission request itself to see the page get an error. The last test covers PluginRegistry's
 * lookup of optional plugins by interface.
 */
package com.selnotro.atwork.cordova.plugin;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.plugin.monitor.tingyun.ITingyunPlugin;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web app opens a door and reads lock records through CedarPlugin, DelingService and the
 * door-lock plugin found through PluginRegistry (the stand-in in stubs/src, set up at the start).
 */
@RunWith(RobolectricTestRunner.class)
public class CedarPluginTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both are granted so that only the permission a test denies leads to a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static JSONObject ok(CordovaPage page, String action, String args) throws Exception {
        // Cleared first, so await returns this call's result and not one left from an earlier call
        // on the same page.
        page.results.clear();
        page.call("Cedar", action, args);
        PluginResult result = page.await();
        // The result's message is the assert's text, so a failed call shows what the plugin
        // answered.
        assertEquals(result.getMessage(), PluginResult.Status.OK, result.getStatus());
        // An OK message is itself a JSON object; callers read its result or code.
        return new JSONObject(result.getMessage());
    }

    private static List<String> recordsOf(CordovaPage page, String userId) throws Exception {
        // All records of door-1 are read and reduced to one user's record ids; for example,
        // records of u-alice and u-bob filtered by u-alice give just alice's ids.
        JSONArray records = ok(page, "getLockRecord", "{\"device_id\":\"door-1\"}").getJSONObject("result").getJSONArray("records");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            if (userId.equals(records.getJSONObject(i).getString("user_id"))) {
                ids.add(records.getJSONObject(i).getString("record_id"));
            }
        }
        return ids;
    }

    @Test
    public void app_page_opens_a_door_and_reads_and_deletes_its_records() throws Exception {
        CordovaPage page = CordovaPage.open();
        // the locks of both of alice's organizations
        assertEquals("[\"door-1\",\"door-2\"]", ok(page, "getDeviceIds", "").getJSONArray("result").toString());

        List<String> before = recordsOf(page, "u-alice");
        assertEquals(0, ok(page, "openDoor", "{\"device_id\":\"door-1\"}").getInt("code"));
        List<String> opened = recordsOf(page, "u-alice");
        // Removing the earlier ids leaves only what the open added, so a size of one means one
        // record per open.
        opened.removeAll(before);
        assertEquals(1, opened.size());
        // bob's single record stays, so opening the door added nothing under his id.
        assertEquals(1, recordsOf(page, "u-bob").size());

        ok(page, "deleteLockRecord", "{\"device_id\":\"door-1\",\"record_ids\":[\"" + opened.get(0) + "\"]}");
        // A fresh read confirms the deleted id is gone from the lock's records, not only from the
        // reply.
        assertFalse(recordsOf(page, "u-alice").contains(opened.get(0)));

        // a failure has the same shape, with the lock's code and message
        page.results.clear();
        // door-9 is not among the page's device ids, so the lock answers with its not-found code.
        page.call("Cedar", "getLockRecord", "{\"device_id\":\"door-9\"}");
        PluginResult result = page.await();
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        JSONObject json = new JSONObject(result.getMessage());
        assertEquals(404, json.getInt("code"));
        assertEquals("no such lock", json.getString("message"));
    }

    @Test
    public void unparseable_args_and_unknown_action_are_errors() {
        CordovaPage page = CordovaPage.open();
        // Args that are not JSON end in an error with a null message, unlike a lock failure, which
        // carries JSON.
        page.call("Cedar", "openDoor", "not json");
        PluginResult result = page.await();
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertNull(result.getMessage());

        page.results.clear();
        // An action the plugin does not handle is answered with the text Invalid action.
        page.call("Cedar", "closeDoor", "{}");
        assertEquals("Invalid action", page.await().getMessage());
    }

    @Test
    public void denied_location_permission_answers_the_page_with_an_error() {
        // Only fine location is taken back, so the open door's request asks for it first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CordovaPage page = CordovaPage.open();
        page.call("Cedar", "openDoor", "{\"device_id\":\"door-1\"}");

        // the system asks the user; the answer "denied" comes back to the screen
        String[] asked = shadowOf(page.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // The test plays the system's part: it answers with the request code the screen used and a
        // denial for each asked permission.
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(PluginResult.Status.ERROR, page.await().getStatus());
        // The toast names the permission that was refused.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void denied_coarse_location_answers_the_page_with_an_error() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CordovaPage page = CordovaPage.open();
        page.call("Cedar", "getLockRecord", "{\"device_id\":\"door-1\"}");

        // fine location is held, so the system asks for coarse; the user denies it
        String[] asked = shadowOf(page.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(PluginResult.Status.ERROR, page.await().getStatus());
    }

    @Test
    public void optional_plugins_are_found_by_contract_or_skipped() {
        // A class that is not on the classpath is reported as unloadable instead of throwing.
        assertFalse(PluginRegistry.isClassLoadable("com.workplus.deling.plugin.MissingPresenter"));
        assertNull(PluginRegistry.getPlugin(null));
        // Nothing is registered for this interface yet, so the lookup gives null, as it does for a
        // null interface.
        assertNull(PluginRegistry.getPlugin(ITingyunPlugin.class));

        ITingyunPlugin monitor = new ITingyunPlugin() {
            public void start(Context context) { }
            public ITingyunPlugin setEnabled(boolean enabled) { return this; }
            public ITingyunPlugin setUserId(String str) { return this; }
        };
        PluginRegistry.register(ITingyunPlugin.class, monitor);
        ITingyunPlugin found = PluginRegistry.getPlugin(ITingyunPlugin.class);
        // The lookup must return the very registered object, checked by identity; the chained
        // setters return this, so the chain yields the same instance.
        assertTrue(found == monitor.setEnabled(true).setUserId("u-alice"));
    }
}
