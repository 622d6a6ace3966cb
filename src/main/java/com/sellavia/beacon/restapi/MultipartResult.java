package com.sellavia.beacon.restapi;

import org.json.JSONObject;

/**
 * Receives a multipart response one part at a time, followed by a final ready or error call.
 */
public interface MultipartResult {
    /**
     * Each part is ready
     */
    public void partReady(JSONObject jsonObj);

    /**
     * The error during conversion
     * @param e
     */
    public void partError(Exception e);

    /**
     * Finish all resolves.
     */
    public void multipartReady();

    /**
     * On failure
     */
    public void multipartError();
}
