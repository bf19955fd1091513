/*
 * Calls ContentDirectoryService methods directly on the application context, with no network
 * server, after HostSetup and a simulated Wi-Fi connection from DlanActivityTest. Browse and
 * CreateObject return DIDL-Lite XML strings, which jUPnP's DIDLParser reads back. The second test
 * also checks that DataBaseUtil has recorded the uploaded title under the import URI it hands out.
 */
package com.oppo.filemanager.dlna.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.dlna.ui.DlanActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.item.Item;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentDirectoryServiceTest {

    @Test
    public void rootListsFourContainersAndUnknownObjectsAreRefused() throws Exception {
        HostSetup.setUp();
        DlanActivityTest.connectWifi(true);
        ContentDirectoryService cds = new ContentDirectoryService(RuntimeEnvironment.getApplication());

        // Browsing object "0" for direct children, with filter "*", starting index 0 and requested
        // count 0 (which in ContentDirectory means all), must list the root containers.
        DIDLContent root = new DIDLParser().parse(
                cds.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getResult());
        assertEquals(4, root.getContainers().size());
        // The fourth root container has id "4"; id "5" lies beyond them and is refused with
        // NO_SUCH_OBJECT.
        assertEquals("4", root.getContainers().get(3).getId());
        try {
            cds.browse("5", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null);
            fail();
        } catch (ContentDirectoryException e) {
            assertEquals(ContentDirectoryErrorCode.NO_SUCH_OBJECT.getCode(), e.getErrorCode());
        }
    }

    @Test
    public void createObjectGivesTheImportUriWhereTheItemIsToBeSent() throws Exception {
        HostSetup.setUp();
        DlanActivityTest.connectWifi(true);
        Application app = RuntimeEnvironment.getApplication();
        ContentDirectoryService cds = new ContentDirectoryService(app);

        // The item arrives with an empty id under container 4; the service has to assign a numeric
        // object ID and an import URI for it.
        ContentDirectoryService.CreateObjectResult created = cds.createObject("4",
                "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                        + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                        + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                        + "<item id=\"\" parentID=\"4\" restricted=\"0\"><dc:title>report.txt</dc:title>"
                        + "<upnp:class>object.item.textItem</upnp:class></item></DIDL-Lite>");

        Item item = new DIDLParser().parse(created.getResult()).getItems().get(0);
        String importUri = item.getFirstResource().getImportUri().toString();
        assertTrue(importUri, importUri.startsWith("http://127.0.0.1:8962/")
                && importUri.endsWith("/Download/report.txt"));
        assertEquals("report.txt", item.getTitle());
        assertTrue(created.getObjectID().matches("\\d+"));
        // A DataBaseUtil opened with the same port 8962 finds the title stored for that import
        // URI.
        assertEquals("report.txt", new DataBaseUtil(app, 8962).readFileNameWithImportURI(importUri));
    }
}
