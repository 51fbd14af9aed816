package com.sf.flat.download2;

// Base of the download and install tasks; each task gets a unique id.
public abstract class HtTask
{
    public String key;
    public String url;
    public String callbackName;
    public int taskId;
    public HtTaskListener listener;
    
    /**
     * url is left to subclasses. Ids come from a shared counter that starts at 0 and is locked, so
     * tasks made on different threads get distinct ids.
     */
    public HtTask(String key, HtTaskListener listener){
        this.key = key;
        this.taskId = generateId();
        this.listener = listener;
    }

    private static int idCounter;
    private static int generateId()
    {
        synchronized (HtTask.class) {
            return idCounter++;
        }
    }
}
