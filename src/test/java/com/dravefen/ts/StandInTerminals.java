package com.dravefen.ts;

import com.dravefen.tapi.generated.Versions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.StandInTerminal;

/**
 * Starts stand-in terminals for the tests, and connects the model to them as ConnectWorker does.
 */
public class StandInTerminals {

	/**
	 * A new stand-in P45 on a free port of 127.0.0.1, serving until the tests end.
	 * @return its port
	 */
	public static int start() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final StandInTerminal terminal = new StandInTerminal(StandInTerminal.class.getResourceAsStream("p45.tsf"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					terminal.serve(server);
				} catch (IOException e) {
					// the tests have ended
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	/**
	 * Connects the model over Network, and reads every application's settings.
	 */
	public static void connect(int port) throws Exception {
		TSUIModel.INSTANCE.setConnectionType(TSUIModel.ConnectionType.NETWORK);
		TSUIModel.INSTANCE.setHostname("127.0.0.1");
		TSUIModel.INSTANCE.setPort(port);
		TSUIModel.INSTANCE.connect();
		for (Versions.Applications.Application app : TSUIModel.INSTANCE.getTerminalVersion().getApplications().getApplication()) {
			TSUIModel.INSTANCE.retrieveSettings(app.getAid());
		}
	}
}
