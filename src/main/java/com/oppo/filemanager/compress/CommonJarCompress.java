/*
 * Builds jar archives from files and directory trees and extracts them into a directory.
 * Compression walks the sources with AddEntryToArchiveOutputStream and names entries with the
 * local entryName instead of getEntryName. Extraction reads entry headers from a
 * JarArchiveInputStream but opens each entry's data through a java.util.jar.JarFile over the same
 * file, so two handles to the archive are open at once. Every entry name passes entryFile before
 * anything is written. The password overload is empty.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CommonJarCompress extends Compress {

	public CommonJarCompress() {
		super();
	}

	private static final String TAG = "Compress";

	@Override
	public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

		JarArchiveOutputStream zos = new JarArchiveOutputStream(new FileOutputStream(targetPath));
		AddEntryToArchiveOutputStream(zos, sourceFile, targetPath, rootPath);
		// Closing zos writes the jar's central directory and closes the file stream beneath it.
		zos.close();
	}

	@Override
	public void doDecompress(String filePath, String outdir) throws IOException {

		Log.d(TAG, "compress file path = " + filePath + " outputdir = " + outdir);

		File sourceCompressedFile = new File(filePath);
		if (!sourceCompressedFile.exists()) {
			throw new IOException();
		}

		String outdirPrefix = outdir + File.separator;
		FileUtils.forceMkdir(new File(outdirPrefix));

		// This stream supplies only entry names and types; the entry bytes are read from jarFile
		// below.
		JarArchiveInputStream is = new JarArchiveInputStream(new BufferedInputStream(new FileInputStream(sourceCompressedFile)));

		JarFile jarFile = null;
		try {
			jarFile = new JarFile(sourceCompressedFile);


			JarArchiveEntry entry;
			while ((entry = is.getNextJarEntry()) != null) {

				File target = entryFile(outdirPrefix, entry.getName());
				if (entry.isDirectory()) {
					FileUtils.forceMkdir(new File(outdirPrefix + entry.getName() + File.separator));
				} else {
					// JarFile opens the entry's data by its name, so the entry from the streaming
					// reader serves only as a lookup key here.
					InputStream in = jarFile.getInputStream(entry);
					try {
						OutputStream out = FileUtils.openOutputStream(target);
						try {
							IOUtils.copy(in, out);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				}
			}
		} finally {
			// jarFile is closed first, then the streaming reader. The nested finally still closes
			// is even if jarFile.close throws.
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} finally {
				is.close();
			}
		}
	}

	/**
	 * Derives a jar entry name from the absolute path: it strips rootPath when that is a prefix,
	 * drops leading separators, turns separators into '/', and appends '/' for directories.
	 * Example: "/sdcard/docs/a/b.txt" with rootPath "/sdcard/docs" gives "a/b.txt", and the
	 * directory "/sdcard/docs/a" gives "a/". With a null or non-matching rootPath, the absolute
	 * path minus its leading separators is used.
	 */
	private static String entryName(File file, String rootPath) {
		String name = file.getAbsolutePath();
		if (rootPath != null && name.startsWith(rootPath)) {
			name = name.substring(rootPath.length());
		}
		while (name.startsWith(File.separator)) {
			name = name.substring(1);
		}
		name = name.replace(File.separatorChar, '/');
		if (file.isDirectory() && !name.endsWith("/")) {
			name += "/";
		}
		return name;
	}

	/**
	 * Canonical-path containment test. The separator appended on both sides keeps a sibling such
	 * as "/out2" from matching the base "/out".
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
	 * Recursive walk that skips missing sources. The entry is built from the name alone, so it
	 * carries no modification time from the source file. Directory entries are closed before their
	 * children are added, and file bytes are copied between putArchiveEntry and closeArchiveEntry.
	 */
	private static void AddEntryToArchiveOutputStream(JarArchiveOutputStream zos, File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {
		
		for (final File file : sourceFile) {
			if (!file.exists()) {
				continue;
			}
			
			final JarArchiveEntry entry = new JarArchiveEntry(entryName(file, rootPath));
			zos.putArchiveEntry(entry);
			
			if (entry.isDirectory() || file.isDirectory()) {
				Log.d(TAG, "doZip: " + file.toString() + " is directory");
				zos.closeArchiveEntry();
				AddEntryToArchiveOutputStream(zos, file.listFiles(), targetPath, rootPath);
			} else {
				
				final FileInputStream fis = new FileInputStream(file);
				IOUtils.copy(fis, zos);
				fis.close();
				zos.closeArchiveEntry();
			}
		}
	}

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
