package app.pridevex.vpncore.satellitev2ray.activities

import android.content.Context
import kotlinx.coroutines.withContext
import unnamed.CoroutineScope
import unnamed.DispatcherProvider
import unnamed.NetworkSettings

class ServerNameLoader(
    private val context: Context,
    private val settings: NetworkSettings?
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val name = OpenVPNClientBase.getServerName(context)

        withContext(DispatcherProvider.io()) {
            settings?.backupName = name
        }
    }
}
