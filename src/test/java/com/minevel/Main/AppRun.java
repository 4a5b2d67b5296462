package com.minevel.Main;

import com.minevel.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The run command (see README): starts the app on the packed assets (-Dapp.xml, a folder of the
 * user's own XML, packed as XML/ in place of the shipped pages), with the server stand-in serving
 * that folder on 127.0.0.1:-Dapp.port beside it, then does the steps of -Dapp.steps
 * ("tap:Text;tap@X,Y;type:Text;pick:FILE;back;..."), printing and picturing each screen into
 * -Dapp.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Test
	public void run() throws Exception {
		// The app's server stand-in, beside the app, for what main.xml names on 127.0.0.1
		AppServer server = new AppServer(new File(System.getProperty("app.xml", "src/main/assets/XML")), Integer.parseInt(System.getProperty("app.port", "8090")));
		try {
			AppDriver app = new AppDriver(new File(System.getProperty("app.out", "target/screens"))).start();
			for (String step : System.getProperty("app.steps", "").split(";")) {
				if (step.startsWith("tap:")) {
					app.tap(step.substring(4));
				} else if (step.startsWith("tap@")) {
					String[] at = step.substring(4).split(",");
					app.tapAt(Integer.parseInt(at[0].trim()), Integer.parseInt(at[1].trim()));
				} else if (step.startsWith("type:")) {
					app.type(step.substring(5));
				} else if (step.startsWith("pick:")) {
					app.pick(new File(step.substring(5)));
				} else if (step.equals("back")) {
					app.back();
				}
			}
		} finally {
			server.stop();
		}
	}
}
