/*
 * Reads the current server name and saves it as the backup name in the settings, doing the write
 * on the IO dispatcher.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.NetworkSettings

class ServerNameLoader(
    private val context: Context,
    private val settings: NetworkSettings?
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The name is read on the caller's dispatcher before the switch to IO.
        val name = OpenVPNClientBase.getServerName(context)

        withContext(Dispatchers.IO) {
            // With null settings nothing is saved, though the name is still read.
            settings?.setBackupName(name)
        }
    }
}
