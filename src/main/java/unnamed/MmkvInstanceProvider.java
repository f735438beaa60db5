package unnamed;

import com.tencent.mmkv.MMKV;

// Supplies the MMKV instance for a lazy field.
public final class MmkvInstanceProvider extends LambdaBase implements da {

    public static final MmkvInstanceProvider instance = new MmkvInstanceProvider();

    public MmkvInstanceProvider() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), 2);
    }
}
