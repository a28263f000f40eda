package oss.common;

/**
 * 请求接口
 */
public interface Sendable {
}
