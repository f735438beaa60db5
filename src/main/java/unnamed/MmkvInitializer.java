/*
 * Supplies the lazy initializer that opens a named MMKV store in multi-process mode, so several
 * app processes can share its data.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MmkvInitializer extends Lambda implements Function0 {
   public static final MmkvInitializer instance = new MmkvInitializer();

   public MmkvInitializer() {
      super(0);
   }

   @Override
   public final MMKV invoke() {
      return MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE);
   }
}
