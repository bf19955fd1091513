/*
 * doDecompress checks that the source exists and prepares the output prefix. It then reads entries
 * in order, validating each name through entryFile before creating a directory or copying that
 * entry's bytes from the archive stream. The compression method and the password overload have
 * empty bodies.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Dump is a archive format, supported only decompress by common compress.It is
 * used by dump/restore tools under various Unix like systems.
 */
public class CommonDumpCompress extends Compress {

	public CommonDumpCompress() {
		super();
	}

	private static final String TAG = "Compress";

	@Override
	public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException {

	}

	@Override
	public void doDecompress(String filePath, String outdir) throws IOException, ArchiveException {

		Log.d(TAG, "compress file path = " + filePath + " outputdir = " + outdir);

		File sourceCompressedFile = new File(filePath);
		if (!sourceCompressedFile.exists()) {
			// A missing source is reported as a bare IOException with no message.
			throw new IOException();
		}

		String outdirPrefix = outdir + File.separator;
		FileUtils.forceMkdir(new File(outdirPrefix));

		// The DumpArchiveInputStream constructor parses the archive header, so a file that is not
		// a dump archive fails here with an ArchiveException before the try block is entered.
		DumpArchiveInputStream is = new DumpArchiveInputStream(new BufferedInputStream(new FileInputStream(sourceCompressedFile)));

		try {
			DumpArchiveEntry entry;
			// getNextDumpEntry returns null at the end. Reads on is stop at the current entry's
			// end, so IOUtils.copy writes one file.
			while ((entry = is.getNextDumpEntry()) != null) {

				File target = entryFile(outdirPrefix, entry.getName());
				if (entry.isDirectory()) {
					FileUtils.forceMkdir(new File(outdirPrefix + entry.getName() + File.separator));
				} else {
					OutputStream out = FileUtils.openOutputStream(target);
					try {
						IOUtils.copy(is, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Rejects a name whose canonical path is not inside the canonical output directory, such as
	 * "../../etc/x" under "/data/out/". getCanonicalPath resolves "..", so the comparison is made
	 * on the resolved location.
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
