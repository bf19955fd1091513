/*
 * Checks archive extraction and compression through the Compress engines. Each test builds its
 * input with a standard library (java.util.zip and jar, zip4j, commons-compress tar) or assembles
 * RAR 4 blocks byte by byte. extract() picks an engine from CommonCompressFactory by the type
 * FileUtils.getFileType reports, chooses the password or plain route, and unpacks into a fresh
 * "<name>.out" folder under the storage root. Extracted files are compared as UTF-8 text. The last
 * test goes the other way, zipping a file and a folder and then listing the zip's entries.
 */
package com.oppo.filemanager.compress;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.oppo.filemanager.HostSetup;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Extracting archives as DeCompressHelper does, and compressing a selection as the compress action does. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * The storage root is replaced before every test by setUp(), so archives and output folders
     * never carry over between tests.
     */
    private File root;

    @Before
    public void setUp() {
        root = HostSetup.setUp();
    }

    /** DeCompressHelper's way: the engine from the file's first bytes, the password when the archive is encrypted. */
    private File extract(File archive, String password) throws Exception {
        Compress compress = new CommonCompressFactory().createCompress(FileUtils.getFileType(archive));
        File dir = new File(root, archive.getName() + ".out");
        FileUtils.forceMkdir(dir);
        // The password is passed only when the engine supports encryption and reports the archive
        // as encrypted; every other archive goes through the two-argument call, so the null passed
        // by most tests never reaches the engine.
        if (compress.supportEncrypted() && compress.isEncrypted(archive)) {
            compress.doDecompress(archive.getPath(), dir.getPath(), password);
        } else {
            compress.doDecompress(archive.getPath(), dir.getPath());
        }
        return dir;
    }

    private File write(String name, String text) throws IOException {
        File file = new File(root, name);
        // Parent folders are created first, so nested names such as "src/note.txt" can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    @Test
    public void extractsZipAndJar() throws Exception {
        File zip = new File(root, "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The bare "docs/" entry has no data; extraction has to accept an empty folder entry
            // and still produce docs/a.txt.
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write("alpha".getBytes(UTF_8));
            out.putNextEntry(new ZipEntry("b.txt"));
            out.write("beta".getBytes(UTF_8));
        }
        File out = extract(zip, null);
        assertEquals("alpha", read(new File(out, "docs/a.txt")));
        assertEquals("beta", read(new File(out, "b.txt")));

        File jar = new File(root, "lib.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // JarOutputStream writes the manifest entry ahead of res/c.txt, so the jar case covers an
        // archive whose first entry is not the one checked.
        try (JarOutputStream jout = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            jout.putNextEntry(new ZipEntry("res/c.txt"));
            jout.write("gamma".getBytes(UTF_8));
        }
        out = extract(jar, null);
        assertEquals("gamma", read(new File(out, "res/c.txt")));
    }

    @Test
    public void extractsZipWithPasswordOnlyWithTheRightOne() throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("secret");
        File locked = new File(root, "locked.zip");
        // zip4j stores the added file under its bare name, which is why the extracted text is read
        // from note.txt at the top of the output folder.
        new net.lingala.zip4j.core.ZipFile(locked).addFile(write("src/note.txt", "hidden"), parameters);

        // A wrong password has to surface from extract as a ZipException; only the right one
        // yields the text.
        assertThrows(ZipException.class, () -> extract(locked, "wrong"));
        assertEquals("hidden", read(new File(extract(locked, "secret"), "note.txt")));
    }

    @Test
    public void extractsTar() throws Exception {
        File tar = new File(root, "a.tar");
        byte[] data = "delta".getBytes(UTF_8);
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            TarArchiveEntry entry = new TarArchiveEntry("t/d.txt");
            // The size is set before putArchiveEntry because the tar header carrying it is written
            // at that point.
            entry.setSize(data.length);
            out.putArchiveEntry(entry);
            out.write(data);
            out.closeArchiveEntry();
        }
        assertEquals("delta", read(new File(extract(tar, null), "t/d.txt")));
    }

    /** A RAR 4 block: CRC16 of the rest, then type, flags, size and the fields. */
    private static byte[] rarBlock(int type, int flags, byte[] fields) {
        // After the CRC the header holds 1 byte of type, 2 of flags, 2 of size, then the fields.
        // The size counts the whole block including the 2-byte CRC, so it is 7 plus the field
        // length: 13 for the 6-byte block written first.
        ByteBuffer head = ByteBuffer.allocate(5 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
        head.put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
        CRC32 crc = new CRC32();
        // The CRC32 covers every header byte after the CRC field, and the short cast keeps only
        // its low 16 bits.
        crc.update(head.array());
        return ByteBuffer.allocate(7 + fields.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) crc.getValue()).put(head.array()).array();
    }

    /** A stored (uncompressed) file block followed by its data. */
    private static byte[] rarFile(String name, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        byte[] nameBytes = name.getBytes(UTF_8);
        // There are 25 fixed bytes: the data length twice (4 + 4), 1 byte, the data's CRC32 (4),
        // 4, 1, 1, a 2-byte name length and 4, followed by the name itself.
        ByteBuffer fields = ByteBuffer.allocate(25 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        fields.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                .putInt(0x5a210000).put((byte) 20).put((byte) 0x30).putShort((short) nameBytes.length).putInt(0x20)
                .put(nameBytes);
        // The data is appended right after the block header, unchanged, so the extractor has to
        // copy it byte for byte.
        byte[] head = rarBlock(0x74, 0x8000, fields.array());
        return ByteBuffer.allocate(head.length + data.length).put(head).put(data).array();
    }

    @Test
    public void extractsRar() throws Exception {
        ByteArrayOutputStream rar = new ByteArrayOutputStream();
        // The fixed signature bytes come first, then a type 0x73 block with six zero field bytes,
        // the two file blocks, and a type 0x7b block with no fields.
        rar.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        rar.write(rarBlock(0x73, 0, new byte[6]));
        rar.write(rarFile("e.txt", "epsilon".getBytes(UTF_8)));
        rar.write(rarFile("sub\\f.txt", "phi".getBytes(UTF_8)));
        rar.write(rarBlock(0x7b, 0x4000, new byte[0]));
        File file = new File(root, "a.rar");
        Files.write(file.toPath(), rar.toByteArray());

        File out = extract(file, null);
        assertEquals("epsilon", read(new File(out, "e.txt")));
        assertEquals("phi", read(new File(out, "sub/f.txt")));
    }

    @Test
    public void compressesFilesAndAFolderIntoAZip() throws Exception {
        File file = write("pick/b.txt", "beta");
        write("pick/docs/a.txt", "alpha");
        File target = new File(root, "pick/pack.zip");
        // The third argument is the parent of the chosen items, so entry names are relative to
        // pick/. b.txt stays b.txt, and the folder gives docs/ and docs/a.txt.
        new CommonCompressFactory().createCompress(CommonCompressFactory.ZIP).doCompress(
                new File[] {file, new File(root, "pick/docs")}, target.getPath(), file.getParent());

        try (ZipFile zip = new ZipFile(target)) {
            // The listing checks both the order and the folder's own entry. pack.zip sits in the
            // same folder as the inputs but is not among them, because only the given array is
            // compressed.
            assertEquals("[b.txt, docs/, docs/a.txt]", Collections.list(zip.entries()).toString());
            assertEquals("alpha", new String(zip.getInputStream(zip.getEntry("docs/a.txt")).readAllBytes(), UTF_8));
        }
        assertFalse(new File(target.getPath() + "_diff").exists());
    }
}
