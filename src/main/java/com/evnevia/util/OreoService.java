/*
 * Each enqueued job builds a high-accuracy fused location request (60000 ms interval, 15000 ms
 * fastest) and registers it with a broadcast PendingIntent aimed at
 * LocationUpdatesBroadcastReceiver, so location fixes go to that receiver rather than to this
 * service. enqueueWork is the entry point, and onHandleWork does the registration. When the app's
 * task is removed, onTaskRemoved sets a one-shot alarm that starts this class again about a second
 * later.
 */
package com.evnevia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class OreoService extends JobIntentService {
    private static final long FASTEST_UPDATE_INTERVAL = 15000;
    public static final int JOB_ID = 1;
    private static final long MAX_WAIT_TIME = 300000;
    private static final long UPDATE_INTERVAL = 60000;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private final String TAG = getClass().getName();

    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this class has to use the
        // same job ID.
        enqueueWork(context, OreoService.class, JOB_ID, work);
    }

    @Override // androidx.core.app.JobIntentService
    protected void onHandleWork(@NonNull Intent intent) {
        // The client and request are rebuilt on every job, and the incoming intent is never read,
        // so every job re-registers the same request.
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(UPDATE_INTERVAL);
        this.mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        // Fixes may be batched for up to 300000 ms.
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
        try {
            Log.i(this.TAG, "Starting location updates");
            // Without location permission this call throws SecurityException; the trace is printed
            // and the job ends with no updates registered.
            this.mFusedLocationClient.requestLocationUpdates(this.mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // Request code 0 and a fixed action give the same PendingIntent each time, so
        // FLAG_UPDATE_CURRENT reuses it and a repeated request replaces the earlier registration
        // instead of adding a second one.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(), getClass());
        // The restart intent names this same class and is limited to this app's package.
        restartService.setPackage(getPackageName());
        // ELAPSED_REALTIME fires about one second
        // later without waking the device.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        super.onTaskRemoved(rootIntent);
    }
}
