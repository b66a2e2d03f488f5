// Stand-in for the cloud file-storage client (the code calls it k.a_2): the remote root is a local
// folder, set by the system property "cloud.root" (default: "cloud" under java.io.tmpdir).
package k;

import c.j_2;
import config.Logger;
import t.c0_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class a_2 {

    private final File root;

    public a_2(Logger config, String token) {
        this.root = new File(System.getProperty("cloud.root", new File(System.getProperty("java.io.tmpdir"), "cloud").getPath()));
    }

    /** The file requests. */
    public Requests a() {
        return new Requests();
    }

    public class Requests {

        /** Starts an upload to the remote path ("/name"). */
        public Upload d(String path) {
            return new Upload(new File(root, path));
        }

        /** Starts a download of the remote path; a missing file throws j_2. */
        public Download b(String path) throws j_2 {
            File file = new File(root, path);
            if (!file.isFile())
                throw new j_2("not found: " + path);
            return new Download(file);
        }
    }

    public static class Upload {

        private final File file;
        private c0_2 mode;

        Upload(File file) {
            this.file = file;
        }

        /** Sets the write mode. */
        public Upload d(c0_2 mode) {
            this.mode = mode;
            return this;
        }

        /** Writes the stream to the remote file; without the overwrite mode an existing file is a conflict. */
        public File b(InputStream in) throws j_2, IOException {
            if (mode != c0_2.d && file.exists())
                throw new j_2("conflict: " + file.getName());
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        }
    }

    public static class Download {

        private final File file;

        Download(File file) {
            this.file = file;
        }

        /** Copies the remote file into the stream. */
        public File a(OutputStream out) throws j_2, IOException {
            Files.copy(file.toPath(), out);
            return file;
        }
    }
}
