/*
 * Supplies ViewModel creation extras for an activity, preferring a caller-supplied producer over
 * the activity's defaults.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ComponentExtrasLookup(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // If the producer is null or returns null, the activity's default extras are used, so the
        // result is never null.
        return (extrasProducer?.invoke() ?: activity.getDefaultViewModelCreationExtras())
    }
}
