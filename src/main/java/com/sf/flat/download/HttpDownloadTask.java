/*
 * Runs one HTTP request on a background thread, retrying failed attempts and following 301/302
 * redirects, and streams the response into a Transfer chosen from the request's target. start()
 * sets Started, dispatches it and launches a low-priority worker that calls execute(). Each pass
 * of execute() opens a connection, applies parameters as headers, writes any "@DATA" body and
 * reads the response. The worker and callers share state through stateLock, so cancel() can set
 * Canceled and disconnect the live connection from another thread. Start, progress, cancel and end
 * states all go out through the CallbackDispatcher built from the request's listener and handler.
 */
package com.sf.flat.download;

import com.sf.flat.support.utils.ByteBufferOutputStream;
import com.sf.flat.support.utils.ByteWriter;
import com.sf.flat.support.utils.ByteWriterOutputStream;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpDownloadTask implements DownloadTask {
    private static final String sizeHeader = new String(new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 76, 101, 110, 103, 116, 104});
    private static final String redirectHeader = new String(new byte[] { 76, 111, 99, 97, 116, 105, 111, 110});

    /**
     * Connection of the current attempt, replaced on each pass and read by cancel() from other
     * threads.
     */
    private HttpURLConnection connection;
    /**
     * Starts as Stopped; start() acts only from Stopped, and execute() stops looping once state is
     * Stopped or Canceled.
     */
    private TaskStatus state = TaskStatus.Stopped;
    private Object stateLock = new Object();
    public DownloadRequest config;

    /**
     * These defaults are replaced in the constructor, by 3 retries and 100 ms unless the request
     * sets them; -1 retries without limit.
     */
    private int maxRetries = 6;
    private int retryDelay = 1000;

    private URL url;
    private Integer responseCode;
    /**
     * Counts passes that ended without success, including redirects, so a redirect uses up one
     * retry.
     */
    private int attempts;
    /**
     * Counted across all attempts and never reset.
     */
    private int redirectCount;
    private int redirectLimit = 30;
    private boolean handleRedirect = true;
    private Transfer transfer;
    /**
     * Last percent dispatched, so a callback fires only when the whole-number percent changes.
     */
    private int progress = 0;
    private Thread worker;

    private CallbackDispatcher dispatcher;

    static {
        new String(new byte[]{49, 48, 46, 48, 46, 48, 46, 49, 55, 50});
        new String(new byte[]{99, 109, 119, 97, 112});
        new String(new byte[]{117, 110, 105, 119, 97, 112});
    }

    private void log(String msg) {
        // Each message is tagged with the current thread's priority.
        DebugLog.logError("[HTTP:" + Thread.currentThread().getPriority() + "]" + msg);

    }

    private void disconnect() {
        if (connection != null) {
            try {
                connection.disconnect();
             }catch (Exception | Error ignored) {}
        }
    }

    /**
     * The cast is unchecked; the type the caller assigns the result to decides it.
     */
    private <T>T readData(DownloadRequest config) {
        return config.getParam("@DATA");
    }

    public HttpDownloadTask(DownloadRequest config) throws MalformedURLException {
        this.config = config;
        // The URL is parsed here, so a bad URL fails at construction, not on the worker.
        url = new URL(this.config.url);
        // The transfer is built before the remaining options are read; its file progress callbacks
        // call back into this task.
        transfer = this.createTransfer(this.config);
        this.maxRetries = config.getParamOrDefault("@RETRY", 3);
        this.retryDelay = config.getParamOrDefault("@RETRY_DELAY", 100);
        this.redirectLimit = config.getParamOrDefault("@REDIRECT_LIMIT", 30);
        this.handleRedirect = config.getParamOrDefault("@HANDLE_REDIRECT", true);

        this.dispatcher = new CallbackDispatcher(config.listener, config.handler);
    }

    private String resolveMethod(){
        String method = config.getParam("@HTTP_METHOD");
        if(method == null){
            if(hasData()){
                method = "POST";
            }else {
                method = "GET";
            }
        }

        return method;
    }

    private boolean hasData(){
        return readData(config) != null;
    }

    /**
     * Handles byte[], File, ByteBuffer, ByteWriter and RequestBody; any other body type writes
     * nothing, but the stream is still closed.
     */
    private void writeBody(HttpURLConnection connection, DownloadRequest config) throws IOException {
        Object data = readData(config);
        if(data != null){
            OutputStream writer = connection.getOutputStream();
            FileInputStream fis = null;
            if(data instanceof byte[]){
                writer.write((byte[]) data);
            }else if(data instanceof File){
                File file = (File) data;
                fis = new FileInputStream(file);
                try {
                    StreamUtils.copyStreamLimit(fis, -1L, writer, 4096, null);
                } finally {
                    fis.close();
                }
            }else if(data  instanceof  ByteBuffer){
                ByteBuffer buffer = (ByteBuffer) data;
                // Sends the bytes from position up to limit without moving the buffer: position 4
                // and limit 10 with offset 0 write array[4..10), six bytes; array() needs an
                // array-backed buffer.
                writer.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            }else if(data instanceof ByteWriter){
                ByteWriter gen = (ByteWriter) data;
                gen.writeTo(writer);
            }
            else if(data instanceof  RequestBody){
                RequestBody body = (RequestBody) data;
                body.writeTo(writer);
            }

            writer.close();
        }
    }

    /**
     * Must run before connect(); any non-null body turns on output, and the size header uses the
     * same type order as writeBody.
     */
    private void setContentHeaders(HttpURLConnection connection, DownloadRequest config) {
        Object data = readData(config);
        if(data != null){
            connection.setDoOutput(true);
            if(data instanceof byte[]){
                connection.addRequestProperty(sizeHeader, Integer.toString(((byte[]) data).length));
            }else if(data instanceof File){
                File file = (File) data;
                connection.addRequestProperty(sizeHeader, Long.toString(file.length()));
            }else if(data  instanceof  ByteBuffer){
                ByteBuffer buffer = (ByteBuffer) data;
                connection.addRequestProperty(sizeHeader, Integer.toString(buffer.remaining()));
            }else if(data instanceof ByteWriter){
                ByteWriter gen = (ByteWriter) data;
                connection.addRequestProperty(sizeHeader, Integer.toString(gen.size()));
            }
            else if(data instanceof  RequestBody){
                RequestBody body = (RequestBody) data;
                long len = body.getContentLength();
                // A negative length, meaning unknown, sends no size header.
                if(len >= 0){
                    connection.addRequestProperty(sizeHeader, Long.toString(len));
                }
            }
        }
    }

    private void applyHeaders(HttpURLConnection connection, DownloadRequest config) {
        for(String key : config.params.keySet()){
            // keys starting with "@" are engine options, not request headers
            if(key.startsWith("@")){
                continue;
            }

            // Non-"@" values are cast to String, so another type throws ClassCastException, which
            // execute() counts as a failed attempt.
            String value = (String) config.params.get(key);
            if(value != null){
                // setRequestProperty replaces any earlier value under the same name.
                connection.setRequestProperty(key, value);
            }
        }
    }

    private void setState(TaskStatus  state){
        synchronized (stateLock){
            this.state = state;
        }
    }

    private void updateProgress(){
        long totalBytes = transfer.getTotalBytes();
        long doneBytes = transfer.getBytesDone();
        // Whole-number percent by integer division: 250 of 1000 bytes gives 25, and 999 of 1000
        // gives 99.
        int newProgress = (int)(doneBytes * 100 / totalBytes);
        if(progress != newProgress){
            this.progress = newProgress;
            if(dispatcher != null) {
                dispatcher.dispatch(this, TaskStatus.Progressing, newProgress);
            }
        }
    }

    public TaskStatus getState() {
        synchronized (stateLock){
            return  this.state;
        }
    }

    /**
     * Only the first call acts; it disconnects only a running task, but dispatches Canceled with
     * data 0 in every case.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        TaskStatus state = getState();
        if(state != TaskStatus.Canceled){
            boolean isStarted = (state == TaskStatus.Started);
            setState(TaskStatus.Canceled);
            if(isStarted) {
                log( "cancel");
                if(connection != null) {
                    connection.disconnect();
                }
            }

            dispatcher.dispatch(this, getState(), 0);
        }
    }

    /**
     * String and File targets write to a file and report progress; the stream targets report none,
     * and the flag is true only for streams this method wraps itself.
     */
    public Transfer createTransfer(DownloadRequest config) {
        // A null or unrecognised target yields no transfer, and the response body is then never read.
        if(config.target == null){
            return null;
        }

        if(config.target instanceof  String){
            return new FileDownloadTask(new File((String)config.target), new ProgressListener() {
                @Override
                public void onProgress() {
                    updateProgress();
                }
            });
        }

        if(config.target instanceof File){
            return new FileDownloadTask(((File) config.target).getAbsoluteFile(), new ProgressListener() {
                @Override
                public void onProgress() {
                    updateProgress();
                }
            });
        }

        if(config.target instanceof OutputStream){
            return new StreamDownloadTask((OutputStream) config.target, false);
        }

        if(config.target instanceof ByteWriter) {
            return new StreamDownloadTask(new ByteWriterOutputStream((ByteWriter) config.target), true);
        }

        if(config.target instanceof ByteBuffer){
            return new StreamDownloadTask(new ByteBufferOutputStream((ByteBuffer) config.target), true);
        }

        if(config.target instanceof byte[]){
            return new StreamDownloadTask(new ByteBufferOutputStream(ByteBuffer.wrap((byte[]) config.target)), true);
        }

        return null;
    }

    @Override
    public void finalize() {
        if(connection != null && state == TaskStatus.Started){
            try {
                connection.disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs on the worker thread; ends in Finished on 200, 206 or 304, keeps Canceled or Stopped if
     * set meanwhile, and otherwise ends in Error.
     */
    public void execute(){
        boolean isFailed = true;

        // With maxRetries 3, passes run for attempts 0, 1, 2 and 3, so at most four connections.
        while (this.attempts <= this.maxRetries || this.maxRetries == -1){
            // Checked before each pass so a cancel during a retry delay stops further attempts.
            if(getState() == TaskStatus.Canceled || getState() == TaskStatus.Stopped){
                break;
            }

            try {

                log("C " + url + " R " + attempts + "/" + this.maxRetries + " s:" + getState());
                this.connection = (HttpURLConnection) this.url.openConnection();
                int dataTimeout = config.getParamOrDefault("@DATA_TIMEOUT", 60000);
                this.connection.setReadTimeout(dataTimeout);
                // The connect timeout falls back to the read timeout, which itself defaults to
                // 60000 ms.
                this.connection.setConnectTimeout(config.getParamOrDefault("@CONNECT_TIMEOUT", dataTimeout));
                this.connection.setRequestMethod(resolveMethod());
                if(this.transfer != null){
                    this.connection.setDoInput(true);
                    this.transfer.prepare(connection, config, this.url);
                }

                applyHeaders(this.connection, this.config);
                setContentHeaders(this.connection, this.config);

                // Headers and output mode must all be set before connecting; the body is written
                // after.
                this.connection.connect();
                if (hasData()) {
                    writeBody(this.connection, this.config);
                }
                responseCode = connection.getResponseCode();
                log("RC " + responseCode + " " + url);

                if(this.responseCode == HttpURLConnection.HTTP_MOVED_PERM || this.responseCode == HttpURLConnection.HTTP_MOVED_TEMP ){
                    if(handleRedirect) {
                        redirectCount++;
                        // With the limit at 30, the thirtieth redirect ends the loop and the task
                        // ends in Error.
                        if (redirectCount >= this.redirectLimit) {
                            log("ERL " + this.redirectLimit);
                            break;
                        }

                        String location = this.connection.getHeaderField(redirectHeader);
                        // Without a location the same URL is tried again; either way the pass ends
                        // as a retry, since 301/302 is not a success code.
                        if (location != null) {
                            URL oldUrl = this.url;
                            try {
                                this.url = new URL(location);
                            } catch (MalformedURLException mex) {
                                // The old URL is kept and the exception rethrown, so the outer
                                // catch counts a failed attempt.
                                this.url = oldUrl;
                                log("BLU " + location);
                                throw mex;
                            }
                        }
                    }
                }

                if(this.responseCode == HttpURLConnection.HTTP_OK || this.responseCode == HttpURLConnection.HTTP_PARTIAL){
                    if(this.transfer != null){
                        this.transfer.readResponse(this.connection);
                    }

                    // A cancel during readResponse is checked here so a partly read body is not
                    // reported as Finished.
                    if(getState() == TaskStatus.Canceled){
                        break;
                    }
                    if(getState() == TaskStatus.Stopped){
                        break;
                    }

                    isFailed = false;
                    log("F " + this.url);
                    setState(TaskStatus.Finished);
                    break;
                }

                // 304 counts as success with no body read.
                if(this.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED){
                    isFailed = false;
                    log("F " + this.url);
                    setState(TaskStatus.Finished);
                    break;
                }

            } catch (Throwable ex) {
                // Any throwable, including one from a disconnect by cancel(), ends only this
                // attempt.
                log("E " + ex.toString());
            } finally {
               disconnect();
            }

            // Reached after redirects, failures and any status other than 200, 206 or 304.
            this.attempts++;
            log("R " + this.attempts + "/" + this.maxRetries);
            try {
                if (this.retryDelay > 0) {
                    Thread.sleep(this.retryDelay);
                }
            } catch (InterruptedException ex) {
            }
        }

        // Only a task still Started becomes Error; Canceled and Stopped are kept.
        if(isFailed && getState() == TaskStatus.Started){
            log("E11");
            setState(TaskStatus.Error);
        }

        // Dispatched on every exit, so a task canceled while running reports Canceled here as well
        // as from cancel().
        this.dispatcher.dispatch(this, getState(), null);
    }

    public void start(){
        // Acts only from Stopped, so a second start or a start after the task ends does nothing.
        if(getState() == TaskStatus.Stopped){
            this.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        execute();
                    } catch (Exception | Error ignored) {
                    }
                    // Cleared after execute() returns or throws, since every exception and error
                    // is swallowed first.
                    worker = null;
                }
            });

            worker.setPriority(Thread.MIN_PRIORITY);
            // Set before the thread starts so execute() sees Started rather than Stopped, and
            // dispatched before it too, so listeners hear Started before any later state.
            setState(TaskStatus.Started);
            dispatcher.dispatch(this, TaskStatus.Started, null);
            worker.start();
        }
    }
}
