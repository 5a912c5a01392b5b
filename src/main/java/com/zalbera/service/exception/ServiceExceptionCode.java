package com.zalbera.service.exception;

/**
 * 错误代码对应值
 */
public enum ServiceExceptionCode {
	/** 错误代码默认值 */
	defaultExceptionCode(0),
	/** 空对象异常错误代码 */
	objectNullCode(1),
	/** 数据库异常错误代码 */
	databaseNullCode(2),
	/** 初始化错误代码 */
	initFileCode(3),
	/** 打印日志错误代码 */
	logExceptionCode(4),
	/** URL错误代码 */
	urlExceptionCode(5),
	/** 不支持编码错误代码 */
	unsupportedEncodingCode(6),
	/** HttpClient对象空错误代码 */
	httpObjectNullCode(7),
	/** 请求协议错误代码 */
	clientProtocolCode(8),
	/** 请求服务器端IO错误代码 */
	httpIOExceptionCode(9),
	/** 连接池超时错误代码 */
	connectionPoolTimeoutCode(10),
	/** HttpClient连接超时错误代码 */
	connectTimeout(11),
	/** 套接字超时错误代码 */
	socketTimeout(12),
	/** 暂停下载文件的错误代码 */
	taskPauseCode(13),
	/** 取消下载代码的错误代码 */
	taskCancelCode(14),
	/** 获取InputStream的错误代码 */
	httpGetInputStreamErrorCode(15),
	/** 文件长度错误代码 */
	httpFileLengthErrorCode(16),
	/** Http请求参数错误代码 */
	httpRequestParamsErrorCode(17),
	/** Http默认错误代码 */
	httpDefaultErrorCode(18),
	/** json解析错误代码 */
	jsonParseExceptionCode(19),
	/** IO异常错误代码 */
	ioExceptionCode(20),
	/** SD卡状态错误代码 */
	sdCardStatusErrorCode(21),
	/** 实现类对应的类变量为空的错误代码 */
	fieldIsNullExceptionCode(22),
	/** 文件名过滤错误代码 */
	fileNotPassFilterCode(23),
	/** 文件名过滤成功代码 */
	filePassFilterCode(24),
	/** 文件大小超过最大错误代码 */
	fileSizeExceedMaxSizeCode(25),
	/** 文件正在下载错误代码 */
	fileIsDownloadingCode(26),
	/** 文件未开始上传就被取消的错误代码 */
	fileCancelBeforeUploadCode(45),
	/** 文件已经上传的错误代码 */
	fileHasUploadedCode(27),
	/** 文件正在上传的错误代码 */
	fileIsUploadingCode(28),
	/** 文件上传失败的错误代码 */
	fileUploadFailedCode(29),
	/** 文件大小超过sdCard可用空间的错误代码 */
	fileSizeExceedSdcardSizeCode(30),
	/** 文件下载路径相同 */
	sameDownloadFilePathCode(31),
	/** 服务器主机连接失败 */
	httpHttpHostConnectExceptionCode(32),
	/** socket错误代码 */
	socketExceptionCode(33),
	/** 请求参数错误代码 */
	paramsErrorCode(34),
	/** 服务器无响应错误代码 */
	httpNoHttpResponseExceptionCode(35),
	/** 数据库关闭错误代码 */
	databaeseIsCloseCode(36),
	/** 方法参数为空错误代码 */
	methodParameterIsNull(37),
	/** 方法参数不合法错误 */
	methodParameterIllegal(38),
	/** socket错误 */
	socketErrorCode(39),
	/** socket取消错误 */
	socketCancelErrorCode(40),
	/** socket解析数据错误 */
	socketDataAnalyzeErrorCode(41),
	/** socket发送数据错误 */
	socketDataSendErrorCode(42),
	/** socket连接错误 */
	socketConnectErrorCode(43),
	/** socket已经连接错误 */
	socketAlreadyConnectedCode(44);
	
	/** 错误代码值 */
	private int codeValue;
	
	/**
	 * Constructor.
	 * 
	 * @param codeValue
	 * 错误代码值
	 */
	private ServiceExceptionCode(int codeValue) {
		// Codes are not in declaration order (fileCancelBeforeUploadCode is 45 between 26 and 27),
		// so ordinal() must not stand in for the code value.
		this.codeValue = codeValue;
	}

	/**
	 * 获取错误代码值
	 * @return the codeValue 错误代码值
	 */
	public int getCodeValue() {
		return codeValue;
	}

	/**
	 * 设置错误代码值
	 * @param codeValue 错误代码值
	 */
	public void setCodeValue(int codeValue) {
		// Enum constants are shared singletons; changing a code here changes it for every user in
		// the process and can make two constants share a value.
		this.codeValue = codeValue;
	}
	
	/**
	 * 依据错误代码值获取错误枚举
	 * @param codeValue
	 * 代码值
	 * @return 错误枚举，如果未找到则返回null
	 */
	public static ServiceExceptionCode getExceptionCode(int codeValue){
		// Linear search in declaration order; if setCodeValue creates a duplicate value, the
		// earlier constant wins. Unknown codes return null, so callers must check.
		for(ServiceExceptionCode temp:values()){
			if(temp.getCodeValue() == codeValue){
				return temp;
			}
		}
		return null;
	}
}
