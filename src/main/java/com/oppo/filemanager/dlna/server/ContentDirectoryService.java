/*
 * Answers Browse and CreateObject for the media server. Browse turns the object ID into a number
 * from 0 to 4. It then returns that object's own metadata, or the four containers as the root's
 * children, or a page of one container's items with the count of all its items. CreateObject
 * parses the client's DIDL, picks a store by the first item's class, writes it through
 * DataBaseUtil, raises the system update ID, and answers with the new object's id and its DIDL.
 * All of this class's database access goes through DataBaseUtil.
 */
package com.oppo.filemanager.dlna.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;

/**
 * The ContentDirectory of the media server: the root "0" holds the containers "1" photos, "2" music,
 * "3" videos and "4" documents, whose items DataBaseUtil reads with resources on the HTTP file server.
 * CreateObject lets a client announce an item it will send; the item's import URI tells it where.
 */
public class ContentDirectoryService extends AbstractContentDirectoryService {

    private static final String TAG = "ContentDirectoryService";

    private static final String ROOT_ID = "0";
    private static final String[] CONTAINER_TITLES = { "Photos", "Music", "Videos", "Documents" };
    private static final DIDLObject.Class CONTAINER_CLASS = new DIDLObject.Class("object.container");

    private DataBaseUtil mDataBaseUtil;

    public ContentDirectoryService(Context context) {
        mDataBaseUtil = new DataBaseUtil(context, 8962);
    }

    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
            long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
        Log.d(TAG, "browse " + objectID + " " + browseFlag + " from " + firstResult + " max " + maxResults);
        // An unknown object ID fails with NO_SUCH_OBJECT before any content is read.
        int container = containerNumber(objectID);
        DIDLContent didl = new DIDLContent();
        long total;
        if (browseFlag == BrowseFlag.METADATA) {
            // METADATA describes the object itself: the root, with parent "-1" and four children,
            // or one container.
            didl.addContainer(container == 0 ? new Container(ROOT_ID, "-1", "Root", null, CONTAINER_CLASS,
                    CONTAINER_TITLES.length) : container(container));
            total = 1;
        } else if (container == 0) {
            for (int i = 1; i <= CONTAINER_TITLES.length; i++) {
                didl.addContainer(container(i));
            }
            total = CONTAINER_TITLES.length;
        } else {
            // a request for no maximum (0) asks for all
            int max = maxResults == 0 ? Integer.MAX_VALUE : (int) maxResults;
            switch (container) {
            case 1:
                // readPhoto, readAudio and readVideo page the items themselves; their return value
                // is reported as the total match count.
                total = mDataBaseUtil.readPhoto(didl, (int) firstResult, max);
                break;
            case 2:
                total = mDataBaseUtil.readAudio(didl, (int) firstResult, max);
                break;
            case 3:
                total = mDataBaseUtil.readVideo(didl, (int) firstResult, max);
                break;
            default:
                // Documents are read in full and trimmed here: 10 items with firstResult 4 and max
                // 3 give to = 7, which keeps items 4 to 6. The tail is cleared first so the head's
                // indices still hold. A firstResult past the end, say 12, clears everything.
                mDataBaseUtil.readDoc(didl);
                total = didl.getItems().size();
                long to = Math.min(firstResult + max, total);
                didl.getItems().subList((int) to, (int) total).clear();
                didl.getItems().subList(0, (int) Math.min(firstResult, to)).clear();
                break;
            }
        }
        // The second argument counts the items actually returned and the third counts all matches,
        // which the client uses to page.
        return new BrowseResult(generate(didl), didl.getCount(), total);
    }

    /**
     * jupnp binds the output arguments through the getter names given here.
     */
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "ObjectID", stateVariable = "A_ARG_TYPE_ObjectID", getterName = "getObjectID"),
            @UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_Result", getterName = "getResult") })
    public CreateObjectResult createObject(
            @UpnpInputArgument(name = "ContainerID", stateVariable = "A_ARG_TYPE_ObjectID") String containerId,
            @UpnpInputArgument(name = "Elements", stateVariable = "A_ARG_TYPE_Result") String elements)
            throws ContentDirectoryException {
        DIDLContent didl;
        try {
            // Malformed DIDL is reported as an invalid argument rather than as a failed action.
            didl = new DIDLParser().parse(elements);
        } catch (Exception e) {
            throw new ContentDirectoryException(ErrorCode.ARGUMENT_VALUE_INVALID, e.toString());
        }
        if (didl.getItems().isEmpty()) {
            throw new ContentDirectoryException(ErrorCode.ARGUMENT_VALUE_INVALID, "no item in Elements");
        }
        // Only the first item decides the store, while the whole DIDL goes to the writer.
        // Subclasses also match their parent class through instanceof. The container numbers
        // follow the ones Browse uses.
        Item item = didl.getItems().get(0);
        Uri uri;
        int container;
        if (item instanceof ImageItem) {
            uri = mDataBaseUtil.writePhoto(didl);
            container = 1;
        } else if (item instanceof AudioItem) {
            uri = mDataBaseUtil.writeRadio(didl);
            container = 2;
        } else if (item instanceof VideoItem) {
            uri = mDataBaseUtil.writeVideo(didl);
            container = 3;
        } else if (item instanceof TextItem) {
            uri = mDataBaseUtil.writeDoc(didl);
            container = 4;
        } else {
            throw new ContentDirectoryException(ErrorCode.ARGUMENT_VALUE_INVALID, "unsupported class "
                    + item.getClazz().getValue());
        }
        // Raises the SystemUpdateID so that control points learn the content has changed.
        changeSystemUpdateID();
        // The new object's id is the last segment of the URI the writer returns.
        return new CreateObjectResult(uri.getLastPathSegment(), mDataBaseUtil.getResultWithUri(uri, container));
    }

    private static int containerNumber(String objectID) throws ContentDirectoryException {
        // Only the exact strings "0" to "4" match; "00" or " 1" count as unknown.
        for (int i = 0; i <= CONTAINER_TITLES.length; i++) {
            if (String.valueOf(i).equals(objectID)) {
                return i;
            }
        }
        throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, objectID);
    }

    private static Container container(int number) {
        // number runs from 1 to 4 and takes its title at number - 1, so 1 gives "Photos"; the
        // child count is left null.
        return new Container(String.valueOf(number), ROOT_ID, CONTAINER_TITLES[number - 1], null,
                CONTAINER_CLASS, null);
    }

    private static String generate(DIDLContent didl) throws ContentDirectoryException {
        try {
            return new DIDLParser().generate(didl);
        } catch (Exception e) {
            // A DIDL that cannot be serialized fails the action.
            throw new ContentDirectoryException(ErrorCode.ACTION_FAILED, e.toString());
        }
    }

    /** The output arguments of CreateObject. */
    public static class CreateObjectResult {

        private final String mObjectID;
        private final String mResult;

        CreateObjectResult(String objectID, String result) {
            mObjectID = objectID;
            mResult = result;
        }

        /**
         * getObjectID and getResult are the getter names bound by the CreateObject annotation, so
         * renaming either breaks the action's output.
         */
        public String getObjectID() {
            return mObjectID;
        }

        public String getResult() {
            return mResult;
        }
    }
}
