/*
 * Opens a tunnel socket through an HTTP proxy and sends either a default CONNECT request or a
 * formatted custom payload. openConnection connects to the proxy, tunes and protects the socket,
 * optionally swaps it for a TLS socket made by openTlsSocket, writes the request from
 * buildConnectRequest, and then reads the status line unless told to skip it. The socket it
 * returns is also kept in the shared sock field, which close later shuts. HandshakeLogger reports
 * TLS session details through logFromListener once a handshake finishes.
 */
package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.satellitev2ray.service.PrideVexService;
import app.pridevex.vpncore.satellitev2ray.service.VPNTunnelService;

import com.trilead.ssh2.ProxyData;
import com.trilead.ssh2.crypto.Base64;
import com.trilead.ssh2.transport.ClientServerHello;
import com.trilead.ssh2.transport.TransportManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Implementation of an HTTP proxy chain to connect to via the HTTP CONNECT method.
 */
public class HttpConnectProxy implements ProxyData
{
	/** Hostname of the HTTP proxy. */
	public final String proxyHost;
	
	/** Port number of the HTTP proxy. */
	public final int proxyPort;

	/** Username for proxy authentication (can be null). */
	public final String proxyUser;
	
	/** Password for proxy authentication (can be null). */
	public final String proxyPass;

	/**
	 * Used by openConnection to look up the resource string it logs after the payload is sent.
	 */
	public final PrideVexService service;
	/** The socket */
	public Socket sock;
	/** Custom payload sent instead of the default CONNECT request (can be null). */
	public final String customPayload;
	/**
	 * When true, openConnection returns as soon as the request is written and reads no reply.
	 */
	public boolean skipReadingConnectResponse = false;
	/**
	 * A non-null value makes openConnection bind a local port (when there is no custom payload)
	 * and replace the proxy socket with a TLS socket.
	 */
	public final String sniHost;

	public HttpConnectProxy(
			String proxyHost, int proxyPort,
			String proxyUser, String proxyPass,
			String customPayload, String sniHost, boolean skipReadingConnectResponse, PrideVexService service
	)
	{
		// A null host or a negative port is rejected; port 0 passes this check.
		if( proxyHost == null ) throw new IllegalArgumentException( StringDecoder.decode("", "") );
		if (proxyPort < 0) throw new
				IllegalArgumentException( StringDecoder.decode("", "") );

		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPass = proxyPass;
		this.customPayload = customPayload;
		this.skipReadingConnectResponse = skipReadingConnectResponse;
		this.sniHost = sniHost;
		this.service  = service;
	}
	public final void log(String msg) {
		Logger.log(msg);
	}

	/**
	 * Creates a TLS socket to targetHost:targetPort with TlsSocketFactory, tries to set sniHost
	 * through a method looked up by reflection, enables every supported protocol and completes the
	 * handshake before returning.
	 */
	public final SSLSocket openTlsSocket(String targetHost, int targetPort, String sniHost) throws IOException {
		try {
			SSLContext sc = SSLContext.getInstance(StringDecoder.decode("", ""));
			sc.init(null, null, new SecureRandom());

			// Use custom TlsSocketFactory
			TlsSocketFactory factory = new TlsSocketFactory();

			SSLSocket sslSocket = (SSLSocket) factory.createSocket(targetHost, targetPort);

			// SNI via reflection
			try {
				// Any failure to find or call this method is swallowed, so the handshake still
				// runs, just without this setting.
				Method setHostnameMethod = sslSocket.getClass().getMethod(StringDecoder.decode("", ""), String.class);
				setHostnameMethod.invoke(sslSocket, sniHost);
			} catch (Throwable ignored) {}

			// Protocol negotiation
			sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());

			// Logging handshake
			sslSocket.addHandshakeCompletedListener(new HandshakeLogger(targetHost, targetPort, sslSocket));

			// Perform handshake
			sslSocket.startHandshake();

			// The listener was added before startHandshake, so the handshake has already been
			// logged by the time the socket is returned.
			return sslSocket;

		} catch (Exception e) {
			// Every failure, IOException included, is rewrapped with its message appended and the
			// original kept as the cause.
			throw new IOException(StringDecoder.decode("", "") + e.getMessage(), e);
		}
	}


	/**
	 * Closes whichever socket openConnection stored last, which is the TLS socket when sniHost was
	 * set; close errors are ignored.
	 */
	@Override
	public void close()
	{
		if (sock != null)
			try {
				sock.close();
			}
			catch (IOException ignored) {}
	}


	/**
	 * Connect to a host via an HTTP proxy server using the CONNECT method.
	 */
	@Override
	public Socket openConnection(String host, int port, int connectTimeout, int readTimeout) throws IOException
	{
		sock = new Socket();

		// Binding to port 0 lets the system pick any free local port before the connect.
		if(sniHost != null && customPayload == null){
			sock.bind(new InetSocketAddress(0));
		}
		// Connect to the proxy server

		InetAddress proxyAddress = TransportManager.createInetAddress(proxyHost);
		// Only the first character of the proxy host goes into the log.
		log( StringDecoder.decode("", "")+ proxyHost.charAt(0) + StringDecoder.decode("", "")+proxyPort + StringDecoder.decode("", ""));
		sock.connect( new InetSocketAddress( proxyAddress, proxyPort ), connectTimeout );
		// from now on we cannot wait longer than 'readTimeout' for the http reply
		sock.setSoTimeout( readTimeout );
		sock.setKeepAlive( true );
		sock.setTcpNoDelay( true );
		// The socket is protected right after the connect and before any payload is written.
		new VPNTunnelService().protect( sock );
		// Now send the HTTP CONNECT request, first create a buffer for our request
		if (sniHost != null) {
			// From here sock refers to the TLS socket to host:port, and the request below is
			// written to it.
			sock = openTlsSocket(host, port, sniHost);
		}

		log( StringDecoder.decode("", "") );

		String request = buildConnectRequest(host, port);
		OutputStream os = sock.getOutputStream();

		// injection (optional)
		boolean injected = TunnelUtils.injectSplitPayload(request, os);
		if (!injected) {
			// fallback normal
			try {
				os.write(request.getBytes( StringDecoder.decode("", "")));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset if the named one is unsupported.
				os.write(request.getBytes( ));
			}
			os.flush();
		}
		log( StringDecoder.decode("", "") + service.getResources().getString( R.string.payload_sent ) );

		// Lets callers that read the reply themselves take the socket straight after the payload.
		if(skipReadingConnectResponse){
			return sock;
		}

		// Now we wait for the HTTP reply

		byte buffer[] = new byte[1024];
		InputStream is = sock.getInputStream();

		// Reads a single line into the 1024-byte buffer and returns its length.
		int len = ClientServerHello.readLineRN(is, buffer);

		String httpReplyLine = null;

		try
		{
			httpReplyLine = new String(buffer, 0, len, StringDecoder.decode("", ""));
		}
		catch( UnsupportedEncodingException ignored ) {}

		if (httpReplyLine == null)
			httpReplyLine = new String(buffer, 0, len);

		log( StringDecoder.decode("", "") + httpReplyLine +  StringDecoder.decode("", ""));

		// Takes characters 9 to 11 as the status code, so a line such as "HTTP/1.1 200 OK" gives
		// 200.
		int errorCode = Integer.parseInt(httpReplyLine.substring(9, 12));

		// Uups.It didn't work. Possible HTTP based proxy?
		if (errorCode != 200)
		{
			String errorCodeText = String.valueOf(errorCode);
			httpReplyLine.replace(httpReplyLine, StringDecoder.decode("", ""));
			log( StringDecoder.decode("", ""));

			StringDecoder.decode("", "");
			StringDecoder.decode("", "");
			Integer.parseInt(errorCodeText.replace(errorCodeText, StringDecoder.decode("", "")));
			// The collected error text starts with the status line, and each header line that
			// follows is added after a newline.
			String errorMessage = httpReplyLine;
			/*
			 * Read until empty line.
			 */
			while (true)
			{

				len = ClientServerHello.readLineRN(is, buffer);

				// A zero-length line marks the end of the reply headers.
				if (len == 0)
					break;

				errorMessage = errorMessage + "\n";
				try
				{
					errorMessage = errorMessage + new String(buffer, 0, len, StringDecoder.decode("", ""));
				}
				catch (UnsupportedEncodingException e)
				{
					errorMessage = errorMessage + new String(buffer, 0, len);
				}
			}

			if (!errorMessage.isEmpty())
			{
				Logger.logError(errorMessage);
			}

			// These checks require a space at index 8 and index 12 and a line of at least 14
			// characters; any mismatch raises IOException.
			if (!httpReplyLine.startsWith( StringDecoder.decode("", "")))
				throw new IOException( StringDecoder.decode("", ""));

			if (httpReplyLine.length() < 14)
				throw new IOException( StringDecoder.decode("", ""));

			if (httpReplyLine.charAt(8) != ' ')
				throw new IOException( StringDecoder.decode("", ""));

			if (httpReplyLine.charAt(12) != ' ')
				throw new IOException( StringDecoder.decode("", ""));

			if ((len < 0) || (len > 999))
				throw new IOException( StringDecoder.decode("", "") );

			if (len != 200) {
				// The decoded text is followed by two CRLF pairs, ending it with a blank line,
				// before it is written and the socket returned.
				String finalPayload = new StringBuffer()
						.append(new StringBuffer()
								.append(StringDecoder.decode("", ""))
								.append("\r\n").toString())
						.append("\r\n").toString();

				os.write(finalPayload.getBytes());
				os.flush();

				return sock;

			}
		}

		// A 200 status returns the socket with the reply headers after the status line still
		// unread.
		return sock;
	}

	/**
	 * Static bridge that HandshakeLogger uses to log through the outer proxy.
	 */
	public static void logFromListener(HttpConnectProxy proxy, String s) {
		proxy.log(s);
	}

	/**
	 * A custom payload is formatted by TunnelUtils with host and port; otherwise the request is a
	 * decoded prefix, then host:port (for example example.com:443), then a decoded suffix,
	 * optional credentials, and a final CRLF that ends the headers.
	 */
	public final String buildConnectRequest(String host, int port) {
		if (customPayload != null) {
			return TunnelUtils.formatCustomPayload(host, port, customPayload);
		}

		// Default CONNECT if not set
		StringBuffer sb = new StringBuffer();
		sb.append( StringDecoder.decode("", "") );
		sb.append(host);
		sb.append(':');
		sb.append(port);
		sb.append( StringDecoder.decode("", "") );

		// Credentials are added only when both user and password are non-null, joined by a decoded
		// separator and Base64-encoded.
		if ((proxyUser != null) && (proxyPass != null)) {
			String credentials = proxyUser + StringDecoder.decode("", "") + proxyPass;

			char[] encodedPassword;
			try {
				encodedPassword = Base64.encode(credentials.getBytes( StringDecoder.decode("", "")));
			} catch (UnsupportedEncodingException e) {
				encodedPassword = Base64.encode(credentials.getBytes());
			}

			sb.append( StringDecoder.decode("", ""));

			sb.append(encodedPassword);
			sb.append("\r\n");
		}
		sb.append("\r\n");

		return sb.toString();
	}
	/**
	 * Registered on each socket made by openTlsSocket; when the handshake completes it logs the
	 * protocol and cipher suite along with the target port and a short part of the host.
	 */
	public class HandshakeLogger implements HandshakeCompletedListener {
		@Override
		public void handshakeCompleted(HandshakeCompletedEvent event) {
			logFromListener(HttpConnectProxy.this, StringDecoder.decode("", "") + host.substring(0, 2) + StringDecoder.decode("", ""));
			logFromListener(HttpConnectProxy.this, StringDecoder.decode("", "") + event.getSession().getProtocol() + StringDecoder.decode("", "") + AppHelper.blankOf(host) + StringDecoder.decode("", "") + port + StringDecoder.decode("", "") + event.getCipherSuite() + StringDecoder.decode("", ""));
			logFromListener(HttpConnectProxy.this, StringDecoder.decode("", "") + event.getSession().getCipherSuite());
			logFromListener(HttpConnectProxy.this, StringDecoder.decode("", "") + event.getSession().getProtocol());
			logFromListener(HttpConnectProxy.this, StringDecoder.decode("", ""));
		}

		public final String host;
		public final int port;
		public final SSLSocket socket;

		public HandshakeLogger(String host, int port, SSLSocket socket) {
			this.host = host;
			this.port = port;
			this.socket = socket;
		}
	}

}
