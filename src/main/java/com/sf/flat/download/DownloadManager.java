/*
 * Picks the first registered TaskFactory that accepts a request's URL, creates its task and
 * optionally starts it. The HTTP provider is registered in the constructor, so providers added
 * later only see URLs it rejects.
 */
package com.sf.flat.download;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private List<TaskFactory> providers = new ArrayList<>();

    public DownloadManager() {
        addProvider(new HttpProvider());
    }

    public DownloadTask createTask(DownloadRequest request, boolean start) throws MalformedURLException {
        for (TaskFactory provider : providers) {
            if (provider.accepts(request.url)) {
                final DownloadTask task = provider.create(request);
                if (start) {
                    task.start();
                }
                return task;
            }
        }
        // Returns null when no registered factory accepts the URL.
        return null;
    }

    public void addProvider(TaskFactory provider) {
        this.providers.add(provider);
    }
}
