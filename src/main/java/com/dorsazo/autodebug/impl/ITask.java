package com.dorsazo.autodebug.impl;

//检测任务接口
public interface ITask {

    //外界需要全部普通任务的执行优先级的初始化值
    int priority = 5;

    //取消普通任务
    void cancel();

    //执行普通任务
    void doWork();


    //外界需要获取某一普通任务的执行优先级优先级
    int getPriority();


}
