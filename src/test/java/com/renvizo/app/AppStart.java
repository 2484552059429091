package com.renvizo.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * Starts the stand-in server (stubs/server) and the app against it under Robolectric, its host,
 * as the launcher does, and shows the first screen:
 * target/start.png and its texts on standard output. Run with mvn test -Dtest=AppStart; the
 * test suite leaves it out, its name matching no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		// Started before the app, so its first requests reach the server.
		System.out.println("Stand-in server: " + ApiServer.start());
		AppRunner.show(AppRunner.launch(), "start");
	}
}
