package app.roster;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes every listed file flat into one archive, naming each entry after the text following the
 * last '/'. Two files with the same name, or a file that can't be read, make the run throw; the
 * error is printed and the unfinished archive deleted, so no partial archive is left to restore.
 */
public class ZipArchiver {

    private String[] filePaths;
    private String strZipName;

    public ZipArchiver(String[] filePaths, String strZipName) {
        this.filePaths = filePaths;
        this.strZipName = strZipName;
    }

    public void createZip() {
        try (FileOutputStream destination = new FileOutputStream(strZipName);
                ZipOutputStream zipObjectoutput = new ZipOutputStream(
                        new BufferedOutputStream(destination))) {
            BufferedInputStream origin = null;
            byte data[] = new byte[2048];
            for (int i = 0; i < filePaths.length; i++) {
                try (FileInputStream fi = new FileInputStream(filePaths[i])) {
                    origin = new BufferedInputStream(fi, 2048);
                    ZipEntry entry = new ZipEntry(filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1));
                    zipObjectoutput.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        zipObjectoutput.write(data, 0, count);
                    }
                    origin.close();
                }
            }
            zipObjectoutput.close();

        } catch (Exception e) {
            e.printStackTrace();
            new File(strZipName).delete();
        }
    }
}
