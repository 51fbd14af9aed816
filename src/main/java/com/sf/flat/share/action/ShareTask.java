/*
 * Task callback whose subclasses implement the execute step.
 */
package com.sf.flat.share.action;

import com.sf.flat.util.callback.TaskCallback;

/**
 * 分享的任务回调
 *
 */
public abstract class ShareTask extends TaskCallback {

    public abstract void execute();
}
