/*
 * Opens an MMKV instance on each call, in multi-process mode so several app processes can share
 * it.
 */
package app.pridevex.vpncore.satellitev2ray.activities

import com.tencent.mmkv.MMKV
import unnamed.StringDecoder

object MmkvProvider : () -> MMKV {
    override fun invoke(): MMKV {
        return MMKV.mmkvWithID(
            StringDecoder.decode("", ""),
            MMKV.MULTI_PROCESS_MODE
        )
    }
}
