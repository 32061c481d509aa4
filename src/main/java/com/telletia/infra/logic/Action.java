package com.telletia.infra.logic;

/**
 * A piece of work run when activated, e.g. by a popup button. With runInThread set, activate()
 * runs it on a new thread instead of the caller's.
 */
public abstract class Action {

	/**
	 * Does nothing; used for plain OK buttons.
	 */
	public static Action defaultAction = new Action(false) {
		@Override
		protected boolean runAction() {
			return true;
		}
	};

	private final boolean runInThread;

	public Action(boolean runInThread) {
		this.runInThread = runInThread;
	}

	protected abstract boolean runAction();

	public void activate() {
		if (runInThread) {
			new Thread("Action") {
				public void run() {
					runAction();
				}
			}.start();
		} else {
			runAction();
		}
	}
}
