/*
 * Forwards each LayeredSocketFactory call to Apache's default SSLSocketFactory, except that
 * layering SSL over an existing socket first writes the host name into that socket's InetAddress
 * by reflection. getInstance hands out one shared instance, built on first use.
 */
package com.linecorp.game.pushadapter.android.http.apachewrap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * SSLSocketFactory wrapper for the Apache clients that sets the host name on the socket's address
 * before layering SSL over it
 */
public class FixedSSLSocketFactoryForHttpClient implements LayeredSocketFactory {

	private static volatile FixedSSLSocketFactoryForHttpClient singleton;
	protected final SSLSocketFactory delegate;

	private FixedSSLSocketFactoryForHttpClient() {
		delegate = SSLSocketFactory.getSocketFactory();
	}

	public static FixedSSLSocketFactoryForHttpClient getInstance() {
		if (singleton == null) {
			singleton = new FixedSSLSocketFactoryForHttpClient();
		}
		return singleton;
	}

	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return delegate.isSecure(sock);
	}

	/**
	 * The host name is written before the delegate layers SSL, so the change is in place when that
	 * call runs.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		injectHostname(socket, host);
		return delegate.createSocket(socket, host, port, autoClose);
	}

	/**
	 * Overwrites InetAddress's private hostName field; any failure, such as a missing field,
	 * denied access or a null address on an unconnected socket, is ignored and the socket stays as
	 * it was.
	 */
	protected void injectHostname(Socket socket, String host) {
		try {
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), host);
		} catch (Exception ignored) {
		}
	}
}
