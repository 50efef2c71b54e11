package com.belronor.android.framework.utils;

/**
 * Runs an action that may fail for passing reasons (e.g. a network request) again after a pause,
 * up to a number of attempts.
 */
public final class ExecuteActionUtils {

	/**
	 * A piece of work run by an {@link IActionExecutor}.
	 */
	public interface IAction {

		/**
		 * Does the work; throwing counts as a failed attempt.
		 */
		void perform() throws Throwable;

		/**
		 * Told of each failed attempt; throwing here ends the attempts with that error.
		 */
		void onFailedToPerformAction(Throwable caught) throws Throwable;

		/**
		 * What the action does, for the logs.
		 */
		String getActionDescription();
	}

	public interface IActionExecutor {

		/**
		 * Performs the action, trying again after the delay when it fails, at most attempts times
		 * in all; the error of the last attempt is thrown when none succeeded.
		 */
		void executeAction(IAction action, int attempts, long delayBetweenAttemptsMs) throws Throwable;
	}

	private ExecuteActionUtils() {
	}

	public static IActionExecutor createActionExecutor() {
		return new ActionExecutorImpl();
	}

	private static class ActionExecutorImpl implements IActionExecutor {

		@Override
		public void executeAction(final IAction action, final int attempts, final long delayBetweenAttemptsMs)
				throws Throwable {
			final int maxAttempts = Math.max(1, attempts);
			for (int attempt = 1; ; attempt++) {
				try {
					action.perform();
					return;
				} catch (Throwable caught) {
					action.onFailedToPerformAction(caught);
					if (attempt >= maxAttempts) {
						throw caught;
					}
				}
				if (delayBetweenAttemptsMs > 0) {
					Thread.sleep(delayBetweenAttemptsMs);
				}
			}
		}
	}
}
