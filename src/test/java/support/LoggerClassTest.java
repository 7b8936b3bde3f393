/*
 * Checks that setupExpertLogger sends records of every level, FINEST included, from any named
 * logger to the given file. After setup() runs, later records, even SEVERE ones, no longer reach
 * that file.
 */
package support;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggerClassTest {

    @Test
    public void expertLoggerWritesEveryLevelUntilSwitchedOff() throws Exception {
        File log = File.createTempFile("expert", ".log");
        log.deleteOnExit();
        LoggerClass.setupExpertLogger(log.getAbsolutePath());
        Logger logger = Logger.getLogger(LoggerClassTest.class.getName());
        logger.finest("finest record");
        LoggerClass.setup();
        logger.severe("severe record after setup");
        String text = Files.readString(log.toPath());
        assertTrue(text, text.contains("finest record"));
        assertFalse(text, text.contains("after setup"));
    }
}
