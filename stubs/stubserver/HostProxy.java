// Part of the stand-in servers (OfferWalls, GiftCards): their one port on this machine, which the app's fixed
// hosts reach as the JVM's proxy (http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort). A plain
// request goes on to the stand-in's HTTP server; a CONNECT, which an https URL sends, is answered and tunnelled
// to its HTTPS server. That one holds a self-signed certificate for the hosts the app calls over https,
// made by the build in target/stub-tls.p12, which the tests' JVM trusts (javax.net.ssl.trustStore).
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class HostProxy {
	static final String KEYSTORE = "target/stub-tls.p12";
	static final char[] PASSWORD = "stubpass".toCharArray();

	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket front;

	/** Serves the handler on 127.0.0.1 (port 0 picks a free one), plain and over TLS. */
	HostProxy(int port, HttpHandler handler) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		http.createContext("/", handler);
		http.start();
		https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", handler);
		https.start();
		front = new ServerSocket(port, 50, local);
		daemon(() -> {
			while (!front.isClosed()) {
				try {
					Socket client = front.accept();
					daemon(() -> forward(client));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	int port() {
		return front.getLocalPort();
	}

	void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext tls() throws IOException {
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Reads the request head; a CONNECT is answered and tunnelled to HTTPS, anything else is passed to HTTP. */
	private void forward(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b;
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
				head.write(b);
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"),
					(connect ? https : http).getAddress().getPort())) {
				if (connect) {
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					server.getOutputStream().write(head.toByteArray());
				}
				daemon(() -> pipe(in, server));
				pipe(server.getInputStream(), c);
			}
		} catch (IOException e) {
			// the client or the server closed the connection
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			from.transferTo(out);
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side is gone
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "stand-in proxy");
		thread.setDaemon(true);
		thread.start();
	}
}
