/*
 * Shows MessageDialogs one at a time over the current top activity, each for about two seconds.
 * enqueue builds a dialog for the top activity and starts showing only if nothing is current.
 * showNext shows the dialog and arms a 2000 ms auto-dismiss. Its dismiss listener then polls the
 * next dialog, so the queue drains as a chain. If the host activity finishes, or is no longer on
 * top, the current dialog is dropped.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.dortabex.center.business.manager.ActivityStack;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueue {
	
	/**
	 * Holds the dialogs still waiting; the one on screen has already been polled out and lives in
	 * current.
	 */
	public static Queue<MessageDialog> queue = new LinkedList<MessageDialog>(); 
	private static final DialogQueue instance = new DialogQueue() ;
	/**
	 * The Handler is tied to the looper of the thread that first initialises this class, and every
	 * delayed dismissal runs there.
	 */
	private Handler handler = new Handler() ;
	private Runnable dismissTask = new Runnable() {
		
		@Override
		public void run() {
			dismissCurrent();
			handler.removeCallbacks(this);
		}
	} ;
	
	private DialogQueue(){
		
	}
	
	public static DialogQueue getInstance(){
		return instance ;
	}
	
	
	public void enqueue(String content , int color , int backgroundRes){
		// Nothing is queued when the activity stack has no top activity.
		Activity host = ActivityStack.getInstance().top() ;
		if (host != null) {
			MessageDialog msgDialog = new MessageDialog(host , content , color , backgroundRes) ;
			queue.offer(msgDialog) ;
			// When a dialog is already current, the new one waits and is reached through the
			// dismiss listener chain.
			if (current == null) {
				current = queue.poll() ;
				showNext(current);
			}
		}
	} 
	
	
	
	private MessageDialog current ;
	
	private void showNext(MessageDialog current) {
		ActivityStack.getInstance().setFinishListener(new ActivityStack.ActivityFinishListener() {
			
			@Override
			public void onActivityFinished(Activity activity) {
				if (DialogQueue.this.current != null) {
					if (activity == DialogQueue.this.current.getContext()) {
						// Clearing current and the pending timer stops the queue from dismissing a
						// dialog whose activity is gone.
						DialogQueue.this.current = null ;
						handler.removeCallbacks(dismissTask);
					}
				}
			}
		});
		if (current == null) {
			return ;
		}
		try {
			Activity curentHost = ActivityStack.getInstance().top() ;
			// If the top activity has changed, this dialog is dropped unseen and the next queued
			// dialog is tried.
			if (curentHost!= current.getHostActivity()) {
				this.current = queue.poll() ;
				showNext(this.current);
				return ;
			}
			current.show();
			// Removing the pending task first keeps a single timer, so each shown dialog gets its
			// own full 2000 ms.
			handler.removeCallbacks(dismissTask) ;
			handler.postDelayed(dismissTask, 2000);
			current.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The next dialog is polled only when current is null or is this dialog, so a
					// dismissal of a dialog that is no longer current does not skip ahead.
					if (queue != null && (DialogQueue.this.current == null || DialogQueue.this.current == dialog)) {
						DialogQueue.this.current = queue.poll() ;
						showNext(DialogQueue.this.current);
					} 
				}
			});
		} catch (Exception e) {
			// Any failure while showing clears current, so the next enqueue can start showing
			// again.
			this.current = null ;
		}
	} 
	
	
	private void dismissCurrent() {
		try {
			Activity activity = ActivityStack.getInstance().top() ;
			// A dialog whose host is no longer on top is dismissed and forgotten.
			if (current == null || activity!=current.getHostActivity() ) {
				if (current != null) {
					current.dismiss();
				}
				current = null ;
			}else {
				if (current != null) {
					current.dismiss();
					// current stays set while more dialogs are waiting, so the dismiss listener
					// sees its own dialog and polls the next; with an empty queue it is cleared so
					// a later enqueue shows at once.
					if ( queue != null && queue.isEmpty() ) {
						current = null ;
					}
				} 
			}
		} catch (Exception e) {
			current = null ;
		}
	}
}
