package oss.common;

/**
 * 可以提供验证信息的请求的抽象接口
 */
public interface Identifiable {
}
