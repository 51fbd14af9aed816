/*
 * Opens the system installer for an APK that InstallTask downloaded from the same url, after
 * checking that the file exists and parses as a package. Failures report codes -101, -102 or -100
 * and delete the file. A successful launch reports nothing. The task finishes only when DaFileOps
 * sees the matching package installed and calls complete(), which reports the file path and
 * deletes the file.
 */
package com.sf.flat.download2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

public class PendingInstallTask extends HtTask  {
    private File apkFile;

    public PendingInstallTask(String key, String url, HtTaskListener listener) {
        super(key, listener);
        // The file is found from the url alone, so it must be the url the download was started
        // with.
        this.apkFile = new File(InstallTask.getApkPath(url));
    }

    private void install() {
        try {
            if (!this.apkFile.exists()) {
                notifyError(-101, "not exists");
                return;
            }

            if (!isValidApk()) {
                notifyError(-102, "file error!!");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                data = FileProvider.getUriForFile(MainActivity.getInstance(), "com.jelly.jump.and.fileProvider", apkFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                data = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            MainActivity.getInstance().startActivity(intent);
        } catch (Exception e) {
            notifyError(-100, e.getMessage());
            e.printStackTrace();
        }
    }
    private void notifyError(int error, String msg){
        if(this.listener != null){
            this.listener.onFailed(this.taskId, error, msg);
        }
        // Every error path deletes the file, so a later install of the same url fails with "not
        // exists" until the file is downloaded again.
        this.apkFile.delete();
    }

    private boolean isValidApk()
    {
        PackageManager pm = XFramework.getContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(this.apkFile.getAbsolutePath(), 0);
        if (packageInfo == null)
        {
            return false;
        }
        DebugLog.logError("valid:"+packageInfo.packageName+" vName:"+packageInfo.versionName+" vCode:"+packageInfo.versionCode);
        return true;
    }

    public void complete() {
        if(this.listener != null){
            this.listener.onFinished(this.taskId, this.apkFile.getPath());
        }
        this.apkFile.delete();
    }

    public void start() {
        ThreadUtils.post(() -> {
            install();
        });
    }
}
