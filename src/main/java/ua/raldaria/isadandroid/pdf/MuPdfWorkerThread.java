/*
 * Runs posted Runnables one at a time, in order, on its own message loop. run builds the Handler,
 * sets _ready and notifies the readySignal object its creator waits on; a post made before then is
 * logged and dropped.
 */
package ua.raldaria.isadandroid.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

public class MuPdfWorkerThread
	extends Thread {

	private Handler _handler = null;
	private boolean _ready = false;
	private Object _readySignal = null;

	public MuPdfWorkerThread(Object readySignal) {
		this._readySignal = readySignal;
	}

	public synchronized boolean isReady() {
		return _ready;
	}

	public synchronized void post(Runnable runnable) {
		// Null until run has built the handler on this thread.
		if (this._handler == null) {
			DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
		} else {
		  Message msg = this._handler.obtainMessage();
		  msg.what = 0;
		  msg.obj = runnable;
		  this._handler.sendMessage(msg);
		}
	}

  @Override
	public void run() {
    this.setName("MuPdfWorkerThread");
    Looper.prepare();
    this._handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            ((Runnable) msg.obj).run();
            break;
        }
      }
    };
    this._ready = true;
		// The waiter holds this same lock while it checks isReady, so a notify cannot slip in
		// between its check and its wait.
		synchronized (this._readySignal) {
			this._readySignal.notify();
		}
    // Blocks here dispatching messages until the looper is quit.
    Looper.loop();
	}
}
