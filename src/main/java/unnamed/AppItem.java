/*
 * Builds the list of installed apps that either request one particular permission or carry the
 * system flag, and marks each as selected when its UID name is among tokens saved in preferences.
 * loadInstalledApps splits the saved string into a sorted array so it can be binary-searched, then
 * asks PackageManager for every installed application and copies its identity fields into a new
 * AppItem. Items compare by display label through compareTo and toString, so the returned list
 * comes back in label order.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class AppItem implements Comparable {
    public String label;
    public String packageName;
    public String processName;
    public int uid;
    public String uidName;
    public boolean enabled;
    public boolean selected = false;
    public boolean hasInternet = false;

    /**
     * Packages that match neither test are skipped before any field is filled, so the result holds
     * only kept apps. An empty preference string gives an empty token array, and then no item is
     * selected.
     */
    public static ArrayList loadInstalledApps(Context context, SharedPreferences prefs) {
        String appsPrefs = prefs.getString(StringDecoder.decode("", ""), "");

        StringTokenizer st = new StringTokenizer(appsPrefs, StringDecoder.decode("", ""));
        // countTokens sizes the array up front, so the loop below fills every slot exactly once.
        String[] arr = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();
            arr[i] = tmp;
            i++;
        }

        // Sorting is required for the Arrays.binarySearch lookup further down; on an unsorted
        // array the search result is undefined.
        Arrays.sort(arr);

        PackageManager pacman = context.getPackageManager();
        List<ApplicationInfo> packList = pacman.getInstalledApplications(0);

        ArrayList listAppItem = new ArrayList();
        for (ApplicationInfo packInfo : packList) {
            AppItem tmpItem = new AppItem();

            try {
                PackageInfo packageInfo;
                // A failed lookup for one package is printed and skipped, leaving hasInternet
                // false unless the system-flag test below sets it.
                packageInfo = pacman.getPackageInfo(packInfo.packageName, PackageManager.GET_PERMISSIONS);
                if (packageInfo != null) {
                    String[] permissions = packageInfo.requestedPermissions;
                    if (permissions != null) {
                        for (String perm : permissions) {
                            if (perm.equals(StringDecoder.decode("", ""))) {
                                tmpItem.setHasInternet(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // FLAG_SYSTEM is bit value 1, so this test is true exactly for system apps, and those
            // are kept even without the permission.
            if ((packInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                tmpItem.setHasInternet(true);
            }

            if (!tmpItem.hasInternet()) {
                continue;
            }

            // The item is added before its fields are set; the list holds the same object, so the
            // setters below still show up in it.
            listAppItem.add(tmpItem);

            tmpItem.setEnabled(packInfo.enabled);
            tmpItem.setUid(packInfo.uid);
            tmpItem.setUidName(pacman.getNameForUid(tmpItem.getUid()));
            tmpItem.setProcessName(packInfo.processName);
            tmpItem.setPackageName(packInfo.packageName);

            // If no label can be loaded, the package name is used instead, so toString and sorting
            // still get a string.
            try {
                tmpItem.setLabel(pacman.getApplicationLabel(packInfo).toString());
            } catch (Exception e) {
                tmpItem.setLabel(packInfo.packageName);
            }

            // A non-negative index means the UID name is one of the saved tokens. For example,
            // with saved tokens {"a", "c"} and uidName "c", the search returns 1 and the item is
            // selected.
            int j = Arrays.binarySearch(arr, tmpItem.getUidName());
            if (j >= 0) {
                tmpItem.setSelected(true);
            } else {
                tmpItem.setSelected(false);
            }
        }

        Collections.sort(listAppItem);

        return listAppItem;
    }

    public int getUid() {
        return uid;
    }

    public String getUidName() {
        return uidName;
    }

    /**
     * The comparison is a case-sensitive comparison of labels, so uppercase sorts first: "Zebra"
     * comes before "apple" because 'Z' has a lower code point than 'a'.
     */
    public int compareTo(Object o) {
        return this.toString().compareTo(o.toString());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return label;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUidName(String uidName) {
        this.uidName = uidName;
    }

    public void setHasInternet(boolean hasInternet) {
        this.hasInternet = hasInternet;
    }

    public boolean hasInternet() {
        return hasInternet;
    }

    public String toString() {
        return getName();
    }
}
