package cn.priladex.manager.service;

/**
 * One step of the meeting setup that LineAsyncTask runs in order. init() answers "0" when the step
 * started (its result comes later through the bus), anything else is the error.
 */
public interface IBaseService {
    String init();

    void dispose();
}
