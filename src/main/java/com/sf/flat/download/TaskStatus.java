package com.sf.flat.download;

// Download task states reported to the state listener.
public enum TaskStatus {
    Canceled,
    Started,
    Stopped,
    Finished,
    Error,
    Pending,
    Progressing
}
