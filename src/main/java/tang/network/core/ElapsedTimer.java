/*
 * Measures the milliseconds passed since construction or the last reset(). It uses
 * System.nanoTime() unless the runtime reports Java 1.4; in that case it uses wall-clock time and
 * clamps backward jumps to zero.
 */
package tang.network.core;

/**
 * 通过System.currentTimeMillis()获取的自啸声时间戳,
 * 由于用户可能调整手机时间导致时间戳计算错误
 * UI线程中使用的超时及消息动画计时需要以当前时间点为起点一段时间间隔的计时方法, 
 * 就是某种时间流逝的计时方法
 * */
public final class ElapsedTimer {
	// Use 'System.nanoTime()' or 'System.currentTimeMillis()' to compatible java SE 1.4 and higher.
	private static final boolean useNanoTime = !JavaVersion.isJava14();
	// Last call time.
	private long lastTime;

	public ElapsedTimer() {
		if (useNanoTime) {
			lastTime = System.nanoTime();
		} else {
			lastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 距离上次调用reset函数耗时, 从上一次计时结束开始到调用当前方法停止的时间间隔
	 * */
	public final long elapsed() {
		// The nanosecond difference divided by one million and truncated gives milliseconds, e.g.
		// 2,500,000 ns yields 2.
		if (useNanoTime) {
			//System.nanoTime() 从一个不确定的时间点开始, 单位为纳秒
			return (long) ((System.nanoTime() - lastTime) / 1000000.00);
		}
		final long now = System.currentTimeMillis();
		// A clock set backwards would give a negative span, so 0 is returned instead.
		if (now > lastTime) {
			return now - lastTime;
		} else {
			return 0;
		}
	}

	/**
	 * 距离上次调用reset函数耗时，并重置上次调用时间
	 * */
	public final long reset() {
		long now;
		long elapse;
		if (useNanoTime) {
			now = System.nanoTime();
			elapse = (long) ((now - lastTime) / 1000000.00);
		} else {
			now = System.currentTimeMillis();
			if (now > lastTime) {
				elapse = now - lastTime;
			} else {
				elapse = 0;
			}
		}
		// The moment just measured becomes the new start, so the next call counts from here.
		lastTime = now;
		return elapse;
	}
}
