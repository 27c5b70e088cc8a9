package com.bellazo.common.async;

/**
 * 文件描述：异步操作接口
 */
public interface IAsyncTask<Result> extends AsyncCallback<Result>
{
    /**
     * 预处理，在run()调用前执行
     */
    void onPreExecute();

    /**
     * 运行异步操作
     *
     * @return Result
     */
    Result run();

}
