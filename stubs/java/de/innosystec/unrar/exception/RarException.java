// Stand-in for the unrar library's exception (de.innosystec.unrar), wrapping junrar's (com.github.junrar).
package de.innosystec.unrar.exception;

import com.github.junrar.exception.CrcErrorException;

public class RarException extends Exception {

    public enum RarExceptionType {
        unknownError, crcError
    }

    private final RarExceptionType type;

    public RarException(Exception e) {
        super(e);
        // Only two types here, unlike the library's longer list, so any junrar error other than a
        // CRC error reads as unknownError.
        type = e instanceof CrcErrorException ? RarExceptionType.crcError : RarExceptionType.unknownError;
    }

    public RarExceptionType getType() {
        return type;
    }
}
