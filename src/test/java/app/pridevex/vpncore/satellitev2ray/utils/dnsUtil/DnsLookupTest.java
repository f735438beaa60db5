/*
 * Tests the DNS lookup screen and DnsQueryTask against a UDP responder on a free loopback port.
 * The responder is set up before each test on a daemon thread and closed after it. The shared
 * minidns ReliableDnsClient is put in recursive-only mode and given a data source that sends every
 * query to that port, so lookups get the responder's answers. The screen test types a name, picks
 * a record type and polls the result text while idling the main looper. Other tests cover the
 * toast for missing input and the task's return values.
 */
package app.pridevex.vpncore.satellitev2ray.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.dnsqueryresult.StandardDnsQueryResult;
import org.minidns.hla.ResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.record.A;
import org.minidns.record.Record;
import org.minidns.source.NetworkDataSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import app.pridevex.vpncore.satellitev2ray.activities.LauncherEntry;
import unnamed.DnsQueryTask;
import unnamed.NetworkSettings;
import app.pridevex.vpncore.satellitev2ray.R;

/** The DNS lookup screen, with minidns sent to a small DNS responder on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DnsLookupTest {
    private DatagramSocket server;

    @Before
    public void setUp() throws Exception {
        NetworkSettings.instance = null;
        // Port 0 lets the system pick a free port, read back below for the data source.
        server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread responder = new Thread(this::answer);
        // Daemon, so a responder still blocked in receive cannot keep the JVM running.
        responder.setDaemon(true);
        responder.start();
        int port = server.getLocalPort();
        // The client is a shared static instance, so its new mode and data source stay in force
        // for later lookups in this JVM that use it.
        ReliableDnsClient client = (ReliableDnsClient) ResolverApi.INSTANCE.getClient();
        // Recursive-only makes the client ask a resolver, here always the responder, instead of
        // walking down from the root servers.
        client.setMode(ReliableDnsClient.Mode.recursiveOnly);
        // every query, whatever server minidns picks, goes to the responder on this machine
        client.setDataSource(new NetworkDataSource() {
            @Override
            public StandardDnsQueryResult query(DnsMessage message, InetAddress address, int p) throws IOException {
                // The address and port minidns chose are ignored; only the message is sent on.
                return super.query(message, InetAddress.getLoopbackAddress(), port);
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Answers "found.test" with one A record and every other name with NXDOMAIN. */
    private void answer() {
        byte[] buf = new byte[1500];
        // The loop ends once tearDown closes the socket: receive then throws, the exception is
        // ignored, and the closed check stops the loop.
        while (!server.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                server.receive(in);
                // Only the received length is parsed, since the reused buffer may still hold bytes
                // of a longer earlier packet.
                DnsMessage query = new DnsMessage(Arrays.copyOf(in.getData(), in.getLength()));
                Question q = query.getQuestion();
                DnsMessage.Builder reply;
                if (q.name.toString().startsWith("found.test")) {
                    reply = query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NO_ERROR)
                            .addAnswer(new Record<>(q.name, Record.TYPE.A, Record.CLASS.IN, 60, new A("10.1.2.3"), false));
                } else {
                    reply = query.getResponseBuilder(DnsMessage.RESPONSE_CODE.NX_DOMAIN);
                }
                // The reply marks recursion as available and goes back to the sender's address and
                // port.
                byte[] out = reply.setRecursionAvailable(true).build().toArray();
                server.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }
    }

    @Test
    public void findShowsTheAnswerOfTheResolver() throws Exception {
        dnsActivity screen = Robolectric.buildActivity(dnsActivity.class, LauncherEntry.tap("DNS lookup")).setup().get();
        ((EditText) screen.findViewById(R.id.domainInput)).setText("found.test");
        ((Spinner) screen.findViewById(R.id.recordTypeSpinner)).setSelection(1);
        // Position 1 is the first real record type; this lookup goes to the responder.
        screen.findViewById(R.id.findButton).performClick();

        TextView result = screen.findViewById(R.id.resultText);
        // The result comes back asynchronously, so the loop waits up to 200 rounds of 25 ms (5
        // seconds), idling the main looper each round so the result can reach the text view.
        for (int i = 0; i < 200 && result.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One address followed by two newlines is the expected output.
        assertEquals("10.1.2.3\n\n", result.getText().toString());
    }

    @Test
    public void emptyDomainOrPromptItemOnlyShowsTheToast() {
        // Built without the launcher's intent, since these checks stop before any lookup.
        dnsActivity screen = Robolectric.buildActivity(dnsActivity.class).setup().get();
        EditText domain = screen.findViewById(R.id.domainInput);
        Spinner type = screen.findViewById(R.id.recordTypeSpinner);

        // A type is picked but the domain is empty: one toast.
        type.setSelection(1);
        screen.findViewById(R.id.findButton).performClick();
        assertEquals(1, ShadowToast.shownToastCount());

        domain.setText("found.test");
        // Position 0 is the prompt item, so a domain with no real type also shows only a toast and
        // leaves the result empty.
        type.setSelection(0);
        screen.findViewById(R.id.findButton).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("DNS lookup"));
        assertEquals(0, ((TextView) screen.findViewById(R.id.resultText)).getText().length());
    }

    @Test
    public void queryReportsFailuresAndUnknownTypes() {
        // The callback does nothing, because query is called directly and its return value is
        // checked.
        DnsQueryTask task = new DnsQueryTask(result -> { });
        // the texts around the type are hidden; what is left is the type and the response code
        assertEquals("ANX_DOMAIN", task.query("missing.test", "A"));
        // An unknown type name gives null.
        assertNull(task.query("found.test", "NOT_A_TYPE"));
        // For found.test with ANY, the result is the type name alone.
        assertEquals("ANY", task.query("found.test", "ANY"));
    }
}
