/*
 * Imports proxy server profiles from text into ProfileStore and reports how many were saved.
 * importSubscription splits a subscription body into lines and sends each to importConfigs.
 * importConfigs either hands document-style input to importJsonOrWireGuard or parses every line
 * with importSingleConfig, which picks a parser by URI scheme. Before a non-append import the
 * subscription's old profiles are cleared. When importConfigs itself runs such an import, it keeps
 * the selected profile so that a re-imported entry with the same server and port becomes selected
 * again.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ProfileImporter {
   public static final ProfileImporter instance = new ProfileImporter();

   /**
    * Opened on the first getMmkv call rather than at class load; Kotlin's default lazy is
    * synchronized, so concurrent first calls share one instance.
    */
   public static final Lazy mmkvLazy = LazyKt.lazy(MmkvInitializer.instance);

   /**
    * Callers treat a null result as missing and fall back to an empty id.
    */
   public final MMKV getMmkv() {
      return (MMKV) mmkvLazy.getValue();
   }

   /**
    * Returns the number of lines that saved at least one profile, or 0 when servers is null or any
    * exception escapes. The filter and update mode are stored on ProfileStore first, so they apply
    * to every profile saved during this import. Example: a body with three lines, one blank and
    * two parsable, yields 2, because the blank line reaches importSingleConfig as empty input and
    * is not counted.
    */
   public final int importSubscription(String servers, String subscriptionId, boolean append, String subscriptionFilter, boolean updateMode) {
      Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(subscriptionFilter, StringDecoder.decode("", ""));
      if (servers == null) {
         return 0;
      }

      try {
         ProfileStore store = ProfileStore.instance;
         store.setSubscriptionFilter(subscriptionFilter);
         store.setUpdateMode(updateMode);
         if (!TextUtils.isEmpty(subscriptionId) && !append) {
            MMKV mmkv = this.getMmkv();
            String selectedId;
            if (mmkv == null || (selectedId = mmkv.decodeString(StringDecoder.decode("", ""))) == null) {
               selectedId = "";
            }

            ProfileItem selected = store.getProfile(selectedId);
            if (selected != null) {
               Intrinsics.areEqual(selected.getSubscriptionId(), subscriptionId);
            }
         }

         // Old profiles of this subscription are removed only when replacing, never when
         // appending; this must run before the loop so the new entries are not deleted.
         if (!append) {
            store.clearSubscription(subscriptionId);
         }

         // Lines are handled from last to first, and each goes to importConfigs with append set to
         // true so the clear above is not repeated per line.
         Iterator iterator = CollectionsKt.reversed(StringsKt.lines(servers)).iterator();
         int count = 0;
         while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (ProfileImporter.instance.importConfigs(line, subscriptionId, true) > 0) {
               ++count;
            }
         }

         return count;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Returns how many profiles were saved. Input containing all three fixed substrings is treated
    * as one document and delegated whole; otherwise each line is one share link. Returns 0 on null
    * input or on any exception, after printing its stack trace.
    */
   public final int importConfigs(String servers, String subscriptionId, boolean append) {
      Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
      if (servers == null) {
         return 0;
      }

      try {
         ProfileItem selected = null;
         if (StringsKt.contains(servers, StringDecoder.decode("", ""), false)
                 && StringsKt.contains(servers, StringDecoder.decode("", ""), false)
                 && StringsKt.contains(servers, StringDecoder.decode("", ""), false)) {
            return this.importJsonOrWireGuard(servers, subscriptionId);
         }

         // Captured before clearing, because clearSubscription would remove the selected profile;
         // it is kept only for a replace and only when it belongs to this subscription.
         if (!TextUtils.isEmpty(subscriptionId) && !append) {
            ProfileStore store = ProfileStore.instance;
            String selectedId = store.getSelectedKey();
            ProfileItem current = store.getProfile(selectedId == null ? "" : selectedId);
            if (current != null && Intrinsics.areEqual(current.getSubscriptionId(), subscriptionId)) {
               selected = current;
            }
         }

         if (!append) {
            ProfileStore.instance.clearSubscription(subscriptionId);
         }

         // Looked up once and reused for every line; when it is null no remark filter is applied.
         SubscriptionItem subscription = ProfileStore.instance.findSubscription(subscriptionId);
         Iterator iterator = CollectionsKt.reversed(StringsKt.lines(servers)).iterator();
         int count = 0;

         while (iterator.hasNext()) {
            String line = (String) iterator.next();
            // importSingleConfig returns 0 on success, so only successful lines are counted;
            // filtered, empty and unparsable lines all return other values.
            if (ProfileImporter.instance.importSingleConfig(line, subscriptionId, subscription, selected) == 0) {
               ++count;
            }
         }

         return count;
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * Parses one share link, applies the subscription's remark filter, saves the profile and may
    * reselect it. Returns 0 on success; -1 when filtered out or on an exception;
    * ImportResult.parseError when no scheme matches or the parser yields null; and
    * ImportResult.emptyError for null or empty input.
    */
   public final int importSingleConfig(String config, String subscriptionId, SubscriptionItem subscription, ProfileItem selected) {
      try {
         if (config != null && !TextUtils.isEmpty(config)) {
            String protocolScheme = EConfigType.VMESS.getProtocolScheme();
            ProfileItem profile;
            // Schemes are compared case-sensitively in this fixed order, and the first matching
            // prefix decides the parser.
            if (StringsKt.startsWith(config, protocolScheme, false)) {
               profile = VmessFormatter.INSTANCE.parse(config);
            } else if (StringsKt.startsWith(config, EConfigType.SHADOWSOCKS.getProtocolScheme(), false)) {
               profile = ShadowsocksParser.instance.parse(config);
            } else if (StringsKt.startsWith(config, EConfigType.SOCKS.getProtocolScheme(), false)) {
               profile = SocksConfigParser.INSTANCE.parseSocksUri(config);
            } else if (StringsKt.startsWith(config, EConfigType.TROJAN.getProtocolScheme(), false)) {
               profile = TrojanUriParser.instance.parseTrojanUri(config);
            } else if (StringsKt.startsWith(config, EConfigType.VLESS.getProtocolScheme(), false)) {
               profile = VlessFormatter.INSTANCE.parse(config);
            } else if (StringsKt.startsWith(config, EConfigType.WIREGUARD.getProtocolScheme(), false)) {
               profile = WireGuardConfigParser.INSTANCE.parse(config);
            } else if (!StringsKt.startsWith(config, EConfigType.HYSTERIA2.getProtocolScheme(), false)
                    && !StringsKt.startsWith(config, StringDecoder.decode("", ""), false)) {
               profile = null;
            } else {
               profile = Hysteria2Parser.INSTANCE.parse(config);
            }

            if (profile == null) {
               return ImportResult.parseError;
            }

            // Skip profiles whose remarks do not match the subscription filter
            if ((subscription != null ? subscription.getFilter() : null) != null) {
               CharSequence filter = subscription.getFilter();
               String filterText;
               // The filter is a regular expression matched anywhere in the remarks, so filter ab
               // keeps remarks xaby and rejects remarks xy; an empty filter or empty remarks skip
               // the check entirely.
               if (filter != null && filter.length() > 0 && profile.getRemarks().length() > 0
                       && !new Regex((filterText = subscription.getFilter()) == null ? "" : filterText).containsMatchIn(profile.getRemarks())) {
                  return -1;
               }
            }

            profile.setSubscriptionId(subscriptionId);
            ProfileStore store = ProfileStore.instance;
            String guid = store.saveProfile("", profile);
            // The selection moves to the newly saved profile only when both host and port equal
            // those of the profile captured before clearing.
            if (selected != null && Intrinsics.areEqual(profile.getServer(), selected.getServer())
                    && Intrinsics.areEqual(profile.getServerPort(), selected.getServerPort())) {
               store.selectServer(guid);
            }

            return 0;
         }

         return ImportResult.emptyError;
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   /**
    * Imports a whole document rather than a list of lines. With all three fixed substrings
    * present, it first tries a JSON array: it saves each parsable element, stores that element's
    * JSON as the profile content, and returns that count even when it is 0. An empty array or a
    * failed array parse falls back to reading the whole input as one profile, returning 1 or 0.
    * Otherwise, input with the given prefix and substring is read as a WireGuard config, returning
    * 1 or ImportResult.parseError. Anything else returns 0.
    */
   public final int importJsonOrWireGuard(String input, String subscriptionId) {
      Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
      if (input == null) {
         return 0;
      }

      if (StringsKt.contains(input, StringDecoder.decode("", ""), false)
              && StringsKt.contains(input, StringDecoder.decode("", ""), false)
              && StringsKt.contains(input, StringDecoder.decode("", ""), false)) {
         try {
            Object[] jsonArray = (Object[]) JsonUtils.instance.fromJson(input, Object[].class);
            if (jsonArray.length != 0) {
               List profilesList = ArraysKt.toList(jsonArray);
               int index = 0;
               int count = 0;
               int endIndex = profilesList.size();

               while (index < endIndex) {
                  Object node = profilesList.get(index);
                  // Each element is serialized back to JSON so the single-profile parser can read
                  // it; elements it rejects are skipped without stopping the loop.
                  ProfileItem profile = ProfileParser.instance.parseProfile(JsonUtils.instance.toJson(node));

                  if (profile != null) {
                     profile.setSubscriptionId(subscriptionId);
                     ProfileStore store = ProfileStore.instance;
                     String guid = store.saveProfile("", profile);
                     // The raw content is stored after saveProfile because it is keyed by the guid
                     // that call returns.
                     String content = JsonUtils.instance.toJson(node);

                     if (content == null) {
                        content = "";
                     }

                     store.updateProfileContent(guid, content);
                     ++count;
                  }

                  ++index;
               }

               return count;
            }
         } catch (Exception e) {
            // A cast or parse failure here is not fatal; control falls through to the
            // single-object attempt below.
            e.printStackTrace();
         }

         try {
            ProfileItem profile = ProfileParser.instance.parseProfile(input);

            if (profile == null) {
               return 0;
            } else {
               profile.setSubscriptionId(subscriptionId);

               ProfileStore store = ProfileStore.instance;
               store.updateProfileContent(store.saveProfile("", profile), input);
               return 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      if (StringsKt.startsWith(input, StringDecoder.decode("", ""), false)
              && StringsKt.contains(input, StringDecoder.decode("", ""), false)) {
         try {
            ProfileItem profile = WireGuardConfigParser.INSTANCE.parseWireGuardConfig(input);

            if (profile == null) {
               return ImportResult.parseError;
            } else {
               profile.setSubscriptionId(subscriptionId);
               ProfileStore store = ProfileStore.instance;
               store.updateProfileContent(store.saveProfile("", profile), input);
               return 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }
      return 0;
   }
}
