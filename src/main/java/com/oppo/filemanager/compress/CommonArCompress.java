/*
 * Packs files and directory trees into a Unix ar archive and unpacks one into a directory, using
 * the Apache Commons Compress ar streams. doCompress opens the target file, walks the sources
 * recursively through AddEntryToArchiveOutputStream, and closes the archive stream before the file
 * stream. doDecompress reads entries one at a time and resolves each name through entryFile, so no
 * entry lands outside the output directory. It then creates directories or copies the entry's
 * bytes straight from the archive stream. The password overload does nothing, and both encryption
 * queries return false.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ar.ArArchiveEntry;
import org.apache.commons.compress.archivers.ar.ArArchiveInputStream;
import org.apache.commons.compress.archivers.ar.ArArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CommonArCompress extends Compress {

	public CommonArCompress() {
		super();
	}

	private static final String TAG = "Compress";

	@Override
	public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

		// The FileOutputStream is kept in its own variable so the finally block can close it even
		// when adding entries throws. On success, zos.close() runs first and finishes the archive.
		FileOutputStream fos = new FileOutputStream(targetPath);
		ArArchiveOutputStream zos = new ArArchiveOutputStream(fos);
		try {
			AddEntryToArchiveOutputStream(zos, sourceFile, targetPath, rootPath);
			zos.close();
		} finally {
			fos.close();
		}
	}

	@Override
	public void doDecompress(String sourcePath, String outputdir) throws IOException {

		Log.d(TAG, "zipFilePath = " + sourcePath + " outputdir = " + outputdir);

		File sourceCompressedFile = new File(sourcePath);
		if (!sourceCompressedFile.exists()) {
			// A missing source is reported as a bare IOException with no message.
			throw new IOException();
		}

		// Entry names are joined to this prefix by plain concatenation, so the trailing separator
		// keeps "out" + "a.txt" from becoming "outa.txt".
		String outputdirPrefix = outputdir + File.separator;
		FileUtils.forceMkdir(new File(outputdirPrefix));

		ArArchiveInputStream is = new ArArchiveInputStream(new BufferedInputStream(new FileInputStream(sourceCompressedFile)));

		try {
			// getNextArEntry returns null at the end of the archive. Between calls, reads from is
			// are limited to the current entry's data, which is why IOUtils.copy(is, os) writes
			// exactly one file.
			for (ArArchiveEntry entry; (entry = is.getNextArEntry()) != null;) {
				Log.d(TAG, "outputdir + entry.getName() = " + outputdirPrefix + entry.getName());
				// entryFile throws before anything is written when a name resolves outside the
				// output directory.
				File target = entryFile(outputdirPrefix, entry.getName());
				// An entry whose target already exists as a directory is also treated as a
				// directory, so no output stream is opened over it.
				if (entry.isDirectory() || target.isDirectory()) {
					FileUtils.forceMkdir(new File(outputdirPrefix + entry.getName() + File.separator));
				} else {
					OutputStream os = FileUtils.openOutputStream(target);
					try {
						IOUtils.copy(is, os);
					} finally {
						os.close();
					}
				}
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Accepts a name only if the entry's canonical path plus a separator starts with the output
	 * directory's canonical path plus a separator. Example: with prefix "/data/out/", the name
	 * "../x" canonicalises to "/data/x", and "/data/x/" does not start with "/data/out/", so it
	 * throws.
	 */
	private static File entryFile(String outdirPrefix, String name) throws IOException {
		String base = new File(outdirPrefix).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		File f = new File(outdirPrefix + name);
		if (!(f.getCanonicalPath() + File.separator).startsWith(base)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return f;
	}

	/**
	 * Depth-first walk over the sources, skipping any that no longer exist. Each entry is named by
	 * getEntryName relative to rootPath. A directory gets a header that is closed at once, and its
	 * children follow. A regular file has its bytes copied between putArchiveEntry and
	 * closeArchiveEntry. targetPath is only passed along.
	 */
	private static void AddEntryToArchiveOutputStream(final ArArchiveOutputStream zos, final File[] sourceFile, final String targetPath, final String rootPath) throws ArchiveException, IOException {
		for (final File file : sourceFile) {
			Log.d(TAG, "AddEntryToArchiveOutputStream: file.getPath() = " + file.getPath());
			if (!file.exists()) {
				continue;
			}

			final ArArchiveEntry entry = new ArArchiveEntry(file, getEntryName(file, rootPath));
			zos.putArchiveEntry(entry);

			if (entry.isDirectory() || file.isDirectory()) {
				Log.d(TAG, "doZip: " + file.toString() + " is directory");
				zos.closeArchiveEntry();
				AddEntryToArchiveOutputStream(zos, file.listFiles(), targetPath, rootPath);
			} else {
				final FileInputStream fis = new FileInputStream(file);
				try {
					IOUtils.copy(fis, zos);
				} finally {
					fis.close();
				}
				zos.closeArchiveEntry();
			}
		}
	}

	/**
	 * Password-based extraction has an empty body for ar and returns without touching the disk.
	 */
	@Override
	public void doDecompress(String zipfilename, String outputdir, String password) throws Exception {

	}

	@Override
	public boolean supportEncrypted() {
		return false;
	}

	@Override
	public boolean isEncrypted(File sourceFile) {

		return false;
	}

}
