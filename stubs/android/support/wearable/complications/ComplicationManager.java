// Stand-in for the legacy Wear support library's android.support.wearable.complications.ComplicationManager
// (no registry serves it). There is no watch face process here: the manager keeps the latest data
// sent for each complication id, where the face (or a test) reads it.
package android.support.wearable.complications;

import java.util.HashMap;
import java.util.Map;

public class ComplicationManager {
    private final Map<Integer, ComplicationData> mData = new HashMap<>();

    public void updateComplicationData(int complicationId, ComplicationData data) {
        mData.put(complicationId, data);
    }

    /**
     * Empty here; the library tells the system no update is needed.
     */
    public void noUpdateRequired(int complicationId) {
    }

    public ComplicationData getComplicationData(int complicationId) {
        return mData.get(complicationId);
    }
}
