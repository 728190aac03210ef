/*
 * Helpers for installed applications: listing them, telling user-installed apps from system apps,
 * turning an ApplicationInfo into an AppsBean with version, apk path, size, label and icon, and
 * copying that apk into a backup directory. copyApk takes an AppsBean as built by toAppsBean,
 * reports progress after each chunk to a ProgressListener, and stops when the shared static
 * cancelled flag is set.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.android.common.ImageUtils;
import com.mellenia.android.backup.bean.AppsBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ApkUtils {

    public interface ProgressListener {
        public void onProgress(AppsBean appsBean, float progress);
    }

    /**
     * Shared by every copyApk call in the process: setting it to true stops a running copy at its
     * next chunk and deletes the target file. Nothing in this class sets it back to false, so
     * while it stays true copyApk creates the target file and then deletes it without copying.
     */
    public static boolean cancelled = false;

    // List all apps which are installed
    // Returns null when the context is null
    public static List<ApplicationInfo> listInstalledApps(Context context) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also returns apps that were uninstalled with their data kept.
        // The list includes system apps, which isUserApp can filter out.
        int flags = PackageManager.GET_UNINSTALLED_PACKAGES;

        return pm.getInstalledApplications(flags);
    }

    // Whether it's the app installed by the user.
    public static boolean isUserApp(ApplicationInfo app) {
        boolean isUserApp = false;

        if (app != null) {
            // A system app counts as a user app only once it has been updated: an updated
            // preinstalled app returns true, an untouched one returns false, and null returns
            // false.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isUserApp = true;
            }
        }

        return isUserApp;
    }

    // Change ApplicationInfo to AppsBean which is easy for use
    // Returns null when the context or the application info is null.
    public static AppsBean toAppsBean(Context context, ApplicationInfo appInfo) {
        if (context == null || appInfo == null) {
            return null;
        }

        AppsBean appsBean = new AppsBean();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        Resources resources = null;

        try {
            // A NameNotFoundException from getPackageInfo or getResourcesForApplication jumps to
            // the catch, where only the name is set, from loadLabel. Fields already set before the
            // throw are kept.
            packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
            appsBean.setPackages(appInfo.packageName);
            appsBean.setVersion(packageInfo.versionName);
            appsBean.setFilePath(appInfo.publicSourceDir);
            appsBean.setFileSize(new File(appInfo.publicSourceDir).length());

            resources = pm.getResourcesForApplication(appInfo);
            // The label comes from the labelRes string resource first, then from
            // nonLocalizedLabel. If both are absent the name stays unset.
            if (appInfo.labelRes != 0) {
                appsBean.setName(resources.getString(appInfo.labelRes));
            } else if (appInfo.nonLocalizedLabel != null) {
                appsBean.setName(appInfo.nonLocalizedLabel.toString());
            }

            // Icon failures are swallowed, so a bean without draw or icon bytes is still returned.
            // The icon is stored as PNG bytes.
            try {
                appsBean.setDraw(packageInfo.applicationInfo.loadIcon(pm));
                appsBean.setIcon(ImageUtils.bitmap2Bytes(ImageUtils.drawableToBitmap(appsBean.getDraw()),
                        Bitmap.CompressFormat.PNG, 100, true));
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            appsBean.setName(appInfo.loadLabel(pm).toString());
        }

        return appsBean;
    }

    // Copy the apk file.
    public static void copyApk(ProgressListener listener, String directory, AppsBean appsBean) {
        if (appsBean == null) {
            return;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean failed = false;

        String suffix = ".apk";
        // The suffix comes from the last dot in the path, so "/data/app/pkg/base.apk" gives
        // ".apk". With no dot it stays ".apk".
        int index = appsBean.getFilePath().lastIndexOf(".");
        if (index != -1 && index < appsBean.getFilePath().length()) {
            suffix = appsBean.getFilePath().substring(index);
        }

        new File(directory).mkdirs();

        File sourceFile = new File(appsBean.getFilePath());
        StringBuffer targetName = new StringBuffer();
        // directory is joined directly, so it must end with a separator. For example,
        // "/sdcard/backup/", name Maps and version 1.2 give "/sdcard/backup/Maps_1.2.apk". An
        // existing file with that name is overwritten.
        targetName.append(directory);
        targetName.append(appsBean.getName() + "_" + appsBean.getVersion());
        targetName.append(suffix);

        File targetFile = new File(targetName.toString());
        long fileSize = sourceFile.length();

        try {
            if (targetFile.isFile() == false) {
                targetFile.createNewFile();
            }

            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);

            // The file is copied in 50176-byte chunks. Progress is the bytes copied divided by the
            // source size, so a 100352-byte file reports 0.5 and then 1.0.
            byte[] buffer = new byte[1024*49];
            int length = -1;
            int totalLength = 0;

            while (cancelled == false) {
                length = fis.read(buffer);
                if (length == -1) {
                    break;
                }

                totalLength += length;
                fos.write(buffer, 0, length);

                if(listener != null){
                    listener.onProgress(appsBean, (float) totalLength / fileSize);
                }
            }

            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } catch (SecurityException e) {
            // A SecurityException or NullPointerException is only logged and does not set failed,
            // so in those cases the target file is kept.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // a cancelled or failed copy leaves no partial file behind
            if (cancelled || failed) {
                targetFile = new File(targetName.toString());
                if (targetFile.isFile()) {
                    targetFile.delete();
                }
            }
        }
    }
}
