/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package unnamed;

/** Receives the text a background lookup produces (DnsQueryTask). */
public interface DnsResultCallback {
    void onResult(String result);
}
