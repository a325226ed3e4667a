package tang.network.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * runs tasks on a shared cached thread pool
 */
public class AsyncExecutor {

	private static ExecutorService pool= null;
	
    private AsyncExecutor() {}

    public final static void execute(Runnable task){
    	// The pool is created on the first task and reused for every later one.
    	if (pool == null){
			pool = Executors.newCachedThreadPool();
    	}
		pool.execute(task);
    }
    
}
