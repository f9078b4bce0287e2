/*
 * Runs work on a shared background thread pool and reports progress, the result or a cancellation
 * back through one shared Handler. execute moves the task from PENDING to RUNNING, calls
 * onPreExecute on the calling thread, stores the arguments in the worker and submits the
 * FutureTask. The worker then runs doInBackground at background priority. When the future
 * completes or is cancelled, its done hook posts a message, and MessageHandler calls finish,
 * onProgressUpdate or onCancelled on the Handler's thread. The pool and the Handler are static, so
 * every task instance shares them.
 */
package com.cyvelix.internet;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unchecked")
public abstract class AsyncTask<Params, Progress, Result> {
	private static final String TAG = "AsyncTask";

	/**
	 * The work queue is an unbounded LinkedBlockingQueue, so the pool never grows past these five
	 * core threads: at most five tasks run at once, and later ones wait in submission order.
	 */
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE_SECONDS = 1;
	/**
	 * Message codes that handleMessage switches on; each must stay distinct.
	 */
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCELLED = 0x3;

	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * Threads are named AsyncTask #1, #2 and so on; the counter is atomic because the pool may
	 * create threads from whichever thread submits work.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
			TimeUnit.SECONDS, workQueue, threadFactory);

	/**
	 * Created when the class is initialised. A Handler built with the no-argument constructor
	 * binds to the Looper of that thread, so the class must first be used on a thread with a
	 * Looper, and all callbacks run on that thread.
	 */
	private static final MessageHandler messageHandler = new MessageHandler();

	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link #onPostExecute} has finished.
		 */
		FINISHED,
	}

	/**
	 * Volatile because execute and finish may write it on different threads while getStatus reads
	 * it from any thread.
	 */
	private volatile Status status = Status.PENDING;

	@SuppressWarnings("unchecked")
	private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
		public Result call() throws Exception {
			android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			return doInBackground(params);
		}
	};

	private final FutureTask<Result> future = new FutureTask<Result>(worker) {
		@Override
		protected void done() {
			Result rst = null;
			try {
				rst = get();
			} catch (InterruptedException e) {
				// Only logged; rst stays null, and a result message carrying null is still posted
				// below.
				Log.w(TAG, e);
			} catch (ExecutionException e) {
				// A failure inside doInBackground is rethrown from done, so no message is posted
				// and neither onPostExecute nor onCancelled runs.
				throw new RuntimeException(
						"An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				// Cancellation posts only the cancel message and returns, so finish is not called
				// and status stays RUNNING.
				messageHandler.obtainMessage(MESSAGE_POST_CANCELLED,
						new TaskMessage<Void>(AsyncTask.this, (Void[]) null)).sendToTarget();
				return;
			} catch (Throwable e) {
				throw new RuntimeException(
						"An error occured while executing doInBackground()", e);
			}
			// Normal completion: the single result is wrapped so handleMessage can read it as
			// data[0].
			messageHandler.obtainMessage(MESSAGE_POST_RESULT,
					new TaskMessage<Result>(AsyncTask.this, rst)).sendToTarget();
		}
	};

	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus() {
		return status;
	}

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to {@link #execute} by the
	 * caller of this task.
	 * 
	 * @param params
	 *            The parameters of the task.
	 * 
	 * @return A result, defined by the subclass of this task.
	 * 
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 做一些开头需要做的事情，当调用{@link #execute}方法之后马上被调用<br>
	 * 此方法在调用{@link #execute}的线程中运行
	 */
	protected void onPreExecute() {
	}

	/**
	 * 当调用{@link #publishProgress},此方法会被回调<br>
	 * 此方法在UI线程中运行<br>
	 * <b>Note:</b>可以通過{@link #cancel(boolean)}、{@link #isCancelled()}来停止调用
	 * 
	 * @param values
	 *            ，进度信息
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 当{@link #doInBackground}执行完毕后调用此方法<br>
	 * 此方法在ＵＩ线程中运行
	 * 
	 * <b>Note:</b>任务已被取消时，result为null
	 * 
	 * 
	 * @param result
	 *            ，{@link #doInBackground}的返回值
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * 当{@link #cancel(boolean)}调用完毕之后调用<br>
	 * 此方法在ＵＩ线程中运行<br>
	 * 
	 * <b>Note:</b>此方法只在{@link #cancel(boolean)}方法之后调用，而不是 <tt>onPostExecute(Object)</tt>
	 * 
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	protected void onCancelled() {
	}

	/**
	 * 如果任务在正常完成之前被取消，则返回true
	 * 
	 * @return true = 任务被取消；false = 任务正常结束
	 * 
	 * @see #cancel(boolean)
	 */
	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * 尝试取消任务<br>
	 * 如果任务已经被取消或已经完成，则本方法调用失败并返回false<br>
	 * 取消成功后会调用{@link #onCancelled()}，而不是{@link #onPostExecute}
	 * 
	 * @param mayInterruptIfRunning
	 *            <tt>true</tt>：如果任務正在執行則在運行線程中應該中斷； 否則，允許完成任務
	 * 
	 * @return false如果任務無法取消，通常是因為它已經完成正常；否則為true。
	 * 
	 * @see #isCancelled()
	 * @see #onCancelled()
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// A successful cancel makes the future call done, which posts MESSAGE_POST_CANCELLED.
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * 等待任務計算完成，並返回結果
	 * 
	 * @return 返回計算結果
	 * 
	 * @throws CancellationException
	 *             任務被撤銷了
	 * @throws ExecutionException
	 *             任務中抛出異常
	 * @throws InterruptedException
	 *             當前線程在等待的過程中被中斷
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		// Blocks until the future is done; calling it on the Handler's thread would stall the
		// thread that delivers the callbacks.
		return future.get();
	}

	/**
	 * <p>
	 * 等待任務計算完成，並返回結果
	 * 
	 * @param timeout
	 *            等待時間
	 * @param unit
	 *            等待時間的單位
	 * 
	 * @return 返回計算結果
	 * 
	 * @throws CancellationException
	 *             任務被撤銷了
	 * @throws ExecutionException
	 *             任務中抛出異常
	 * @throws InterruptedException
	 *             當前線程在等待的過程中被中斷
	 * @throws TimeoutException
	 *             到參數設置的時間任務還未完成
	 */
	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}

	/**
	 * 執行此任務，執行時是並發的執行，此方法在UI線程中必須調用。
	 * 
	 * @param params
	 *            傳入到<tt>doInBackground(Object[])</tt>方法裡面的參數
	 * @return 返回此任務對象，方便調用
	 */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		// Only a PENDING task may run. For example, a second execute on the same instance sees
		// RUNNING, or FINISHED after onPostExecute, and throws IllegalStateException.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed "
								+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		// Set before onPreExecute, so an execute call made from inside onPreExecute is rejected as
		// already running.
		status = Status.RUNNING;

		onPreExecute();

		// The arguments are stored before submission; the pool later runs the future, which calls
		// worker.call.
		worker.params = params;
		executor.execute(future);

		return this;
	}

	/**
	 * 調用這個函數來更新在進度onprogressupdate
	 * （UI線程）。這個方法會在UI線程回調<tt>onProgressUpdate(Object[])</tt>方法。
	 * 
	 * @param values
	 *            更新后的值
	 * 
	 * @see #onProgressUpdate
	 * @see #doInBackground
	 */
	protected final void publishProgress(Progress... values) {
		// Posted from the calling thread, normally the pool thread inside doInBackground. Messages
		// from one thread keep their order, so progress posted before doInBackground returns is
		// handled before the result message.
		messageHandler.obtainMessage(MESSAGE_POST_PROGRESS,
				new TaskMessage<Progress>(this, values)).sendToTarget();
	}

	private void finish(Result result) {
		// A cancel that lands after the result message was posted but before it is handled still
		// makes onPostExecute see null. Status turns FINISHED only after the callback returns.
		onPostExecute(isCancelled() ? null : result);
		status = Status.FINISHED;
	}

	/**
	 * Carries the target task and a varargs array: the result message uses one element, progress
	 * passes the whole array, and the cancel message passes a null array.
	 */
	static class TaskMessage<Data> {
		final AsyncTask task;
		final Data[] data;

		TaskMessage(AsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	static class MessageHandler extends Handler {
		private MessageHandler() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TaskMessage result = (TaskMessage) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// Raw types here, so the result type is not checked; data[0] is the value sent by
				// done.
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.task.onProgressUpdate(result.data);
				break;
			case MESSAGE_POST_CANCELLED:
				result.task.onCancelled();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the execute arguments between execute and call; the private constructor keeps
	 * subclasses inside AsyncTask.
	 */
	abstract static class WorkerCallable<Params, Result> implements
			Callable<Result> {
		Params[] params;

		private WorkerCallable() {
		}
	}
}
