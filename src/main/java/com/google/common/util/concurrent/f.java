/*
 * Makes a future only through c(), whose two a overloads pass a value or throwable to
 * AbstractFuture's.
 */
package com.google.common.util.concurrent;

import javax.annotation.Nullable;

public final class f<V> extends AbstractFuture<V> {
	public static <V> f<V> c() {
		return new f<>();
	}

	private f() {
	}

	@Override
	public boolean a(@Nullable V value) {
		return super.a(value);
	}

	@Override
	public boolean a(Throwable throwable) {
		return super.a(throwable);
	}
}
