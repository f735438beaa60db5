package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/** Supplies the coroutine scope of a view model (IO dispatcher, with a job that onCleared cancels) for a lazy field. */
public final class AppSettingsProvider extends Lambda implements Function0 {

    public static final AppSettingsProvider instance = new AppSettingsProvider();

    public AppSettingsProvider() {
        super(0);
    }

    @Override
    public final CoroutineScope invoke() {
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    }
}
