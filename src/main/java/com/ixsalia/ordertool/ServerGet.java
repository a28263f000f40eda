package com.ixsalia.ordertool;

/**
 * 局域网点单服务处理请求的类：ServerInitializer 把它的类名写进 ServerConfig。
 */
public class ServerGet {
}
