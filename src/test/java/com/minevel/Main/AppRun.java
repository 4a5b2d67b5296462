package com.minevel.Main;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The run command (see README): starts the app on the packed assets, then does the steps of
 * -Dapp.steps ("tap:Text;back;..."), printing and picturing each screen into -Dapp.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver(new File(System.getProperty("app.out", "target/screens"))).start();
		String steps = System.getProperty("app.steps", "");
		for (String step : steps.split(";")) {
			if (step.startsWith("tap:")) {
				app.tap(step.substring(4));
			} else if (step.equals("back")) {
				app.back();
			}
		}
		assertNotEquals(Main.class, app.activity.getClass());
	}
}
