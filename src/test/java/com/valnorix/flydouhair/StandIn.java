package com.valnorix.flydouhair;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.StandInServer;

/** Starts the stand-in server once per JVM and points the app's http:// addresses at it. */
public final class StandIn {
	private static StandInServer server;

	private StandIn() {
	}

	/**
	 * This is synchronized so that concurrent callers still share one server. The proxy properties
	 * are set on every call, which restores a port a test replaced.
	 */
	public static synchronized StandInServer start() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port. server.port() reports the one chosen.
				server = StandInServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}
}
