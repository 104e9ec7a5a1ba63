/*
 * An Apache HttpClient SSL socket factory whose sockets come from its own TLS context, built with
 * MyX509TrustManager, rather than from the parent's default factory.
 */
package com.garveto.jinyong.helper;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.activity.myself.password.MyX509TrustManager;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** 
 * The class is verify https 
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Assigned only by the SSLContext constructor; both createSocket overrides read it.
	 */
	SSLContext sslContext;

	public CustomSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}

	public CustomSSLSocketFactory(final SSLContext sc)
			throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		// The parent requires a KeyStore argument, so a null one is passed; sockets then come from
		// this class's own context.
		super((KeyStore) null);
		sslContext = SSLContext.getInstance("TLS");
		MyX509TrustManager tm = new MyX509TrustManager(
				MyApplication.getInstance());
		// Null key managers mean no client certificate is offered; MyX509TrustManager is the only
		// trust manager this context consults.
		sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
	}

	/**
	 * Both socket creators go through sslContext rather than the parent's own factory. A socket
	 * made for a host is checked against it with the parent's hostname verifier.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// verify throws an IOException when the host check fails, so the caller never receives the
		// socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
