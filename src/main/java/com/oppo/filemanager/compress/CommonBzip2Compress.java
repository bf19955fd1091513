/*
 * Decompresses a single bzip2 file into one output file with Apache Commons Compress. The
 * compression method and the password overload have empty bodies, and no file is reported as
 * encrypted.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

public class CommonBzip2Compress extends Compress {

	public CommonBzip2Compress() {
		super();
	}

	private static final String TAG = "Compress";

	@Override
	public void doCompress(File[] input_files, String output_file, String rootPath) throws ArchiveException, IOException {

	}

	@Override
	public void doDecompress(String filePath, String outdir) throws IOException {

		Log.d(TAG, "compress file path = " + filePath + " outputdir = " + outdir);

		FileInputStream fin = new FileInputStream(filePath);
		FileOutputStream out = null;
		BZip2CompressorInputStream bzIn = null;
		try {
			BufferedInputStream in = new BufferedInputStream(fin);
			// outdir is used as the output file path itself, not as a directory: the whole
			// decompressed stream is written to it.
			out = new FileOutputStream(outdir);
			bzIn = new BZip2CompressorInputStream(in);
			final byte[] buffer = new byte[1024];
			int n = 0;
			// Copies in 1024-byte chunks until read returns -1. n can be smaller than the buffer,
			// so only the first n bytes are written each time.
			while (-1 != (n = bzIn.read(buffer))) {
				out.write(buffer, 0, n);
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} finally {
				// Closing bzIn also closes the buffered stream and fin beneath it. fin is closed
				// directly only when the bzip2 stream was never created, for example when the
				// output file or the bzip2 header could not be opened.
				if (bzIn != null) {
					bzIn.close();
				} else {
					fin.close();
				}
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
