/*
 * Checks the backoff policies' delay sequences and caps, the jitter range, the default attempt
 * count, and the scheduler: tasks repeat, registered executors shut down by ascending order, and a
 * run isn't repeated early before its period passes.
 */
package net.mimefen.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.mimefen.utils.retry.ExponentialBackoff;
import net.mimefen.utils.retry.FibonacciBackoff;
import net.mimefen.utils.retry.FixedDelay;
import net.mimefen.utils.retry.LinearBackoff;
import net.mimefen.utils.retry.QuadraticBackoff;
import net.mimefen.utils.retry.RetryConfig;
import net.mimefen.utils.threads.ExecutorRegistry;
import net.mimefen.utils.threads.GenericScheduler;

import org.junit.jupiter.api.Test;

class RetryAndThreadsTest {

  @Test
  void delaysGrowAndAreCapped() {
    final long[] exponential = new long[6];
    final long[] fibonacci = new long[6];
    final long[] linear = new long[6];
    final long[] quadratic = new long[6];
    for (int attempt = 1; attempt <= 6; attempt++) {
      exponential[attempt - 1] = new ExponentialBackoff(500, 5_000, false).getDelayMillis(attempt);
      fibonacci[attempt - 1] = new FibonacciBackoff(500, 2_000, false).getDelayMillis(attempt);
      linear[attempt - 1] = new LinearBackoff(500, 2_000, false).getDelayMillis(attempt);
      quadratic[attempt - 1] = new QuadraticBackoff(500, 5_000, false).getDelayMillis(attempt);
    }
    // Exponential doubles from 500: attempt 5 would be 8000, capped to 5000.
    assertEquals(List.of(500L, 1000L, 2000L, 4000L, 5000L, 5000L), asList(exponential));
    // Fibonacci multiplies 500 by 1, 1, 2, 3, 5: attempt 5 would be 2500, capped to 2000.
    assertEquals(List.of(500L, 500L, 1000L, 1500L, 2000L, 2000L), asList(fibonacci));
    // Linear is 500 times the attempt: 2500 at attempt 5, capped to 2000.
    assertEquals(List.of(500L, 1000L, 1500L, 2000L, 2000L, 2000L), asList(linear));
    // Quadratic is 500 times the attempt squared: 500, 2000, 4500, then 8000 capped to 5000.
    assertEquals(List.of(500L, 2000L, 4500L, 5000L, 5000L, 5000L), asList(quadratic));
    // Jitter on a fixed 1000 ms delay keeps it between 1000 and 1200.
    final long jittered = new FixedDelay(1000, true).getDelayMillis(3);
    assertTrue(jittered >= 1000 && jittered <= 1200, "jitter adds up to 200 ms");
    assertEquals(5, RetryConfig.createDefault().getMaxAttempts());
  }

  private static List<Long> asList(long[] values) {
    return java.util.Arrays.stream(values).boxed().toList();
  }

  private static ExecutorService executor(String name, List<String> terminated) {
    // A one-thread pool whose terminated hook records its name, so the test sees the order in
    // which pools finish.
    return new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()) {
      @Override
      protected void terminated() {
        terminated.add(name);
      }
    };
  }

  @Test
  void repeatsTasksAndShutsDownInOrder() throws InterruptedException {
    final List<String> terminated = new CopyOnWriteArrayList<>();
    final CountDownLatch runs = new CountDownLatch(3);
    final ExecutorService scheduled = executor("first", terminated);
    final ExecutorService second = executor("second", terminated);
    // second is registered before first but with a higher order, so registration order can't
    // account for the shutdown order.
    ExecutorRegistry.register("test-second", second, 2, 1L, TimeUnit.SECONDS);
    ExecutorRegistry.register("test-first", scheduled, 1, 1L, TimeUnit.SECONDS);
    // Scheduled under the name first was registered with, with no initial delay and a 10 ms
    // period.
    final GenericScheduler.ScheduledHandle handle = GenericScheduler.scheduleAtFixedRate("test-first", scheduled, () -> {
      runs.countDown();
      return null;
    }, 0, 10, TimeUnit.MILLISECONDS);

    assertTrue(runs.await(5, TimeUnit.SECONDS), "the task repeats");
    // Shutting everything down also cancels the handle of the task running on the first executor.
    ExecutorRegistry.shutdownAll();
    assertTrue(handle.isCancelled());
    assertEquals(List.of("first", "second"), terminated, "lower orders are shut down first");
  }

  @Test
  void waitsTheWholePeriod() throws InterruptedException {
    final ExecutorService executor = executor("period", new CopyOnWriteArrayList<>());
    final AtomicInteger runs = new AtomicInteger();
    final GenericScheduler.ScheduledHandle handle = GenericScheduler.scheduleAtFixedRate("test-period", executor, () -> {
      runs.incrementAndGet();
      return null;
    }, 0, 1, TimeUnit.SECONDS);
    // Half a second is under one period, so only the immediate run should have happened.
    Thread.sleep(500);
    handle.cancel();
    executor.shutdownNow();
    assertEquals(1, runs.get(), "a period just under one second left is not cut to nothing");
  }
}
