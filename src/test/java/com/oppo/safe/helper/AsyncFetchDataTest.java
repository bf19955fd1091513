package com.oppo.safe.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.SafeBox;
import com.oppo.safe.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AsyncFetchDataTest {

    @Test
    public void listsTheSafeBoxItemsWithNamesSizesAndThumbnails() throws Exception {
        SafeBox safe = new SafeBox();
        long pictureSize = safe.image.length();
        safe.encrypt(safe.image, safe.document);

        ArrayList<EncryptionFileInfo> items = safe.fetch();

        assertEquals(2, items.size());
        EncryptionFileInfo image = safe.item(items, safe.image);
        assertEquals("photo.png", SafeUtils.getOriginalFileName(image.getOriginalPath()));
        assertEquals(pictureSize, image.getOriginalFileSize());
        assertEquals(4, image.getOriginalFileType());
        assertEquals(safe.root.getPath(), image.getRootPath());
        assertEquals(10000, safe.item(items, safe.document).getOriginalFileSize());

        EncryptionFileThumbLoadListener thumbs = new EncryptionFileThumbLoadListener(safe.activity);
        File thumb = SafeUtils.getThumbFile(safe.encrypted(image));
        byte[] sealed = Files.readAllBytes(thumb.toPath());
        assertNotNull(thumbs.fetchImage(safe.encrypted(image).getPath()));
        assertArrayEquals(sealed, Files.readAllBytes(thumb.toPath()));
        assertNull(thumbs.fetchImage(safe.encrypted(safe.item(items, safe.document)).getPath()));
    }
}
