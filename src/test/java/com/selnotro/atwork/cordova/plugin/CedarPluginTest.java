package com.selnotro.atwork.cordova.plugin;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin;
import com.selnotro.atwork.infrastructure.plugin.monitor.tingyun.ITingyunPlugin;
import com.workplus.deling.plugin.DelingPresenter;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M1: a web app opens a door and reads lock records through CedarPlugin, DelingService and the
 * optional door-lock plugin found through PluginRegistry.
 */
@RunWith(RobolectricTestRunner.class)
public class CedarPluginTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void m1_open_door_through_the_lock_plugin() throws Exception {
        CordovaPage page = new CordovaPage();
        page.call("Cedar", "openDoor", "{\"device_id\":\"door-1\"}");

        PluginResult result = page.await();
        assertEquals(PluginResult.Status.OK, result.getStatus());
        assertEquals(0, new JSONObject(result.getMessage()).getInt("code"));
        DelingPresenter lock = PluginRegistry.getPlugin(IDelingPlugin.class);
        assertTrue(lock.opened.contains("door-1"));
    }

    @Test
    public void m1_device_ids_and_records_read_and_delete() throws Exception {
        CordovaPage page = new CordovaPage();
        page.call("Cedar", "getDeviceIds", "");
        assertEquals("door-1", new JSONObject(page.await().getMessage()).getJSONArray("result").getString(0));

        page.results.clear();
        page.call("Cedar", "deleteLockRecord", "{\"device_id\":\"door-1\",\"record_ids\":[\"r1\"]}");
        assertEquals(PluginResult.Status.OK, page.await().getStatus());

        page.results.clear();
        page.call("Cedar", "getLockRecord", "{\"device_id\":\"door-1\"}");
        JSONObject records = new JSONObject(page.await().getMessage()).getJSONObject("result");
        assertEquals(1, records.getJSONArray("records").length());
        assertEquals("r2", records.getJSONArray("records").getJSONObject(0).getString("record_id"));
    }

    @Test
    public void m1_lock_failure_has_the_same_shape() throws Exception {
        CordovaPage page = new CordovaPage();
        page.call("Cedar", "getLockRecord", "{\"device_id\":\"door-9\"}");

        PluginResult result = page.await();
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        JSONObject json = new JSONObject(result.getMessage());
        assertEquals(DelingPresenter.NO_SUCH_LOCK, json.getInt("code"));
        assertEquals("no such lock", json.getString("message"));
    }

    @Test
    public void m1_unparseable_args_and_unknown_action_are_errors() {
        CordovaPage page = new CordovaPage();
        page.call("Cedar", "openDoor", "not json");
        PluginResult result = page.await();
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertNull(result.getMessage());

        page.results.clear();
        page.call("Cedar", "closeDoor", "{}");
        assertEquals("Invalid action", page.await().getMessage());
    }

    @Test
    public void m1_denied_location_permission_gets_no_reply() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CordovaPage page = new CordovaPage();
        page.call("Cedar", "openDoor", "{\"device_id\":\"door-1\"}");

        // the system asks the user; the answer "denied" comes back to the screen
        String[] asked = shadowOf(page.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        page.activity.onRequestPermissionsResult(shadowOf(page.activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        com.selnotro.atwork.AppTestHelper.idle();

        assertTrue(page.results.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void m13_optional_plugins_are_found_by_contract_or_skipped() {
        assertFalse(PluginRegistry.isClassLoadable("com.workplus.deling.plugin.DelingDataPresenter"));
        assertNull(PluginRegistry.getPlugin(null));
        assertNull(PluginRegistry.getPlugin(ITingyunPlugin.class));

        ITingyunPlugin monitor = new ITingyunPlugin() {
            public void start(android.content.Context context) { }
            public ITingyunPlugin setEnabled(boolean enabled) { return this; }
            public ITingyunPlugin setUserId(String str) { return this; }
        };
        PluginRegistry.register(ITingyunPlugin.class, monitor);
        ITingyunPlugin found = PluginRegistry.getPlugin(ITingyunPlugin.class);
        assertTrue(found == monitor.setEnabled(true).setUserId("u-alice"));
    }
}
