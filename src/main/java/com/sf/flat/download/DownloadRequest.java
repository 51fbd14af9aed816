package com.sf.flat.download;

import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class to handle download request.
 */
public class DownloadRequest {
    /**
     * The URL specified by this download task request.
     */
    public String url;
    /**
     * The tag object which was assigned to this download task.
     */
    public Object tag;
    /**
     * the data handler which was assigned to this download task
     */
    public Object data;
    /**
     * The state listener which was assigned to this download task
     */
    public StateListener listener;
    /**
     * A map contains all properties specified by this download request.
     */
    public Map<String, Object> params;

    /**
     * Creates a default instance of DownloadRequest
     */
    public DownloadRequest() {
        params = new HashMap<>();
    }

    /**
     * Creates an instance of DownloadRequest with the given URL, tag, state listener
     * and data handler.
     */
    public DownloadRequest(String url, Object tag, StateListener listener, Object data) {
        this.params = new HashMap<>();

        this.url = url;
        this.tag = tag;
        this.listener = listener;
        // Passing the framework lock as data means no handler at all, while null selects the main
        // handler.
        if (data == XFramework.lock) {
            this.data = null;
        } else {
            this.data = data == null ? XFramework.getMainHandler() : data;
        }
    }

    /**
     * Creates an copy of this instance.
     */
    @Override
    public DownloadRequest clone() {
        // Params are copied into a new map, so changes to the copy's params leave this request's
        // map untouched; the values themselves are shared.
        DownloadRequest request = new DownloadRequest();
        request.url = this.url;
        request.tag = this.tag;
        request.params.putAll(this.params);
        request.data = this.data;
        request.listener = this.listener;
        return request;
    }

    /**
     * Returns the parameter stored under the given key.
     */
    public <T> T getParam(String key) {
        return (T)params.get(key);
    }

    /**
     * Returns the parameter stored under the given key, or the default when it is absent.
     */
    public <T> T getParamOrDefault(String key, T def) {
        final Object val = params.get(key);
        // A stored null counts as absent and yields the default.
        return val == null ? def : (T)val;
    }

    /**
     * Set a parameter for the download task.
     */
    public <T> void setParam(String key, T val) {
        params.put(key, val);
    }

}
