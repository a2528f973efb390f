package offline.resource;

/**
 * url拦截器，自定义哪些资源可以被拦截
 */
public interface UrlInterceptor {
    /**
     * 判断是否需要拦截
     *
     * @param url 资源地址
     * @return true 表示需要拦截， false 表示不需要拦截
     */
    boolean shouldIntercept(String url);
}
