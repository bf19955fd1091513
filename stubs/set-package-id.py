#!/usr/bin/env python3
"""Build step for the device maker's resource stand-in (stubs/res): aapt can only build package 0x7f,
while the app's code names the maker's resources by their numbers in package 0x0c. This copies the
built package with the package id of its resource table (the uint32 right after the 8-byte header of
the RES_TABLE_PACKAGE chunk) set to the given number; resources.arsc stays stored uncompressed.
Usage: set-package-id.py IN.ap_ OUT.ap_ ID"""
import struct, sys, zipfile

src, dst, new_id = sys.argv[1], sys.argv[2], int(sys.argv[3])
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w') as zout:
    for item in zin.infolist():
        data = zin.read(item.filename)
        if item.filename == 'resources.arsc':
            table = bytearray(data)
            pos = struct.unpack_from('<H', table, 2)[0]
            while pos < len(table):
                kind, _, size = struct.unpack_from('<HHI', table, pos)
                if kind == 0x0200:
                    struct.pack_into('<I', table, pos + 8, new_id)
                pos += size
            data = bytes(table)
            item.compress_type = zipfile.ZIP_STORED
        zout.writestr(item, data)
