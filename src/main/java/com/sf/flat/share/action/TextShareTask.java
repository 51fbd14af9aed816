/*
 * Task callback whose subclasses receive the text to send through setText.
 */
package com.sf.flat.share.action;

import com.sf.flat.util.callback.TaskCallback;

/**
 * 发送文本的任务回调
 *
 */
public abstract class TextShareTask extends TaskCallback {

    public abstract void setText(String text);

}
