/*
 * Checks the retry loop of ExecuteActionUtils using FlakyAction, which throws an IOException for a
 * set number of attempts and counts both attempts and calls to the failure hook. The second
 * argument of executeAction caps the attempts. The tests show three things: each failure reaches
 * the hook before a retry, the last error is rethrown when attempts run out, and an error thrown
 * by the hook stops the loop at once.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;

public class ExecuteActionUtilsTest {

	/**
	 * Fails the given number of times, then succeeds.
	 */
	private static class FlakyAction implements ExecuteActionUtils.IAction {
		private final int mFailures;
		int performed;
		int failuresReported;

		FlakyAction(final int failures) {
			mFailures = failures;
		}

		@Override
		public void perform() throws Throwable {
			performed++;
			// The count rises before the check, so with 2 failures attempts 1 and 2 throw and
			// attempt 3 returns.
			if (performed <= mFailures) {
				throw new IOException("attempt " + performed);
			}
		}

		@Override
		public void onFailedToPerformAction(final Throwable caught) throws Throwable {
			failuresReported++;
		}

		@Override
		public String getActionDescription() {
			return "flaky";
		}
	}

	@Test
	public void aFailingActionIsTriedAgainUntilItSucceeds() throws Throwable {
		final FlakyAction action = new FlakyAction(2);
		ExecuteActionUtils.createActionExecutor().executeAction(action, 10, 1);
		assertEquals(3, action.performed);
		assertEquals(2, action.failuresReported);
	}

	@Test
	public void theLastErrorIsThrownWhenNoAttemptSucceeds() throws Throwable {
		final FlakyAction action = new FlakyAction(5);
		try {
			ExecuteActionUtils.createActionExecutor().executeAction(action, 3, 1);
			fail();
		} catch (IOException expected) {
			// All three allowed attempts throw, and it is the third attempt's exception, not the
			// first's, that escapes.
			assertEquals("attempt 3", expected.getMessage());
		}
		assertEquals(3, action.performed);
	}

	@Test
	public void anErrorThrownByTheFailureHookEndsTheAttempts() throws Throwable {
		final IllegalStateException stop = new IllegalStateException("stop");
		final FlakyAction action = new FlakyAction(5) {
			@Override
			public void onFailedToPerformAction(final Throwable caught) throws Throwable {
				throw stop;
			}
		};
		try {
			ExecuteActionUtils.createActionExecutor().executeAction(action, 10, 1);
			fail();
		} catch (IllegalStateException expected) {
			assertSame(stop, expected);
		}
		// The hook's error escapes right after the first attempt, so no second attempt runs.
		assertEquals(1, action.performed);
	}
}
