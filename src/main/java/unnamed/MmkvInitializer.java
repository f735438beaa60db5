package unnamed;

import com.tencent.mmkv.MMKV;

public final class MmkvInitializer extends zc implements da {
   public static final MmkvInitializer instance = new MmkvInitializer();

   public MmkvInitializer() {
      super(0);
   }

   @Override
   public final MMKV invoke() {
      return MMKV.mmkvWithID(StringEncoder.decode("", ""), 2);
   }
}
