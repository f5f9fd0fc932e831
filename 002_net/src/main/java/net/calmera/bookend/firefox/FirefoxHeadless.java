/*
 * Runs a Firefox executable in headless mode to save a screenshot of a URI to a file, and finds a
 * default Firefox executable for the current operating system. A caller gets the executable from
 * getFirefoxBinFile, passes it to the constructor, then calls createScreenshot. That method builds
 * the command line, starts Firefox in the screenshot's folder and blocks until the process exits.
 * getFirefoxBinFile returns null on Linux or Other, or when no listed path exists, so the caller
 * must check for null before constructing.
 */
package net.calmera.bookend.firefox;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.telvirio.OS;
import net.telvirio.util.Utility;

public class FirefoxHeadless {

    /**
     * Executable that createScreenshot launches; only the constructor sets it.
     */
    private File firefoxBinPath;

    /**
     * Candidate install locations, tried in array order by getExistFile.
     */
    private static final String[] defaultPathForWin = {
            "C:\\Program Files (x86)\\Mozilla Firefox\\firefox.exe",
            "C:\\Program Files\\Mozilla Firefox\\firefox.exe"
    };

    private static final String[] defaultPathForMac = {
            "/Applications/Firefox.app/Contents/MacOS/firefox"
    };

    public FirefoxHeadless(File firefoxBinFile) {
        this.firefoxBinPath = firefoxBinFile;
    }

    /**
     * Returns Firefox's exit code and does not check that the image was written. A size of
     * 1024x768 becomes the argument "--window-size=1024,768"; a null size leaves Firefox's default
     * window size.
     */
    public int createScreenshot(URI uri, File screenshotFile, Dimension windowSize) throws IOException, InterruptedException {
        List<String> cmdline = new ArrayList<String>();
        cmdline.add(firefoxBinPath.getAbsolutePath());
        cmdline.add("-headless");
        cmdline.add("-screenshot");

        if (windowSize != null) {
            cmdline.add(String.format("--window-size=%d,%d", windowSize.width, windowSize.height));
        }
        cmdline.add(screenshotFile.getAbsolutePath()); // firefox-esr 153 writes nothing for a relative name
        cmdline.add(uri.toString());
        // getParentFile returns null for a bare name such as "shot.png", so screenshotFile needs a
        // folder part or this line throws NullPointerException.
        File workingDir = screenshotFile.getParentFile().getAbsoluteFile();

        // Passing an argument array avoids shell parsing, so the URI and paths each stay a single
        // argument; the null environment makes the child inherit this process's environment.
        Process process = Runtime.getRuntime().exec(cmdline.toArray(new String[cmdline.size()]), null, workingDir);
        try {
            int exitValue = process.waitFor();
            return exitValue;
        } finally {
            // Runs even if waitFor is interrupted, so the child process is killed rather than left
            // running.
            process.destroy();
        }
    }

    public static File getFirefoxBinFile() {
        OS os = Utility.getOS();
        switch (os) {
        case Windows:
            return getExistFile(defaultPathForWin);
        case Linux:
            return null;
        case Mac:
            return getExistFile(defaultPathForMac);
        case Other:
            return null;
        }
        return null;
    }

    /**
     * Returns the first path in array order that exists, or null if none does.
     */
    private static File getExistFile(String[] paths) {
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
