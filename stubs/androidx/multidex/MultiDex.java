// Stand-in for androidx.multidex (MultiDex), written from the project's callers.
package androidx.multidex;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Secondary-dex installation. A VM of version 2.1 or newer (ART, or the JVM the app runs on
 * here) loads every dex itself, so nothing is patched.
 */
public final class MultiDex {

    /** The apks whose secondary dexes have been installed. */
    public static final Set<File> installedApks = new HashSet<>();
    /** Whether the VM loads secondary dexes itself. */
    public static final boolean vmHasMultidexSupport = isVmMultidexCapable(System.getProperty("java.vm.version"));

    private MultiDex() {
    }

    /**
     * Installs the secondary dexes of the apk at sourceApk, extracting them under dataDir. With
     * a VM that loads every dex itself there is nothing to extract or patch, so the apk is only
     * recorded as installed.
     */
    public static void installSecondaryDexes(Context context, File sourceApk, File dataDir,
                                             String secondaryFolderName, String prefsKeyPrefix,
                                             boolean reinstallOnPatchRecoverableException) {
        synchronized (installedApks) {
            installedApks.add(sourceApk);
        }
    }

    private static boolean isVmMultidexCapable(String versionString) {
        if (versionString == null) {
            return false;
        }
        String[] parts = versionString.split("[^0-9]+");
        int major = -1;
        int minor = 0;
        int found = 0;
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (found == 0) {
                major = Integer.parseInt(part);
            } else {
                minor = Integer.parseInt(part);
                break;
            }
            found++;
        }
        return major > 2 || (major == 2 && minor >= 1);
    }
}
