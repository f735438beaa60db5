/*
 * A singleton function object that returns a new ServerStore each time it is invoked.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import unnamed.ServerStore

object ServerStoreFactory : () -> ServerStore {
    override fun invoke(): ServerStore {
        return ServerStore()
    }
}
