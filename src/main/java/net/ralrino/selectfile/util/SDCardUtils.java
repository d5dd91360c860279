/*
 * Looks up storage locations through StorageManager's getVolumePaths and getVolumes, which are
 * reached by reflection. getPaths returns the primary external storage path merged with every
 * reported volume path. getVolumes turns the same merged paths into FileInfo entries: type 0 by
 * default, 1 for an SD card disk and 2 for a USB disk, each numbered in turn. Both merge through a
 * HashSet, so duplicate paths appear once and the result order is not fixed.
 */
package net.ralrino.selectfile.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.ralrino.selectfile.bean.FileInfo;

public class SDCardUtils {
    public static String[] getPaths(Context context) {
        // The primary path is added first so it survives a failed lookup; if getVolumePaths also
        // reports it, the set keeps one copy.
        Set<String> rv = new HashSet<>();
        rv.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Any reflection failure is swallowed, leaving only the primary path in the result.
        try {
            Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(sm);
            if (paths != null) {
                rv.addAll(Arrays.asList(paths));
            }
        } catch (Exception ignored) {
        }

        return rv.toArray(new String[0]);
    }

    /**
     * Returns null when getVolumePaths yields null or when any reflective step throws, including
     * one made while classifying a single volume.
     */
    public static FileInfo[] getVolumes(Context context) {
        Set<String> rv = new HashSet<>();
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        rv.add(internalPath);
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        FileInfo[] files = null;
        try {
            Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
            Method getVolumesMethod = sm.getClass().getMethod("getVolumes");
            String[] paths = (String[]) getVolumePathsMethod.invoke(sm);
            List<?> volumes = (List<?>) getVolumesMethod.invoke(sm);
            if (paths != null) {
                rv.addAll(Arrays.asList(paths));
                // The array is sized after merging, so a duplicated primary path leaves no empty
                // slot.
                files = new FileInfo[rv.size()];
                Iterator<String> itr = rv.iterator();
                int i = 0;
                // Counters start at 1 and follow HashSet iteration order, so the first SD disk met
                // is named SDCARD1 and the next SDCARD2.
                int sdcardCount = 1;
                int usbCount = 1;
                while (itr.hasNext()) {
                    String value = itr.next();
                    files[i] = new FileInfo();
                    files[i].setPath(value);
                    // Stays type 0 unless a matching disk reports itself as SD or USB.
                    files[i].setType(0);
                    if (value.equals(internalPath)) {
                        files[i].setName("内部存储");
                    } else {
                        // Fallback label is the last path segment, for example
                        // "/storage/ABCD-1234" gives "ABCD-1234".
                        files[i].setName(new File(value).getName());
                        if (volumes != null && !volumes.isEmpty()) {
                            for (Object volume : volumes) {
                                Method getDisk = volume.getClass().getMethod("getDisk");
                                Method getPath = volume.getClass().getMethod("getPath");
                                File path = (File) getPath.invoke(volume);
                                Object disk = getDisk.invoke(volume);
                                // A volume matches when the absolute form of its getPath equals
                                // this path; volumes without a disk are passed over.
                                if (disk != null && path != null && value.equals(path.getAbsolutePath())) {
                                    Method isSd = disk.getClass().getMethod("isSd");
                                    Method isUsb = disk.getClass().getMethod("isUsb");
                                    boolean sd = (boolean) isSd.invoke(disk);
                                    boolean usb = (boolean) isUsb.invoke(disk);
                                    if (sd) {
                                        files[i].setName("SDCARD" + sdcardCount);
                                        files[i].setType(1);
                                        sdcardCount++;
                                        // Stops scanning once classified; a matching disk that is
                                        // neither SD nor USB lets the loop go on and the entry
                                        // keeps type 0.
                                        break;
                                    } else if (usb) {
                                        files[i].setName("USB" + usbCount);
                                        files[i].setType(2);
                                        usbCount++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            // One failure discards the whole array rather than returning the entries built so far.
            Log.e("SDCardUtils", e.toString());
            files = null;
        }

        return files;
    }
}
