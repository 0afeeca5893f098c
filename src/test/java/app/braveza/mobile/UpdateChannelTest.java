/*
 * Checks "voiz/update" from Dart's side. canInstall follows the package manager's permission to
 * request installs, and allowInstall opens this package's unknown-sources settings or answers
 * "unavailable". metered reports on the active network. install views an APK through a content
 * URI, or answers "file" for a path outside the shared folders.
 */
package app.braveza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly started app.
     */
    private final BinaryMessenger dart = App.dart();

    @Test
    public void canInstallAsksThePackageManager() {
        // The shadow refuses install requests until it is told otherwise.
        assertEquals(false, dart.call("voiz/update", "canInstall", null).value);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, dart.call("voiz/update", "canInstall", null).value);
    }

    @Test
    public void allowInstallOpensThisPackagesUnknownSourcesSettingsInANewTask() {
        assertTrue(dart.call("voiz/update", "allowInstall", null).success);

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:app.braveza.mobile", settings.getDataString());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void allowInstallWithNoSettingsScreenAnswersUnavailable() {
        // With this set, starting an activity that nothing resolves fails, so the call answers
        // with an error instead of succeeding.
        shadowOf(app).checkActivities(true);

        BinaryMessenger.Answer answer = dart.call("voiz/update", "allowInstall", null);

        assertEquals("unavailable", answer.errorCode);
        assertNotNull(answer.errorMessage);
    }

    @Test
    public void meteredTellsWhetherTheActiveNetworkIsMetered() {
        // The active network is made a connected mobile one, which the app reports as metered.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals(true, dart.call("voiz/update", "metered", null).value);
    }

    @Test
    public void installViewsTheApkThroughItsContentUri() {
        // The space in the name checks the encoding: it becomes %20 in the URI, and the cache
        // folder maps to "cache/".
        File apk = new File(app.getCacheDir(), "updates/voiz 2.apk");

        assertTrue(dart.call("voiz/update", "install", apk.getPath()).success);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://app.braveza.mobile.updates/cache/updates/voiz%202.apk", view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The flags must be exactly these two.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
        assertTrue(dart.call("voiz/update", "uninstall", null).notImplemented);
    }

    @Test
    public void installOfAFileOutsideTheSharedFoldersAnswersFile() {
        // The external cache folder lies outside the shared folders, so the answer is "file" and
        // nothing is started.
        BinaryMessenger.Answer answer = dart.call("voiz/update", "install", new File(app.getExternalCacheDir(), "voiz.apk").getPath());

        assertEquals("file", answer.errorCode);
        assertNotNull(answer.errorMessage);
    }
}
