/*
 * A gzip handler whose compress method and both decompress methods have empty bodies, so calling
 * them writes nothing and throws nothing. Both encryption queries return false.
 */
package com.oppo.filemanager.compress;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveException;

public class CommonGzipCompress extends Compress {

	public CommonGzipCompress() {
		super();
	}

	@Override
	public void doCompress(File[] input_files, String output_file, String rootPath) throws ArchiveException, IOException {

	}

	@Override
	public void doDecompress(String filePath, String outdir) throws IOException, ArchiveException {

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
