/*
 * Runs chains of Task objects, either on a shared fixed-size thread pool or on the Android main
 * thread, and reports the end of each chain through an OnCompleteHandler. Each start call builds
 * an inner Executor that walks previousTask links back from the given task and stacks them, so the
 * earliest task runs first. Each result then becomes the input of the next popped step. A popped
 * task that has nextTasks fans out into child Executors, whose results are gathered before the
 * chain goes on. The cancel flag belongs to the TaskExecutor and is read by every Executor it
 * creates, so cancel(), a rejected promise or _stop ends the chain at its next execute call.
 */
package drataren.workmates.shared.infrastructure.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    //====================================================
    // Private
    //====================================================
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Read once when the class loads and used as both core and maximum pool size, so a 4-core
     * device runs at most 4 pooled tasks at a time.
     */
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    private static ThreadPoolExecutor _threadPoolExecutor;
    private static Handler _handler;

    static {
        int corePoolSize = NUMBER_OF_CORES; // change this to change number of threads.
        // The queue is bounded at 128. Once every thread is busy and 128 runnables are waiting,
        // ThreadPoolExecutor's default policy rejects further work with
        // RejectedExecutionException. Because core and maximum sizes are equal, the one-second
        // keep-alive only applies if core threads are allowed to time out, which is not set here.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
        _threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, corePoolSize, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, workQueue);

        Looper looper = Looper.getMainLooper();
        // The Handler is bound to the main looper, so post() can hand work from a background
        // thread to the UI thread.
        _handler = new Handler(looper);
    }

    /**
     * Shared by every Executor of this instance, including fan-out children, because Executor is
     * an inner class.
     */
    private boolean _isCancel;
    /**
     * Holds the latest chain, which retry reuses, so start must have run before retry.
     */
    private Executor _executor;

    //====================================================
    // Constructor
    //====================================================
    public TaskExecutor() {
    }

    //====================================================
    // Public
    //====================================================
    public void start(Task task, Object para, OnCompleteHandler onCompleteHandler) {
        // The flag is cleared first so that an earlier cancel does not end the new chain at its
        // first step.
        _isCancel = false;
        // The given handler receives the chain's final result in place of the last task's own
        // handler.
        _executor = new Executor(task, onCompleteHandler);
        _executor.start(para);
    }

    public void start(Task task, Object para) {
        _isCancel = false;
        _executor = new Executor(task);
        _executor.start(para);
    }

    /**
     * Pushes the task on top of the remaining stack and clears the current task, so execute pops
     * and runs it at once without finishing or reporting the previous step.
     */
    public <Para> void retry(Task task, Para para) {
        _isCancel = false;
        _executor.addTask(task);
        _executor._currentExecutedTask = null;
        _executor.execute(para);
    }

    public void cancel() {
        // Only sets the flag: a running task keeps going, and the chain stops when it next calls
        // execute, which then reports isCancelled as true.
        _isCancel = true;
    }

    public static void post(Runnable runnable) {
        // On the main thread the runnable runs inline and has finished before this returns; from
        // any other thread it is queued on the main looper.
        if (isMainThread()) {
            runnable.run();
        } else {
            _handler.post(runnable);
        }
    }

    public static void start(Runnable runnable) {
        _threadPoolExecutor.execute(runnable);
    }

    public static boolean isMainThread() {
        // A background thread without a looper gets null from myLooper, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    //====================================================
    // Class
    //====================================================
    private class Executor {
        //====================================================
        // Fields
        //====================================================
        private Stack<Task> _stack;
        /**
         * The task passed to start, which is the last step of the chain; its promise is handed to
         * the completion handler.
         */
        private Task _task;
        private OnCompleteHandler _onCompletedHandler;
        /**
         * Null means no step has run yet, so execute pops the first task without finishing or
         * reporting anything.
         */
        private Task _currentExecutedTask;

        //====================================================
        // Constructor
        //====================================================
        public Executor(Task task) {
            _task = task;
        }

        public Executor(Task task, OnCompleteHandler onCompletedHandler) {
            _task = task;
            _onCompletedHandler = onCompletedHandler;
        }

        //====================================================
        // Methods
        //====================================================

        public void start(Object para) {
            // For a chain where C.previousTask is B and B.previousTask is A, starting from C
            // pushes C, B, A, so A is popped first.
            _stack = new Stack<>();
            Task refTask = _task;

            while (refTask != null) {
                _stack.push(refTask);
                refTask = refTask.previousTask;
            }

            _currentExecutedTask = null;
            execute(para);
        }

        /**
         * Add next
         */
        public void addTask(Task task) {
            _stack.push(task);
        }

        protected void execute(final Object para) {
            // A step has just ended here. If the chain is cancelled or nothing is left, it is
            // reported and stops; otherwise the finished task gets onFinish, so the last task
            // never receives onFinish from this path.
            if (_currentExecutedTask != null) {
                if (_isCancel || _stack.isEmpty()) {
                    if (_onCompletedHandler != null) {
                        // The chain-level handler takes priority over the finished task's own
                        // handler; para here is the last result or the error passed to _stop.
                        _onCompletedHandler.finish(_currentExecutedTask, _isCancel, para, _task.getPromise(), TaskExecutor.this);
                    } else if (_currentExecutedTask.getOnCompleteHandler(para) != null) {
                        _currentExecutedTask.getOnCompleteHandler(para).finish(_currentExecutedTask, _isCancel, para, _task.getPromise(), TaskExecutor.this);
                    }
                    return;
                } else {
                    _currentExecutedTask.onFinish();
                }
            }

            _currentExecutedTask = _stack.pop();

            // Only the root task, the one with no previous task, is executed directly; a later
            // step with nextTasks runs as a fan-out.
            if (_currentExecutedTask.previousTask == null) {
                _executeCheckAsync(_currentExecutedTask, para);
            } else if (_currentExecutedTask.nextTasks != null) {
                // One aggregator is shared by all children. It is synchronized because children
                // may finish on different pool threads.
                OnCompleteHandler onCompleteHandler = new OnCompleteHandler() {
                    int completedCount = 0;
                    boolean isStopped = false;
                    Object[] array = new Object[_currentExecutedTask.nextTasks.length];

                    @Override
                    public synchronized void finish(Task executedTask, boolean isCancelled,
                                       Object result, Promise promise, TaskExecutor executor) {
                        // The first cancelled child stops this chain once; later cancelled
                        // children are ignored.
                        if (isCancelled) {
                            if (!isStopped) {
                                isStopped = true;
                                _stop(result);
                            }
                            return;
                        }

                        if (executedTask.getOnCompleteHandler(para) != null) {
                            executedTask.getOnCompleteHandler(para).finish(executedTask, isCancelled, result, promise, executor);
                        }

                        // Stores each result at its child's position, matched by identity. For
                        // nextTasks {X, Y}, if Y reports first array[1] is filled, then X fills
                        // array[0], and the count reaches 2.
                        for (int i = 0; i < _currentExecutedTask.nextTasks.length; i++) {
                            if (_currentExecutedTask.nextTasks[i] == executedTask) {
                                array[i] = result;

                                completedCount++;
                                break;
                            }
                        }

                        if (completedCount >= _currentExecutedTask.nextTasks.length) {
                            // The whole array is passed on if isArrayResult is set; otherwise only
                            // the first child's result goes on.
                            execute(_currentExecutedTask.isArrayResult ? array : array[0]);
                        }
                    }
                };

                for (Task t : _currentExecutedTask.nextTasks) {
                    Executor executor = new Executor(t, onCompleteHandler);
                    executor.start(para);
                }
            }
        }

        private void _executeCheckAsync(final Task task, final Object para) {
            // Async tasks run on the pool at background priority; others go through post, which
            // runs them inline when already on the main thread.
            if (task.isAsync) {
                _threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set the priority to the background
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        _executeTaskType(task, para);
                    }
                });
            } else {
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        _executeTaskType(task, para);
                    }
                });
            }
        }

        private void _executeTaskType(Task task, Object para) {
            // PromiseTask is tested first, so promise tasks never reach the later branches.
            if (task instanceof PromiseTask) {
                _executePromiseTask((PromiseTask) task, para);
            } else if (task instanceof Task) {
                _executeNetworkTask(task, para);
            } else {
                _executeSimpleTask(task, para);
            }
        }

        private void _executeSimpleTask(Task task, Object para) {
            // The result feeds the next step on the same thread that ran the task.
            Object result = task.execute(para);

            execute(result);
        }

        private void _executePromiseTask(PromiseTask task, Object para) {
            final Promise promise = task.executePromise(para);

            // A rejection stops the whole chain, and its reason becomes the reported result; a
            // resolution continues the chain with the promise's result.
            promise.setOnRejectListener(new Runnable() {
                @Override
                public void run() {
                    _stop(promise.getRejectedReason());
                }
            });

            promise.setOnResolveListener(new Runnable() {
                @Override
                public void run() {
                    execute(promise.getResult());
                }
            });
        }

        private void _executeNetworkTask(Task task, Object para) {
            if (task instanceof PromiseTask) {
                final Promise promise = ((PromiseTask) task).executePromise(para);

                promise.setOnRejectListener(new Runnable() {
                    @Override
                    public void run() {
                        // A rejection marks the chain cancelled and reports the original input
                        // rather than the rejection reason. The check makes sure only the first
                        // rejection reports.
                        if (_isCancel == false) {
                            _isCancel = true;
                            execute(para);
                        }
                    }
                });

                promise.setOnResolveListener(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after cancellation are dropped, so a chain never
                        // reports twice.
                        if (_isCancel == false) {
                            execute(promise.getResult());
                        }
                    }
                });
            } else {
                _executeSimpleTask(task, para);
            }
        }

        private void _stop(Object error) {
            // Clearing the stack and setting the flag make the following execute report at once
            // with isCancelled true. This relies on a step having already run, so that
            // _currentExecutedTask is not null.
            _isCancel = true;
            _stack.clear();
            execute(error);
        }
    }

    //====================================================
    // Nested classes
    //====================================================
    protected interface OnCompleteHandler {
        /**
         * Called once per chain end with the last run task, whether it was cancelled, the result
         * or error, and the promise of the chain's final task.
         */
        void finish(Task executedTask, boolean isCancelled,
                    Object result, Promise promise, TaskExecutor executor);
    }
}
