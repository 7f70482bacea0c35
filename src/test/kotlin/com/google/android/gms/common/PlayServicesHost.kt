/*
 * Lets FusedLocationProviderClient get a last location under Robolectric. install registers the
 * Play services and com.android.vending packages, signed with the certificate from zzh.zzx[0]. It
 * then routes bindService for the location START intent to a broker binder. When the client calls
 * the broker's getService, the broker reads the callbacks binder and hands it the location binder
 * through onPostInitComplete. The location binder answers getLastLocation with the given Location.
 */
package com.google.android.gms.common

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.location.Location
import android.os.Binder
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Google Play services' side, which the host owns: the installed Play services and Play Store
 * packages (signed with the certificate that play-services-basement checks), and the location
 * service that FusedLocationProviderClient binds to, answering getLastLocation with [last].
 */
object PlayServicesHost {
    private const val GMS = "com.google.android.gms"

    fun install(last: Location) {
        val app = RuntimeEnvironment.getApplication()
        val cert = Signature(zzh.zzx[0].getBytes())
        for (name in listOf(GMS, "com.android.vending")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                versionCode = 19_000_000
                signatures = arrayOf(cert)
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
        val location = service("com.google.android.gms.location.internal.IGoogleLocationManagerService") { code, _, reply ->
            if (code != 21) return@service false // 21: getLastLocation(packageName)
            // The client reads the reply in this order: no exception, then 1 to mark that a
            // Location is present, then the Location itself.
            reply.writeNoException(); reply.writeInt(1); last.writeToParcel(reply, 0)
            true
        }
        val broker = service("com.google.android.gms.common.internal.IGmsServiceBroker") { code, data, reply ->
            if (code != 46) return@service false // 46: getService(callbacks, request)
            // The callbacks binder is called at once, before the broker writes its own reply.
            val callbacks = data.readStrongBinder()
            val post = Parcel.obtain() // IGmsCallbacks 1: onPostInitComplete(0, service, no bundle)
            post.writeInterfaceToken("com.google.android.gms.common.internal.IGmsCallbacks")
            post.writeInt(0); post.writeStrongBinder(location); post.writeInt(0)
            callbacks.transact(1, post, Parcel.obtain(), 0)
            reply.writeNoException()
            true
        }
        val bind = Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage(GMS)
        // From here on, bindService with this intent connects to the broker under that component
        // name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(GMS, "LocationService"), broker)
    }

    private fun service(descriptor: String, answer: (Int, Parcel, Parcel) -> Boolean) = object : Binder() {
        override fun getInterfaceDescriptor() = descriptor
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // INTERFACE_TRANSACTION is left to Binder, which answers it with the descriptor. Every
            // other call must carry this descriptor, or enforceInterface throws.
            if (code == INTERFACE_TRANSACTION) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(descriptor)
            return answer(code, data, reply!!)
        }
    }
}
