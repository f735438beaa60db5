/*
 * Holds the server list shown by the UI. profileIds mirrors the stored profile ids, and
 * serverCache holds the id and profile pairs that pass the current subscription and remarks
 * filters. filterServers rebuilds the cache from profileIds, reloadServers first reloads the ids
 * from ProfileStore and then notifies the server store, and importConfig puts a newly parsed link
 * at the front of both lists. onCleared cancels work in the lazily created scope and closes the
 * speed-test sockets.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.pridevex.vpncore.satellitev2ray.activities.ServerStoreFactory;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.SpeedtestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;

public final class ServerListViewModel extends AndroidViewModel {
    public final Lazy mmkvLazy = LazyKt.lazy(MmkvInstanceProvider.instance);
    /**
     * Loaded once at construction and replaced by reloadServers; importConfig inserts into it, so
     * it must be a mutable list.
     */
    public List profileIds = ProfileStore.instance.getAllProfileIds();
    /**
     * An empty value turns off the subscription filter in filterServers.
     */
    public String subscriptionId = "";
    /**
     * An empty value turns off the remarks filter in filterServers.
     */
    public String remarksFilter = "";
    public final List serverCache = new ArrayList();
    public final Lazy serverStoreLazy = LazyKt.lazy(ServerStoreFactory.INSTANCE);
    public final Lazy scopeLazy = LazyKt.lazy(CoroutineScopeProvider.instance);

    public ServerListViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, StringDecoder.decode("", ""));

    }

    @Override
    public void onCleared() {
        // Reading the scope here creates it if it was never used; cancelling its Job stops every
        // coroutine launched in that scope.
        Job job = (Job) getScope().getCoroutineContext().get(Job.Key);
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        SpeedtestUtil.INSTANCE.closeAllSockets();
        super.onCleared();
    }

    public final boolean importConfig(String link, String subid, boolean activate) {

        Intrinsics.checkNotNullParameter(link, StringDecoder.decode("", ""));

        Intrinsics.checkNotNullParameter(subid, StringDecoder.decode("", ""));

        // A link is parsed only when it contains all three fixed substrings; otherwise false is
        // returned without touching storage.
        boolean canParse = StringsKt.contains(link, StringDecoder.decode("", ""), false)
                && StringsKt.contains(link, StringDecoder.decode("", ""), false)
                && StringsKt.contains(link, StringDecoder.decode("", ""), false);

        if (!canParse) {
            return false;
        }
        try {
            ProfileItem profile = ProfileParser.instance.parseProfile(link);
            if (profile == null)
                return false;
            // The profile takes the view model's current subscriptionId, while the subid argument
            // is stored only as the source name.
            profile.setSubscriptionId(subscriptionId);
            ProfileStore mmkvManager = ProfileStore.instance;
            String profileId = mmkvManager.saveProfile("", profile);
            // The id returned by saveProfile keys the raw link content, the list insertion and the
            // cache entry.
            mmkvManager.updateProfileContent(profileId, link);
            mmkvManager.setSourceName(subid);
            mmkvManager.setEnabled(activate);
            // New entries go to the front, so the latest import is listed first; it enters the
            // cache without passing through the filters.
            profileIds.add(0, profileId);
            serverCache.add(0, new ServersCache(profileId, profile));
        } catch (Exception e) {
            // Any parse or storage failure is printed and reported as false, and the steps that
            // already ran are not undone.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public final void clearProfiles() {
        // Only the store is cleared; profileIds and serverCache keep their entries until
        // reloadServers runs.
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


    public final CoroutineScope getScope() {
        return (CoroutineScope) scopeLazy.getValue();
    }

    public final ServerStore getServerStore() {
        return (ServerStore) serverStoreLazy.getValue();
    }

    public final void reloadServers() {
        profileIds = ProfileStore.instance.getAllProfileIds();
        filterServers();
        getServerStore().notifyChanged(-1);
    }

    /**
     * Synchronized on the view model so that two rebuilds cannot interleave their clear and add
     * calls on serverCache.
     */
    public final synchronized void filterServers() {
        serverCache.clear();
        for (String profileId : (List<String>) profileIds) {
            // Ids that no longer have a stored profile are skipped.
            ProfileItem profile = ProfileStore.instance.getProfile(profileId);
            if (profile == null)
                continue;
            // Example: with subscriptionId "a", a profile from subscription "b" is skipped, while
            // an empty subscriptionId keeps every profile.
            boolean subFilter = subscriptionId.length() > 0 && !Intrinsics.areEqual(subscriptionId, profile.getSubscriptionId());
            if (subFilter)
                continue;
            if (remarksFilter.length() != 0) {
                // The remarks match is a case-sensitive substring test.
                boolean remarksMatch = StringsKt.contains(profile.getRemarks(), remarksFilter, false);
                if (!remarksMatch) {
                    continue;
                }
            }
            serverCache.add(new ServersCache(profileId, profile));
        }
    }
}
