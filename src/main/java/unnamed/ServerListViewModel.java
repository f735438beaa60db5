package unnamed;

import android.app.Application;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.SpeedtestUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ServerListViewModel extends BaseViewModel {
    public final LazyValue mmkvLazy = LazyFactory.create(MmkvInstanceProvider.instance);
    public List profileIds = ProfileStore.instance.getAllProfileIds();
    public String subscriptionId = "";
    public String remarksFilter = "";
    public final List serverCache = new ArrayList();
    public final LazyValue serverStoreLazy = LazyFactory.create(ServerStoreProvider.instance);
    public final LazyValue settingsLazy = LazyFactory.create(AppSettingsProvider.instance);

    public ServerListViewModel(@NotNull Application application) {
        super(application);
        Check.checkNotNullParameter(application, StringDecoder.decode("", ""));

    }

    @Override
    public void onCleared() {
        bc corJob = (bc) getAppSettings().getContext().get(bc.i);
        if (corJob != null) {
            Jobs.cancel$default(corJob, null, 1, null);
        }
        SpeedtestUtil.a.a();
        super.onCleared();
    }

    public final boolean importConfig(String link, String subid, boolean activate) {

        Check.checkNotNullParameter(link, StringDecoder.decode("", ""));

        Check.checkNotNullParameter(subid, StringDecoder.decode("", ""));

        boolean canParse = StringSplitter.contains(link, StringDecoder.decode("", ""), false, 2, null)
                && StringSplitter.contains(link, StringDecoder.decode("", ""), false, 2, null)
                && StringSplitter.contains(link, StringDecoder.decode("", ""), false, 2, null);

        if (!canParse) {
            return false;
        }
        try {
            ProfileItem profile = ProfileParser.instance.parseProfile(link);
            if (profile == null)
                return false;
            profile.setSubscriptionId(subscriptionId);
            ProfileStore mmkvManager = ProfileStore.instance;
            String profileId = mmkvManager.addProfile("", profile);
            mmkvManager.setProfileConfig(profileId, link);
            mmkvManager.setSourceName(subid);
            mmkvManager.setEnabled(activate);
            profileIds.add(0, profileId);
            serverCache.add(0, new ServersCache(profileId, profile));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final void clearProfiles() {
        ProfileStore.instance.clearProfiles();
    }

    public final void clearAllServers() {
        profileIds.clear();
        serverCache.clear();
        ProfileStore.instance.clearAllData();
    }

    public final String getSubscriptionId() {
        return subscriptionId;
    }


    public final AppSettingsHolder getAppSettings() {
        return (AppSettingsHolder) settingsLazy.getValue();
    }

    public final ServerStore getServerStore() {
        return (ServerStore) serverStoreLazy.getValue();
    }

    public final void reloadServers() {
        profileIds = ProfileStore.instance.getAllProfileIds();
        filterServers();
        getServerStore().notifyChanged(-1);
    }

    public final synchronized void filterServers() {
        serverCache.clear();
        for (String profileId : (List<String>) profileIds) {
            ProfileItem profile = ProfileStore.instance.getProfile(profileId);
            if (profile == null)
                continue;
            boolean subFilter = subscriptionId.length() > 0 && !Check.areEqual(subscriptionId, profile.getSubscriptionId());
            if (subFilter)
                continue;
            if (remarksFilter.length() != 0) {
                boolean remarksMatch = StringSplitter.contains((CharSequence) profile.getRemarks(), (CharSequence) remarksFilter, false, 2, null);
                if (!remarksMatch) {
                    continue;
                }
            }
            serverCache.add(new ServersCache(profileId, profile));
        }
    }
}
