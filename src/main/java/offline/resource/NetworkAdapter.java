/*
 * Lets the host supply HTTP connections for a URL and length, extra request headers, and a flag
 * for the server choice.
 */
package offline.resource;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 网络工厂类
 */
public interface NetworkAdapter {
    HttpURLConnection createHttpUrlConnection(String url, long length);                          // 创建HTTP连接
    Map<String, String> getHeaders();    // 获取Header信息
    boolean useNewServer();              // 判断是否使用新服务器
}
