package com.jaltavo.xiaotemai;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app in Robolectric with the stand-in server up, printing each screen
 * and writing its screenshot to app/target/screens. Options: -Dstart.launches=N starts the app N times in a row
 * (later starts have seen the guide), -Dstart.click=进入,… clicks those texts when shown (">" swipes a pager), -Dstart.server=off
 * keeps the server down, -Dstart.seconds=S runs each start that long (default 15).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() {
        // With the server stopped before the first launch, the app starts with no answers to its
        // requests.
        if ("off".equals(System.getProperty("start.server"))) {
            TestApp.server.stop();
        }
        String[] clicks = System.getProperty("start.click", "").split(",");
        int launches = Integer.getInteger("start.launches", 1);
        // Default 15 s gives 15000 ms, i.e. 30 steps of 500 ms per start.
        long ms = Integer.getInteger("start.seconds", 15) * 1000L;
        File shots = new File("target/screens");
        // Clears screens from earlier runs so the folder holds only this run's screenshots.
        for (File old : shots.exists() ? shots.listFiles() : new File[0]) {
            old.delete();
        }
        AppRunner runner = new AppRunner(shots);
        for (int i = 1; i <= launches; i++) {
            System.out.println("-- start " + i);
            runner.launch();
            // After every 500 ms step, each click text is tried again, so one list can serve
            // several screens.
            for (long t = 0; t < ms; t += 500) {
                runner.run(500);
                for (String text : clicks) {
                    // ">" swipes a pager and empty texts are skipped; a line prints only when the
                    // swipe or click reports that it took.
                    if (">".equals(text) ? runner.swipe() : !text.isEmpty() && runner.click(text)) {
                        System.out.println("   click: " + text);
                    }
                }
            }
        }
    }
}
