/*
 * Runs an external command as a child process in the app's files directory and keeps a handle to
 * it in the process field. startProcess merges stderr into stdout, passes the combined stream to a
 * started StreamGobbler whose line handler ignores every line, stores the Process, then launches a
 * ProcessWaiter coroutine on the IO dispatcher. The waiter reads the same field through the static
 * getProcess accessor and blocks in waitFor until the child exits. Exceptions thrown while
 * starting are caught in startProcess and only turned into a string.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.core.vpnutils.StreamGobbler;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CoreProcess {
    public final String logTag = StringDecoder.decode("", "");
    public Process process;


    /**
     * Static accessor through which the inner ProcessWaiter reads the enclosing instance's field.
     */
    public static final Process getProcess(CoreProcess self) {
        return self.process;
    }


    public final void startProcess(Context context, List command) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(command, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        command.toString();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // With the error stream merged, getInputStream carries both outputs, so the gobbler is
            // the single consumer of the child's output.
            processBuilder.redirectErrorStream(true);
            processBuilder.directory(context.getFilesDir());
            Process process = processBuilder.start();
            Intrinsics.checkNotNullExpressionValue(process, StringDecoder.decode("", ""));
            // The field must be set before the waiter is launched, because the coroutine reads it
            // after its short delay.
            this.process = process;
            new StreamGobbler(process.getInputStream(), line -> { }).start();
            // The IO dispatcher is used because waitFor blocks its thread until the child exits.
            CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
            Process started = null;

            // wait for the started process in the background
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProcessWaiter(null));
            StringDecoder.decode("", "");

            Process current = this.process;
            if (current == null) {
                StringDecoder.decode("", "");
            } else {
                started = current;
            }
            started.toString();
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.toString();
        }

    }


    /**
     * Hand-written suspend lambda: create makes a fresh instance for each invocation, and
     * invokeSuspend holds the body as a state machine keyed by label.
     */
    public final class ProcessWaiter extends SuspendLambda implements Function2<Object, Object, Object> {

        public int label;

        public ProcessWaiter(Continuation completion) {
            super(2, completion);
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new ProcessWaiter(completion);
        }

        @Override
        public Object invoke(Object scope, Object completion) {
            return this.invoke((CoroutineScope) scope, (Continuation) completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            try {
                // The body never suspends, so label stays 0; any other value is treated as an
                // invalid resume and throws IllegalStateException.
                switch (this.label) {
                    case 0:
                        ResultKt.throwOnFailure(result);
                        // Blocks the IO thread for 50 ms before reading the process field.
                        Thread.sleep(50L);
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        Process process = CoreProcess.getProcess(CoreProcess.this);
                        if (process == null) {
                            StringDecoder.decode("", "");
                            process = null;
                        }
                        process.waitFor();
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        return Unit.INSTANCE;
                    default:
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                }
            } catch (Throwable thrown) {
                // The original Throwable is rethrown unchanged, so a checked InterruptedException
                // from waitFor leaves the coroutine unwrapped.
                throw sneakyThrow(thrown);
            }

        }


        /**
         * Runs the body right away with Unit as the result, which lets throwOnFailure pass in
         * state 0.
         */
        public final Object invoke(CoroutineScope scope, Continuation completion) {
            return ((ProcessWaiter) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
