/*
 * Maps a format name to a new instance of the Compress subclass that handles it, comparing the
 * name case-insensitively against the constants below.
 */
package com.oppo.filemanager.compress;

public class CommonCompressFactory {
	
	CommonCompressFactory() {
		
	}

	public static final String ZIP = "zip";
	public static final String RAR = "rar";
	public static final String TAR = "tar";
	public static final String JAR = "jar";
	public static final String DUMP = "dump";
	public static final String CPIO = "cpio";
	public static final String AR = "ar";
	public static final String BZIP2 = "bzip2";
	public static final String GZIP = "gzip";
	public static final String PACK200 = "Pack200";

	/**
	 * Returns null for a null or unrecognised sign, so callers must check the result. Each call
	 * builds a fresh handler. Example: "ZIP", "zip" and "Zip" all yield a CommonZipCompress, and
	 * "PACK200" matches the constant "Pack200".
	 */
	public Compress createCompress(String sign) {

		Compress fm = null;

		if (ZIP.equalsIgnoreCase(sign)) {
			fm = new CommonZipCompress();
		} else if (RAR.equalsIgnoreCase(sign)) {
			fm = new CommonRarCompress();
		} else if (TAR.equalsIgnoreCase(sign)) {
			fm = new CommonTarCompress();
		} else if (JAR.equalsIgnoreCase(sign)) {
			fm = new CommonJarCompress();
		} else if (DUMP.equalsIgnoreCase(sign)) {
			fm = new CommonDumpCompress();
		} else if (CPIO.equalsIgnoreCase(sign)) {
			fm = new CommonCpioCompress();
		} else if (AR.equalsIgnoreCase(sign)) {
			fm = new CommonArCompress();
		} else if (BZIP2.equalsIgnoreCase(sign)) {
			fm = new CommonBzip2Compress();
		} else if (GZIP.equalsIgnoreCase(sign)) {
			fm = new CommonGzipCompress();
		} else if (PACK200.equalsIgnoreCase(sign)) {
			fm = new CommonPack200Compress();
		}

		return fm;
	}

}
