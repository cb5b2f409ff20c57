package com.cyvolio.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-ins for the platform's back-end servers (not the real servers), all on 127.0.0.1:
 * 17080 HTTP (HttpStub), 17090 record protocol (RecordStub), 17091 login text, 17092 hao text and
 * 17093 verify line protocol (TextStubs). They share one StubData, seeded from data.properties.
 * Run main to keep them up; tests call start() in-process.
 */
public class Stubs {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 17080;
	public static final int RECORD_PORT = 17090;
	public static final int LOGIN_PORT = 17091;
	public static final int HAO_PORT = 17092;
	public static final int VERIFY_PORT = 17093;

	interface Handler {
		void handle(Socket socket) throws Exception;
	}

	private static HttpStub http;
	private static final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

	/** starts all the stub servers once; later calls do nothing */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		StubData data = new StubData();
		http = new HttpStub(data, HTTP_PORT);
		listen(RECORD_PORT, new RecordStub(data));
		listen(LOGIN_PORT, TextStubs.login(data));
		listen(HAO_PORT, TextStubs.hao(data));
		listen(VERIFY_PORT, TextStubs.verify(data));
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop();
			http = null;
		}
		for (ServerSocket s : sockets) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		sockets.clear();
	}

	/** accepts on 127.0.0.1:port, each connection handled on its own thread and then closed */
	private static void listen(int port, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
		sockets.add(server);
		Thread acceptor = new Thread("stub-" + port) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread(getName()) {
							public void run() {
								try {
									socket.setSoTimeout(10000);
									handler.handle(socket);
								} catch (Exception e) {
									System.err.println(getName() + ": " + e);
								} finally {
									try {
										socket.close();
									} catch (IOException e) {
										// closed by the client
									}
								}
							}
						}.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stubs up on " + HOST + ": HTTP " + HTTP_PORT + ", record " + RECORD_PORT + ", login "
				+ LOGIN_PORT + ", hao " + HAO_PORT + ", verify " + VERIFY_PORT + " (Ctrl-C stops)");
		Thread.currentThread().join();
	}
}
