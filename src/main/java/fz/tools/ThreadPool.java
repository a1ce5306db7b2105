/*
 * Builds thread pools and checks whether two pools have both drained. isAllComplete waits briefly
 * on the first pool and then reads task counters from both. It reports completion only when
 * neither pool has an active thread and each has run at least one task and finished all it was
 * given.
 */
package fz.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

	public static ThreadPoolExecutor getThreadPool(int maxnum){
		// The queue is unbounded, so extra tasks wait rather than start threads beyond the 10 core
		// ones; maxnum below 10 makes the constructor throw.
		return new ThreadPoolExecutor(10, maxnum, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	/**
	 * 功能描述：判断两个线程池的任务是否已全部完成
	 *   <br>
	 * @param pool
	 * @param pool_content
	 * @return 均无活动线程且所有任务已完成时为 true
	 */
	
	public static boolean isAllComplete(ThreadPoolExecutor pool,ThreadPoolExecutor pool_content ){
		
		try {
			 // Blocks up to 500 ms, returning sooner only if the pool terminates first; its result
			 // is not used.
			 pool.awaitTermination(500, TimeUnit.MILLISECONDS);
			 long link_taskCount = pool.getTaskCount();
			 long link_completeTasks = pool.getCompletedTaskCount();
			 long link_activeCount = pool.getActiveCount();
			 
			 long taskCount = pool_content.getTaskCount();
			 long completeTasks = pool_content.getCompletedTaskCount();
			 long activeCount = pool_content.getActiveCount();
			 if( activeCount!=0 ||  link_activeCount!=0){
				 return false;
			}else if(link_taskCount > 0 && (link_taskCount == link_completeTasks)  && taskCount > 0 && (taskCount == completeTasks)){
				 return true;
			}else  {				
				 return false;
			}
			
			 
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		 
		
		
	}
	public void execute(ExecutorService pool){
		pool.isTerminated();
	}
	public static void main(String[] args) {
		ExecutorService pool = Executors.newCachedThreadPool();
		Runnable t1 = new MyThread();
		Runnable t2 = new MyThread();
		Runnable t3 = new MyThread();
		Runnable t4 = new MyThread();
		Runnable t5 = new MyThread();
		for(int i=100000;i>0;i--){
			pool.execute(t1);
			pool.execute(t2);
			pool.execute(t3);
			pool.execute(t4);
			pool.execute(t5);
		}
		pool.shutdown();
		
	}
	
	
	
	
}
