package com.selvezo.ipassport.oss;

/**
 * OSS configuration: endpoint, bucket and public access URL.
 */
public class Config {
	/**
	 * Public access base URL. The trailing slash lets an object key be appended directly.
	 */
	public static final String http = "http://example-bucket.oss.example/";
	public static final String endpoint = "https://oss-cn-shanghai.aliyuncs.com";
	public static final String bucket = "example-bucket";
}
