/*
 * Hands out the activity's ViewModelStore on each call, as a function object for code needing a
 * store supplier.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ComponentStoreLookup(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.getViewModelStore()
    }
}
