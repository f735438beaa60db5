/*
 * Wraps the activity's default ViewModelProvider factory in a function object for code expecting a
 * factory supplier.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ComponentFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The factory is fetched on every call, not captured at construction.
        return activity.getDefaultViewModelProviderFactory()
    }
}
