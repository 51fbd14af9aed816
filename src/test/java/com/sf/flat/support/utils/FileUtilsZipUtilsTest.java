package com.sf.flat.support.utils;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** FileUtils' deletion rules, ZipUtils.unzip and the file digest that checks a downloaded APK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the file's own name as its content, creating missing parent folders.
     */
    private static File touch(File dir, String name) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String names(File dir) {
        // list order is not fixed, so names are sorted before comparing.
        String[] n = dir.list();
        Arrays.sort(n);
        return String.join(",", n);
    }

    @Test
    public void deleteOthersWithPrefixKeepsTargetAndItsResumeFiles() throws IOException {
        File dir = tmp.newFolder("download");
        File keep = touch(dir, "3_12.zip");
        for (String n : new String[]{"3_12.zip.i", "3_12.zip.ii", "3_11.zip", "3_11.zip.i", "4_1.zip"}) {
            touch(dir, n);
        }
        touch(dir, "3_10/index.js");
        // "3_" matches 3_11.zip, 3_11.zip.i and the folder 3_10; only the target and its .i and
        // .ii files survive, and 4_1.zip has another prefix.
        FileUtils.deleteOthersWithPrefix(dir, keep.getAbsolutePath(), "3_");
        assertEquals("3_12.zip,3_12.zip.i,3_12.zip.ii,4_1.zip", names(dir));
    }

    @Test
    public void removeOldVersionsDeletesOtherFoldersOfTheSameId() throws IOException {
        File games = tmp.newFolder("games");
        File home = touch(games, "5_2/index.js");
        touch(games, "5_1/index.js");
        touch(games, "5_1/res/a.png");
        touch(games, "6_1/index.js");
        touch(games, "5_0.zip");
        // Only the folders 5_* other than the one holding home go; 5_0.zip is a file and stays,
        // and 6_1 has another id.
        FileUtils.removeOldVersions("file://" + home.getAbsolutePath());
        assertEquals("5_0.zip,5_2,6_1", names(games));
        assertTrue(home.exists());
    }

    private File zip(String... entries) throws IOException {
        File z = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z));
        for (String e : entries) {
            out.putNextEntry(new ZipEntry(e));
            // Names ending in "/" are folder entries and carry no data.
            if (!e.endsWith("/")) {
                out.write(("data " + e).getBytes(StandardCharsets.UTF_8));
            }
            out.closeEntry();
        }
        out.close();
        return z;
    }

    @Test
    public void unzipCreatesFoldersAndOverwrites() throws IOException {
        File dest = new File(tmp.getRoot(), "games/3_12");
        touch(dest, "index.js");
        // res/img has no entry of its own, so unzip must create it; the index.js written before
        // must be replaced.
        ZipUtils.unzip(zip("res/", "index.js", "res/img/a.png").getAbsolutePath(), dest.getAbsolutePath());
        assertEquals("data index.js", new String(Files.readAllBytes(new File(dest, "index.js").toPath()), StandardCharsets.UTF_8));
        assertEquals("data res/img/a.png", new String(Files.readAllBytes(new File(dest, "res/img/a.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesAnEntryEscapingTheTarget() throws IOException {
        File dest = tmp.newFolder("out");
        try {
            // "../evil.txt" resolves one level above dest and must raise IOException; whether
            // ok.txt was written is not checked.
            ZipUtils.unzip(zip("ok.txt", "../evil.txt").getAbsolutePath(), dest.getAbsolutePath());
            fail("escaping entry accepted");
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void fileMd5IsTheFullDigestEvenWithALeadingZero() throws IOException {
        File f = touch(tmp.getRoot(), "apk12"); // MD5 0b901183a4eda1f5a91ac32078d6af4e
        // The digest's first byte is below 0x10, so the leading zero must be kept and the result
        // must be 32 uppercase hex characters.
        assertEquals("0B901183A4EDA1F5A91AC32078D6AF4E", Md5Utils.fileMd5(f));
    }
}
