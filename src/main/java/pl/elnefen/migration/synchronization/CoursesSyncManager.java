/*
 * Starts synchronizing a user's courses as soon as it is constructed. Public courses listed in
 * comGuidsToSync first go through an AccessRequester, and each is handed to a FullSynchronizer
 * only when access is granted. Private courses in privateGuidsToSync go straight to a
 * FullSynchronizerWithContent. Both guid arrays line up by index with guidsToSync, which holds the
 * local course guids, and an empty string marks a slot to skip. Each started synchronizer reports
 * to the same Callback on its own, so the Callback may receive one COMPLETED or ERROR update per
 * course.
 */
package pl.elnefen.migration.synchronization;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.elnefen.migration.Callback;

/**
 * Controls the synchronization process.
 */
public class CoursesSyncManager implements AccessRequester.Callback {
    private final int userId;
    private final String uuid;
    private final String[] guidsToSync;
    private final String[] comGuidsToSync;
    private final String[] privateGuidsToSync;
    private final String sessionId;
    private final Callback callback;
    private final Map<String, String> publicToAppMap;
    private final Map<String, String> privateToAppMap;
    private Context context;

    public CoursesSyncManager(int userId, String uuid, String[] guidsToSync, String[] comGuidsToSync, String[] privateGuidsToSync, String sessionId, Callback callback, Context context) {
        this.userId = userId;
        this.uuid = uuid;
        this.guidsToSync = guidsToSync;
        this.comGuidsToSync = comGuidsToSync;
        this.privateGuidsToSync = privateGuidsToSync;
        this.callback = callback;
        this.sessionId = sessionId;
        this.context = context;

        // The maps are built before requestAccesses runs because the private branch reads
        // privateToAppMap at once, and the access callbacks later read publicToAppMap.
        publicToAppMap = mapNotEmptyElements(comGuidsToSync, guidsToSync);
        privateToAppMap = mapNotEmptyElements(privateGuidsToSync, guidsToSync);

        callback.update("Initializing synchronization process", Callback.Result.IN_PROGRESS);
        requestAccesses();
    }

    /**
     * Pairs keys and values by position: ["A", ""] with ["x", "y"] gives {A=x}. The value array
     * must be at least as long as the key array, and a repeated key keeps the value from its last
     * position.
     */
    private Map<String, String> mapNotEmptyElements(String[] comGuidsToSync, String[] guidsToSync) {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < comGuidsToSync.length; i++) {
            if (!comGuidsToSync[i].isEmpty())
                result.put(comGuidsToSync[i], guidsToSync[i]);
        }
        return result;
    }

    private void requestAccesses() {
        for (String comGuid : comGuidsToSync) {
            if (!comGuid.isEmpty()) {
                AccessRequester accessRequester = new AccessRequester(sessionId, userId, comGuid, uuid, this);
                accessRequester.start();
            }
        }
        for (String privateGuid : privateGuidsToSync) {
            if (!privateGuid.isEmpty()) {
                // No access request is made for private courses; their synchronizer starts right
                // away with the local guid looked up from the private map.
                FullSynchronizerWithContent syncWithCourse = new FullSynchronizerWithContent(userId, privateToAppMap.get(privateGuid), privateGuid, sessionId, callback, context);
                syncWithCourse.start();
            }

        }
    }


    @Override
    public void callbackFromAccessRequest(boolean result, String comGuid) {
        if (result) {
            callback.update("access obtained", Callback.Result.IN_PROGRESS);
            // The public guid is translated back to the local guid, which FullSynchronizer uses
            // for database lookups.
            FullSynchronizer fullSynchronizer = new FullSynchronizer(userId, publicToAppMap.get(comGuid), comGuid, sessionId, callback);
            fullSynchronizer.start();
        } else {
            // The error names the local guid that maps to the public guid, not the public guid
            // that was received.
            callback.update("Issue with access to " + publicToAppMap.get(comGuid), Callback.Result.ERROR);
        }
    }
}
