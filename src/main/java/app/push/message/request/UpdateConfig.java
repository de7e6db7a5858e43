/*
 * Carries a configuration change pushed as JSON. The Factory reads a map of entries to set from
 * "update" and a list of entries to remove from "remove"; either can be null.
 */
package app.push.message.request;

import app.notify.JsonList;
import app.notify.JsonMap;

public class UpdateConfig extends Request {

    public JsonMap update;
    public JsonList remove;

    @Override
    public RequestType getType() {
        return RequestType.UPDATE_CONFIG;
    }

    /**
     * Returns the remove list as text from its toString. When remove is null, the resulting
     * NullPointerException is caught and null is returned.
     */
    public String getRemoveJson() {
        try {
            return remove.toString();
        } catch (Exception ex) {

        }
        return null;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            UpdateConfig updateConfig = new UpdateConfig();
            updateConfig.update = map.getJsonMap("update", null);
            updateConfig.remove = map.getJsonList("remove", null);
            return updateConfig;
        }
    }

}
