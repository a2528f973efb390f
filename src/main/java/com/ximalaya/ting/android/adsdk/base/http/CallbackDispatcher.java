/*
 * Moves request outcomes onto the thread behind a given Handler. Its executor posts each Runnable
 * to that handler. Result carries either data or an error code and message, and when it runs it
 * calls the matching ResponseCallback method. ApiClient builds one with a main-looper handler.
 */
package com.ximalaya.ting.android.adsdk.base.http;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * 线程切换的类
 * Responsible for dispatching callback result.
 */
public final class CallbackDispatcher {

	/**
	 * Package-private so that ApiClient can post success Results straight to it.
	 */
	final Executor executor;

	public CallbackDispatcher(final Handler handler) {
		executor = new Executor() {
			@Override
			public void execute(Runnable runnable) {
				// Posting is asynchronous, so the callbacks run later on the handler's looper, in
				// the order they were posted.
				handler.post(runnable);
			}
		};
	}

	private <T> void notifyResult(final ResponseCallback<T> callback, final T result) {

		executor.execute(new Result<T>(result, callback));
	}

	public final <T> void notifyError(final int errorCode, final String errorMessage, final ResponseCallback<T> callback) {

		executor.execute(new Result<>(errorCode, errorMessage, callback));
	}

	/**
	 * The constructor used sets type, and type decides which single callback method run invokes.
	 */
	static final class Result<T> implements Runnable {

		private final static int TYPE_SUCCESS = 0;
		private final static int TYPE_FAIL = 1;

		private final T data;
		private final ResponseCallback<T> callback;

		private final int type;
		private int errorCode;
		private String errorMessage;

		public Result(T result, ResponseCallback<T> callback) {
			this.type = TYPE_SUCCESS;
			this.callback = callback;
			this.data = result;
		}

		public Result(int errorCode, String errorMessage, ResponseCallback<T> callback) {
			this.type = TYPE_FAIL;
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.callback = callback;
			this.data = null;
		}

		@Override
		public final void run() {
			// A null callback is allowed, and the outcome is then dropped without notice;
			// fire-and-forget requests rely on this.
			if (callback == null) {
				return;
			}

			switch (type) {
				case TYPE_SUCCESS:
					callback.onSuccess(data);
					break;
				case TYPE_FAIL:
					callback.onFailure(errorCode, errorMessage);
					break;
			}
		}
	}

}
