package unnamed;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkConfigLoader {
    public static final ApkConfigLoader instance = new ApkConfigLoader();

    
    public static final void loadConfigsFromApk(Context context, AppSettings settings) {
        try {
            Check.checkNotNullParameter(context, StringDecoder.decode("", ""));
            Check.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            String apkPath = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            Check.checkNotNullExpressionValue(entries, StringDecoder.decode("", ""));
            Iterator<ZipEntry> configEntries = SequenceFilter.filter(
                    SequenceUtils.asSequence(IteratorUtils.toIterator(entries)),
                    ConfigEntryFilter.instance
            ).iterator();
            while (configEntries.hasNext()) {
                ZipEntry configEntry = configEntries.next();
                InputStream is = zipFile.getInputStream(configEntry);
                byte[] configBytes;
                Throwable cause = null;
                try {
                    InputStream stream = is;
                    Check.checkNotNull(stream);
                    configBytes = StreamUtils.readBytes(stream);
                } catch (Throwable e) {
                    cause = e;
                    throw e;
                } finally {
                    CloseableHelper.closeFinally(is, cause);
                }
                settings.setCertificateData(
                        OpenVPNClientBase.Companion_2.b(context, configBytes, DeviceInfoHelper.getSignatureHash(context))
                );
            }
            zipFile.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    
    public static final void loadConfigsAsync(Context context, AppSettings settings) {
        Check.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Check.checkNotNullParameter(settings, StringDecoder.decode("", ""));
        final class LoadConfigsCoroutine extends Zl implements ta {
            public int label;

            public LoadConfigsCoroutine(Context context, AppSettings settings, Y5 continuation) {
                super(2, continuation);
            }

            @Override
            public final Y5 a(Object o, Y5 continuation) {
                return new LoadConfigsCoroutine(context, settings, continuation);
            }

            @Override
            public Object j(Object arg, Object continuation) {
                return invokeTyped((AppSettingsHolder) arg, (Y5) continuation);
            }

            @Override
            public final Object h(Object result) {
                CoroutineUtils.getCoroutineSuspended();
                if (label != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                ResultUtils.throwOnFailure(result);
                ApkConfigLoader.loadConfigsFromApk(context, settings);
                return ho.a;
            }

            public final Object invokeTyped(AppSettingsHolder holder, Y5 continuation) {
                return ((LoadConfigsCoroutine) a(holder, continuation)).h(ho.a);
            }
        }

        CoroutineLauncher.launch(CoroutineScopeFactory.create(DispatcherProvider.getIo()), null, null,
                new LoadConfigsCoroutine(context, settings, null), 3, null);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
