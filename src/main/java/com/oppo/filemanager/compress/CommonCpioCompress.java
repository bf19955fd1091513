/*
 * Writes files and directory trees into a cpio archive and extracts one into a directory, using
 * the Apache Commons Compress cpio streams. doCompress recurses over the sources with
 * AddEntryToArchiveOutputStream and closes the archive stream in a finally block; that also closes
 * the file stream it wraps. doDecompress walks entries in order and checks each name with
 * entryFile against the output directory. It then creates directories or copies the entry's bytes
 * from the archive stream. The password overload is empty, and both encryption queries return
 * false.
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
import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry;
import org.apache.commons.compress.archivers.cpio.CpioArchiveInputStream;
import org.apache.commons.compress.archivers.cpio.CpioArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CommonCpioCompress extends Compress {

	public CommonCpioCompress() {
		super();
	}

	private static final String TAG = "Compress";

	@Override
	public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

		CpioArchiveOutputStream zos = new CpioArchiveOutputStream(new FileOutputStream(targetPath));
		try {
			AddEntryToArchiveOutputStream(zos, sourceFile, targetPath, rootPath);
		} finally {
			zos.close();
		}
	}

	@Override
	public void doDecompress(String filePath, String outdir) throws IOException {

		Log.d(TAG, "compress file path = " + filePath + " outputdir = " + outdir);

		File sourceCompressedFile = new File(filePath);
		if (!sourceCompressedFile.exists()) {
			throw new IOException();
		}

		// Names are joined by plain concatenation, so the trailing separator is needed:
		// "/sdcard/x" + File.separator + "a/b" becomes "/sdcard/x/a/b".
		String outdirPrefix = outdir + File.separator;
		FileUtils.forceMkdir(new File(outdirPrefix));

		CpioArchiveInputStream is = new CpioArchiveInputStream(new BufferedInputStream(new FileInputStream(sourceCompressedFile)));

		try {
		CpioArchiveEntry entry;
		// getNextCPIOEntry returns null at the end of the archive. Reads from is stop at the
		// current entry's end, so copying from is yields one file's contents.
		while ((entry = is.getNextCPIOEntry()) != null) {

			// The name is checked before the directory branch, so a directory entry resolving
			// outside the output directory also aborts extraction with an IOException.
			File target = entryFile(outdirPrefix, entry.getName());
			if (entry.isDirectory()) {
				FileUtils.forceMkdir(new File(outdirPrefix + entry.getName() + File.separator));
			} else {
				OutputStream os = FileUtils.openOutputStream(target);
				if (os != null) {
					try {
						IOUtils.copy(is, os);
					} finally {
						os.close();
					}
				}
			}
		}
		} finally {
			is.close();
		}
	}

	/**
	 * Canonical-path containment test. Appending a separator on both sides stops "/out2/a" from
	 * matching the base "/out", while a name resolving to the directory itself still passes.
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
	 * Adds each existing source recursively. Directories are written as data-less entries followed
	 * by their listFiles() children, and regular files are streamed between putArchiveEntry and
	 * closeArchiveEntry. Each entry is closed before the next is put, which is why
	 * closeArchiveEntry comes before the recursive call.
	 */
	private static void AddEntryToArchiveOutputStream(CpioArchiveOutputStream zos, File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

		for (File file : sourceFile) {

			if (!file.exists()) {
				continue;
			}

			final CpioArchiveEntry entry = new CpioArchiveEntry(file, getEntryName(file, rootPath));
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
