/*
 * Sends explicit broadcasts that carry an int code and a Serializable payload under fixed extra
 * names. The two public entry points check that their arguments are non-null, then differ only in
 * the decoded action string they pass to the shared sender.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class BroadcastSender {

    public static final BroadcastSender instance = new BroadcastSender();

    /**
     * Builds an intent limited by setPackage to one decoded package, so only that package's
     * receivers get it. Any exception while building or sending is swallowed, and the call returns
     * normally.
     */
    public final void sendExtras(Context context, String action, int code, Serializable serializable) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), code);
            intent.putExtra(StringDecoder.decode("", ""), serializable);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // delivery failures are ignored
        }
    }

    public final void sendToService(Context context, int code, Serializable serializable) {
        Intrinsics.checkNotNull(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNull(serializable, StringDecoder.decode("", ""));
        sendExtras(context, StringDecoder.decode("", ""), code, serializable);
    }

    public final void sendToUi(Context context, int code, Serializable serializable) {
        Intrinsics.checkNotNull(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNull(serializable, StringDecoder.decode("", ""));
        sendExtras(context, StringDecoder.decode("", ""), code, serializable);
    }
}
