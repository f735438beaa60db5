/*
 * A Kotlin no-argument function object whose shared instance builds a coroutine scope on the IO
 * dispatcher each time it is invoked.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/** Supplies the coroutine scope of a view model (IO dispatcher, with a job that onCleared cancels) for a lazy field. */
public final class CoroutineScopeProvider extends Lambda implements Function0 {

    public static final CoroutineScopeProvider instance = new CoroutineScopeProvider();

    public CoroutineScopeProvider() {
        // The arity passed to Lambda is zero, to match Function0.
        super(0);
    }

    @Override
    public final CoroutineScope invoke() {
        // The IO dispatcher carries no Job, so CoroutineScope adds a fresh one and every call
        // returns an independent scope.
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    }
}
