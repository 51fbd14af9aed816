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
     * The target (path, File, OutputStream, ByteWriter, ByteBuffer or byte[]) which was assigned
     * to this download task.
     */
    public Object target;
    /**
     * the handler which was assigned to this download task
     */
    public Object handler;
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
     * Creates an instance of DownloadRequest with the given URL, target, state listener
     * and handler.
     */
    public DownloadRequest(String url, Object target, StateListener listener, Object handler) {
        this.params = new HashMap<>();

        this.url = url;
        this.target = target;
        this.listener = listener;
        // Passing the framework lock as handler means no handler at all, while null selects the
        // main handler.
        if (handler == XFramework.lock) {
            this.handler = null;
        } else {
            this.handler = handler == null ? XFramework.getMainHandler() : handler;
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
        request.target = this.target;
        request.params.putAll(this.params);
        request.handler = this.handler;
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
