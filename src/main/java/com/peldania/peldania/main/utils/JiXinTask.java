/*
 * Runs a caller-supplied Request on an AsyncTask background thread and hands its result to a
 * RequestCallback on the main thread. The constructor needs both objects. doInBackground calls
 * doRequest, and onPostExecute treats a null result as failure and calls error; any other result
 * goes to success.
 */
package com.peldania.peldania.main.utils;

import android.os.AsyncTask;

public class JiXinTask extends AsyncTask<Void, Integer, Object> {
    private Request request;
    private RequestCallback callback;

    /**
     * 构造方法，开始请求
     *
     * @param request  请求对象
     * @param callback 请求回调监听
     */
    public JiXinTask(Request request, RequestCallback callback) {
        // Both objects are used later on other threads, so a missing one fails here, when the task
        // is built.
        if (request == null || callback == null) {
            throw new NullPointerException("请求对象不能为空或者请求回调的对象不能为空");
        }
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return request.doRequest();

    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (object == null) {
            callback.error("请求失败了!!!");
        } else {
            callback.success(object);
        }
    }


    /**
     * 用于下载更新的时候获取下载进度
     */
    public interface DownLoadProgressListener {
        void updateProgress(int progress);
    }

    /**
     * 请求回调
     */
    public interface RequestCallback {
        void error(String string);

        void success(Object object);

    }

    /**
     * 任务请求
     */
    public interface Request {
        Object doRequest();

    }
}
