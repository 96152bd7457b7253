package cn.priladex.manager.util;

import java.util.ArrayList;
import java.util.List;

import cn.priladex.manager.service.IBaseService;

/**
 * Runs the setup steps one after the other: a step's init() starts it, and wake() (its result came)
 * starts the next. A wake that comes while init() still runs, as when a result is posted from
 * inside it, is kept and used when init() returns. wakeAndStop() ends the chain; a step whose
 * init() answers other than "0" ends it too. The listener hears once, at the end.
 */
public class LineAsyncTask {
    private static final LineAsyncTask INSTANCE = new LineAsyncTask();
    private List<IBaseService> steps = new ArrayList<>();
    private TaskCompleteListener listener;
    private int next;
    private int wakes;
    private boolean running;
    private boolean inStep;

    public interface TaskCompleteListener {
        void complete(boolean isSuccess);
    }

    public static LineAsyncTask getInstance() {
        return INSTANCE;
    }

    public LineAsyncTask setCompleteListener(TaskCompleteListener listener) {
        this.listener = listener;
        return this;
    }

    public synchronized void execute(List<IBaseService> steps) {
        this.steps = new ArrayList<>(steps);
        next = 0;
        wakes = 1;
        running = true;
        advance();
    }

    public synchronized void wake() {
        if (!running) {
            return;
        }
        wakes++;
        if (!inStep) {
            advance();
        }
    }

    public synchronized void wakeAndStop() {
        if (running) {
            finish(false);
        }
    }

    /** Stops the chain without telling the listener. */
    public synchronized void dispose() {
        running = false;
        steps.clear();
    }

    private void advance() {
        while (running && wakes > 0) {
            wakes--;
            if (next == steps.size()) {
                finish(true);
                return;
            }
            inStep = true;
            String result;
            try {
                result = steps.get(next++).init();
            } finally {
                inStep = false;
            }
            if (running && !"0".equals(result)) {
                finish(false);
            }
        }
    }

    private void finish(boolean isSuccess) {
        running = false;
        if (listener != null) {
            listener.complete(isSuccess);
        }
    }
}
