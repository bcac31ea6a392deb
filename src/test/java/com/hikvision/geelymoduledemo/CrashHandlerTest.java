/*
 * Checks that the crash handler, once installed as the default uncaught-exception handler, writes
 * a log under Config.EXTERNAL_PATH/crash and then passes the exception to the handler that was in
 * place before it. Calling init twice must not chain the handler to itself, so the earlier handler
 * runs exactly once.
 */
package com.hikvision.geelymoduledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hikvision.automobile.constant.Config;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class CrashHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The default handler and the static path are both global, so they are saved here and restored
     * after each test to keep other tests unaffected.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    private final String savedPath = Config.EXTERNAL_PATH;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        Config.EXTERNAL_PATH = savedPath;
    }

    @Test
    public void crashIsLoggedThenPassedOnOnceEvenAfterASecondInit() throws Exception {
        final AtomicInteger passedOn = new AtomicInteger();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.incrementAndGet());
        Config.EXTERNAL_PATH = tmp.getRoot().getPath();
        CrashHandler.getInstance().init(null);
        CrashHandler.getInstance().init(null);

        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // A count of one shows the second init did not wrap the first one's handler.
        assertEquals(1, passedOn.get());
        File[] logs = new File(tmp.getRoot(), "crash").listFiles();
        // Exactly one log file is expected, and it must contain the exception's message.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
    }
}
