package com.oppo.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The device's part of every test and of the start: what a phone has before the app runs. Nothing of the app's. */
public final class HostSetup {
    private HostSetup() {
    }

    /**
     * Adds the maker's framework resources (package 0x0c) to the application, mounts the folder as the primary
     * storage volume with plenty of free space, and registers the media provider, which walks the folder, and the
     * maker's media scanner: asked by MEDIA_SCAN_ALL, it says it starts, has the provider rescan the folder and
     * says it is done.
     */
    public static File setUp(File storage) {
        Application app = RuntimeEnvironment.getApplication();
        if (app.getAssets().addAssetPath(new File("target/oem-res.ap_").getAbsolutePath()) == 0) {
            throw new IllegalStateException("target/oem-res.ap_ missing: build the resources first");
        }
        storage.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard0", storage, "Phone storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 32 GB of 4 KB blocks, 24 GB of them free
        ShadowStatFs.registerStats(storage, 8 << 20, 6 << 20, 6 << 20);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(storage)));
                context.getContentResolver().call(MediaStore.AUTHORITY_URI, "scan_file", storage.getPath(), null);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(storage)));
            }
        }, new IntentFilter("oppo.intent.action.MEDIA_SCAN_ALL"), Context.RECEIVER_EXPORTED);
        // the app's private data folder, which a device makes when it installs the app
        new File("/data/data/" + app.getPackageName() + "/databases").mkdirs();
        return storage;
    }

    /** The same on a new, empty folder two levels below "/", as the device's /storage/sdcard0 is. */
    public static File setUp() {
        try {
            return setUp(Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
