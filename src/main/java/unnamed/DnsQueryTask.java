/*
 * Resolves one DNS record type for a host on a background thread and hands the text result to a
 * listener. doInBackground forwards its arguments to query, which takes the host at index 0 and
 * the record type name at index 1, looks up that type's data class, resolves through the minidns
 * ResolverApi and formats each answer. onPostExecute passes the string to deliverResult. The
 * listener is held through a WeakReference, so a pending task does not keep it reachable, and once
 * it has been collected the result is dropped.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.Data;
import org.minidns.record.Record;

public class DnsQueryTask extends AsyncTask {
    public final WeakReference listenerRef;

    public DnsQueryTask(DnsResultCallback listener) {
        this.listenerRef = new WeakReference(listener);
    }

    public String query(String... inputs) {
        try {
            // With fewer than two inputs, the index throws and the outer catch returns null, so
            // nothing is delivered.
            String host = inputs[0];
            String type = inputs[1];
            try {
                // Record.TYPE.valueOf expects the enum name, for example "A" or "MX"; an unknown
                // name throws IllegalArgumentException, which lands in the outer catch as null.
                Class dataClass = Record.TYPE.valueOf(type).getDataClass();
                if (dataClass == null) {
                    return StringDecoder.decode("", "") + type + StringDecoder.decode("", "");
                }

                ResolverResult result = ResolverApi.INSTANCE.resolve(host, dataClass);

                if (!result.wasSuccessful()) {
                    return StringDecoder.decode("", "") + type + StringDecoder.decode("", "").concat(String.valueOf(result.getResponseCode()));
                }

                Set records = result.getAnswers();
                if (records.isEmpty()) {
                    return StringDecoder.decode("", "") + type;
                }

                StringBuilder txt = new StringBuilder();
                for (Object record : records) {
                    Data d = (Data) record;
                    // Each answer is followed by a blank line, so two records give "r1\n\nr2\n\n".
                    txt.append(d.toString()).append("\n").append("\n");
                }
                return txt.toString();

            } catch (IOException e) {
                return StringDecoder.decode("", "") + type + StringDecoder.decode("", "") + e.getMessage();
            }
        } catch (Exception e) {
            // Null is the signal for deliverResult to skip the listener entirely.
            return null;
        }
    }

    public void deliverResult(String result) {
        if (result != null) {
            try {
                DnsResultCallback listener = (DnsResultCallback) listenerRef.get();
                if (listener != null) {
                    listener.onResult(result);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Object doInBackground(Object[] strings) {
        return query((String[]) strings);
    }

    @Override
    public void onPostExecute(Object o) {
        deliverResult((String) o);
    }
}
