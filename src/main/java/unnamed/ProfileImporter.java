package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.Iterator;
import java.util.List;

public final class ProfileImporter {
   public static final ProfileImporter instance = new ProfileImporter();

   public static final Cc mmkvLazy = Dc.a(MmkvInitializer.instance);

   public final MMKV getMmkv() {
      return (MMKV) mmkvLazy.getValue();
   }

   public final int importSubscription(String servers, String subscriptionId, boolean append, String subscriptionFilter, boolean updateMode) {
      Fb.e(subscriptionId, StringEncoder.decode("", ""));
      Fb.e(subscriptionFilter, StringEncoder.decode("", ""));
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
            if (mmkv == null || (selectedId = mmkv.decodeString(StringEncoder.decode("", ""))) == null) {
               selectedId = "";
            }

            ProfileItem selected = store.findProfile(selectedId);
            if (selected != null) {
               Fb.a(selected.getSubscriptionId(), subscriptionId);
            }
         }

         if (!append) {
            store.clearSubscription(subscriptionId);
         }

         Iterator iterator = k4.L(Ol.b0(servers)).iterator();
         int count = 0;
         while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (ProfileImporter.instance.importConfigs(line, subscriptionId, false) == 0) {
               ++count;
            }
         }

         return count;
      } catch (Exception e) {
         return 0;
      }
   }

   public final int importConfigs(String servers, String subscriptionId, boolean append) {
      Fb.e(subscriptionId, StringEncoder.decode("", ""));
      if (servers == null) {
         return 0;
      }

      try {
         String prefix = StringEncoder.decode("", "");
         ProfileItem selected = null;
         if (Ol.G(servers, prefix, false, 2, null)
                 && Ol.G(servers, StringEncoder.decode("", ""), false, 2, null)
                 && Ol.G(servers, StringEncoder.decode("", ""), false, 2, null)) {
            return this.importFromJsonOrUrl(servers, subscriptionId);
         }

         if (!TextUtils.isEmpty(subscriptionId) && !append) {
            ProfileStore store = ProfileStore.instance;
            String selectedId = store.getActiveSubscriptionId();
            ProfileItem current = store.findProfile(selectedId == null ? "" : selectedId);
            if (current != null && Fb.a(current.getSubscriptionId(), subscriptionId)) {
               selected = current;
            }
         }

         if (!append) {
            ProfileStore.instance.clearSubscription(subscriptionId);
         }

         SubscriptionItem subscription = ProfileStore.instance.findSubscription(subscriptionId);
         Iterator iterator = k4.L(Ol.b0(servers)).iterator();
         int count = 0;

         while (iterator.hasNext()) {
            String line = (String) iterator.next();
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

   public final int importSingleConfig(String config, String subscriptionId, SubscriptionItem subscription, ProfileItem selected) {
      try {
         if (config != null && !TextUtils.isEmpty(config)) {
            String protocolScheme = EConfigType.VMESS.getProtocolScheme();
            ProfileItem profile;
            if (Nl.B(config, protocolScheme, false, 2, null)) {
               profile = VMessParser.instance.parse(config);
            } else if (Nl.B(config, EConfigType.SHADOWSOCKS.getProtocolScheme(), false, 2, null)) {
               profile = ShadowsocksParser.instance.parse(config);
            } else if (Nl.B(config, EConfigType.SOCKS.getProtocolScheme(), false, 2, null)) {
               profile = SocksParser.instance.parse(config);
            } else if (Nl.B(config, EConfigType.TROJAN.getProtocolScheme(), false, 2, null)) {
               profile = TrojanUriParser.instance.parse(config);
            } else if (Nl.B(config, EConfigType.VLESS.getProtocolScheme(), false, 2, null)) {
               profile = VlessParser.instance.parse(config);
            } else if (Nl.B(config, EConfigType.WIREGUARD.getProtocolScheme(), false, 2, null)) {
               profile = WireGuardConfigParser.INSTANCE.parse(config);
            } else if (!Nl.B(config, EConfigType.HYSTERIA2.getProtocolScheme(), false, 2, null)
                    && !Nl.B(config, StringEncoder.decode("", ""), false, 2, null)) {
               profile = null;
            } else {
               profile = Hysteria2Parser.instance.parse(config);
            }

            if (profile == null) {
               return StringResources.parseError;
            }

            // Skip profiles whose remarks do not match the subscription filter
            if ((subscription != null ? subscription.getFilter() : null) != null) {
               CharSequence filter = subscription.getFilter();
               String filterText;
               if (filter != null && filter.length() > 0 && profile.getRemarks().length() > 0
                       && !new fj((filterText = subscription.getFilter()) == null ? "" : filterText).a(profile.getRemarks())) {
                  return -1;
               }
            }

            profile.setSubscriptionId(subscriptionId);
            ProfileStore store = ProfileStore.instance;
            String guid = store.saveProfile("", profile);
            if (selected != null && Fb.a(profile.getServer(), selected.getServer())
                    && Fb.a(profile.getServerPort(), selected.getServerPort())) {
               store.selectServer(guid);
            }

            return 0;
         }

         return StringResources.emptyError;
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   public final int importFromJsonOrUrl(String input, String subscriptionId) {
      Fb.e(subscriptionId, StringEncoder.decode("", ""));
      if (input == null) {
         return 0;
      }

      if (Ol.G(input, StringEncoder.decode("", ""), false, 2, null)
              && Ol.G(input, StringEncoder.decode("", ""), false, 2, null)
              && Ol.G(input, StringEncoder.decode("", ""), false, 2, null)) {
         try {
            Object[] jsonArray = (Object[]) JsonUtils.instance.fromJson(input, Object[].class);
            if (jsonArray.length != 0) {
               List profilesList = n2.s(jsonArray);
               int index = 0;
               int count = 0;
               int endIndex = profilesList.size();

               while (index < endIndex) {
                  Object node = profilesList.get(index);
                  ProfileItem profile = ProfileParser.instance.parseProfile(input);

                  if (profile != null) {
                     profile.setSubscriptionId(subscriptionId);
                     ProfileStore store = ProfileStore.instance;
                     String guid = store.saveProfile("", profile);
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

      if (Nl.B(input, StringEncoder.decode("", ""), false, 2, null)
              && Ol.G(input, StringEncoder.decode("", ""), false, 2, null)) {
         try {
            ProfileItem profile = WireGuardConfigParser.INSTANCE.parseWireGuardConfig(input);

            if (profile == null) {
               return StringResources.parseError;
            } else {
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
