package com.brasavia.android.util;

import com.lorsavan.Log;

import java.util.LinkedList;

/**
 * Runs queued tasks one at a time, in order, on one worker thread. addTaskFirst puts a task ahead
 * of the waiting ones.
 */
public class TaskQueue {
    private final LinkedList<Thread> tasks = new LinkedList<>();
    private Thread worker;

    public synchronized void addTask(Thread task) {
        tasks.addLast(task);
        notifyAll();
    }

    public synchronized void addTaskFirst(Thread task) {
        tasks.addFirst(task);
        notifyAll();
    }

    public synchronized void start() {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runTasks();
                }
            }, "TaskQueue");
            worker.start();
        }
    }

    /**
     * Drops every waiting task (a running one finishes) and makes sure the worker runs.
     */
    public synchronized void dumpAllTasksAndRestart() {
        tasks.clear();
        start();
    }

    private void runTasks() {
        while (true) {
            Thread task;
            synchronized (this) {
                while (tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = tasks.removeFirst();
            }
            try {
                task.run();
            } catch (Exception e) {
                Log.log("TASK_QUEUE", "task failed " + e);
            }
        }
    }
}
