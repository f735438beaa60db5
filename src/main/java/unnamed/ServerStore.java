/*
 * postValue works from any thread; observers receive the value on the main thread, and rapid posts
 * keep only the last.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

/** The server list's change events, as LiveData: the position that changed, or -1 for the whole list. */
public class ServerStore extends MutableLiveData<Integer> {
    public void notifyChanged(int position) {
        postValue(position);
    }
}
