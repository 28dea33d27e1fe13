/*
 * Lets threads take one ReentrantLock only once a condition holds. Each guard (nested class a)
 * owns a Condition on that lock and a predicate a(). The enter methods lock, test the predicate
 * and, if it is false, put the guard in a linked list of guards with waiters and wait on its
 * Condition. Leaving through b() unlocks, and when the last hold goes it first signals one waiter
 * whose predicate now holds. A successful enter leaves the lock held, so it must be paired with
 * b().
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

@Beta
public final class e {
	private final ReentrantLock b;
	/**
	 * Head of the list of guards that have waiting threads, linked through e_3, with the most
	 * recently activated guard first.
	 */
	@GuardedBy("lock")
	private a c = null;

	/**
	 * When true, the timed enter skips its untimed tryLock, because that call would take a fair
	 * lock ahead of queued threads.
	 */
	private final boolean a;

	public e(boolean fair) {
		this.a = fair;
		this.b = new ReentrantLock(fair);
	}

	public e() {
		this(false);
	}

	public void a() {
		this.b.lock();
	}

	public void a(a guard) {
		// The guard's Condition came from its own monitor's lock, so waiting on it under this lock
		// is only valid for guards of this monitor.
		if (guard.b != this) {
			throw new IllegalMonitorStateException();
		}
		ReentrantLock lock = this.b;
		// This is read before lock(). Waiting releases every hold, so a thread that already held
		// the lock may have changed state that other guards wait on, and it signals them before it
		// waits.
		boolean signalBeforeWaiting = lock.isHeldByCurrentThread();
		lock.lock();
		try {
			if (!guard.a()) {
				a(guard, signalBeforeWaiting);
			}
		} catch (Throwable throwable) {
			// If the predicate throws, the hold just taken is released through b(), which also
			// signals a waiter when this was the last hold.
			b();
			throw throwable;
		}
	}

	public boolean a(a guard, long time, TimeUnit unit) {
		long timeoutNanos = unit.toNanos(time);
		if (guard.b != this) {
			throw new IllegalMonitorStateException();
		}
		ReentrantLock lock = this.b;
		// The deadline is fixed once, so each retry after an interrupt recomputes only the time
		// left, not a fresh timeout.
		long deadline = System.nanoTime() + timeoutNanos;
		boolean signalBeforeWaiting = lock.isHeldByCurrentThread();
		// The interrupt flag is cleared so that tryLock and awaitNanos do not throw straight away,
		// and the finally block sets it again.
		boolean interrupted = Thread.interrupted();
		try {
			if (this.a || !lock.tryLock()) {
				// keep trying until the lock is taken or the time is up
				while (true) {
					boolean locked;
					try {
						locked = lock.tryLock(timeoutNanos,
								TimeUnit.NANOSECONDS);
					} catch (InterruptedException interrupt) {
						interrupted = true;
						timeoutNanos = deadline - System.nanoTime();
						continue;
					}
					if (!locked) {
						return false;
					}
					timeoutNanos = deadline - System.nanoTime();
					break;
				}
			}
			boolean satisfied;
			try {
				while (true) {
					try {
						satisfied = guard.a()
								|| a(guard, timeoutNanos,
										signalBeforeWaiting);
						break;
					} catch (InterruptedException interrupt) {
						interrupted = true;
						// The signal was already sent on the first try, so retries after an
						// interrupt do not send it again.
						signalBeforeWaiting = false;
						timeoutNanos = deadline - System.nanoTime();
					}
				}
			} catch (Throwable throwable) {
				lock.unlock();
				throw throwable;
			}
			// On false the lock is released; on true the caller keeps it and must call b().
			if (!satisfied) {
				lock.unlock();
			}
			return satisfied;
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Never waits: the lock is kept only when the predicate is true at once.
	 */
	public boolean b(a guard) {
		if (guard.b != this) {
			throw new IllegalMonitorStateException();
		}
		ReentrantLock lock = this.b;
		lock.lock();
		boolean satisfied;
		try {
			satisfied = guard.a();
		} catch (Throwable throwable) {
			lock.unlock();
			throw throwable;
		}
		if (!satisfied) {
			lock.unlock();
		}
		return satisfied;
	}

	public void b() {
		ReentrantLock lock = this.b;
		try {
			// Hold count 1 means this unlock frees the lock. For example, after entering twice the
			// first b() only drops the count from 2 to 1 and signals nobody. The signal is sent
			// while the lock is still held.
			if (lock.getHoldCount() == 1) {
				d();
			}
		} finally {
			lock.unlock();
		}
	}

	public boolean c() {
		return this.b.isHeldByCurrentThread();
	}

	@GuardedBy("lock")
	private void d() {
		// Wakes at most one thread: the first guard in the list whose predicate holds has one
		// waiter on its Condition signalled.
		for (a guard = this.c; guard != null; guard = guard.e_3) {
			if (c(guard)) {
				guard.c.signal();
				break;
			}
		}
	}

	@GuardedBy("lock")
	private boolean c(a guard) {
		try {
			return guard.a();
		} catch (Throwable throwable) {
			// If a predicate throws, every waiting guard is woken so that each thread rechecks its
			// own predicate, and then the error is rethrown.
			e();
			throw Throwables.propagate(throwable);
		}
	}

	@GuardedBy("lock")
	private void e() {
		for (a guard = this.c; guard != null; guard = guard.e_3) {
			guard.c.signalAll();
		}
	}

	@GuardedBy("lock")
	private void d(a guard) {
		// d counts the threads waiting on this guard, and only the 0 to 1 step pushes it onto the
		// list. For example, two waiters give 0 to 1 (pushed) and then 1 to 2 (not pushed).
		if (guard.d++ == 0) {
			guard.e_3 = this.c;
			this.c = guard;
		}
	}

	@GuardedBy("lock")
	private void e(a guard) {
		if (--guard.d == 0) {
			a previousHead = this.c;
			a pred = null;
			// The loop has no null stop. It depends on d reaching zero only for a guard that
			// d(guard) linked in.
			for (a p = previousHead;; p = p.e_3) {
				if (p == guard) {
					if (pred == null) {
						this.c = p.e_3;
					} else {
						pred.e_3 = p.e_3;
					}
					p.e_3 = null;
					break;
				}
				pred = p;
			}
		}
	}

	@GuardedBy("lock")
	private void a(a guard, boolean signalBeforeWaiting) {
		if (signalBeforeWaiting) {
			d();
		}
		d(guard);
		try {
			// The loop waits again until the predicate is true, because a wake can come before the
			// state matches.
			do
				guard.c.awaitUninterruptibly();
			while (!guard.a());
		} finally {
			e(guard);
		}
	}

	@GuardedBy("lock")
	private boolean a(a guard, long nanos,
									boolean signalBeforeWaiting)
			throws InterruptedException {
		if (signalBeforeWaiting) {
			d();
		}
		d(guard);
		try {
			while (true) {
				// nanos is the time that awaitNanos reports as left. When it is negative, false is
				// returned and the lock is still held, and the caller unlocks it.
				if (nanos < 0L) {
					return false;
				}
				nanos = guard.c.awaitNanos(nanos);
				if (guard.a()) {
					return true;
				}
			}
		} finally {
			e(guard);
		}
	}

	@Beta
	public abstract static class a {
		final e b;
		final Condition c;
		@GuardedBy("monitor.lock")
		int d = 0;
		@GuardedBy("monitor.lock")
		a e_3;

		protected a(e monitor) {
			this.b = Preconditions.checkNotNull(monitor, "monitor");
			// The Condition comes from the monitor's lock, so it can only be awaited or signalled
			// while that lock is held.
			this.c = monitor.b.newCondition();
		}

		public abstract boolean a();
	}
}
