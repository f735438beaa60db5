package unnamed;

import android.content.Context;

import java.util.List;

public final class CoreProcess {
    public final String logTag = StringDecoder.decode("", "");
    public Process process;


    public static final Process getProcess(CoreProcess self) {
        return self.process;
    }


    public final void startProcess(Context context, List execPath) {
        NullChecks.checkParam(context, StringDecoder.decode("", ""));
        NullChecks.checkParam(execPath, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");
        execPath.toString();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(execPath);
            processBuilder.redirectErrorStream(true);
            processBuilder.directory(context.getFilesDir());
            Process process = processBuilder.start();
            NullChecks.checkValue(process, StringDecoder.decode("", ""));
            this.process = process;
            l6 scope = ScopeFactory.create(DispatcherProvider.io());
            Process started = null;

            // wait for the started process in the background
            CoroutineBuilders.launch(scope, null, null, new ProcessWaiter(null), 3, null);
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


    public final class ProcessWaiter extends Zl implements ta {

        public int label;

        public ProcessWaiter(Y5 completion) {
            super(2, completion);
        }

        @Override
        public final Y5 a(Object value, Y5 completion) {
            return new ProcessWaiter(completion);
        }

        @Override
        public Object j(Object scope, Object completion) {
            return this.invoke((l6) scope, (Y5) completion);
        }

        @Override
        public final Object h(Object result) {
            Coroutines.suspended();
            try {
                switch (this.label) {
                    case 0:
                        ResultUtils.throwOnFailure(result);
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
                        return ho.a;
                    default:
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }

        }


        public final Object invoke(l6 scope, Y5 completion) {
            return ((ProcessWaiter) this.a(scope, completion)).h(ho.a);
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
