/*
 * Host-supplied signer that turns a map of request parameters into a signature string.
 */
package offline.resource;

import java.util.Map;

/**
 * 生成请求签名的接口类，用于生成签名
 **/
public interface RequestSigner {
    String signature(Map<String, String> params);                       // 创建签名
}
