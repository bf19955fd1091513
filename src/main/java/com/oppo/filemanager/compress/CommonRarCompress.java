/*
 * Extracts RAR archives, with or without a password, using the unrar Archive class, and writes
 * compressed output in zip format through Apache Commons Compress. Both doDecompress overloads
 * check that the source exists and that the destination is an existing directory, then call
 * extractArchive. extractArchive iterates the file headers, checks each name with checkEntryName,
 * and routes directories to createDirectory and files to createFile before extracting into a
 * FileOutputStream. makeFile and makeDirectory split names on backslashes to build nested folders.
 * isEncrypted opens the archive without a password and inspects both the archive flag and the
 * first header's flag.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CommonRarCompress extends Compress {

	public CommonRarCompress() {
		super();
	}

	private static final String TAG = "Compress";

	@Override
	public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

		// The file written at targetPath is a zip archive, not a RAR archive.
		ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new FileOutputStream(targetPath));
		AddEntryToArchiveOutputStream(zos, sourceFile, targetPath, rootPath);
		zos.close();
	}

	@Override
	public void doDecompress(String sourcePath, String outputdir) throws IOException, ExtractArchiveException, EncryptedException, RarException {

		Log.d(TAG, "zipFilePath = " + sourcePath + " outputdir = " + outputdir);

		File arch = new File(sourcePath);
		if (!arch.exists()) {
			// These precondition failures surface as unchecked RuntimeException rather than one of
			// the declared exceptions.
			throw new RuntimeException("the sourcePath does not exit: " + sourcePath);
		}

		File dest = new File(outputdir);
		if (!dest.exists() || !dest.isDirectory()) {
			throw new RuntimeException("the outputdir must exist and point to a directory: " + outputdir);
		}

		try {
			extractArchive(arch, dest);
		} catch (NullPointerException e) {
			Log.w(TAG, "doDecompress NullPointerException happen");
			throw new IOException();
		}
	}

	/**
	 * Same as the three-argument form with a null password.
	 */
	public static void extractArchive(final File archive, final File destination) throws NullPointerException, ExtractArchiveException, EncryptedException, RarException {

		extractArchive(archive, destination, null);
	}

	/**
	 * Opens the archive with the given password (null for none) and wraps any open failure as
	 * ExtractArchiveException. An archive whose first header is null is reported as a
	 * RarException; the message names an invalid file or a wrong password. Each header is then
	 * processed in order, and the archive is closed in finally either way.
	 */
	public static void extractArchive(final File archive, final File destination, String passWord) throws NullPointerException, ExtractArchiveException, EncryptedException, RarException {

		Archive arch = null;

		try {
			arch = new Archive(archive, passWord, false);
		} catch (RarException e) {
			e.printStackTrace();
			throw new ExtractArchiveException("catch ExtractArchiveException");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ExtractArchiveException("catch ExtractArchiveException");
		}

		if (arch != null) {
			try {

			FileHeader fh = arch.nextFileHeader();

			if (fh == null) {
				Exception ex = new Exception("empty FileHead ,invalidate file or error password");
				throw new RarException(ex);
			}

			while (fh != null) {
				try {
					// Both the wide and the plain name are checked because createFile and
					// createDirectory may use either one; checkEntryName ignores a null name.
					checkEntryName(destination, fh.getFileNameW());
					checkEntryName(destination, fh.getFileNameString());
					if (fh.isDirectory()) {
						createDirectory(fh, destination);
					} else {
						File f = createFile(fh, destination);
						// Any IOException from opening or writing this stream is turned into
						// ExtractArchiveException below.
						OutputStream stream = new FileOutputStream(f);
						try {
							arch.extractFile(fh, stream);
						} finally {
							stream.close();
						}
					}

				} catch (RarException e) {
					e.printStackTrace();
					RarException.RarExceptionType type = e.getType();
					// A CRC error propagates unchanged, so a caller can tell it apart from other
					// extraction failures, which are wrapped as ExtractArchiveException.
					if (type == RarException.RarExceptionType.crcError) {
						throw e;
					} else if (e.getType() == RarException.RarExceptionType.crcError) {
						Log.d("RarDebug", "RarException type =" + e.getType());
					} else {
						throw new ExtractArchiveException("catch ExtractArchiveException");
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw new ExtractArchiveException("catch ExtractArchiveException");
				}
				fh = arch.nextFileHeader();
			}
			} finally {
				try {
					// Close errors are only printed, so they never replace an exception that is
					// already propagating.
					arch.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true if either the archive-level flag or the first file header's flag is set. If the
	 * archive cannot be opened, both flags stay false and the result is false. The archive is
	 * closed before returning.
	 */
	@Override
	public boolean isEncrypted(File archive) {
		Log.d("RarDebug", "test isEncrypted");
		Archive arch = null;

		try {
			arch = new Archive(archive, null, false);
		} catch (RarException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean resultFirt = false;
		boolean resultSecond = false;

		if (arch != null) {
			resultFirt = arch.isEncrypted();
		}

		if (arch != null && arch.getFileHeaders().size() > 0) {
			FileHeader fHeader = (FileHeader) arch.getFileHeaders().get(0);
			resultSecond = fHeader.isEncrypted();
		}

		if (arch != null) {
			try {
				arch.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (resultFirt || resultSecond) {
			return true;
		}
		return false;

	}

	/**
	 * Tests the name both as given and with backslashes turned into the platform separator,
	 * because makeFile and makeDirectory split names on backslashes. Example: with destination
	 * "/data/out" and name "..\..\x", the raw form is a single odd file name inside the directory.
	 * The converted form "../../x" canonicalises to "/x" and is rejected.
	 */
	private static void checkEntryName(File destination, String name) throws IOException {
		if (name == null) {
			return;
		}
		String base = destination.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		for (String n : new String[] { name, name.replace('\\', File.separatorChar) }) {
			String path = new File(destination, n).getCanonicalPath();
			if (!(path + File.separator).startsWith(base)) {
				throw new IOException("Entry is outside of the target dir: " + name);
			}
		}
	}

	private static File createFile(FileHeader fh, File destination) {
		File f = null;
		String name;
		// Unicode file headers use the wide name; all others use the plain string name.
		if (fh.isFileHeader() && fh.isUnicode()) {
			name = fh.getFileNameW();
		} else {
			name = fh.getFileNameString();
		}
		f = new File(destination, name);
		// Only a missing path goes through makeFile; an existing file is returned and then
		// overwritten by the FileOutputStream. If makeFile throws, the error is printed and the
		// File built above is returned.
		if (!f.exists()) {
			try {
				f = makeFile(destination, name);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		return f;
	}

	/**
	 * Splits the name on backslashes, creates each leading folder one level at a time under
	 * destination, then creates the empty leaf file. Example: "a\b\c.txt" makes destination/a and
	 * destination/a/b, then creates destination/a/b/c.txt. A name with no backslash returns new
	 * File(destination, name) without creating it. mkdir results are ignored, so folders that
	 * already exist cause no error.
	 */
	private static File makeFile(File destination, String name) throws IOException {
		String[] dirs = name.split("\\\\");
		if (dirs == null) {
			return null;
		}
		String path = "";
		int size = dirs.length;
		if (size == 1) {
			return new File(destination, name);
		} else if (size > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				path = path + File.separator + dirs[i];
				new File(destination, path).mkdir();
			}
			path = path + File.separator + dirs[dirs.length - 1];
			File f = new File(destination, path);
			f.createNewFile();
			return f;
		} else {
			return null;
		}

	}

	/**
	 * Chooses the wide or the plain name by isUnicode and builds the folder chain only when that
	 * path is missing. For a header that is not a directory, neither branch runs.
	 */
	private static void createDirectory(FileHeader fh, File destination) {
		File f = null;
		if (fh.isDirectory() && fh.isUnicode()) {
			f = new File(destination, fh.getFileNameW());
			if (!f.exists()) {
				makeDirectory(destination, fh.getFileNameW());
			}

		} else if (fh.isDirectory() && !fh.isUnicode()) {
			f = new File(destination, fh.getFileNameString());
			if (!f.exists()) {
				makeDirectory(destination, fh.getFileNameString());
			}
		}
	}

	/**
	 * Creates each backslash-separated level in turn: "a\b" makes destination/a, then
	 * destination/a/b. mkdir on an existing folder just returns false.
	 */
	private static void makeDirectory(File destination, String fileName) {
		String[] dirs = fileName.split("\\\\");
		if (dirs == null) {
			return;
		}
		String path = "";
		for (String dir : dirs) {
			path = path + File.separator + dir;
			new File(destination, path).mkdir();
		}
	}

	/**
	 * Same recursive walk as the other handlers: it skips missing sources, writes a header-only
	 * entry for each directory before recursing into its children, and streams regular files
	 * between putArchiveEntry and closeArchiveEntry. ZipArchiveEntry(File, name) takes the
	 * modification time from the file.
	 */
	private static void AddEntryToArchiveOutputStream(ZipArchiveOutputStream zos, File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

		for (final File file : sourceFile) {
			if (!file.exists()) {
				continue;
			}
			
			final ZipArchiveEntry entry = new ZipArchiveEntry(file, getEntryName(file, rootPath));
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

	/**
	 * Password form: applies the same precondition checks, then extracts with the given password.
	 * A NullPointerException becomes an IOException, and an ExtractArchiveException is rethrown as
	 * a new instance without the original message.
	 */
	@Override
	public void doDecompress(String sourcePath, String outputdir, String password) throws Exception, ExtractArchiveException, EncryptedException {

		Log.d(TAG, "sourcePath = " + sourcePath + " outputdir = " + outputdir);

		File arch = new File(sourcePath);
		if (!arch.exists()) {
			throw new RuntimeException("the sourcePath does not exit: " + sourcePath);
		}

		File dest = new File(outputdir);
		if (!dest.exists() || !dest.isDirectory()) {
			throw new RuntimeException("the outputdir must exist and point to a directory: " + outputdir);
		}

		try {
			extractArchive(arch, dest, password);
		} catch (NullPointerException e) {
			Log.w(TAG, "doDecompress NullPointerException happen");
			throw new IOException();
		} catch (ExtractArchiveException e) {
			Log.w(TAG, "doDecompress ExtractArchiveException happen");
			throw new ExtractArchiveException();
		}
	}

	@Override
	public boolean supportEncrypted() {
		// Reports that this handler accepts a password through the three-argument doDecompress.
		return true;
	}

}
