/*
 * Checks a server for a newer app version and, if the server's version code is higher than the
 * installed one, offers an update, downloads the APK and opens the system installer. The flow runs
 * checkForUpdate, then an AsyncTask that fetches and parses the version data, then
 * showUpdateDialog, startDownload and a DownloadThread. The thread writes the file to external
 * storage and reports to the main thread through the handler: message 1 refreshes the progress bar
 * and message 2 calls installApk. The instance fields versionInfo, forceUpdate, progress,
 * cancelled and downloadDir carry state between these steps, so each step depends on the one
 * before it.
 */
package com.pelnovel.traveller.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvivio.netframe.HttpRequest;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.AppVersion;
import com.pelnovel.traveller.bean.ResponseResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//自动更新

public class AppUpdater {


    /**
     * Created only when showProgress is 1, and handleResult dismisses it only under that same
     * condition.
     */
    ProgressDialog checkDialog;
    //记录进度条数量
    private int progress;
    //是否取消更新
    private boolean cancelled = false;
    //更新进度条
    ProgressDialog downloadDialog;

    /**
     * Set from the server result in handleResult, then read by showUpdateDialog and by the
     * download thread.
     */
    private AppVersion versionInfo;
    private Context context;
    /**
     * Assigned by the download thread before it writes the file; installApk rebuilds the same path
     * from it, so installing only works after a download has run.
     */
    private String downloadDir;
    /**
     * Bound to the looper of the thread that builds the updater, so the download thread's messages
     * run here; any other message code matches no case and does nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    downloadDialog.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
            }
        }
    };

    /**
     * Copied from the server data in showUpdateDialog; when true, neither the prompt nor the
     * progress dialog offers a cancel button.
     */
    boolean forceUpdate = false;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * A showProgress of 1 shows a blocking dialog during the check and a toast when no newer
     * version exists; any other value checks silently and only ever shows the update prompt.
     */
    public void checkForUpdate(final int showProgress) {
        final int version = getVersionCode(context);
        startVersionCheck(version, showProgress);
    }

    private void startVersionCheck(final int currentVersionCode, final int showProgress) {
        HttpRequest.create(ApiUrls.travellerUpdateUrl)
                .addParam("currentVersionCode",""+currentVersionCode);
        new AsyncTask<Void, Void, ResponseResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress == 1) {
                    checkDialog = UiHelper.showProgressDialog(context, "\u68c0\u6d4b\u66f4\u65b0\u4e2d");
                }

            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                return loadVersionInfo(params);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                handleResult(result);
            }

            // An update is offered only when the server's version code is strictly greater:
            // installed 12 with server 13 prompts, while server 12 shows the toast in showProgress
            // mode or does nothing otherwise. A failed result only closes the check dialog.
            protected void handleResult(ResponseResult result) {
                super.onPostExecute(result);
                if (result.isOK()) {
                    versionInfo = (AppVersion) result.getResultObject();
                    if (showProgress == 1) {
                        checkDialog.dismiss();
                        if (versionInfo != null && versionInfo.getVersionCode() > currentVersionCode) {
                            showUpdateDialog();
                        } else {
                            Toast.makeText(context, "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (versionInfo != null && versionInfo.getVersionCode() > currentVersionCode) {
                            showUpdateDialog();
                        }
                    }

                } else {
                    if (showProgress == 1) {
                        checkDialog.dismiss();
                    }
                }
            }

            // Runs off the main thread. Status and message are always copied, but only status 200
            // carries a config object, which Gson turns into an AppVersion; JSON errors become an
            // internal server error result through HttpHelper.
            protected ResponseResult loadVersionInfo(Void... params) {
                ResponseResult result = new ResponseResult();
                new HashMap<String, String>();
                try {
                    JSONObject jsonResult = HttpHelper.requestJson(ApiUrls.travellerUpdateUrl, "GET", null, null, "UTF-8");
                    result.setStatus(jsonResult.getInt("status"));
                    result.setMessage(jsonResult.getString("message"));
                    if (result.getStatus() == 200) {
                        JSONObject config = jsonResult.getJSONObject("config");
                        AppVersion versionInfo = new Gson().fromJson(config.toString(), AppVersion.class);
                        result.setResultObject(versionInfo);

                    }
                } catch (JSONException e) {
                    HttpHelper.setInternalServerError(result, context);
                }
                return result;
            }
        }.execute();
    }


    /**
     * 取得软件版本号versionCode
     */
    public static int getVersionCode(Context context) {
        // Starts at 0, so if the package lookup fails the method returns 0 and any server version
        // above 0 counts as newer.
        int versionCode = 0;
        try {
            //取得软件版本号
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.d("versioncode","V="+versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 提示是否要更新的对话框
     */
    private void showUpdateDialog() {
        forceUpdate = versionInfo.getForceUpdate();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u8f6f\u4ef6\u66f4\u65b0");
        builder.setMessage(versionInfo.getNotes());
        //更新
        builder.setPositiveButton("\u9a6c\u4e0a\u66f4\u65b0", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload();
            }
        });
        Log.d("forceupdate", "forceupdate\uff1a"+forceUpdate+"up:"+versionInfo.getForceUpdate());
        // A non-forced prompt gets a later button and can be closed with back; a forced prompt
        // cannot be closed with back and keeps only the update button.
        if(forceUpdate==false)
        {
            //稍后更新
            builder.setNegativeButton("\u4ee5\u540e\u518d\u8bf4", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.setCancelable(true);
        }
        else
        {
            builder.setCancelable(false);
        }

        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 开始下载对话框
     */
    private void startDownload() {
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setTitle("\u6b63\u5728\u66f4\u65b0");
        downloadDialog.setIcon(R.mipmap.ic_launcher);
        //设置水平进度条 ProgressDialog.STYLE_HORIZONTAL
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Only non-forced updates get a cancel button, which sets cancelled; the download loop
        // checks that flag after each chunk. Back is disabled in both cases.
        if(!forceUpdate) {
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        downloadDialog.dismiss();
                        cancelled = true;
                    }
                }
            });
            downloadDialog.setCancelable(false);
        }
        else
        {
            downloadDialog.setCancelable(false);
        }
        downloadDialog.show();
        launchDownloadThread();
    }

    //下载新版本
    private void launchDownloadThread() {
        DownloadThread downloadThread = new DownloadThread();
        downloadThread.start();
    }

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                //判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    //获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Builds the download folder path on the external storage root; nothing is
                    // downloaded when storage is not mounted.
                    downloadDir = sdpath + "download";
                    URL url = new URL(versionInfo.getApkFileURL());
                    //创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    //获取文件大小
                    int length = conn.getContentLength();
                    //创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(downloadDir);
                    //判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The APK is named after the app_name string, and installApk rebuilds exactly
                    // this name to find it.
                    File apkFile = new File(downloadDir, context.getString(R.string.app_name));
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    // Reads 1 KB chunks. progress is count divided by the content length times
                    // 100, so 51200 of 204800 bytes gives 25. Each pass sends message 1; when read
                    // returns 0 or less, message 2 asks the main thread to install and the loop
                    // ends. Cancelling stops the loop after the current chunk without sending
                    // message 2.
                    do {
                        int numread = is.read(buffer);
                        count += numread;
                        //计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        //刷新sendEmptyMessag(x)来进行消息的分发
                        handler.sendEmptyMessage(1);
                        if (numread <= 0) {
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buffer, 0, numread);
                    } while (!cancelled);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached whether the download finished, was cancelled, failed or never started.
            downloadDialog.dismiss();

        }
    }

    //启动系统安装新下载的apk
    private void installApk() {
        // Returns without doing anything if the file is missing; otherwise it sends an ACTION_VIEW
        // intent with a file URI and the APK MIME type, which hands the file to the system
        // installer.
        File apkfile = new File(downloadDir, context.getString(R.string.app_name));

        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        handler.sendEmptyMessage(3);
    }


}
