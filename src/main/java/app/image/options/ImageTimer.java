/*
 * Runs a task synchronously on the calling thread between two reads of the system clock.
 */
package app.image.options;

public class ImageTimer {

    /**
     * 记录加载时间
     */
    public static void measureTask(Task task) {
        long start = System.currentTimeMillis();
        task.run();
        long finish = System.currentTimeMillis();
    }

    public interface Task {
        void run();
    }
}
