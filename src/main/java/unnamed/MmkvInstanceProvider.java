/*
 * Function0 singleton that opens a named MMKV store in multi-process mode, so all of the app's
 * processes share its data. A Kotlin lazy field calls invoke once, on first use.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the MMKV instance for a lazy field.
public final class MmkvInstanceProvider extends Lambda implements Function0 {

    public static final MmkvInstanceProvider instance = new MmkvInstanceProvider();

    public MmkvInstanceProvider() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE);
    }
}
