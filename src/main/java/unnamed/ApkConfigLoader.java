/*
 * Reads configuration entries packed inside the app's own installed APK and passes each one to the
 * network settings. The synchronous loader opens the APK as a zip archive and keeps only the
 * entries accepted by ConfigEntryFilter. It reads each of those entries fully into memory, turns
 * the bytes and the device's signature hash into certificate data, and stores that on the settings
 * object. The asynchronous entry point runs the same loader in a new coroutine on the IO
 * dispatcher, so the calling thread does not wait for the zip reading.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class ApkConfigLoader {
    public static final ApkConfigLoader instance = new ApkConfigLoader();

    
    /**
     * setCertificateData is called once per matching entry, in zip order. Any I/O or conversion
     * failure leaves through sneakyThrow as the original throwable, even though the method
     * declares no checked exceptions.
     */
    public static final void loadConfigsFromApk(Context context, NetworkSettings settings) {
        try {
            Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            // sourceDir is the file path of the installed base APK, which the app can open as an
            // ordinary zip file.
            String apkPath = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(apkPath);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                Intrinsics.checkNotNullExpressionValue(entries, StringDecoder.decode("", ""));
                // The sequence filter runs lazily during iteration, so entries that do not match
                // are never opened.
                Iterator<ZipEntry> configEntries = SequencesKt.filter(
                        SequencesKt.asSequence(CollectionsKt.iterator(entries)),
                        ConfigEntryFilter.instance
                ).iterator();
                while (configEntries.hasNext()) {
                    ZipEntry configEntry = configEntries.next();
                    InputStream input = zipFile.getInputStream(configEntry);
                    byte[] configBytes;
                    // cause records a read failure so that closeFinally attaches any close failure
                    // as suppressed rather than letting it replace the first error.
                    Throwable cause = null;
                    try {
                        Intrinsics.checkNotNull(input);
                        configBytes = ByteStreamsKt.readBytes(input);
                    } catch (Throwable e) {
                        cause = e;
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(input, cause);
                    }
                    settings.setCertificateData(
                            OpenVPNClientBase.CertificateData.fromConfigEntry(context, configBytes, DeviceInfoHelper.getSignatureHash(context))
                    );
                }
            } finally {
                // The archive is closed even when an entry fails, before the throwable reaches the
                // outer catch.
                zipFile.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    
    /**
     * Returns at once, and nothing thrown by the loader inside the coroutine comes back to this
     * caller.
     */
    public static final void loadConfigsAsync(Context context, NetworkSettings settings) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        // Hand-built suspend lambda whose context and settings come from this method's parameters,
        // captured by the local class. create makes a fresh instance for each start, invoke casts
        // and delegates, and invokeSuspend holds the whole body as a single state with no
        // suspension point.
        final class LoadConfigsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public LoadConfigsCoroutine(Context context, NetworkSettings settings, Continuation continuation) {
                super(2, continuation);
            }

            @Override
            public final Continuation create(Object o, Continuation continuation) {
                return new LoadConfigsCoroutine(context, settings, continuation);
            }

            @Override
            public Object invoke(Object arg, Object continuation) {
                return invokeTyped((CoroutineScope) arg, (Continuation) continuation);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                // Only state 0 exists, so resuming an instance whose label is anything else is
                // rejected.
                if (label != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                // Rethrows when the coroutine was resumed with a failure result instead of running
                // the loader.
                ResultKt.throwOnFailure(result);
                ApkConfigLoader.loadConfigsFromApk(context, settings);
                return Unit.INSTANCE;
            }

            public final Object invokeTyped(CoroutineScope scope, Continuation continuation) {
                return ((LoadConfigsCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }

        // Each call creates a new scope with no parent, so the launched job is not tied to any
        // lifecycle and is never cancelled from here.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new LoadConfigsCoroutine(context, settings, null));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
