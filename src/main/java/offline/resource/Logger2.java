/*
 * Callback that receives log output split into a tag, a title and a message.
 */
package offline.resource;

public interface Logger2 {
    void log(String tag, String title, String message);                   // 日志输出
}
