package unnamed;

/** Receives the text a background lookup produces (DnsQueryTask). */
public interface ResultCallback2 {
    void onResult(String result);
}
