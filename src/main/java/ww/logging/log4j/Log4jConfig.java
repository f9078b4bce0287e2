/*
 * Configures log4j for the whole process as soon as it is constructed, through LogConfigurator.
 * Output goes to a file inside a directory on external storage, which rolls over at 10 KiB and
 * keeps up to five backups. The no-argument form uses the gamelog_logs directory, the gamelog.log
 * file and ERROR level.
 */
package ww.logging.log4j;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public final class Log4jConfig {
    private static String defaultFileName = "gamelog.log";
    private static String defaultDirName = "gamelog_logs";
    private static Level defaultLevel = Level.ERROR;

    public Log4jConfig() {
        this(defaultDirName, defaultFileName, defaultLevel);
    }

    public Log4jConfig(String dirname, String filename, Level level) {
        LogConfigurator logConfigurator = new LogConfigurator();
        String logDir = Environment.getExternalStorageDirectory() + File.separator + dirname;
        File logDirF = new File(logDir);
        // mkdir creates only the last path element and its result is not checked, so the file path
        // is used whether or not the directory now exists.
        if (!logDirF.exists())
            logDirF.mkdir();

        logConfigurator
                .setFileName(logDir + File.separator + filename);
        logConfigurator.setRootLevel(level);
        logConfigurator.setMaxFileSize(maxFileSizeBytes());
        logConfigurator.setMaxBackupSize(maxBackupCount());
        logConfigurator.configure();
    }

    private int maxFileSizeBytes() {
        // 10 * 1024 = 10240 bytes per file before rollover.
        return 10*1024;
    }

    private int maxBackupCount() {
        return 5;
    }

}
