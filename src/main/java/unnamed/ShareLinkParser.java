package unnamed;

import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Base class for share link parsers.
 * This abstract class provides methods for parsing share links and applying stream settings.
 */
public abstract class ShareLinkParser {
    /**
     * Applies stream settings from the provided query parameters.
     * @param config The profile item to apply settings to.
     * @param streamSettings The raw stream settings.
     * @param allowInsecureDefault Default value for allowing insecure connections.
     */
    public final void applyStreamSettings(ProfileItem config, Map<String, String> streamSettings, boolean allowInsecureDefault) {
        String network = streamSettings.get(StringDecoder.decode("", ""));
        config.setNetwork(network == null ? NetworkType.TCP.getType() : network);
        if (Objects.equals(config.getNetwork(), NetworkType.SPLIT_HTTP.getType())) {
            config.setNetwork(NetworkType.XHTTP.getType());
        }
        config.setHeaderType(streamSettings.get(StringDecoder.decode("", "")));
        config.setHost(streamSettings.get(StringDecoder.decode("", "")));
        config.setPath(streamSettings.get(StringDecoder.decode("", "")));
        config.setSeed(streamSettings.get(StringDecoder.decode("", "")));
        config.setQuicSecurity(streamSettings.get(StringDecoder.decode("", "")));
        config.setQuicKey(streamSettings.get(StringDecoder.decode("", "")));
        config.setMode(streamSettings.get(StringDecoder.decode("", "")));
        config.setServiceName(streamSettings.get(StringDecoder.decode("", "")));
        config.setAuthority(streamSettings.get(StringDecoder.decode("", "")));
        config.setXhttpMode(streamSettings.get(StringDecoder.decode("", "")));
        config.setXhttpExtra(streamSettings.get(StringDecoder.decode("", "")));

        config.setSecurity(streamSettings.get(StringDecoder.decode("", "")));
        if (!Objects.equals(config.getSecurity(), StringDecoder.decode("", ""))
                && !Objects.equals(config.getSecurity(), StringDecoder.decode("", ""))) {
            config.setSecurity(null);
        }
        CharSequence insecureSetting = streamSettings.get(StringDecoder.decode("", ""));
        Boolean insecure;
        if (insecureSetting != null && insecureSetting.length() != 0) {
            String insecureValue = streamSettings.get(StringDecoder.decode("", ""));
            insecure = Objects.equals(insecureValue == null ? "" : insecureValue, StringDecoder.decode("", ""));
        } else {
            insecure = allowInsecureDefault;
        }
        config.setInsecure(insecure);
        config.setSni(streamSettings.get(StringDecoder.decode("", "")));
        config.setFingerPrint(streamSettings.get(StringDecoder.decode("", "")));
        config.setAlpn(streamSettings.get(StringDecoder.decode("", "")));
        config.setPublicKey(streamSettings.get(StringDecoder.decode("", "")));
        config.setShortId(streamSettings.get(StringDecoder.decode("", "")));
        config.setSpiderX(streamSettings.get(StringDecoder.decode("", "")));
        config.setFlow(streamSettings.get(StringDecoder.decode("", "")));
    }

    /**
     * Extracts query parameters from the given URI.
     * This method reads the raw query string from the URI, splits it into parameters,
     * and then splits each parameter into a key and a URL-decoded value.
     * @param uri The URI to extract query parameters from.
     * @return A map containing the extracted query parameters.
     */
    public final Map<String, String> parseQueryParams(URI uri) {
        String rawQuery = uri.getRawQuery();
        List<String> params = StringsKt.split(rawQuery, new String[]{StringDecoder.decode("", "")}, false, 0);
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(params, 10)), 16);
        Map<String, String> result = new LinkedHashMap<>(capacity);
        for (String param : params) {
            List<String> parts = StringsKt.split(param, new String[]{StringDecoder.decode("", "")}, false, 2);
            String key = parts.get(0);
            String value = parts.size() > 1 ? parts.get(1) : "";
            Pair<String, String> pair = TuplesKt.to(key, Utils.INSTANCE.urlDecode(value));
            result.put(pair.getFirst(), pair.getSecond());
        }
        return result;
    }
}
