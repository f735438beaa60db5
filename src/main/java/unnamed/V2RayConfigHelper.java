/*
 * Starts a Hysteria2 process from a profile. startHysteria2Core checks the profile type,
 * writeConfigFile takes a local port from an origin string and writes a bean to JSON, and
 * buildCommandArgs turns that file into arguments for a native binary. The CoreProcess that is
 * launched is kept in a static field, so a later start replaces the reference to the earlier one.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class V2RayConfigHelper {

    public static CoreProcess core;

    public static final String binaryName = StringDecoder.decode("", "");

    public static final String extraArg = StringDecoder.decode("", "");

    public static final V2RayConfigHelper INSTANCE = new V2RayConfigHelper();

    public final List buildCommandArgs(Context context, File confFile) {
        // The first argument is the absolute path of the binary in the app's native library
        // directory, and the config path is placed between fixed decoded flags.
        return CollectionsKt.listOf(new String[]{
                new java.io.File(context.getApplicationInfo().nativeLibraryDir,
                        binaryName)
                        .getAbsolutePath(),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                confFile.getAbsolutePath(),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")});
    }

    public final File writeConfigFile(Context context,
                                      ProfileItem profile,
                                      String origin)
            throws FileNotFoundException {
        // extract the port from origin string
        String localPort = null;
        // The port is the last token after splitting on the decoded separator; an origin without
        // that separator yields the whole string. A null or empty result returns null before any
        // file is written.
        if (origin != null) {
            List tokens = StringsKt.split(origin,
                    new String[]{StringDecoder.decode("", "")}, false, 0);
            if (tokens != null) {
                localPort = (String) CollectionsKt.lastOrNull(tokens);
            }
        }
        if (localPort == null || localPort.length() == 0) return null;

        // A last token that is not numeric makes parseInt throw NumberFormatException, which
        // reaches the caller.
        int port = Integer.parseInt(localPort);
        Hysteria2Bean config = Hysteria2Parser.INSTANCE.buildBean(profile, port);
        if (config == null) return null;

        // write config file
        File cacheFile = new File(context.getNoBackupFilesDir(),
                "" + SystemClock.elapsedRealtime()
                        + ".json");
        File parent = cacheFile.getParentFile();
        if (parent != null) parent.mkdirs();
        FilesKt.writeText(cacheFile, JsonUtils.instance.toJson(config), Charsets.UTF_8);
        return cacheFile;
    }

    public final void startHysteria2Core(Context context,
                                         ProfileItem profile,
                                         String origin)
            throws FileNotFoundException {
        if (profile == null) return;

        // check if H2 config
        EConfigType configType = profile.getConfigType();
        // Profiles with no type, or a type other than HYSTERIA2, are ignored without writing a
        // config or starting a process.
        if (configType == null || !configType.equals(EConfigType.HYSTERIA2))
            return;

        File cacheFile = writeConfigFile(context, profile, origin);
        if (cacheFile == null) return;

        // build command args and start the process
        List cmdArgs = buildCommandArgs(context, cacheFile);
        core = new CoreProcess();
        core.startProcess(context, cmdArgs);
    }

}
