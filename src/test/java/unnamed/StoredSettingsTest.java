/*
 * Exercises stored settings under Robolectric's application context. It covers three things:
 * SecureKeyStore's salt kept in a SharedPreferences file; ApkConfigLoader reading a package-file
 * entry into NetworkSettings, both directly and asynchronously; and AppItem.loadInstalledApps
 * marking the stored selection. Packages come from Robolectric's shadow package manager, and the
 * package file is a temporary zip made by the test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secureKeyStoreKeepsItsSaltAndDropsOnlyItsKeys() {
        SharedPreferences prefs = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        SecureKeyStore first = new SecureKeyStore(prefs);
        // The first store on an empty file makes a 16-byte salt and saves it. A second store on
        // the same preferences reads that salt instead of making a new one.
        assertEquals(16, first.salt.length);
        SecureKeyStore second = new SecureKeyStore(prefs);
        assertArrayEquals(first.salt, second.salt);

        // initialize(true) forces a new salt, which loadSalt then reads back from the preferences.
        second.initialize(true);
        assertFalse(java.util.Arrays.equals(first.salt, second.salt));
        assertArrayEquals(second.salt, second.loadSalt());

        // (a new salt clears the store's entries by prefix; the hidden prefix is blank, so that clears all)
        prefs.edit().putString("other", "kept").apply();
        // With null arguments, removeKey drops the saved salt, so loadSalt gives null, while an
        // entry the store never wrote survives.
        second.removeKey(null, null);
        assertNull(second.loadSalt());
        assertEquals("kept", prefs.getString("other", null));
    }

    /** A ContextWrapper whose package file is the test's, noting the thread that asks for it. */
    private static final class PackageFileContext extends ContextWrapper {
        /**
         * A copy of the base ApplicationInfo with only sourceDir changed, so the loader opens the
         * temporary zip as the package file.
         */
        final ApplicationInfo info;
        /**
         * Volatile because it is written on whichever thread calls getApplicationInfo and read on
         * the test thread.
         */
        volatile String thread;

        PackageFileContext(Context base, File apk) {
            super(base);
            info = new ApplicationInfo(base.getApplicationInfo());
            info.sourceDir = apk.getPath();
        }

        @Override
        public ApplicationInfo getApplicationInfo() {
            thread = Thread.currentThread().getName();
            return info;
        }
    }

    @Test
    public void apkConfigLoaderReadsTheEntriesOfThePackageFileIntoSettings() throws Exception {
        File apk = File.createTempFile("package", ".apk");
        apk.deleteOnExit();
        // Writes one zip entry, assets/config, holding "payload"; the loader is expected to put
        // that text into suffixName.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config"));
            zip.write("payload".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        NetworkSettings settings = NetworkSettings.getInstance(context);
        PackageFileContext packageContext = new PackageFileContext(context, apk);

        ApkConfigLoader.loadConfigsFromApk(packageContext, settings);
        assertEquals("payload", settings.getSuffixName());

        settings.setCertificateData("old");
        // Cleared so the next check shows which thread the asynchronous call used to ask for the
        // package file.
        packageContext.thread = null;
        ApkConfigLoader.loadConfigsAsync(packageContext, settings);
        for (int i = 0; i < 500 && !"payload".equals(settings.getSuffixName()); i++) {
            Thread.sleep(10);
        }
        assertEquals("payload", settings.getSuffixName());
        // Names starting with DefaultDispatcher-worker belong to kotlinx.coroutines' shared
        // Default and IO pool. The thread name, or null, is the failure message.
        assertTrue(packageContext.thread, packageContext.thread.startsWith("DefaultDispatcher-worker"));
    }

    private void install(String name, String label, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Maps the uid to "name:uid", the form in which the stored selection "b.app:10002" is
        // written.
        shadowOf(context.getPackageManager()).setNameForUid(uid, name + ":" + uid);
    }

    @Test
    public void appItemsListNetworkAppsSortedWithTheStoredOnesSelected() {
        install("b.app", "Bravo", 10002, ApplicationInfo.FLAG_SYSTEM);
        install("a.app", "Alpha", 10001, ApplicationInfo.FLAG_SYSTEM);
        install("d.app", "Delta", 10004, 0);
        SharedPreferences prefs = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        prefs.edit().putString(StringDecoder.decode("", ""), "b.app:10002").apply();

        List<String> shown = new ArrayList<>();
        for (Object item : AppItem.loadInstalledApps(context, prefs)) {
            AppItem app = (AppItem) item;
            shown.add(app.getName() + (app.isSelected() ? "*" : ""));
        }

        // Delta, the only package without FLAG_SYSTEM, is expected to be left out. Alpha comes
        // before Bravo by label even though Bravo was installed first, and only Bravo, which
        // matches the stored entry, carries the mark.
        assertEquals(List.of("Alpha", "Bravo*"), shown);
    }
}
