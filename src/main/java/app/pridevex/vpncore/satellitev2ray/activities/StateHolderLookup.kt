/*
 * Creates a new ServerStore on every call, so callers never share an instance.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import unnamed.ServerStore

object StateHolderLookup : () -> ServerStore {
    override fun invoke(): ServerStore {
        return ServerStore()
    }
}
